/*
 * Divides the residents without SIS by all residents present on the reference day, giving a
 * percentage rounded to one decimal; 3 of 40 gives 7.5. With no residents it returns 0 instead of
 * dividing by zero.
 */
package dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik;

import dan.util.DanNumberFormat;

/** Kachel: Anteil der Bewohner ohne SIS am Stichtag in Prozent (eine Nachkommastelle) */
public class MandantAuswertungLogikBewohnerOhneSIS extends MandantAuswertungLogikBewohnerOhneSISAnzahl
{
	public MandantAuswertungLogikBewohnerOhneSIS(long pID, long pSortNr, String pBezeichnung)
	{
		super(pID, pSortNr, pBezeichnung);
	}

	@Override
	public Number berechne(Kontext pKontext) throws Exception
	{
		int lBewohner = getAufenthalte(pKontext, pKontext.getStichtag()).size();
		return Double.valueOf(lBewohner == 0 ? 0d : DanNumberFormat.round(zaehleOhneSIS(pKontext) * 100d / lBewohner, 1));
	}
}
