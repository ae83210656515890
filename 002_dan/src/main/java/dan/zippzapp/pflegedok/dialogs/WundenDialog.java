/*
 * Edits a Wunde record whose fields are derived from the table description. The dialog parameter
 * is an Object array holding the resident at index 0 and the last documentation state at index 1.
 * The state is shown as a label below the fields when it is not null. vorbelegen presets only the
 * resident.
 */
package dan.zippzapp.pflegedok.dialogs;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.dialog.BasicInputDialog;
import dan.database.metaData.ColumnDescription;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Wunde;

/**
 * Dialog "Wunde": die Angaben einer Wunde des Bewohners. Parameter: {Bewohner, letzter Stand der
 * Wunddokumentation}; der Stand wird zur Information angezeigt.
 */
public class WundenDialog extends PflegeDokuDialogPanel {

	public WundenDialog(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
	}

	@Override
	protected void initDialogPanel(BasicInputDialog pDialog, BusinessObject pBusinessObject, Object pParameter) throws Exception {
		super.initDialogPanel(pDialog, pBusinessObject, pParameter);
		// The parameter must be an Object array with at least two elements; otherwise the cast or
		// the index fails.
		Object lStand = ((Object[]) pParameter)[1];
		if (lStand != null) {
			addToPanel(GUIFactory.getLabel("Letzter Stand der Wunddokumentation: " + lStand), 0, 99, 2, HORIZONTAL);
		}
	}

	@Override
	protected Class<? extends BusinessObject> getDatenClass() {
		return Wunde.class;
	}

	/** Alle Angaben der Wunde ausser dem Bewohner */
	@Override
	protected String[] getSpalten() {
		try {
			ArrayList<String> lSpalten = new ArrayList<>();
			// Besides WUND_PERSCLIENT_ID, any column whose data type is a BusinessObject class is
			// skipped, for example a reference to another record, so only plain value columns
			// become fields.
			for (ColumnDescription lColumn : BusinessObject.getTableDescription(Wunde.class).getColumnsWithoutStandardColumns()) {
				if (!lColumn.getName().equals("WUND_PERSCLIENT_ID") && !BusinessObject.class.isAssignableFrom(lColumn.getDatentyp())) {
					lSpalten.add(lColumn.getName());
				}
			}
			return lSpalten.toArray(new String[0]);
		} catch (Exception pEx) {
			// getSpalten may not throw checked exceptions, so a failure while reading the table
			// description becomes an IllegalStateException.
			throw new IllegalStateException(pEx);
		}
	}

	@Override
	protected void vorbelegen(BusinessObject pNeu) {
		// Index 0 of the parameter is stored as it is, with no type check here.
		pNeu.setValue("WUND_PERSCLIENT_ID", ((Object[]) getParameter())[0]);
	}
}
