/*
 * Counts the residents whose stay in one of the selected care types was valid on the reference
 * day; each resident counts once because getAufenthalte keys its map by resident ID.
 */
package dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik;

/** Kachel: Anzahl der Bewohner am Stichtag */
public class MandantAuswertungLogikAnzahlBewohner extends MandantAuswertungLogik
{
	public MandantAuswertungLogikAnzahlBewohner(long pID, long pSortNr, String pBezeichnung)
	{
		super(pID, pSortNr, pBezeichnung);
	}

	@Override
	public Number berechne(Kontext pKontext) throws Exception
	{
		return Integer.valueOf(getAufenthalte(pKontext, pKontext.getStichtag()).size());
	}
}
