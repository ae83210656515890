/*
 * Counts residents present on the reference day who have no NBI assessment dated up to the end of
 * that day; with no minimum stay, window or move-in bound, only a missing row counts.
 */
package dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik;

import dan.stammdaten.businessObjects.NBA_Stand;

/** Kachel: Bewohner ohne Erhebung nach dem neuen Begutachtungsinstrument (NBI) bis zum Stichtag */
public class MandantAuswertungLogikBewohnerOhneNBI extends MandantAuswertungLogik
{
	public MandantAuswertungLogikBewohnerOhneNBI(long pID, long pSortNr, String pBezeichnung)
	{
		super(pID, pSortNr, pBezeichnung);
	}

	@Override
	public Number berechne(Kontext pKontext) throws Exception
	{
		return Integer.valueOf(zaehleOhne(pKontext, pKontext.getStichtag(), null, 0, false, 0,
				NBA_Stand.class, NBA_Stand.NBAS_PERSCLIENT_ID, "NBAS_TIMESTAMP", null));
	}
}
