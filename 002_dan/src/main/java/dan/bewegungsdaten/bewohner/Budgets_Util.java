package dan.bewegungsdaten.bewohner;

import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.framework.WBNewFrameworkBasicPanelBridge;
import dan.stammdaten.businessObjects.BewohnerBudget;

/** Register "Budgets" der Bewohner-Maske: die Budgets (z.B. nach § 45b SGB XI) des Bewohners */
public class Budgets_Util {

	public WBNewFrameworkBasicPanelBridge getBasicPanel(BasicController pController, ResourceBundle pResources) {
		BewohnerListenBridge lPanel = new BewohnerListenBridge(pController, pResources,
				new BewohnerListe(pController, BewohnerBudget.class, "CLBU_PERSCLIENT_ID", "CLBU_BUDG_ID", "Budget"));
		// Register number 2 of the mask. Budget rows are tied to the resident by
		// CLBU_PERSCLIENT_ID and to the budget by CLBU_BUDG_ID.
		lPanel.setRegisterNr(2);
		return lPanel;
	}
}
