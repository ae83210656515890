/*
 * Guardians register, number 7, with two tabs: guardians and their deputies.
 * flipBewohnerVertreterCards selects the other tab by its resource title, and the two is-methods
 * compare the selected tab with the held panels.
 */
package dan.bewegungsdaten.bewohner;

import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;

/** Register "Betreuer" der Bewohner-Maske mit den Karten Betreuer und Vertreter (der Betreuer) */
public class BewohnerBetreuerRegisterPanel extends BasicPanel implements BewohnerBetreuerVertreterActivePanel {

	private final BewohnerBetreuerPanel iBetreuer;
	private final BewohnerVertreterPanel iVertreter;

	public BewohnerBetreuerRegisterPanel(BasicController pController, ResourceBundle pResources) throws Exception {
		super(pController, pResources);
		setRegisterNr(7);
		iBetreuer = new BewohnerBetreuerPanel(pController, pResources);
		iVertreter = new BewohnerVertreterPanel(pController, pResources);
		// The guardians tab is added first, the deputies tab second.
		addTabPanel(resources.getString("register.betreuer"), iBetreuer);
		addTabPanel(resources.getString("register.vertreter"), iVertreter);
	}

	public BewohnerBetreuerPanel getBetreuerPanel() {
		return iBetreuer;
	}

	@Override
	public void flipBewohnerVertreterCards() {
		// Switches by title: from the guardians tab it goes to the deputies, and from any other
		// tab, including the deputies, back to the guardians.
		setTabSelected(resources.getString(isBetreuerActiveCard() ? "register.vertreter" : "register.betreuer"));
	}

	@Override
	public boolean isBetreuerActiveCard() {
		return getTabSelected() == iBetreuer;
	}

	@Override
	public boolean isVertreterActiveCard() {
		return getTabSelected() == iVertreter;
	}
}
