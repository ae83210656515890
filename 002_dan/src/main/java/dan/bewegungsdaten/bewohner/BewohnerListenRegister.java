/*
 * Base class for tabs that only display data. A subclass passes its register number and a prepared
 * BewohnerListe, which fills the whole panel. Every change of the shown resident is passed on to
 * the list, which rereads its rows.
 */
package dan.bewegungsdaten.bewohner;

import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.stammdaten.businessObjects.BusinessObject;

/** Register, das Datensaetze des Bewohners nur anzeigt */
public abstract class BewohnerListenRegister extends BasicPanel {

	private final BewohnerListe iListe;

	protected BewohnerListenRegister(BasicController pController, ResourceBundle pResources, int pRegisterNr, BewohnerListe pListe) {
		super(pController, pResources);
		setRegisterNr(pRegisterNr);
		iListe = pListe;
		addToPanel(pListe, 0, 0, 1, 1, BOTH);
	}

	@Override
	public void setBusinessObject(BusinessObject pBewohner) {
		super.setBusinessObject(pBewohner);
		iListe.zeige(pBewohner);
	}
}
