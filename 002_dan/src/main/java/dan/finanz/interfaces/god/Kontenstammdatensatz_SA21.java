/*
 * Writes address record 21 for the account named in the preceding record 20. It carries no account
 * number of its own, so it must directly follow that record.
 */
package dan.finanz.interfaces.god;

/** Kontenstamm Anschrift (21) zum vorangehenden Namenssatz */
public class Kontenstammdatensatz_SA21 extends GODSatz
{
	private String iNameZusatz;
	private String iWohnstrasse;
	private String iPostleitzahl;
	private String iWohnort;

	public Kontenstammdatensatz_SA21()
	{
		super("21");
	}

	public void setNameZusatz(String pNameZusatz)
	{
		iNameZusatz = pNameZusatz;
	}

	public void setWohnstrasse(String pWohnstrasse)
	{
		iWohnstrasse = pWohnstrasse;
	}

	public void setPostleitzahl(String pPostleitzahl)
	{
		iPostleitzahl = pPostleitzahl;
	}

	public void setWohnort(String pWohnort)
	{
		iWohnort = pWohnort;
	}

	@Override
	protected void schreibeFelder(StringBuilder pSatz)
	{
		text(pSatz, iNameZusatz, 30);
		text(pSatz, iWohnstrasse, 30);
		// The postal code is text, kept as given and cut or space-padded to 6.
		text(pSatz, iPostleitzahl, 6);
		text(pSatz, iWohnort, 25);
	}
}
