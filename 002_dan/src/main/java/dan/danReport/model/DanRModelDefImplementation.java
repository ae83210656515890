package dan.danReport.model;

import dan.database.metaData.ColumnDescription;
import dan.project.reporter.core.model.implementation.DanRModelDefDefault;
import dan.stammdaten.businessObjects.BusinessObject;

/** Modell-Definition, die neben freien Spalten die Spalten eines Business-Objekts fuehrt. */
public class DanRModelDefImplementation extends DanRModelDefDefault {

	public DanRModelDefImplementation(String pName, String pUniqueName, boolean pVisible) {
		// The width is always 1, whatever columns are added later.
		super(pName, pUniqueName, 1d);
		setVisible(pVisible);
	}

	/** Haengt je Spalte der Tabelle des Business-Objekts eine BusinessObjectColumn an. */
	public void addBusinessObjectColumns(Class<? extends BusinessObject> pClass) throws Exception {
		// The columns are appended in the order the table description lists them; an error reading
		// the description throws before any column is added.
		for (ColumnDescription lColumn : BusinessObject.getTableDescription(pClass).getColumns()) {
			addColumnDef(new BusinessObjectColumn(lColumn));
		}
	}
}
