/*
 * Counts residents present on the reference day whose latest care visit up to the end of that day
 * falls before the seven-day window, or who have none; for the 10th, the window starts on the 4th.
 */
package dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik;

import dan.stammdaten.businessObjects.PflegevisiteBewohner;

/** Kachel: Bewohner ohne Inaugenscheinnahme (Pflegevisite) in den 7 Tagen bis zum Stichtag */
public class MandantAuswertungLogikBewohnerOhneInaugenscheinahme extends MandantAuswertungLogik
{
	public MandantAuswertungLogikBewohnerOhneInaugenscheinahme(long pID, long pSortNr, String pBezeichnung)
	{
		super(pID, pSortNr, pBezeichnung);
	}

	@Override
	public Number berechne(Kontext pKontext) throws Exception
	{
		return Integer.valueOf(zaehleOhne(pKontext, pKontext.getStichtag(), null, 0, false, 7,
				PflegevisiteBewohner.class, PflegevisiteBewohner.PVBE_PERSCLIENT_ID, "PVBE_TIMESTAMP", null));
	}
}
