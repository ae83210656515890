/*
 * Holds one invoice mail that could not be sent: its recipient, its resident, the invoice period
 * as display text and the reason; every field is final and set only in the constructor, and the
 * error report reads them through the getters.
 */
package dan.finanz.abrechnung.email;

import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Person;

/** Ein nicht versandter Rechnungsmail: Empfaenger, Bewohner, Rechnungszeitraum und Grund */
public class RechnungMailFehler
{
	private final Person iEmpfaenger;
	private final Bewohner iBewohner;
	private final String iRechnungszeitraum;
	private final String iMeldung;

	public RechnungMailFehler(Person pEmpfaenger, Bewohner pBewohner, String pRechnungszeitraum, String pMeldung)
	{
		iEmpfaenger = pEmpfaenger;
		iBewohner = pBewohner;
		iRechnungszeitraum = pRechnungszeitraum;
		iMeldung = pMeldung;
	}

	public Person getEmpfaenger()
	{
		return iEmpfaenger;
	}

	public Bewohner getBewohner()
	{
		return iBewohner;
	}

	public String getRechnungszeitraum()
	{
		return iRechnungszeitraum;
	}

	public String getMeldung()
	{
		return iMeldung;
	}
}
