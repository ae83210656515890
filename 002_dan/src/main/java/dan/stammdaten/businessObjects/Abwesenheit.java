/*
 * Business object for a resident's absence, mapped to ABWESENHEITEN, together with reads of
 * non-cancelled absences overlapping a period and the billing rules that turn one absence into
 * reduction periods for a month. getAbwesenheitstage intersects the absence days with the
 * resident's merged admission periods. teileNachHoechsttagen splits those days at the reason's
 * maximum day count, after subtracting the days getAngerechneteTage finds already counted before
 * the month. getMinderungszeitraeume and getAuszahlenVonBis build their results from these parts.
 * The billing methods read the reason and its limits, and query joins the reason so they are
 * present.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.database.batch.abrechnung.LeistungsplanungsCache;
import dan.database.batch.abrechnung.Minderungszeitraum;
import dan.database.batch.abrechnung.Zeitraum;
import dan.util.AuszahlLeistungRegel;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Prozentsatz;
import dan.util.ZeitPeriode;
import dan.util.bereiche.BereichHandler;

import java.util.ArrayList;

/** Eine Abwesenheit eines Bewohners (Krankenhaus, Urlaub, ...) von - bis, mit Grund und Aufenthaltsort. */
public class Abwesenheit extends BusinessObject implements Stornierbar {

	public static final String ABWESENHEITEN = "ABWESENHEITEN";
	public static final String ABWE_PERSCLIENT_ID = "ABWE_PERSCLIENT_ID";
	public static final String ABWE_ABGR_ID = "ABWE_ABGR_ID";
	public static final String ABWE_EIGR_ID = "ABWE_EIGR_ID";
	public static final String ABWE_AUFENTHALTSORT_ID = "AUFENTHALTSORT_ID";
	public static final String ABWE_ABWESEND_VON = "ABWESEND_VON";
	public static final String ABWE_ABWESEND_BIS = "ABWESEND_BIS";
	public static final String ABWE_BEMERKUNG = "ABWE_BEMERKUNG";
	public static final String ABWE_ANGEHOER_KZ = "ABWE_ANGEHOER_KZ";
	public static final String ABWE_BETREUER_KZ = "ABWE_BETREUER_KZ";
	public static final String ABWE_GEMELDET_AM = "ABWE_GEMELDET_AM";
	public static final String ABWE_GEMELDET_VON = "ABWE_GEMELDET_VON";

	public Abwesenheit() {
	}

	public Abwesenheit(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ABWESENHEITEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.abwesenheit");
		lTable.setAlias("ABWE");
		lTable.setCorrespondingClass(Abwesenheit.class);
		lTable.setGeoconName("abwesenheit");
		lTable.setGeoconNameForId("abweID");
		lTable.addColumn(new ColumnDescription(ABWE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.getColumn(ABWE_PERSCLIENT_ID).setGeoconName("bewoID");
		lTable.addColumn(new ColumnDescription(ABWE_ABGR_ID, lTable, false, 15, Abwesenheitsgrund.class));
		lTable.addColumn(new ColumnDescription(ABWE_EIGR_ID, lTable, true, 15, Einlieferungsgrund.class));
		lTable.addColumn(new ColumnDescription(ABWE_AUFENTHALTSORT_ID, lTable, true, 15, Person.class));
		ColumnDescription lAbweAbwesendVon = new ColumnDescription(ABWE_ABWESEND_VON, lTable, false, DanDate.class);
		// Start and end keep their time of day; the billing methods strip it with getDatumOhneZeit
		// before comparing days.
		lAbweAbwesendVon.setZeitSpeichern(true);
		lTable.addColumn(lAbweAbwesendVon);
		lTable.getColumn(ABWE_ABWESEND_VON).setGeoconName("begin");
		ColumnDescription lAbweAbwesendBis = new ColumnDescription(ABWE_ABWESEND_BIS, lTable, true, DanDate.class);
		lAbweAbwesendBis.setZeitSpeichern(true);
		lTable.addColumn(lAbweAbwesendBis);
		lTable.getColumn(ABWE_ABWESEND_BIS).setGeoconName("end");
		lTable.addColumn(new ColumnDescription(ABWE_BEMERKUNG, lTable, true, 2000, String.class));
		lTable.addColumn(new ColumnDescription(ABWE_ANGEHOER_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(ABWE_BETREUER_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(ABWE_GEMELDET_AM, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(ABWE_GEMELDET_VON, lTable, true, 50, String.class));
		return lTable;
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(ABWE_PERSCLIENT_ID);
	}

	public Abwesenheitsgrund getAbwesenheitsgrund() {
		return (Abwesenheitsgrund) getValue(ABWE_ABGR_ID);
	}

	public Einlieferungsgrund getEinlieferungsgrund() {
		return (Einlieferungsgrund) getValue(ABWE_EIGR_ID);
	}

	public Person getAufenthaltsort() {
		return (Person) getValue(ABWE_AUFENTHALTSORT_ID);
	}

	public DanDate getAbwesendVon() {
		return (DanDate) getValue(ABWE_ABWESEND_VON);
	}

	public DanDate getAbwesendBis() {
		return (DanDate) getValue(ABWE_ABWESEND_BIS);
	}

	public void setBewohner(Bewohner pWert) {
		setValue(ABWE_PERSCLIENT_ID, pWert);
	}

	public void setAbwesenheitsgrund(Abwesenheitsgrund pWert) {
		setValue(ABWE_ABGR_ID, pWert);
	}

	public void setEinlieferungsgrund(Einlieferungsgrund pWert) {
		setValue(ABWE_EIGR_ID, pWert);
	}

	public void setAufenthaltsort(Person pWert) {
		setValue(ABWE_AUFENTHALTSORT_ID, pWert);
	}

	public void setAbwesendVon(DanDate pWert) {
		setValue(ABWE_ABWESEND_VON, pWert);
	}

	public void setAbwesendBis(DanDate pWert) {
		setValue(ABWE_ABWESEND_BIS, pWert);
	}

	public void setBemerkung(String pWert) {
		setValue(ABWE_BEMERKUNG, pWert);
	}

	public void setAngehoerigeKz(Boolean pWert) {
		setValue(ABWE_ANGEHOER_KZ, pWert);
	}

	public void setBetreuerKz(Boolean pWert) {
		setValue(ABWE_BETREUER_KZ, pWert);
	}

	public void setGemeldetAm(DanDate pWert) {
		setValue(ABWE_GEMELDET_AM, pWert);
	}

	public void setGemeldetVon(String pWert) {
		setValue(ABWE_GEMELDET_VON, pWert);
	}

	/** Die nicht stornierten Abwesenheiten der Bewohner in [pVon, pBis] (Zeitpunkte mit Uhrzeit) */
	private static ArrayList<Abwesenheit> query(DanConnection pDanConnection, ArrayList<?> pBewohner, DanDate pVon, DanDate pBis, boolean pMitOrt) throws Exception {
		// Overlap test: start at or before pBis and end missing or at or after pVon; a null bound
		// drops its condition, so both null return every non-cancelled absence of the residents.
		WhereBedingung lWhere = new WhereBedingung().addIn("ABWE." + ABWE_PERSCLIENT_ID, pBewohner).add("ABWE.ABWE_STORNIERT_KZ = ?", Boolean.FALSE);
		if (pBis != null) {
			lWhere.add("ABWE." + ABWE_ABWESEND_VON + " <= ?", pBis);
		}
		if (pVon != null) {
			lWhere.add("(ABWE." + ABWE_ABWESEND_BIS + " IS NULL OR ABWE." + ABWE_ABWESEND_BIS + " >= ?)", pVon);
		}
		QueryDefinition lQuery = new QueryDefinition(Abwesenheit.class);
		// The reason is always joined because the billing methods read its limits and day-care
		// flag.
		lQuery.addJoinQuery(ABWE_ABGR_ID, new QueryDefinition(Abwesenheitsgrund.class));
		if (pMitOrt) {
			lQuery.addJoinQuery(ABWE_AUFENTHALTSORT_ID, new QueryDefinition(Person.class));
		}
		lWhere.setzeIn(lQuery);
		// Sorted by start, so callers and the per-year count see absences in time order.
		lQuery.setOrderByClause(" ORDER BY ABWE." + ABWE_ABWESEND_VON);
		return lQuery.executeQuery(pDanConnection);
	}

	/**
	 * The Bewohner carries only the id, which is all the IN condition needs.
	 */
	private static ArrayList<Bewohner> liste(Long pBewohnerId) {
		ArrayList<Bewohner> lListe = new ArrayList<>();
		lListe.add(new Bewohner(pBewohnerId));
		return lListe;
	}

	/** Die Abwesenheiten des Bewohners in [pVon, pBis] (ohne Grenzen alle), mit Grund und Aufenthaltsort */
	public static ArrayList<Abwesenheit> queryAbwesenheitenMitZeit(DanConnection pDanConnection, Long pBewohnerId, DanDate pVon, DanDate pBis) throws Exception {
		return query(pDanConnection, liste(pBewohnerId), pVon, pBis, true);
	}

	public static ArrayList<Abwesenheit> queryAbwesenheitenMitZeit(Long pBewohnerId, DanDate pVon, DanDate pBis) throws Exception {
		return queryAbwesenheitenMitZeit(BusinessObjectUtil.getDanConnection(), pBewohnerId, pVon, pBis);
	}

	/** Die Abwesenheiten des Bewohners im Zeitraum, mit Grund, ohne Aufenthaltsort */
	public static ArrayList<Abwesenheit> queryAbwesenheitenOhneAufenthaltsorte(Long pBewohnerId, DanDate pVon, DanDate pBis) throws Exception {
		return query(BusinessObjectUtil.getDanConnection(), liste(pBewohnerId), pVon, pBis, false);
	}

	/** Die Abwesenheiten der Bewohner an den Tagen [pVon, pBis] (Tagespflege am Touch) */
	public static ArrayList<Abwesenheit> queryAbwesenheitDateDanTouch(ArrayList<Bewohner> pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		// Widens the days to full days, from the start of pVon to the end of pBis, so absences
		// with times on either edge day are found.
		return query(BusinessObjectUtil.getDanConnection(), pBewohner, pVon.getStartOfDay(), pBis.getEndOfDay(), false);
	}

	// ---- Regeln der Abrechnung ----

	/** Kennzeichen "Einheit der Hoechsttage" eines Abwesenheitsgrundes: die Hoechsttage gelten je Kalenderjahr (sonst je Abwesenheit) */
	public static final String EINHEIT_MAX_TAGE_JAHR = "J";

	/**
	 * Muessen in dem Monat Minderungen beruecksichtigt werden, d.h. gibt es darin mindestens einen Abwesenheitstag, an
	 * dem der Bewohner aufgenommen ist (pZeitraeume)?
	 */
	public boolean minderungenMuessenBeruecksichtigtWerden(DanDate pMonatsanfang, DanDate pMonatsende, ArrayList pZeitraeume, LeistungsplanungsCache pCache)
			throws Exception {
		// True exactly when at least one absence day lies in an admission period of the month.
		return !getAbwesenheitstage(pMonatsanfang, pMonatsende, pZeitraeume, pCache).isEmpty();
	}

	/**
	 * Die Zeitraeume des Monats, in denen die Leistung pVerminderteLeistung gemindert wird: die Abwesenheitstage bis
	 * zu den Hoechsttagen des Grundes mit ihrem Prozentsatz, die Tage danach mit 0 % (sie werden nicht berechnet).
	 * Die Leistungstypen fuer die Pflegepauschale kommen aus pZeitraeumeLeistungstypenPP (Minderungszeitraeume mit
	 * Typen), sonst gelten die Standardtypen.
	 */
	public ArrayList<Minderungszeitraum> getMinderungszeitraeume(VerminderteLeistung pVerminderteLeistung, ArrayList pZeitraeumeLeistungstypenPP, DanDate pMonatsanfang,
			ArrayList pZeitraeume, LeistungsplanungsCache pCache) throws Exception {
		ArrayList<Minderungszeitraum> lZeitraeume = new ArrayList<>();
		// Index 0 gets the reduction's percentage and index 1 gets 0 %. With a maximum of 21 days,
		// 18 already counted and absence days 5 to 12, days 5 to 7 are reduced and days 8 to 12
		// get 0 %.
		ArrayList<ArrayList<BereichHandler.Bereich<DanDate>>> lTeile = teileNachHoechsttagen(
				getAbwesenheitstage(pMonatsanfang, pMonatsanfang.getMonatsende(), pZeitraeume, pCache), pMonatsanfang, pCache);
		for (int i = 0; i < 2; i++) {
			for (BereichHandler.Bereich<DanDate> lTage : lTeile.get(i)) {
				Minderungszeitraum lZeitraum = new Minderungszeitraum();
				lZeitraum.setGueltigVon(lTage.getVon());
				lZeitraum.setGueltigBis(lTage.getBis());
				lZeitraum.setProzentsatz(i == 0 ? pVerminderteLeistung.getProzentsatz() : new Prozentsatz(0d));
				lZeitraum.setAbwesenheitsgrundId(getAbwesenheitsgrund().getId());
				// Each overlapping type period overwrites the previous one, so the last match
				// wins; with none, the PP types stay unset.
				for (Object lObject : pZeitraeumeLeistungstypenPP) {
					Minderungszeitraum lTypen = (Minderungszeitraum) lObject;
					if (ZeitPeriode.hatUeberschneidungTag(lTypen.getGueltigVon(), lTypen.getGueltigBis(), lTage.getVon(), lTage.getBis())) {
						lZeitraum.setLeistungstypenFuerPP(lTypen.getLeistungstypenFuerPP());
					}
				}
				lZeitraeume.add(lZeitraum);
			}
		}
		return lZeitraeume;
	}

	/**
	 * Der Zeitraum des Monats, fuer den die auszuzahlende Leistung pAuszahlLeistung gilt: vom ersten bis zum letzten
	 * Abwesenheitstag im Monat; mit der Regel Faktor Min/Max nur innerhalb der Hoechsttage des Grundes. null, wenn der
	 * Monat keinen solchen Tag hat.
	 */
	public ZeitPeriode getAuszahlenVonBis(VerminderteLeistung pAuszahlLeistung, DanDate pMonatsanfang, DanDate pMonatsende, ArrayList pZeitraeume,
			LeistungsplanungsCache pCache) throws Exception {
		ArrayList<BereichHandler.Bereich<DanDate>> lTage = getAbwesenheitstage(pMonatsanfang, pMonatsende, pZeitraeume, pCache);
		// Only the min/max factor rule drops days beyond the maximum; other rules pay for the
		// whole absence range in the month.
		if (AuszahlLeistungRegel.REGEL_FAKTOR_MIN_MAX.equals(pAuszahlLeistung.getAuszahlLeistungRegel())) {
			lTage = teileNachHoechsttagen(lTage, pMonatsanfang, pCache).get(0);
		}
		if (lTage.isEmpty()) {
			return null;
		}
		// Spans from the first range's start to the last range's end, gaps included; this relies
		// on getAbwesenheitstage returning sorted ranges.
		return new ZeitPeriode(lTage.get(0).getVon(), lTage.get(lTage.size() - 1).getBis());
	}

	/**
	 * Die Tage der Abwesenheit im Monat, an denen der Bewohner aufgenommen ist (bis zu seinem letzten
	 * Anwesenheitstag), sortiert: bei Stammblatt-Abwesenheiten die Tage zwischen Abreise- und Rueckkehrtag (beide
	 * zaehlen als anwesend; offen bis zum Monatsende), bei Abwesenheitsgruenden der Tagespflege die Pflegetage mit
	 * Abwesenheit.
	 */
	private ArrayList<BereichHandler.Bereich<DanDate>> getAbwesenheitstage(DanDate pMonatsanfang, DanDate pMonatsende, ArrayList pZeitraeume,
			LeistungsplanungsCache pCache) throws Exception {
		// Time is dropped so that all comparisons below work on whole days.
		DanDate lMonatsanfang = pMonatsanfang.getDatumOhneZeit();
		DanDate lMonatsende = pMonatsende.getDatumOhneZeit();
		ArrayList<BereichHandler.Bereich<DanDate>> lAbwesend = new ArrayList<>();
		// Day-care reasons take each absent care day from the cache, clamped to the month and the
		// absence, as its own one-day range.
		if (getAbwesenheitsgrund().isTagespflegePflegetage()) {
			DanDate lBis = getAbwesendBis() == null ? lMonatsende : DanDate.getMinimum(getAbwesendBis().getDatumOhneZeit(), lMonatsende);
			DanDate lVon = DanDate.getMaximum(getAbwesendVon().getDatumOhneZeit(), lMonatsanfang);
			if (!lVon.isGreaterThan(lBis)) {
				for (Pflegetag lTag : pCache.getPflegetageAbwesenheiten(lVon, lBis.getEndOfDay(), null)) {
					lAbwesend.add(new BereichHandler.WBBereich<>(lTag.getDatum().getDatumOhneZeit(), lTag.getDatum().getDatumOhneZeit()));
				}
			}
		} else {
			// Departure and return day count as present: an absence from the 3rd at 10:00 to the
			// 7th gives days 4 to 6. A return on the day after departure gives no range, and an
			// open end runs to month end.
			DanDate lVon = DanDate.getMaximum(getAbwesendVon().getDatumOhneZeit().getNextDay(), lMonatsanfang);
			DanDate lBis = getAbwesendBis() == null ? lMonatsende : DanDate.getMinimum(getAbwesendBis().getDatumOhneZeit().getPreviousDay(), lMonatsende);
			if (!lVon.isGreaterThan(lBis)) {
				lAbwesend.add(new BereichHandler.WBBereich<>(lVon, lBis));
			}
		}
		ArrayList<BereichHandler.Bereich<DanDate>> lAufgenommen = new ArrayList<>();
		for (Object lObject : pZeitraeume) {
			Zeitraum lZeitraum = (Zeitraum) lObject;
			// An admission period ends at its last presence day when that comes before its end.
			DanDate lBis = lZeitraum.getLetzterAnwesenheitstag() != null ? DanDate.getMinimum(lZeitraum.getGueltigBis(), lZeitraum.getLetzterAnwesenheitstag())
					: lZeitraum.getGueltigBis();
			lAufgenommen.add(new BereichHandler.WBBereich<>(lZeitraum.getGueltigVon().getDatumOhneZeit(), lBis.getDatumOhneZeit()));
		}
		BereichHandler<DanDate> lHandler = new BereichHandler<>();
		BereichHandler.WBBereicheComparatorDanDateOhneZeit lComparator = new BereichHandler.WBBereicheComparatorDanDateOhneZeit();
		BereichHandler.WBBereicheChangerDanDateTag lChanger = new BereichHandler.WBBereicheChangerDanDateTag();
		BereichHandler.WBBereicheMergeHandlerDefault<DanDate> lMerge = new BereichHandler.WBBereicheMergeHandlerDefault<>();
		// Sorted, overlaps merged, then adjacent periods joined, so 1 to 10 and 11 to 20 become 1
		// to 20 before the intersection.
		lAufgenommen = lHandler.zusammenfuegenAlleNachbarn(lHandler.zusammenfuegenAlleZeitueberlappungen(lHandler.sort(lAufgenommen, lComparator), lComparator, lChanger, lMerge),
				lComparator, lChanger, lMerge);
		// The intersection keeps only days on which the resident is both absent and admitted.
		return lHandler.getLogicalAND(lHandler.sort(lAbwesend, lComparator), lAufgenommen, lComparator, lChanger, lMerge);
	}

	/**
	 * Teilt die Tage pTage (sortiert) in die Tage bis zu den Hoechsttagen des Grundes (Index 0) und die danach (Index
	 * 1). Angerechnet werden die Abwesenheitstage vor dem Monat: dieser Abwesenheit, und bei Hoechsttagen je Jahr
	 * auch die frueheren Abwesenheiten im Jahr mit gleicher Regel. Ohne Hoechsttage gehoeren alle Tage zu Index 0.
	 */
	private ArrayList<ArrayList<BereichHandler.Bereich<DanDate>>> teileNachHoechsttagen(ArrayList<BereichHandler.Bereich<DanDate>> pTage, DanDate pMonatsanfang,
			LeistungsplanungsCache pCache) throws Exception {
		// Both lists always exist, even when empty, so callers can use get(0) and get(1).
		ArrayList<ArrayList<BereichHandler.Bereich<DanDate>>> lTeile = new ArrayList<>();
		lTeile.add(new ArrayList<>());
		lTeile.add(new ArrayList<>());
		Abwesenheitsgrund lGrund = getAbwesenheitsgrund();
		if (lGrund.getMaximaleTageBerechnen() == null) {
			lTeile.get(0).addAll(pTage);
			return lTeile;
		}
		// Can be zero or negative when the counted days already reach the maximum; every range
		// then goes to index 1.
		long lFrei = lGrund.getMaximaleTageBerechnen().longValue() - getAngerechneteTage(pMonatsanfang.getDatumOhneZeit(), pCache);
		for (BereichHandler.Bereich<DanDate> lBereich : pTage) {
			// Both ends are inclusive, so days 5 to 12 count 8.
			long lAnzahl = DanDate.getDifferenzInTagen(lBereich.getBis(), lBereich.getVon()) + 1;
			if (lFrei >= lAnzahl) {
				lTeile.get(0).add(lBereich);
			} else if (lFrei <= 0) {
				lTeile.get(1).add(lBereich);
			} else {
				// With 3 free days and days 5 to 12, index 0 gets 5 to 7 and index 1 gets 8 to 12;
				// lFrei then drops to -5, so later ranges go to index 1.
				DanDate lLetzter = lBereich.getVon().addDays((int) lFrei - 1);
				lTeile.get(0).add(new BereichHandler.WBBereich<>(lBereich.getVon(), lLetzter));
				lTeile.get(1).add(new BereichHandler.WBBereich<>(lLetzter.getNextDay(), lBereich.getBis()));
			}
			lFrei -= lAnzahl;
		}
		return lTeile;
	}

	/** Die vor dem Tag pStichtag schon angerechneten Abwesenheitstage (siehe teileNachHoechsttagen) */
	private long getAngerechneteTage(DanDate pStichtag, LeistungsplanungsCache pCache) throws Exception {
		Abwesenheitsgrund lGrund = getAbwesenheitsgrund();
		// With a per-year maximum, counting starts no earlier than January 1 of the reference
		// day's year.
		boolean lJeJahr = EINHEIT_MAX_TAGE_JAHR.equals(lGrund.getEinheitMaxTage());
		DanDate lAb = lJeJahr ? DanDate.getMaximum(getAbwesendVon().getDatumOhneZeit(), pStichtag.getJahresanfang()) : getAbwesendVon().getDatumOhneZeit();
		long lTage = 0;
		// Day care counts absent care days in the cache up to the end of the day before pStichtag,
		// from the year start when limits are per year, and passes the reason to the cache only in
		// that case.
		if (lGrund.isTagespflegePflegetage()) {
			DanDate lJahresanfang = pStichtag.getJahresanfang();
			DanDate lVon = lJeJahr ? lJahresanfang : lAb;
			if (pStichtag.isGreaterThan(lVon)) {
				lTage = pCache.getPflegetageAbwesenheiten(lVon, pStichtag.getPreviousDay().getEndOfDay(), lJeJahr ? lGrund : null).size();
			}
			return lTage;
		}
		// Days of this absence itself, from lAb up to the day before pStichtag.
		lTage += tageZwischen(getAbwesendVon(), getAbwesendBis(), lAb, pStichtag.getPreviousDay());
		if (lJeJahr) {
			for (Abwesenheit lAndere : queryAbwesenheitenOhneAufenthaltsorte(pCache.getBewohner().getId(),
					pStichtag.getJahresanfang(), getAbwesendVon().getPreviousDay().getEndOfDay())) {
				Abwesenheitsgrund lAndererGrund = lAndere.getAbwesenheitsgrund();
				// Another absence counts only if it is not this one, ended by this one's start,
				// and has the same unit and the same maximum day count.
				if (!lAndere.equals(this) && lAndere.getAbwesendBis() != null && lAndere.getAbwesendBis().isSmallerThanOrEqualTo(getAbwesendVon())
						&& DanUtil.equals(lAndererGrund.getEinheitMaxTage(), lGrund.getEinheitMaxTage())
						&& DanUtil.equals(lAndererGrund.getMaximaleTageBerechnen(), lGrund.getMaximaleTageBerechnen())) {
					// Only days within the current year and before pStichtag are added.
					lTage += tageZwischen(lAndere.getAbwesendVon(), lAndere.getAbwesendBis(), pStichtag.getJahresanfang(), pStichtag.getPreviousDay());
				}
			}
		}
		return lTage;
	}

	/** Die Abwesenheitstage (zwischen Abreise und Rueckkehr) einer Abwesenheit von pVon bis pBis im Zeitraum pAb bis pBisZeitraum */
	private static long tageZwischen(DanDate pVon, DanDate pBis, DanDate pAb, DanDate pBisZeitraum) {
		// Counts days strictly between departure and return, clipped to the window: 3rd to 7th
		// within the 1st to 31st gives 4 to 6, so 3. An open end counts to the window's end, and
		// an empty result gives 0.
		DanDate lVon = DanDate.getMaximum(pVon.getDatumOhneZeit().getNextDay(), pAb.getDatumOhneZeit());
		DanDate lBis = pBis == null ? pBisZeitraum.getDatumOhneZeit() : DanDate.getMinimum(pBis.getDatumOhneZeit().getPreviousDay(), pBisZeitraum.getDatumOhneZeit());
		return lVon.isGreaterThan(lBis) ? 0 : DanDate.getDifferenzInTagen(lBis, lVon) + 1;
	}
}
