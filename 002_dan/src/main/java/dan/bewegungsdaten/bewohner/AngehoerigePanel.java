/*
 * Address panel of the relatives register: the shared reference-person panel bound to the
 * CLIENT_ANGEHOERIGE table through its client id and relative id columns, with "Angehöriger" as
 * its selection label.
 */
package dan.bewegungsdaten.bewohner;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.AngehoerigenBeziehung;

/** Adressdaten im Register (BewohnerAngehoerigePanel) */
public class AngehoerigePanel extends BezugspersonAdressdatenPanel {

	public AngehoerigePanel(BewohnerAngehoerigePanel pRegister, BasicController pController, boolean pNeuerfassenErlaubt, boolean pAendernErlaubt) {
		super(pController, pNeuerfassenErlaubt, pAendernErlaubt, AngehoerigenBeziehung.CLIENT_ANGEHOERIGE, AngehoerigenBeziehung.CLAN_PERSCLIENT_ID, AngehoerigenBeziehung.CLAN_ANGEHOER_ID);
	}

	@Override
	protected String getAuswahlBezeichnung() {
		return "Angehöriger";
	}
}
