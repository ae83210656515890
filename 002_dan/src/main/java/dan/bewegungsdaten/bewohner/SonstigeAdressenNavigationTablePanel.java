/*
 * Feeds the navigation table the Bewohner's SonstigeAdressen relations, a header from the resource
 * bundle and, for each row, the address as text.
 */
package dan.bewegungsdaten.bewohner;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.SonstigeAdressenBeziehung;

/** Navigation des Registers: die SonstigeAdressenBeziehungen des Bewohners */
public class SonstigeAdressenNavigationTablePanel extends BeziehungenNavigationTablePanel {

	public SonstigeAdressenNavigationTablePanel(BasicPanel pRegister, BasicController pController, ResourceBundle pResources) {
		super(pRegister, pController, pResources);
	}

	@Override
	protected ArrayList<?> getBeziehungen(Bewohner pBewohner) {
		return pBewohner.getSonstigeAdressenBeziehungen();
	}

	@Override
	protected String getSpaltenname() {
		return iResources.getString("tableheader.sonstigeadressen.navigation");
	}

	@Override
	protected String getAnzeige(Object pBeziehung) {
		// String.valueOf shows "null" for a relation without an address instead of throwing; an
		// element of another class fails the cast.
		return String.valueOf(((SonstigeAdressenBeziehung) pBeziehung).getSonstigeAdresse());
	}
}
