/*
 * Edits the date, intake and output of a TrinkplanBilanzierung record. For a new record,
 * vorbelegen keeps a resident or date that is already set. Otherwise it takes the resident from
 * the controller's current object and the date from the current time. It always records the user's
 * Handzeichen.
 */
package dan.zippzapp.pflegedok.dialogs;

import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.TrinkplanBilanzierung;
import dan.util.Uhr;

/** Dialog "Trinkplan/Bilanzierung": Ein- und Ausfuhr eines Zeitpunkts. */
public class TrinkplanPanel extends PflegeDokuDialogPanel {

	public TrinkplanPanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
	}

	@Override
	protected Class<? extends BusinessObject> getDatenClass() {
		return TrinkplanBilanzierung.class;
	}

	@Override
	protected String[] getSpalten() {
		return new String[] {"TRBI_DATUM", "TRBI_EINFUHR", "TRBI_AUSFUHR"};
	}

	@Override
	protected void vorbelegen(BusinessObject pNeu) throws Exception {
		// Each field is checked on its own, so a date the user entered survives; if TRBI_DATUM is
		// empty, the record gets the time of saving.
		if (pNeu.getValue("TRBI_PERSCLIENT_ID") == null) {
			pNeu.setValue("TRBI_PERSCLIENT_ID", controller.getCurrentBusinessObject());
		}
		if (pNeu.getValue("TRBI_DATUM") == null) {
			pNeu.setValue("TRBI_DATUM", Uhr.getTime());
		}
		pNeu.setValue("TRBI_FIRST_USER", controller.getDanConnection().getHandzeichen());
	}
}
