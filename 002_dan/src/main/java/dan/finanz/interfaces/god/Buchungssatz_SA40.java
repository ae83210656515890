/*
 * Builds one booking line of record type 40: the setters fill the fields, and schreibeFelder
 * writes them in fixed order and width after the type code. The fields take 67 characters, making
 * a 69-character line before CR LF.
 */
package dan.finanz.interfaces.god;

import dan.util.DanDate;
import dan.util.Money;

/** Buchungssatz (40): Konto, Vorzeichen und Betrag in Cent, Steuerschluessel, Beleg, Gegenkonto, Kostenstelle, Faelligkeit */
public class Buchungssatz_SA40 extends GODSatz
{
	public static final int BUCHUNGSART_RECHNUNG = 1;
	public static final int BUCHUNGSART_ZAHLUNG = 2;

	private Long iKontoNr;
	private Long iBetrag;
	private String iVorzeichen;
	private Long iSteuerschluessel;
	private String iBelegNr;
	private DanDate iBelegDatum;
	private Long iGegenkontoNr;
	private Long iKostenstelle;
	private DanDate iFaelligkeitDatum;
	private String iFiller;

	public Buchungssatz_SA40()
	{
		super("40");
	}

	/**
	 * Soll (Rechnung, Zahlung auf der Sollseite) ist "+", Haben "-"; ein negativer Betrag kehrt die Seite um, z.B. eine
	 * Gutschrift. Eine Zahlung ohne Sollseite steht im Haben.
	 */
	public static String getVorzeichen(Money pBetrag, boolean pSollKontoseite, int pBuchungsart)
	{
		// Only BUCHUNGSART_RECHNUNG forces the debit side; any other type, including
		// BUCHUNGSART_ZAHLUNG, follows pSollKontoseite.
		boolean lSoll = (pBuchungsart == BUCHUNGSART_RECHNUNG) || pSollKontoseite;
		// Debit with a non-negative amount, or credit with a negative one, gives "+". For example,
		// an invoice of -50 gives "-", a payment of 30 on the credit side gives "-", and one of
		// -30 gives "+".
		return (lSoll != pBetrag.isNegativ()) ? "+" : "-";
	}

	public void setKontoNr(Long pKontoNr)
	{
		iKontoNr = pKontoNr;
	}

	public void setBetrag(Long pBetrag)
	{
		iBetrag = pBetrag;
	}

	public void setVorzeichen(String pVorzeichen)
	{
		iVorzeichen = pVorzeichen;
	}

	public void setSteuerschluessel(Long pSteuerschluessel)
	{
		iSteuerschluessel = pSteuerschluessel;
	}

	public void setBelegNr(String pBelegNr)
	{
		iBelegNr = pBelegNr;
	}

	public void setBelegDatum(DanDate pBelegDatum)
	{
		iBelegDatum = pBelegDatum;
	}

	public void setGegenkontoNr(Long pGegenkontoNr)
	{
		iGegenkontoNr = pGegenkontoNr;
	}

	public void setKostenstelle(Long pKostenstelle)
	{
		iKostenstelle = pKostenstelle;
	}

	public void setFaelligkeitDatum(DanDate pFaelligkeitDatum)
	{
		iFaelligkeitDatum = pFaelligkeitDatum;
	}

	public void setFiller(String pFiller)
	{
		iFiller = pFiller;
	}

	@Override
	protected void schreibeFelder(StringBuilder pSatz)
	{
		// zahl throws IllegalArgumentException when a value has more digits than its width, so an
		// account number over 12 digits stops the record.
		zahl(pSatz, iKontoNr, 12);
		text(pSatz, iVorzeichen, 1);
		zahl(pSatz, iBetrag, 12);
		zahl(pSatz, iSteuerschluessel, 2);
		text(pSatz, iBelegNr, 6);
		datum(pSatz, iBelegDatum);
		zahl(pSatz, iGegenkontoNr, 12);
		zahl(pSatz, iKostenstelle, 8);
		datum(pSatz, iFaelligkeitDatum);
		text(pSatz, iFiller, 2);
	}
}
