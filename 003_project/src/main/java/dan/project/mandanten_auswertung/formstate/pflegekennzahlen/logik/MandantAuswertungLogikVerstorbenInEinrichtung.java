package dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik;

import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.util.DanDate;

/**
 * Kachel: Bewohner, die in den 30 Tagen bis zum Stichtag verstorben sind (Entlassungsgrund "verstorben")
 * und dabei in der Einrichtung waren (keine Abwesenheit am Entlassungstag).
 */
public class MandantAuswertungLogikVerstorbenInEinrichtung extends MandantAuswertungLogik
{
	public MandantAuswertungLogikVerstorbenInEinrichtung(long pID, long pSortNr, String pBezeichnung)
	{
		super(pID, pSortNr, pBezeichnung);
	}

	@Override
	public Number berechne(Kontext pKontext) throws Exception
	{
		int lAnzahl = 0;
		for (Aufnahmehistorie lAufenthalt : getEntlassungen(pKontext))
		{
			String lGrund = lAufenthalt.getEntlassungsgrund().getBezeichnung();
			// The reason is matched as a case-insensitive substring, and a null label never
			// counts. Comparing with the subclass flag lets the subclass count the opposite case,
			// a death during an absence.
			if (lGrund != null && lGrund.toLowerCase().contains("verstorben")
					&& isInEinrichtungGezaehlt() != isAbwesend(pKontext, lAufenthalt.getBewohner().getId(), lAufenthalt.getGueltigBis()))
			{
				lAnzahl++;
			}
		}
		return Integer.valueOf(lAnzahl);
	}

	/** Gezaehlt werden die in der Einrichtung Verstorbenen */
	protected boolean isInEinrichtungGezaehlt()
	{
		return true;
	}

	private static boolean isAbwesend(Kontext pKontext, Long pBewohnerId, DanDate pTag) throws Exception
	{
		// Checks a one-day range at the end date of the stay, the discharge day.
		return !Abwesenheit.queryAbwesenheitenMitZeit(pKontext.getDanConnection(), pBewohnerId, pTag, pTag).isEmpty();
	}
}
