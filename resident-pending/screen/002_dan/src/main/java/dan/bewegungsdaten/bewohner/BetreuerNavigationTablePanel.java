package dan.bewegungsdaten.bewohner;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BetreuerBeziehung;

/** Navigation des Registers: die BetreuerBeziehungen des Bewohners */
public class BetreuerNavigationTablePanel extends BeziehungenNavigationTablePanel {

	public BetreuerNavigationTablePanel(BasicPanel pRegister, BasicController pController, ResourceBundle pResources) {
		super(pRegister, pController, pResources);
	}

	@Override
	protected ArrayList<?> getBeziehungen(Bewohner pBewohner) {
		return pBewohner.getBetreuer();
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
