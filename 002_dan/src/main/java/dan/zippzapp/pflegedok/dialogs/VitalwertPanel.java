/*
 * Edits one Vitalwert record with nine fields, stacked one per row in the listed order. For a new
 * record, vorbelegen takes the resident from the dialog parameter, fills an empty date with the
 * current time and sets the user's Handzeichen.
 */
package dan.zippzapp.pflegedok.dialogs;

import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Vitalwert;
import dan.util.Uhr;

/** Dialog "Vitalwerte": Blutdruck, Puls, Temperatur, Blutzucker, Gewicht und Groesse eines Zeitpunkts. */
public class VitalwertPanel extends PflegeDokuDialogPanel {

	public VitalwertPanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
	}

	@Override
	protected Class<? extends BusinessObject> getDatenClass() {
		return Vitalwert.class;
	}

	@Override
	protected String[] getSpalten() {
		return new String[] {"VITA_DATUM", "VITA_RR_SYST", "VITA_RR_DIAST", "VITA_PULS", "VITA_TEMPERATUR", "VITA_BLUTZ_MG",
				"VITA_GEWICHT", "VITA_GROESSE", "VITA_UEBERGABE_KZ"};
	}

	@Override
	protected void vorbelegen(BusinessObject pNeu) throws Exception {
		// The resident is always overwritten from the parameter, so the dialog must be started
		// with a VitalwertPanelParameter; any other parameter type fails with a
		// ClassCastException.
		pNeu.setValue("VITA_PERSCLIENT_ID", ((VitalwertPanelParameter) getParameter()).getBewohner());
		if (pNeu.getValue("VITA_DATUM") == null) {
			pNeu.setValue("VITA_DATUM", Uhr.getTime());
		}
		pNeu.setValue("VITA_FIRST_USER", controller.getDanConnection().getHandzeichen());
	}
}
