/*
 * Supplies the navigation table with the Bewohner's Rentenstellen relations, a column header from
 * the resource bundle and one display text per row.
 */
package dan.bewegungsdaten.bewohner;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.RentenstellenBeziehung;

/** Navigation des Registers: die RentenstellenBeziehungen des Bewohners */
public class RentenstellenNavigationTablePanel extends BeziehungenNavigationTablePanel {

	public RentenstellenNavigationTablePanel(BasicPanel pRegister, BasicController pController, ResourceBundle pResources) {
		super(pRegister, pController, pResources);
	}

	@Override
	protected ArrayList<?> getBeziehungen(Bewohner pBewohner) {
		return pBewohner.getRentenstellen();
	}

	@Override
	protected String getSpaltenname() {
		return iResources.getString("tableheader.rentenstellen.navigation");
	}

	@Override
	protected String getAnzeige(Object pBeziehung) {
		// String.valueOf turns a relation without a Rentenstelle into the text "null" instead of
		// throwing; an element of any other class fails the cast.
		return String.valueOf(((RentenstellenBeziehung) pBeziehung).getRentenstelle());
	}
}
