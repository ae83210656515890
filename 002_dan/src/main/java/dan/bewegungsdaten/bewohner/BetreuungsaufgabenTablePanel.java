/*
 * Detail table of the guardians register, listing the tasks granted to the guardian relationship
 * currently selected there, with columns for task, from and until. Rows come from the model by
 * that relationship's id, with or without expired entries. Opening a row hands it and the
 * relationship id to the register's task dialog.
 */
package dan.bewegungsdaten.bewohner;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.BetreuerBeziehung;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.ErteilteBetreuungsaufgabe;

/** Die erteilten Betreuungsaufgaben (Aufgabenkreise) der gewaehlten Betreuer-Beziehung */
public class BetreuungsaufgabenTablePanel extends BeziehungsdetailsTablePanel {

	public BetreuungsaufgabenTablePanel(BewohnerBetreuerPanel pRegister, BasicController pController, ResourceBundle pResources) {
		super(pRegister, pController, pResources, ErteilteBetreuungsaufgabe.ERTEILTE_BETREUUNGSAUFGABEN,
				new String[] { ErteilteBetreuungsaufgabe.EAUF_BEAU_ID, ErteilteBetreuungsaufgabe.EAUF_ERTEILT_VON,
						ErteilteBetreuungsaufgabe.EAUF_ERTEILT_BIS },
				new String[] { pResources.getString("tableheader.betreuungsaufgaben.aufgabe"),
						pResources.getString("tableheader.vollmachten.von"), pResources.getString("tableheader.vollmachten.bis") });
	}

	@Override
	protected ArrayList<? extends BusinessObject> queryDetails(boolean pAbgelaufene) throws Exception {
		BetreuerBeziehung lBeziehung = ((BewohnerBetreuerPanel) iRegister).getSelectedBetreuerBeziehung();
		// Without a selected relationship an empty list is returned rather than null, so the table
		// simply shows no rows.
		return lBeziehung == null ? new ArrayList<>()
				: ((BewohnerModel) controller.getModel()).readBetreuerErteilteBetreuungsaufgaben(lBeziehung.getId(), pAbgelaufene);
	}

	@Override
	protected void oeffneDialog(BusinessObject pDatensatz) {
		BetreuerBeziehung lBeziehung = ((BewohnerBetreuerPanel) iRegister).getSelectedBetreuerBeziehung();
		// Without a selected relationship the request to open the dialog is ignored.
		if (lBeziehung != null) {
			((BewohnerBetreuerPanel) iRegister).showDialogBetreuungsaufgaben(pDatensatz, lBeziehung.getId());
		}
	}
}
