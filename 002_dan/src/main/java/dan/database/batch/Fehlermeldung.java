/*
 * Holds one unchangeable message from a billing run: its type code, number, text and optional
 * resident. isFehler tests for the error code, and toString formats the message for display.
 */
package dan.database.batch;

import dan.stammdaten.businessObjects.Bewohner;

/** Ein Fehler oder Hinweis eines Abrechnungslaufs zu einem Bewohner, mit Nummer und Text. */
public class Fehlermeldung
{
	/**
	 * isFehler tests only for FEHLER, so any other type code is shown as a hint.
	 */
	public static final int HINWEIS = 1;
	public static final int FEHLER = 2;

	private final int iFehlerTyp;
	private final int iNummer;
	private final String iText;
	private final Bewohner iBewohner;

	public Fehlermeldung(int pFehlerTyp, int pNummer, String pText, Bewohner pBewohner)
	{
		iFehlerTyp = pFehlerTyp;
		iNummer = pNummer;
		iText = pText;
		iBewohner = pBewohner;
	}

	public int getFehlerTyp()
	{
		return iFehlerTyp;
	}

	public int getNummer()
	{
		return iNummer;
	}

	public String getText()
	{
		return iText;
	}

	public Bewohner getBewohner()
	{
		return iBewohner;
	}

	public boolean isFehler()
	{
		return iFehlerTyp == FEHLER;
	}

	@Override
	public String toString()
	{
		// Type FEHLER, number 52, text "x" and no resident gives "Fehler 52: x".
		return (isFehler() ? "Fehler " : "Hinweis ") + iNummer + (iBewohner == null ? "" : " (" + iBewohner + ")") + ": " + iText;
	}
}
