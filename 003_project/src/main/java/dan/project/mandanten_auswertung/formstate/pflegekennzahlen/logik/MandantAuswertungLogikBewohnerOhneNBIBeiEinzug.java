/*
 * Counts residents present on the reference day who have no NBI assessment, or whose latest one up
 * to that day is older than the start of their move-in day, so assessments from before the stay do
 * not help.
 */
package dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik;

import dan.stammdaten.businessObjects.NBA_Stand;

/** Kachel: Bewohner ohne NBI-Erhebung seit ihrem Einzug */
public class MandantAuswertungLogikBewohnerOhneNBIBeiEinzug extends MandantAuswertungLogik
{
	public MandantAuswertungLogikBewohnerOhneNBIBeiEinzug(long pID, long pSortNr, String pBezeichnung)
	{
		super(pID, pSortNr, pBezeichnung);
	}

	@Override
	public Number berechne(Kontext pKontext) throws Exception
	{
		return Integer.valueOf(zaehleOhne(pKontext, pKontext.getStichtag(), null, 0, true, 0,
				NBA_Stand.class, NBA_Stand.NBAS_PERSCLIENT_ID, "NBAS_TIMESTAMP", null));
	}
}
