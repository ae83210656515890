/*
 * Counts residents present on the reference day who have no anamnesis entry of type SIS recorded
 * up to the end of that day.
 */
package dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik;

import dan.stammdaten.businessObjects.Anamnese_Stand;
import dan.util.AnamneseTyp;

/** Kachel: Anzahl der Bewohner ohne SIS bis zum Stichtag */
public class MandantAuswertungLogikBewohnerOhneSISAnzahl extends MandantAuswertungLogik
{
	public MandantAuswertungLogikBewohnerOhneSISAnzahl(long pID, long pSortNr, String pBezeichnung)
	{
		super(pID, pSortNr, pBezeichnung);
	}

	@Override
	public Number berechne(Kontext pKontext) throws Exception
	{
		return Integer.valueOf(zaehleOhneSIS(pKontext));
	}

	/**
	 * Shared with the percentage subclass so both tiles use the same count; the type filter is
	 * passed to zaehleOhne as an extra condition together with its value.
	 */
	protected static int zaehleOhneSIS(Kontext pKontext) throws Exception
	{
		return zaehleOhne(pKontext, pKontext.getStichtag(), null, 0, false, 0, Anamnese_Stand.class, Anamnese_Stand.ANST_PERSCLIENT_ID,
				Anamnese_Stand.ANST_ERFASST_AM, "ANST_ANAMNESE_TYP = ?", AnamneseTyp.SIS.getDatabaseTag());
	}
}
