/*
 * Counts running, unfinished measures of residents present on the reference day that are due for
 * evaluation under the client's evaluation period. It loads the measures, then their
 * currency-confirmation events, and keeps the latest event date per measure. The later of that
 * date and the measure's start is then compared against the limit.
 */
package dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik;

import dan.database.QueryDefinition;
import dan.stammdaten.businessObjects.Massnahme;
import dan.stammdaten.businessObjects.MassnahmenHistorie;
import dan.stammdaten.businessObjects.WhereBedingung;
import dan.stammdaten.businessObjects.util.EntbuerokratisierungsEinstellungKey;
import dan.util.DanDate;
import dan.util.MassnahmenHistorienEreignis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Kachel: laufende Massnahmen der Bewohner, die zu evaluieren sind: ihre Aktualitaet wurde laenger als
 * die Evaluationsfrist des Mandanten (Tage) nicht bestaetigt, ohne Bestaetigung gilt ihr Beginn.
 */
public class MandantAuswertungLogikMassnahmenEvaluierende extends MandantAuswertungLogik
{
	public MandantAuswertungLogikMassnahmenEvaluierende(long pID, long pSortNr, String pBezeichnung)
	{
		super(pID, pSortNr, pBezeichnung);
	}

	@Override
	public Number berechne(Kontext pKontext) throws Exception
	{
		DanDate lTag = pKontext.getStichtag();
		Set<Long> lBewohner = getAufenthalte(pKontext, lTag).keySet();
		// Early returns skip the following queries when there are no residents or no running
		// measures.
		if (lBewohner.isEmpty())
		{
			return Integer.valueOf(0);
		}
		QueryDefinition lQuery = new QueryDefinition(Massnahme.class);
		new WhereBedingung().addIn(Massnahme.MASS_PERSCLIENT_ID, lBewohner).add(Massnahme.MASS_IST_BEENDET + " = ?", Boolean.FALSE)
				.add(Massnahme.MASS_GUELTIG_VON + " <= ?", lTag.getEndOfDay()).add(Massnahme.MASS_GUELTIG_BIS + " >= ?", lTag.getStartOfDay())
				.setzeIn(lQuery);
		ArrayList<Massnahme> lMassnahmen = lQuery.executeQuery(pKontext.getDanConnection());
		if (lMassnahmen.isEmpty())
		{
			return Integer.valueOf(0);
		}
		QueryDefinition lHistorie = new QueryDefinition(MassnahmenHistorie.class);
		new WhereBedingung().addIn(MassnahmenHistorie.MAHI_MASS_ID, lMassnahmen)
				.add(MassnahmenHistorie.MAHI_EREIGNIS + " = ?", MassnahmenHistorienEreignis.AKTUALITAET.getDatabaseTag()).setzeIn(lHistorie);
		HashMap<Long, DanDate> lBestaetigt = new HashMap<Long, DanDate>();
		for (Object lZeile : lHistorie.executeQuery(pKontext.getDanConnection()))
		{
			MassnahmenHistorie lEintrag = (MassnahmenHistorie) lZeile;
			// merge with getMaximum keeps the newest confirmation date per measure, whatever order
			// the query returns.
			lBestaetigt.merge(((Massnahme) lEintrag.getValue(MassnahmenHistorie.MAHI_MASS_ID)).getId(),
					(DanDate) lEintrag.getValue(MassnahmenHistorie.MAHI_DATUM), DanDate::getMaximum);
		}
		Long lFrist = (Long) pKontext.getMandant().getEntbuerokratisierungsEinstellung(pKontext.getDanConnection(),
				EntbuerokratisierungsEinstellungKey.MASS_EVALUATION);
		// With a period of 90 days and day 100 as the reference day, the limit is the start of day
		// 10. A measure last confirmed on day 9 counts; one confirmed on day 10 does not.
		DanDate lGrenze = lTag.getPreviousDay(lFrist.intValue()).getStartOfDay();
		int lAnzahl = 0;
		for (Massnahme lMassnahme : lMassnahmen)
		{
			DanDate lLetzte = DanDate.getMaximum(lBestaetigt.get(lMassnahme.getId()), (DanDate) lMassnahme.getValue(Massnahme.MASS_GUELTIG_VON));
			if (lLetzte.isSmallerThan(lGrenze))
			{
				lAnzahl++;
			}
		}
		return Integer.valueOf(lAnzahl);
	}
}
