/*
 * Relatives register, number 6, which holds the relatives panel as its only tab. isLoadAngehoerige
 * tells whether that tab is the selected one.
 */
package dan.bewegungsdaten.bewohner;

import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;

/** Register "Angehoerige" der Bewohner-Maske: die Angehoerigen-Beziehungen des Bewohners */
public class BewohnerAngehoerigeRegisterPanel extends BasicPanel implements BewohnerAngehoerigeActivePanel {

	private final BewohnerAngehoerigePanel iAngehoerige;

	public BewohnerAngehoerigeRegisterPanel(BasicController pController, ResourceBundle pResources) throws Exception {
		super(pController, pResources);
		setRegisterNr(6);
		iAngehoerige = new BewohnerAngehoerigePanel(pController, pResources);
		addTabPanel(resources.getString("register.angehoehrige"), iAngehoerige);
	}

	public BewohnerAngehoerigePanel getAngehoerigePanel() {
		return iAngehoerige;
	}

	@Override
	public boolean isLoadAngehoerige() {
		// Compares by identity with the held panel, so it is true only while that tab is selected.
		return getTabSelected() == iAngehoerige;
	}
}
