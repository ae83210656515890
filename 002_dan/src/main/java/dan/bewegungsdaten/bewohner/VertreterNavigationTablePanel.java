/*
 * Feeds the navigation table the Bewohner's Betreuer-Vertreter relations, a header from the
 * resource bundle and the Vertreter of each relation as text.
 */
package dan.bewegungsdaten.bewohner;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BetreuerVertreterBeziehung;

/** Navigation des Registers: die BetreuerVertreterBeziehungen des Bewohners */
public class VertreterNavigationTablePanel extends BeziehungenNavigationTablePanel {

	public VertreterNavigationTablePanel(BasicPanel pRegister, BasicController pController, ResourceBundle pResources) {
		super(pRegister, pController, pResources);
	}

	@Override
	protected ArrayList<?> getBeziehungen(Bewohner pBewohner) {
		return pBewohner.getVertreter();
	}

	@Override
	protected String getSpaltenname() {
		return iResources.getString("tableheader.vertreter.navigation");
	}

	@Override
	protected String getAnzeige(Object pBeziehung) {
		// String.valueOf yields "null" for a relation without a Vertreter rather than throwing;
		// other element types fail the cast.
		return String.valueOf(((BetreuerVertreterBeziehung) pBeziehung).getVertreter());
	}
}
