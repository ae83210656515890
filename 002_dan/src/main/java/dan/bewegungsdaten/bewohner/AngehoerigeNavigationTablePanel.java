/*
 * Navigation list of the relatives register. It gives the base class the resident's relatives
 * relationships and takes the column header from the resources. Each row shows the relative's
 * toString.
 */
package dan.bewegungsdaten.bewohner;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.AngehoerigenBeziehung;

/** Navigation des Registers: die AngehoerigenBeziehungen des Bewohners */
public class AngehoerigeNavigationTablePanel extends BeziehungenNavigationTablePanel {

	public AngehoerigeNavigationTablePanel(BasicPanel pRegister, BasicController pController, ResourceBundle pResources) {
		super(pRegister, pController, pResources);
	}

	@Override
	protected ArrayList<?> getBeziehungen(Bewohner pBewohner) {
		return pBewohner.getAngehoerige();
	}

	@Override
	protected String getSpaltenname() {
		return iResources.getString("tableheader.angehoerige.navigation");
	}

	@Override
	protected String getAnzeige(Object pBeziehung) {
		// String.valueOf shows a relationship without a relative as "null" instead of throwing;
		// the cast fails for any row that is not an AngehoerigenBeziehung.
		return String.valueOf(((AngehoerigenBeziehung) pBeziehung).getAngehoeriger());
	}
}
