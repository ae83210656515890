/*
 * Navigation list of the guardians register, listing the resident's guardian relationships. When
 * the user has stored the "current only" filter through BetreuerAktuellComboBoxModel, only
 * relationships with granted tasks are kept. The column header comes from the resources, and each
 * row shows the guardian's toString.
 */
package dan.bewegungsdaten.bewohner;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BetreuerBeziehung;
import dan.stammdaten.businessObjects.ErteilteBetreuungsaufgabe;

/** Navigation des Registers: die BetreuerBeziehungen des Bewohners */
public class BetreuerNavigationTablePanel extends BeziehungenNavigationTablePanel {

	public BetreuerNavigationTablePanel(BasicPanel pRegister, BasicController pController, ResourceBundle pResources) {
		super(pRegister, pController, pResources);
	}

	/** Die Betreuer des Bewohners; mit dem Filter "aktuelle" nur die mit heute erteilten Aufgaben */
	@Override
	protected ArrayList<?> getBeziehungen(Bewohner pBewohner) {
		ArrayList<BetreuerBeziehung> lBetreuer = pBewohner.getBetreuer();
		try {
			// With no guardians, or without a stored filter, the list is returned unchanged, so
			// null stays null.
			if (lBetreuer == null || !BetreuerAktuellComboBoxModel.isNurAktuelle()) {
				return lBetreuer;
			}
			ArrayList<BetreuerBeziehung> lAktuelle = new ArrayList<>();
			for (BetreuerBeziehung lBeziehung : lBetreuer) {
				// Each relationship costs one query, and it is kept only if that query returns at
				// least one task.
				if (!ErteilteBetreuungsaufgabe.queryErteilteBetreuungsaufgaben(lBeziehung.getId(), true).isEmpty()) {
					lAktuelle.add(lBeziehung);
				}
			}
			return lAktuelle;
		} catch (Exception pEx) {
			iController.findAndShowErrorMessage(pEx);
			return lBetreuer;
		}
	}

	@Override
	protected String getSpaltenname() {
		return iResources.getString("tableheader.betreuer.navigation");
	}

	@Override
	protected String getAnzeige(Object pBeziehung) {
		return String.valueOf(((BetreuerBeziehung) pBeziehung).getBetreuer());
	}
}
