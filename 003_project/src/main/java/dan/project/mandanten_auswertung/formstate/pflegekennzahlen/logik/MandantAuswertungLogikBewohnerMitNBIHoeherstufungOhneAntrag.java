/*
 * Counts residents present on the reference day whose latest NBI assessment up to that day gives a
 * higher care grade than their care level valid that day, and who have no open application. It
 * first collects the latest assessment grade per resident. It then loads the care level history
 * only for residents with an assessment. Finally it compares the two per resident and asks for
 * open applications one resident at a time.
 */
package dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik;

import dan.database.QueryDefinition;
import dan.stammdaten.businessObjects.Antrag;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.NBA_Stand;
import dan.stammdaten.businessObjects.Pflegestufe;
import dan.stammdaten.businessObjects.Pflegestufenhistorie;
import dan.stammdaten.businessObjects.WhereBedingung;
import dan.util.DanDate;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Kachel: Bewohner, deren neueste NBI-Erhebung bis zum Stichtag einen hoeheren Pflegegrad ergibt als
 * ihr Pflegegrad am Stichtag, ohne dass ein Antrag offen ist.
 */
public class MandantAuswertungLogikBewohnerMitNBIHoeherstufungOhneAntrag extends MandantAuswertungLogik
{
	public MandantAuswertungLogikBewohnerMitNBIHoeherstufungOhneAntrag(long pID, long pSortNr, String pBezeichnung)
	{
		super(pID, pSortNr, pBezeichnung);
	}

	@Override
	public Number berechne(Kontext pKontext) throws Exception
	{
		DanDate lTag = pKontext.getStichtag();
		Set<Long> lBewohner = getAufenthalte(pKontext, lTag).keySet();
		// Returns 0 early when no resident had a stay on the day, before any further query runs.
		if (lBewohner.isEmpty())
		{
			return Integer.valueOf(0);
		}
		QueryDefinition lErhebungen = new QueryDefinition(NBA_Stand.class);
		new WhereBedingung().addIn(NBA_Stand.NBAS_PERSCLIENT_ID, lBewohner).add("NBAS_TIMESTAMP <= ?", lTag.getEndOfDay())
				.add(NBA_Stand.NBAS_PFLEGEGRAD + " IS NOT NULL").setzeIn(lErhebungen);
		// Ascending timestamp order makes later puts overwrite earlier ones, so the map ends with
		// each resident's most recent grade.
		lErhebungen.setOrderByClause(" ORDER BY NBAS_TIMESTAMP");
		HashMap<Long, Long> lErhebungsgrad = new HashMap<Long, Long>();
		for (Object lZeile : lErhebungen.executeQuery(pKontext.getDanConnection()))
		{
			NBA_Stand lStand = (NBA_Stand) lZeile;
			lErhebungsgrad.put(((Bewohner) lStand.getValue(NBA_Stand.NBAS_PERSCLIENT_ID)).getId(), (Long) lStand.getValue(NBA_Stand.NBAS_PFLEGEGRAD));
		}
		QueryDefinition lStufen = new QueryDefinition(Pflegestufenhistorie.class);
		lStufen.addJoinQuery("PFLH_PFST_ID", new QueryDefinition(Pflegestufe.class));
		// Only residents with an assessment are looked up; cancelled entries are excluded, and the
		// period is narrowed to the single reference day.
		new WhereBedingung().addIn("PFLH_PERSCLIENT_ID", lErhebungsgrad.keySet()).add("PFLH_STORNIERT_KZ = ?", Boolean.FALSE)
				.addZeitraum("PFLH_GUELTIG_VON", "PFLH_GUELTIG_BIS", lTag, lTag).setzeIn(lStufen);
		HashMap<Long, Long> lGrad = new HashMap<Long, Long>();
		for (Object lZeile : lStufen.executeQuery(pKontext.getDanConnection()))
		{
			Pflegestufenhistorie lHistorie = (Pflegestufenhistorie) lZeile;
			// Entries without a care level or without a grade are skipped, so such a resident is
			// later compared against 0.
			if (lHistorie.getPflegestufe() != null && lHistorie.getPflegestufe().getGrad() != null)
			{
				lGrad.put(lHistorie.getBewohner().getId(), lHistorie.getPflegestufe().getGrad());
			}
		}
		int lAnzahl = 0;
		for (Map.Entry<Long, Long> lErhebung : lErhebungsgrad.entrySet())
		{
			// A resident without a usable grade counts as grade 0, so an assessment grade of 2
			// with no valid care level counts (2 > 0), while equal grades do not. Because &&
			// short-circuits, the open-applications query runs only when the grade comparison
			// holds.
			if (lErhebung.getValue() > lGrad.getOrDefault(lErhebung.getKey(), 0L)
					&& Antrag.queryOffeneAntraege(new Bewohner(lErhebung.getKey())).isEmpty())
			{
				lAnzahl++;
			}
		}
		return Integer.valueOf(lAnzahl);
	}
}
