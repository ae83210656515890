/*
 * Counts stays ended by a discharge in the 30 days up to the reference day whose length, valid-to
 * minus valid-from in days, is below 30. A difference of 29 days counts; one of 30 does not.
 */
package dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik;

import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.util.DanDate;

/** Kachel: in den 30 Tagen bis zum Stichtag Entlassene, deren Aufenthalt weniger als 30 Tage dauerte */
public class MandantAuswertungLogikVerweildauerMin extends MandantAuswertungLogik
{
	public MandantAuswertungLogikVerweildauerMin(long pID, long pSortNr, String pBezeichnung)
	{
		super(pID, pSortNr, pBezeichnung);
	}

	@Override
	public Number berechne(Kontext pKontext) throws Exception
	{
		int lAnzahl = 0;
		for (Aufnahmehistorie lAufenthalt : getEntlassungen(pKontext))
		{
			if (DanDate.getDifferenzInTagen(lAufenthalt.getGueltigBis(), lAufenthalt.getGueltigVon()) < 30)
			{
				lAnzahl++;
			}
		}
		return Integer.valueOf(lAnzahl);
	}
}
