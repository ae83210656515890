package dan.finanz.interfaces.god;

import dan.util.DanDate;
import dan.util.DanString;

/**
 * Ein Satz der G.O.D.-Buchungsdatei: Satzart (2 Stellen), dann Felder fester Laenge (Text links ausgerichtet und mit
 * Leerzeichen aufgefuellt bzw. gekuerzt, Zahlen rechts ausgerichtet mit Nullen, Datum TTMMJJ), Zeilenende CR LF.
 */
abstract class GODSatz
{
	private final String iSatzart;

	protected GODSatz(String pSatzart)
	{
		iSatzart = pSatzart;
	}

	public void writeSatz(StringBuffer pBuffer)
	{
		// The record starts with its two-character Satzart, and the subclass appends its fields
		// after it.
		StringBuilder lSatz = new StringBuilder(iSatzart);
		schreibeFelder(lSatz);
		pBuffer.append(lSatz).append("\r\n");
	}

	protected abstract void schreibeFelder(StringBuilder pSatz);

	protected static void text(StringBuilder pSatz, String pWert, int pLaenge)
	{
		// Null becomes an empty field. Example: "AB" in 5 places gives "AB   ", and "ABCDEFG"
		// gives "ABCDE".
		String lWert = DanString.getEmptyStringForNull(pWert);
		pSatz.append(lWert.length() > pLaenge ? lWert.substring(0, pLaenge) : DanString.konstantString(lWert, ' ', pLaenge, false));
	}

	/** Eine Zahl, die nicht in das Feld passt, ist ein Fehler der Daten */
	protected static void zahl(StringBuilder pSatz, Long pWert, int pLaenge)
	{
		// Unlike text, an overlong number is not cut. Example: 42 in 6 places gives "000042", and
		// null gives "000000".
		String lWert = pWert == null ? "" : pWert.toString();
		if (lWert.length() > pLaenge)
		{
			throw new IllegalArgumentException("Der Wert " + lWert + " hat mehr als " + pLaenge + " Stellen.");
		}
		pSatz.append(DanString.konstantString(lWert, '0', pLaenge, true));
	}

	protected static void datum(StringBuilder pSatz, DanDate pDatum)
	{
		pSatz.append(pDatum == null ? "000000" : pDatum.toFreeFormatString("ddMMyy"));
	}
}
