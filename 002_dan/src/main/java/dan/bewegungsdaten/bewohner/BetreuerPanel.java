/*
 * Address panel of the guardians register: the shared reference-person panel bound to the
 * CLIENT_BETREUER table through its client id and guardian id columns, with "Betreuer" as its
 * selection label.
 */
package dan.bewegungsdaten.bewohner;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.BetreuerBeziehung;

/** Adressdaten im Register (BewohnerBetreuerPanel) */
public class BetreuerPanel extends BezugspersonAdressdatenPanel {

	public BetreuerPanel(BewohnerBetreuerPanel pRegister, BasicController pController, boolean pNeuerfassenErlaubt, boolean pAendernErlaubt) {
		super(pController, pNeuerfassenErlaubt, pAendernErlaubt, BetreuerBeziehung.CLIENT_BETREUER, BetreuerBeziehung.CLBT_PERSCLIENT_ID, BetreuerBeziehung.CLBT_BETREUER_ID);
	}

	@Override
	protected String getAuswahlBezeichnung() {
		return "Betreuer";
	}
}
