/*
 * Counts, for each resident, the days from the period's first to its last day, grouped into one
 * entry per month, care type and care level. Each counted day adds one to the present or absent
 * counter and, when a non-cancelled invoice covers it, also to the invoice present or absent
 * counter. Optionally the entry also records a cost-bearer relation and a continuous-signal flag.
 * getBewohnerProMonth computes everything once and caches it. The two loadAndInclude methods clear
 * that cache, so they must be called before it for their data to take effect, and otherwise force
 * a recount.
 */
package dan.rreport.belegungstatistik;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BewohnerDauersignal;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Dauersignal;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Pflegestufe;
import dan.stammdaten.businessObjects.Pflegestufenhistorie;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsAbwesenheit;
import dan.stammdaten.businessObjects.WhereBedingung;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.ZeitPeriode;
import dan.util.logging.DanLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Belegung der Bewohner je Monat, Pflegeart und Pflegestufe: Anwesenheits- und Abwesenheitstage
 * nach den Abwesenheiten (ANWESENT/ABWESENT) und nach den Rechnungen (RECHNUNG_ANWESENT/-ABWESENT:
 * die von nicht stornierten Rechnungen erfassten Tage mit den dort festgehaltenen Abwesenheiten).
 * Abwesend ist ein Tag, den der Bewohner ganz abwesend war; Tag der Abreise und der Rueckkehr
 * zaehlen als anwesend.
 */
public class BelegungStatistik
{
	/**
	 * Keys of the four day counters in every entry map; each starts at 0d and holds a Double.
	 */
	public static final Long ANWESENT = Long.valueOf(1);
	public static final Long ABWESENT = Long.valueOf(2);
	public static final Long RECHNUNG_ANWESENT = Long.valueOf(3);
	public static final Long RECHNUNG_ABWESENT = Long.valueOf(4);
	/** Schluessel des ersten Tags eines Eintrags */
	public static final String VON = "VON";
	/** Schluessel: der Bewohner hatte ein eingeschlossenes Dauersignal (loadAndIncludeDauersignale) */
	public static final String DAUERSIGNAL_BOOLEAN = "DAUERSIGNAL_BOOLEAN";

	private final ArrayList<Bewohner> iBewohnerList;
	private final ZeitPeriode iZeitraum;
	/**
	 * Only stays whose care type id is in this map are counted; duplicates by id collapse to one
	 * entry.
	 */
	private final HashMap<Long, Pflegeart> iPflegearten = new HashMap<Long, Pflegeart>();
	private final String iBerechnungsbasis;
	/**
	 * The connection is fetched once at construction and used for every query.
	 */
	private final DanConnection iDanConnection = BusinessObjectUtil.getDanConnection();
	private ArrayList<Dauersignal> iDauersignale;
	private KostentraegerArt iKostentraegerArt;
	private boolean iNurBewilligungszeitraum;
	/**
	 * Null means the counts must be computed again on the next getBewohnerProMonth.
	 */
	private HashMap<Long, ArrayList<Map<Object, Object>>> iBewohnerProMonth;

	/**
	 * @param pZeitraum die Tage der Statistik
	 * @param pPflegearten nur Aufenthalte mit diesen Pflegearten zaehlen
	 * @param pBerechnungsbasis Text der Berechnungsbasis (fuers Protokoll; beide Zaehlungen werden gefuehrt)
	 * @param pStandort, pMonateUeberlappen, pUebertrag, pObjektliste, pDienstleister und die Gruppierungen
	 *            (pBedarfsstufen bis pSozialhilfeempfaenger) gelten fuer die Belegungsuebersicht; die
	 *            Aufrufer hier belegen sie gleich, sie werden nicht ausgewertet
	 */
	public BelegungStatistik(Object pStandort, ArrayList<Bewohner> pBewohnerList, ZeitPeriode pZeitraum, boolean pMonateUeberlappen,
			ArrayList<Pflegeart> pPflegearten, boolean pUebertrag, Object pObjektliste, Object pDienstleister, boolean pBedarfsstufen, boolean pJahr,
			boolean pMonat, boolean pBuchungsgruppe, boolean pGesamt, boolean pSozialhilfeempfaenger, String pBerechnungsbasis)
	{
		iBewohnerList = pBewohnerList;
		iZeitraum = pZeitraum;
		// pPflegearten must not be null.
		for (Pflegeart lPflegeart : pPflegearten)
		{
			iPflegearten.put(lPflegeart.getId(), lPflegeart);
		}
		iBerechnungsbasis = pBerechnungsbasis;
	}

	/** Eintraege bekommen DAUERSIGNAL_BOOLEAN, wenn der Bewohner ein Dauersignal dieser Bezeichnung hatte. */
	public void loadAndIncludeDauersignale(String pBezeichnung) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(Dauersignal.class);
		lQuery.setWhereClause(Dauersignal.DASG_BEZEICHNUNG + " = ?", pBezeichnung);
		// If no signal has this description, the list is empty and berechne skips the resident
		// signal query, so no entry gets DAUERSIGNAL_BOOLEAN.
		iDauersignale = lQuery.executeQuery(iDanConnection);
		iBewohnerProMonth = null;
	}

	/**
	 * Eintraege bekommen die Kostentraeger-Beziehung (Schluessel KostentraegerBeziehung.class) der Art
	 * pArt, die an einem ihrer Tage galt; pNurBewilligungszeitraum: nur innerhalb ihres Bewilligungszeitraums.
	 */
	public void loadAndIncludeKostentraeger(KostentraegerArt pArt, boolean pNurBewilligungszeitraum)
	{
		iKostentraegerArt = pArt;
		iNurBewilligungszeitraum = pNurBewilligungszeitraum;
		iBewohnerProMonth = null;
	}

	/**
	 * Je Bewohner (ID) seine Eintraege, einer je Monat, Pflegeart und Pflegestufe mit den Schluesseln
	 * Pflegeart.class, Pflegestufe.class (null ohne), VON und den Tagen (Double).
	 */
	public HashMap<Long, ArrayList<Map<Object, Object>>> getBewohnerProMonth() throws Exception
	{
		// Computed lazily. A resident listed twice is computed twice, and the later result
		// replaces the earlier one under the same id.
		if (iBewohnerProMonth == null)
		{
			DanLogger.getLogger().debug("Belegungsstatistik " + iBerechnungsbasis + ": " + iBewohnerList.size() + " Bewohner");
			iBewohnerProMonth = new HashMap<Long, ArrayList<Map<Object, Object>>>();
			for (Bewohner lBewohner : iBewohnerList)
			{
				iBewohnerProMonth.put(lBewohner.getId(), berechne(lBewohner.getId()));
			}
		}
		return iBewohnerProMonth;
	}

	private ArrayList<Map<Object, Object>> berechne(Long pBewohnerId) throws Exception
	{
		// The period's bounds are widened to whole days, so the day loop and the period queries
		// cover the first and last day completely.
		DanDate lVon = iZeitraum.getVon().getStartOfDay();
		DanDate lBis = iZeitraum.getBis().getEndOfDay();
		ArrayList<Aufnahmehistorie> lAufenthalte = query(Aufnahmehistorie.class, Aufnahmehistorie.AUHI_PERSCLIENT_ID, pBewohnerId,
				Aufnahmehistorie.AUHI_STORNIERT_KZ, Aufnahmehistorie.AUHI_GUELTIG_VON, Aufnahmehistorie.AUHI_GUELTIG_BIS, null, null);
		// Stays flagged as applicant stays are dropped before the day loop and never count.
		lAufenthalte.removeIf(pAufenthalt -> Boolean.TRUE.equals(pAufenthalt.getValue(Aufnahmehistorie.AUHI_BEWERBER_KZ)));
		// Care-level history is queried with its care level joined in, newest start first.
		ArrayList<Pflegestufenhistorie> lStufen = query(Pflegestufenhistorie.class, "PFLH_PERSCLIENT_ID", pBewohnerId, "PFLH_STORNIERT_KZ",
				"PFLH_GUELTIG_VON", "PFLH_GUELTIG_BIS", "PFLH_PFST_ID", Pflegestufe.class);
		ArrayList<Abwesenheit> lAbwesenheiten = Abwesenheit.queryAbwesenheitenMitZeit(iDanConnection, pBewohnerId, lVon, lBis);
		ArrayList<Rechnung> lRechnungen = query(Rechnung.class, "RECG_PERSCLIENT_ID", pBewohnerId, "RECG_STORNIERT_KZ", "RECG_GUELTIG_VON",
				"RECG_GUELTIG_BIS", null, null);
		ArrayList<RechnungsAbwesenheit> lRechnungsAbwesenheiten = new ArrayList<RechnungsAbwesenheit>();
		// Invoice absences are loaded only when there are invoices, since the IN condition needs
		// their ids.
		if (!lRechnungen.isEmpty())
		{
			QueryDefinition lQuery = new QueryDefinition(RechnungsAbwesenheit.class);
			new WhereBedingung().addIn(RechnungsAbwesenheit.RABW_RECG_ID, lRechnungen).setzeIn(lQuery);
			lRechnungsAbwesenheiten = lQuery.executeQuery(iDanConnection);
		}
		ArrayList<KostentraegerBeziehung> lBeziehungen = new ArrayList<KostentraegerBeziehung>();
		// Cost-bearer relations are loaded only after loadAndIncludeKostentraeger has set a type,
		// and only non-cancelled ones that overlap the period.
		if (iKostentraegerArt != null)
		{
			QueryDefinition lQuery = new QueryDefinition(KostentraegerBeziehung.class);
			new WhereBedingung().add(KostentraegerBeziehung.CLKO_PERSCLIENT_ID + " = ?", pBewohnerId)
					.add(KostentraegerBeziehung.CLKO_ART + " = ?", iKostentraegerArt.getDatabaseTag()).add("CLKO_STORNIERT_KZ = ?", Boolean.FALSE)
					.addZeitraum(KostentraegerBeziehung.CLKO_GUELTIG_VON, KostentraegerBeziehung.CLKO_GUELTIG_BIS, lVon, lBis).setzeIn(lQuery);
			lBeziehungen = lQuery.executeQuery(iDanConnection);
		}
		ArrayList<BewohnerDauersignal> lDauersignale = new ArrayList<BewohnerDauersignal>();
		if (iDauersignale != null && !iDauersignale.isEmpty())
		{
			QueryDefinition lQuery = new QueryDefinition(BewohnerDauersignal.class);
			new WhereBedingung().add(BewohnerDauersignal.CLDA_PERSCLIENT_ID + " = ?", pBewohnerId)
					.addIn(BewohnerDauersignal.CLDA_DAUERSIGN_ID, iDauersignale)
					.addZeitraum(BewohnerDauersignal.CLDA_GUELTIG_VON, BewohnerDauersignal.CLDA_GUELTIG_BIS, lVon, lBis).setzeIn(lQuery);
			lDauersignale = lQuery.executeQuery(iDanConnection);
		}

		LinkedHashMap<String, Map<Object, Object>> lEintraege = new LinkedHashMap<String, Map<Object, Object>>();
		// Both ends are inclusive: a period of the 1st to the 31st gives 31 iterations.
		for (DanDate lTag = lVon; !lTag.isGreaterThan(lBis); lTag = lTag.getNextDay())
		{
			Pflegeart lPflegeart = getPflegeart(lAufenthalte, lTag);
			// Days without a stay of a selected care type belong to no entry and are not counted
			// at all.
			if (lPflegeart == null)
			{
				continue;
			}
			Pflegestufe lPflegestufe = null;
			// Because the list is ordered newest start first, the first matching level is the most
			// recently started one valid that day.
			for (Pflegestufenhistorie lStufe : lStufen)
			{
				if (gilt(lStufe.getGueltigVon(), lStufe.getGueltigBis(), lTag))
				{
					lPflegestufe = lStufe.getPflegestufe();
					break;
				}
			}
			// Month, care level and care type form the key, so a level change from Jan 15 splits
			// January into two entries, for example 14 days at the old level and 17 at the new.
			// The LinkedHashMap keeps entries in the order of their first day, and a missing level
			// yields a key part of "null".
			String lKey = lTag.toMonthYearString() + "#" + (lPflegestufe == null ? null : lPflegestufe.getId()) + "#" + lPflegeart.getId();
			Map<Object, Object> lEintrag = lEintraege.get(lKey);
			if (lEintrag == null)
			{
				lEintrag = new HashMap<Object, Object>();
				lEintrag.put(Pflegeart.class, lPflegeart);
				lEintrag.put(Pflegestufe.class, lPflegestufe);
				lEintrag.put(VON, lTag);
				lEintrag.put(ANWESENT, 0d);
				lEintrag.put(ABWESENT, 0d);
				lEintrag.put(RECHNUNG_ANWESENT, 0d);
				lEintrag.put(RECHNUNG_ABWESENT, 0d);
				lEintraege.put(lKey, lEintrag);
			}
			// Every counted day adds one to ANWESENT or ABWESENT, so their sum equals the entry's
			// days.
			zaehle(lEintrag, isAbwesend(lAbwesenheiten, Abwesenheit.ABWE_ABWESEND_VON, Abwesenheit.ABWE_ABWESEND_BIS, lTag) ? ABWESENT : ANWESENT);
			// The invoice counters only grow on days a non-cancelled invoice covers, so their sum
			// can be smaller than the entry's days.
			if (isAbgerechnet(lRechnungen, lTag))
			{
				zaehle(lEintrag, isAbwesend(lRechnungsAbwesenheiten, RechnungsAbwesenheit.RABW_ABWESEND_VON, RechnungsAbwesenheit.RABW_ABWESEND_BIS, lTag)
						? RECHNUNG_ABWESENT : RECHNUNG_ANWESENT);
			}
			for (KostentraegerBeziehung lBeziehung : lBeziehungen)
			{
				// The first relation valid on any day of the entry wins and is kept for the
				// entry's later days. When pNurBewilligungszeitraum is set, a relation without an
				// approval start still qualifies.
				if (!lEintrag.containsKey(KostentraegerBeziehung.class) && gilt(lBeziehung.getGueltigVon(), lBeziehung.getGueltigBis(), lTag)
						&& (!iNurBewilligungszeitraum || lBeziehung.getValue(KostentraegerBeziehung.CLKO_BEWILLIGT_VON) == null
								|| gilt((DanDate) lBeziehung.getValue(KostentraegerBeziehung.CLKO_BEWILLIGT_VON),
										(DanDate) lBeziehung.getValue(KostentraegerBeziehung.CLKO_BEWILLIGT_BIS), lTag)))
				{
					lEintrag.put(KostentraegerBeziehung.class, lBeziehung);
				}
			}
			// The flag is set as soon as a signal is valid on any day of the entry. It is never
			// set to false; entries without a signal simply lack the key.
			for (BewohnerDauersignal lSignal : lDauersignale)
			{
				if (gilt((DanDate) lSignal.getValue(BewohnerDauersignal.CLDA_GUELTIG_VON), (DanDate) lSignal.getValue(BewohnerDauersignal.CLDA_GUELTIG_BIS),
						lTag))
				{
					lEintrag.put(DAUERSIGNAL_BOOLEAN, Boolean.TRUE);
				}
			}
		}
		// Entries come back in order of their first day.
		return new ArrayList<Map<Object, Object>>(lEintraege.values());
	}

	/** Die nicht stornierten Zeilen des Bewohners, die den Zeitraum ueberschneiden; mit pJoinSpalte die verwiesenen Objekte dazu */
	private <T extends BusinessObject> ArrayList<T> query(Class<T> pClass, String pBewohnerSpalte, Long pBewohnerId, String pStornoSpalte,
			String pVonSpalte, String pBisSpalte, String pJoinSpalte, Class<? extends BusinessObject> pJoinClass) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(pClass);
		if (pJoinSpalte != null)
		{
			// The join makes the referenced object available, for example the care level of each
			// history row.
			lQuery.addJoinQuery(pJoinSpalte, new QueryDefinition(pJoinClass));
		}
		new WhereBedingung().add(pBewohnerSpalte + " = ?", pBewohnerId).add(pStornoSpalte + " = ?", Boolean.FALSE)
				.addZeitraum(pVonSpalte, pBisSpalte, iZeitraum.getVon(), iZeitraum.getBis()).setzeIn(lQuery);
		// Newest first matters: getPflegeart and the care-level loop take the first match.
		lQuery.setOrderByClause(" ORDER BY " + pVonSpalte + " DESC");
		return lQuery.executeQuery(iDanConnection);
	}

	private Pflegeart getPflegeart(ArrayList<Aufnahmehistorie> pAufenthalte, DanDate pTag)
	{
		for (Aufnahmehistorie lAufenthalt : pAufenthalte)
		{
			if (lAufenthalt.getPflegeart() != null && gilt(lAufenthalt.getGueltigVon(), lAufenthalt.getGueltigBis(), pTag))
			{
				// The first valid stay decides the day. If its care type is not selected, the
				// lookup returns null and the day is skipped, even when an older stay would match.
				return iPflegearten.get(lAufenthalt.getPflegeart().getId());
			}
		}
		return null;
	}

	/** Gilt [pVon, pBis] (ohne Ende offen) an einem Teil des Tags pTag? */
	private static boolean gilt(DanDate pVon, DanDate pBis, DanDate pTag)
	{
		// Times are ignored at the day's edges: a validity starting on the 10th at 14:00 or ending
		// on the 10th at 08:00 still counts for the 10th. A null start never applies, and a null
		// end is open.
		return pVon != null && !pVon.isGreaterThan(pTag.getEndOfDay()) && (pBis == null || !pBis.isSmallerThan(pTag.getStartOfDay()));
	}

	/** War der Bewohner am Tag pTag ganz abwesend (Abreise vor und Rueckkehr nach diesem Tag)? */
	private static boolean isAbwesend(ArrayList<? extends BusinessObject> pAbwesenheiten, String pVonSpalte, String pBisSpalte, DanDate pTag)
	{
		for (BusinessObject lAbwesenheit : pAbwesenheiten)
		{
			DanDate lVon = (DanDate) lAbwesenheit.getValue(pVonSpalte);
			DanDate lBis = (DanDate) lAbwesenheit.getValue(pBisSpalte);
			// Only dates are compared, strictly: an absence from the 5th to the 8th makes the 6th
			// and 7th absent, while the 5th and 8th count as present. A null return is open-ended.
			// The column names let the same check run on both Abwesenheit and
			// RechnungsAbwesenheit.
			if (lVon != null && lVon.compareToOhneZeit(pTag) < 0 && (lBis == null || lBis.compareToOhneZeit(pTag) > 0))
			{
				return true;
			}
		}
		return false;
	}

	private static boolean isAbgerechnet(ArrayList<Rechnung> pRechnungen, DanDate pTag)
	{
		for (Rechnung lRechnung : pRechnungen)
		{
			if (gilt(lRechnung.getGueltigVon(), lRechnung.getGueltigBis(), pTag))
			{
				return true;
			}
		}
		return false;
	}

	private static void zaehle(Map<Object, Object> pEintrag, Long pSchluessel)
	{
		// The key must already hold a Double, as set when the entry is created; otherwise unboxing
		// throws.
		pEintrag.put(pSchluessel, (Double) pEintrag.get(pSchluessel) + 1d);
	}
}
