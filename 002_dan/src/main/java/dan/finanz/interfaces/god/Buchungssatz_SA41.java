/*
 * Writes record type 41 with 43 characters of fields, 45 with the type code. The booking text is
 * cut or space-padded to 30, the ZBV number to 2 and the content to 11, and null fields come out
 * as spaces.
 */
package dan.finanz.interfaces.god;

/** Ergaenzungssatz (41) zum vorangehenden Buchungssatz: Buchungstext und ein Zusatzfeld (ZBV-Nummer und Inhalt) */
public class Buchungssatz_SA41 extends GODSatz
{
	private String iBuchungstext;
	private String iZBVNummer;
	private String iDateninhalt;

	public Buchungssatz_SA41()
	{
		super("41");
	}

	public void setBuchungstext(String pBuchungstext)
	{
		iBuchungstext = pBuchungstext;
	}

	public void setZBVNummer(String pZBVNummer)
	{
		iZBVNummer = pZBVNummer;
	}

	public void setDateninhalt(String pDateninhalt)
	{
		iDateninhalt = pDateninhalt;
	}

	@Override
	protected void schreibeFelder(StringBuilder pSatz)
	{
		text(pSatz, iBuchungstext, 30);
		text(pSatz, iZBVNummer, 2);
		text(pSatz, iDateninhalt, 11);
	}
}
