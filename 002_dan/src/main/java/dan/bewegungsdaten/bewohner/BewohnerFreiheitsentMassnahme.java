/*
 * Configures a PflegeDokuDialogPanel for BewohnerFreiheitsentzug records. It names the data class
 * and the six columns to show: id, type, decision from and to, court, and the alternative flag. It
 * also presets every new record with the resident the controller currently holds.
 */
package dan.bewegungsdaten.bewohner;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.BewohnerFreiheitsentzug;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.zippzapp.pflegedok.dialogs.PflegeDokuDialogPanel;

import java.util.ResourceBundle;

/** Dialog einer freiheitsentziehenden Massnahme des aktuellen Bewohners der Maske (mit gerichtlicher Entscheidung). */
public class BewohnerFreiheitsentMassnahme extends PflegeDokuDialogPanel {

	private static final long serialVersionUID = 1L;

	public BewohnerFreiheitsentMassnahme(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
	}

	@Override
	protected Class<? extends BusinessObject> getDatenClass() {
		return BewohnerFreiheitsentzug.class;
	}

	@Override
	protected String[] getSpalten() {
		return new String[] { BewohnerFreiheitsentzug.CLFE_FREI_ID, BewohnerFreiheitsentzug.CLFE_TYP, BewohnerFreiheitsentzug.CLFE_ENTSCHEID_VOM,
				BewohnerFreiheitsentzug.CLFE_ENTSCHEID_BIS, BewohnerFreiheitsentzug.CLFE_GERICHT_ID, BewohnerFreiheitsentzug.CLFE_ALTERNATIV_KZ };
	}

	@Override
	protected void vorbelegen(BusinessObject pNeu) throws Exception {
		// The column receives the current business object itself, whatever the controller holds at
		// that moment, not its id.
		pNeu.setValue(BewohnerFreiheitsentzug.CLFE_PERSCLIENT_ID, controller.getCurrentBusinessObject());
	}
}
