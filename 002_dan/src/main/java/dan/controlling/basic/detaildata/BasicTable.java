/*
 * Pairs a controller with one business-object class, so callers can read that class's table
 * description and create empty records of it.
 */
package dan.controlling.basic.detaildata;

import dan.controlling.basic.BasicController;
import dan.database.metaData.TableDescription;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Tabelle (Business-Object-Klasse), deren Spalten die Felder einer Maske darstellen.
 */
public class BasicTable {

	private final BasicController iController;
	private final Class<? extends BusinessObject> iBusinessObjectClass;

	public BasicTable(BasicController pController, Class<? extends BusinessObject> pBusinessObjectClass) {
		iController = pController;
		iBusinessObjectClass = pBusinessObjectClass;
	}

	public Class<? extends BusinessObject> getBusinessObjectClass() {
		return iBusinessObjectClass;
	}

	public TableDescription getTableDescription() throws Exception {
		return BusinessObject.getTableDescription(iBusinessObjectClass);
	}

	/** Neuer, leerer Datensatz dieser Tabelle */
	public BusinessObject newBusinessObject() throws Exception {
		// Reflection needs a public no-argument constructor; without one getConstructor throws
		// NoSuchMethodException, which reaches the caller through the declared throws Exception.
		return iBusinessObjectClass.getConstructor().newInstance();
	}

	public BasicController getController() {
		return iController;
	}
}
