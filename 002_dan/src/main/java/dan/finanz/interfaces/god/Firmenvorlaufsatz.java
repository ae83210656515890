/*
 * Writes header record 00 with 21 characters after the type code: the participant number is cut or
 * padded to 6 and the accounting number to 3, then come the evaluation and entry dates as ddMMyy.
 */
package dan.finanz.interfaces.god;

import dan.util.DanDate;

/** Vorlaufsatz (00): Teilnehmer, Buchhaltung, Auswertung per und Erfassungsdatum */
public class Firmenvorlaufsatz extends GODSatz
{
	private String iTeilnehmerNr;
	private String iBuchhaltungsNr;
	private DanDate iAuswPerDatum;
	private DanDate iErfDatum;

	public Firmenvorlaufsatz()
	{
		super("00");
	}

	public void setTeilnehmerNr(String pTeilnehmerNr)
	{
		iTeilnehmerNr = pTeilnehmerNr;
	}

	public void setBuchhaltungsNr(String pBuchhaltungsNr)
	{
		iBuchhaltungsNr = pBuchhaltungsNr;
	}

	public void setAuswPerDatum(DanDate pAuswPerDatum)
	{
		iAuswPerDatum = pAuswPerDatum;
	}

	public void setErfDatum(DanDate pErfDatum)
	{
		iErfDatum = pErfDatum;
	}

	@Override
	protected void schreibeFelder(StringBuilder pSatz)
	{
		text(pSatz, iTeilnehmerNr, 6);
		text(pSatz, iBuchhaltungsNr, 3);
		// A date left unset is written as 000000, which keeps the line length fixed.
		datum(pSatz, iAuswPerDatum);
		datum(pSatz, iErfDatum);
	}
}
