/*
 * Writes account master record 20: the account number right-aligned in 12 digits, the match code
 * in 15 and the name in 30 characters, 59 with the type code.
 */
package dan.finanz.interfaces.god;

/** Kontenstamm Name (20): Kontonummer, Matchcode, Bezeichnung */
public class Kontenstammdatensatz_SA20 extends GODSatz
{
	private Long iKontoNr;
	private String iMatchcode;
	private String iBezeichnung;

	public Kontenstammdatensatz_SA20()
	{
		super("20");
	}

	public void setKontoNr(Long pKontoNr)
	{
		iKontoNr = pKontoNr;
	}

	public void setMatchcode(String pMatchcode)
	{
		iMatchcode = pMatchcode;
	}

	public void setBezeichnung(String pBezeichnung)
	{
		iBezeichnung = pBezeichnung;
	}

	@Override
	protected void schreibeFelder(StringBuilder pSatz)
	{
		// An account number over 12 digits throws IllegalArgumentException.
		zahl(pSatz, iKontoNr, 12);
		text(pSatz, iMatchcode, 15);
		text(pSatz, iBezeichnung, 30);
	}
}
