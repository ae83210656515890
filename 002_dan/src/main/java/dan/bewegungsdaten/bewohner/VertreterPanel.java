/*
 * Reuses the Bezugsperson address panel for Vertreter. It passes the CLIENT_BETREUER table with
 * its Bewohner and Betreuer columns, the same ones read by the exclusion query in VertreterFrame.
 */
package dan.bewegungsdaten.bewohner;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.BetreuerVertreterBeziehung;

/** Adressdaten im Register (BewohnerVertreterPanel) */
public class VertreterPanel extends BezugspersonAdressdatenPanel {

	public VertreterPanel(BewohnerVertreterPanel pRegister, BasicController pController, boolean pNeuerfassenErlaubt, boolean pAendernErlaubt) {
		super(pController, pNeuerfassenErlaubt, pAendernErlaubt, BetreuerVertreterBeziehung.CLIENT_BETREUER, BetreuerVertreterBeziehung.CLBT_PERSCLIENT_ID, BetreuerVertreterBeziehung.CLBT_BETREUER_ID);
	}

	@Override
	protected String getAuswahlBezeichnung() {
		return "Vertreter";
	}
}
