/*
 * Describes the MASS_TERMINE table, the scheduling rules of a Massnahme, and expands a rule into
 * planned MassnahmenDurchfuehrung objects for the period of a filter. The two public create
 * methods delegate to createDurchfuehrungen. That method gives a Bedarf or Dauer Termin one
 * untimed entry. For a fixed Termin it walks the days through getZeitpunkte, which checks
 * validity, weekday and rhythm in isTerminAm and presence in isAnwesend, and then takes the time
 * from the Uhrzeit, the Tageszeit or the start of the day. Results are keyed by the Kennung of
 * each Durchfuehrung, so entries with equal keys collapse into one. The static query methods load
 * Termine for a resident, for group measures, for a Massnahme or for a Verordnung.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.DurchfuehrungsStatus;
import dan.util.MassnahmenTerminTyp;
import dan.util.Tageszeit;
import dan.util.ZeitPeriode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Ein Termin einer Massnahme: ab MSTE_GUELTIG_VON (bis MSTE_GUELTIG_BIS) an den Wochentagen MSTE_TAGE
 * (Bit 0 = Montag, leer: jeden Tag) und jeden MSTE_ALLE_N_TAGE-ten Tag um MSTE_UHRZEIT (bzw. zur
 * Tageszeit) MSTE_ANZAHL Durchfuehrungen. Ohne Typ ist er fest geplant; Bedarfs- und Dauertermine
 * haben keine Zeit.
 */
public class MassnahmenTermin extends BusinessObject {

	public static final String MASS_TERMINE = "MASS_TERMINE";
	public static final String MSTE_MASS_ID = "MSTE_MASS_ID";
	public static final String MSTE_TYP = "MSTE_TYP";
	public static final String MSTE_UHRZEIT = "MSTE_UHRZEIT";
	public static final String MSTE_TAGESZEIT = "MSTE_TAGESZEIT";
	public static final String MSTE_GUELTIG_VON = "MSTE_GUELTIG_VON";
	public static final String MSTE_GUELTIG_BIS = "MSTE_GUELTIG_BIS";
	public static final String MSTE_TAGE = "MSTE_TAGE";
	public static final String MSTE_ALLE_N_TAGE = "MSTE_ALLE_N_TAGE";
	public static final String MSTE_ANZAHL = "MSTE_ANZAHL";
	public static final String MSTE_AUFWAND = "MSTE_AUFWAND";
	public static final String MSTE_SOLL_MENGE = "MSTE_SOLL_MENGE";
	public static final String MSTE_KCAL = "MSTE_KCAL";
	public static final String MSTE_MAHL_ID = "MSTE_MAHL_ID";
	public static final String MSTE_LAGE_ID = "MSTE_LAGE_ID";
	public static final String MSTE_INAR_ID = "MSTE_INAR_ID";
	public static final String MSTE_CLFE_ID = "MSTE_CLFE_ID";
	public static final String MSTE_AEVO_ID = "MSTE_AEVO_ID";

	public MassnahmenTermin() {
	}

	public MassnahmenTermin(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MASS_TERMINE, (DanUserAuthorization) null, "stammdaten", "onlyItem.massnahmenTermin");
		lTable.setAlias("MSTE");
		lTable.setCorrespondingClass(MassnahmenTermin.class);
		lTable.addColumn(new ColumnDescription(MSTE_MASS_ID, lTable, false, 15, Massnahme.class));
		lTable.addColumn(new ColumnDescription(MSTE_TYP, lTable, true, 2, MassnahmenTerminTyp.class));
		// MSTE_UHRZEIT keeps its time part; only the time of day is used, through lTag.getTime in
		// getZeitpunkte.
		ColumnDescription lUhrzeit = new ColumnDescription(MSTE_UHRZEIT, lTable, true, DanDate.class);
		lUhrzeit.setZeitSpeichern(true);
		lTable.addColumn(lUhrzeit);
		lTable.addColumn(new ColumnDescription(MSTE_TAGESZEIT, lTable, true, 1, Tageszeit.class));
		lTable.addColumn(new ColumnDescription(MSTE_GUELTIG_VON, lTable, false, DanDate.class));
		lTable.addColumn(new ColumnDescription(MSTE_GUELTIG_BIS, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(MSTE_TAGE, lTable, true, DanBit.class));
		lTable.addColumn(new ColumnDescription(MSTE_ALLE_N_TAGE, lTable, true, 3, Long.class));
		// The number of executions defaults to 1 and may not go below 1; getAnzahlDurchfuehrungen
		// also falls back to 1 when the value is unset.
		ColumnDescription lAnzahl = new ColumnDescription(MSTE_ANZAHL, lTable, false, 2, Long.class);
		lAnzahl.setDefaultValue(Long.valueOf(1));
		lAnzahl.setMinimumLimit(1);
		lTable.addColumn(lAnzahl);
		lTable.addColumn(new ColumnDescription(MSTE_AUFWAND, lTable, true, 4, Long.class));
		lTable.addColumn(new ColumnDescription(MSTE_SOLL_MENGE, lTable, true, 6, Double.class));
		lTable.addColumn(new ColumnDescription(MSTE_KCAL, lTable, true, 6, Double.class));
		lTable.addColumn(new ColumnDescription(MSTE_MAHL_ID, lTable, true, 15, Mahlzeit.class));
		lTable.addColumn(new ColumnDescription(MSTE_LAGE_ID, lTable, true, 15, Lagerung.class));
		lTable.addColumn(new ColumnDescription(MSTE_INAR_ID, lTable, true, 15, Inkontinenzartikel.class));
		lTable.addColumn(new ColumnDescription(MSTE_CLFE_ID, lTable, true, 15, BewohnerFreiheitsentzug.class));
		lTable.addColumn(new ColumnDescription(MSTE_AEVO_ID, lTable, true, 15, AerztlicheVerordnung.class));
		return lTable;
	}

	///////////////////////////////////////////
	// Werte
	///////////////////////////////////////////

	public Massnahme getMassnahme() {
		return (Massnahme) getValue(MSTE_MASS_ID);
	}

	public void setMassnahme(Massnahme pMassnahme) {
		setValue(MSTE_MASS_ID, pMassnahme);
	}

	public MassnahmenTerminTyp getTyp() {
		return (MassnahmenTerminTyp) getValue(MSTE_TYP);
	}

	/** Die Uhrzeit (der Tag des Werts hat keine Bedeutung) */
	public DanDate getUhrzeit() {
		return (DanDate) getValue(MSTE_UHRZEIT);
	}

	public Tageszeit getTageszeit() {
		return (Tageszeit) getValue(MSTE_TAGESZEIT);
	}

	public DanDate getGueltigVon() {
		return (DanDate) getValue(MSTE_GUELTIG_VON);
	}

	public void setGueltigVon(DanDate pVon) {
		// The time part is stripped here and in setGueltigBis, so the Termin validity is always a
		// whole-day range. The comparisons in isTerminAm and getGueltigBis(Massnahme) work on the
		// date alone.
		setValue(MSTE_GUELTIG_VON, pVon == null ? null : pVon.getDatumOhneZeit());
	}

	public DanDate getGueltigBis() {
		return (DanDate) getValue(MSTE_GUELTIG_BIS);
	}

	public void setGueltigBis(DanDate pBis) {
		setValue(MSTE_GUELTIG_BIS, pBis == null ? null : pBis.getDatumOhneZeit());
	}

	/** Der letzte Tag, an dem Termin und Massnahme gelten (eine neue Instanz) */
	public DanDate getGueltigBis(Massnahme pMassnahme) {
		// The result is the earlier of the two ends, and a null end counts as open. Example: the
		// Massnahme ends 30 June and the Termin ends 15 June, which gives 15 June. A Termin
		// without an end gives 30 June, and both open gives null. On equal dates the Massnahme's
		// end is kept.
		DanDate lBis = pMassnahme.getGueltigBis();
		if (getGueltigBis() != null && (lBis == null || getGueltigBis().isSmallerThanOhneZeit(lBis))) {
			lBis = getGueltigBis();
		}
		return lBis == null ? null : lBis.getDatumOhneZeit();
	}

	/** Die Anzahl der Durchfuehrungen je Termin */
	public Long getAnzahlDurchfuehrungen() {
		Long lAnzahl = (Long) getValue(MSTE_ANZAHL);
		// A missing value counts as one execution.
		return lAnzahl == null ? Long.valueOf(1) : lAnzahl;
	}

	public Long getAufwand() {
		return (Long) getValue(MSTE_AUFWAND);
	}

	public Double getSollMenge() {
		return (Double) getValue(MSTE_SOLL_MENGE);
	}

	/** Die geplanten kcal gerundet, null ohne */
	public Long getKcalRounded() {
		Double lKcal = (Double) getValue(MSTE_KCAL);
		// Math.round rounds halves upward, so 249.5 becomes 250 and 249.4 becomes 249.
		return lKcal == null ? null : Long.valueOf(Math.round(lKcal.doubleValue()));
	}

	public Mahlzeit getMahlzeit() {
		return (Mahlzeit) getValue(MSTE_MAHL_ID);
	}

	public Lagerung getLagerung() {
		return (Lagerung) getValue(MSTE_LAGE_ID);
	}

	public AerztlicheVerordnung getAerztlicheVerordnung() {
		return (AerztlicheVerordnung) getValue(MSTE_AEVO_ID);
	}

	public void setAerztlicheVerordnung(AerztlicheVerordnung pVerordnung) {
		setValue(MSTE_AEVO_ID, pVerordnung);
	}

	/** Ein fester Termin an jedem Tag (alle Wochentage, jeden Tag) */
	public boolean isTaeglich() {
		DanBit lTage = (DanBit) getValue(MSTE_TAGE);
		Long lAlleNTage = (Long) getValue(MSTE_ALLE_N_TAGE);
		// A null day set, an all-true day set and an all-false day set each count as every
		// weekday. A rhythm that is null, 0 or 1 counts as every day. Any non-null Typ makes the
		// Termin not daily.
		boolean lJedenWochentag = lTage == null || lTage.isAllValue(true) || lTage.isAllValue(false);
		return getTyp() == null && lJedenWochentag && (lAlleNTage == null || lAlleNTage.longValue() <= 1);
	}

	/** Hat der Termin am Tag pTag eine Durchfuehrung (Gueltigkeit von Termin und Massnahme, Wochentag, Rhythmus)? */
	private boolean isTerminAm(DanDate pTag, Massnahme pMassnahme) {
		// The day is reduced to its date so that all validity checks below compare dates only.
		DanDate lTag = pTag.getDatumOhneZeit();
		// A Termin without a start date never has an execution.
		if (getGueltigVon() == null || lTag.isSmallerThanOhneZeit(getGueltigVon())) {
			return false;
		}
		DanDate lBis = getGueltigBis(pMassnahme);
		if (lBis != null && lTag.isGreaterThanOhneZeit(lBis)) {
			return false;
		}
		// Only the Massnahme's start needs its own check here, because its end is already folded
		// into lBis.
		if (pMassnahme.getGueltigVon() != null && lTag.isSmallerThanOhneZeit(pMassnahme.getGueltigVon())) {
			return false;
		}
		DanBit lTage = (DanBit) getValue(MSTE_TAGE);
		// An all-false day set skips the weekday filter, which matches isTaeglich.
		if (lTage != null && !lTage.isAllValue(false)) {
			Calendar lCalendar = Calendar.getInstance();
			lCalendar.setTime(lTag.getDate());
			// Calendar: Sonntag = 1 ... Samstag = 7; Bit 0 = Montag
			int lBit = (lCalendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			if (!lTage.getBit(lBit)) {
				return false;
			}
		}
		Long lAlleNTage = (Long) getValue(MSTE_ALLE_N_TAGE);
		// The rhythm counts from the Termin's start date, and the day difference must be a
		// multiple of MSTE_ALLE_N_TAGE. Example: with 3 and a start on the 1st, the 1st, 4th, 7th
		// and so on qualify, as long as the weekday check above also passes.
		return lAlleNTage == null || lAlleNTage.longValue() <= 1
			|| DanDate.getDifferenzInTagen(lTag, getGueltigVon().getDatumOhneZeit()) % lAlleNTage.longValue() == 0;
	}

	///////////////////////////////////////////
	// Durchfuehrungen erzeugen
	///////////////////////////////////////////

	/** Eine geplante Durchfuehrung dieses Termins zum Zeitpunkt pGeplant (bei Bedarfs- und Dauerterminen null) */
	private MassnahmenDurchfuehrung createDurchfuehrung(DanDate pGeplant) {
		// getMassnahme must be set, because the resident and the Massnahmenart are read from it.
		// Every Durchfuehrung starts as GEPLANT and not cancelled, with the Tageszeit and planned
		// count taken from this Termin.
		Massnahme lMassnahme = getMassnahme();
		MassnahmenDurchfuehrung lDurchf = new MassnahmenDurchfuehrung();
		lDurchf.setBewohner(lMassnahme.getBewohner());
		lDurchf.setMassnahme(lMassnahme);
		lDurchf.setMassnahmenTermin(this);
		lDurchf.setMassnahmenArt(lMassnahme.getMassnahmenArt());
		lDurchf.setStatus(DurchfuehrungsStatus.GEPLANT);
		lDurchf.setStorniert(Boolean.FALSE);
		lDurchf.setTageszeit(getTageszeit());
		lDurchf.setAnzahlGeplant(getAnzahlDurchfuehrungen().intValue());
		if (pGeplant != null) {
			// The planned time and the original planned time start out equal.
			lDurchf.setGeplantAmUm(pGeplant);
			lDurchf.setOriginalGeplantAmUm(pGeplant);
		}
		return lDurchf;
	}

	/** Die Zeitpunkte der Durchfuehrungen im Zeitraum des Filters, an denen der Bewohner anwesend ist */
	private ArrayList<DanDate> getZeitpunkte(MassnahmenDurchfuehrung.Filter pFilter, Long pGruppenBewohnerId, DanConnection pDanConnection) throws Exception {
		ArrayList<DanDate> lZeitpunkte = new ArrayList<>();
		Massnahme lMassnahme = getMassnahme();
		// The walk starts at the beginning of the filter's first day and runs while the day is
		// before the filter end, so the end is exclusive. Each day gets at most one time point.
		for (DanDate lTag = pFilter.getVon().getDatumOhneZeit(); lTag.isSmallerThan(pFilter.getBis()); lTag = lTag.getNextDay()) {
			if (!isTerminAm(lTag, lMassnahme)
				|| !isAnwesend(lMassnahme.getBewohner(), lTag, pFilter.getAbwesenheiten(), pFilter.getAufnahmehistorie(), pFilter.getPflegetage(), pFilter.getErlaubteTagen(), pGruppenBewohnerId)) {
				continue;
			}
			DanDate lZeit;
			// The time is chosen in this order: the explicit Uhrzeit, then the first hour of the
			// Tageszeit, then midnight of the day.
			if (getUhrzeit() != null) {
				lZeit = lTag.getTime(getUhrzeit());
			} else if (getTageszeit() != null) {
				lZeit = getBeginn(lTag, getTageszeit(), pDanConnection);
			} else {
				lZeit = lTag;
			}
			// The resolved time is checked against the filter again, because the first day starts
			// before getVon when getVon carries a time. Example: a filter from 10:00 and a Termin
			// at 08:00 on that day drops that day. The Massnahme must also be valid at that exact
			// moment.
			if (!lZeit.isSmallerThan(pFilter.getVon()) && lZeit.isSmallerThan(pFilter.getBis()) && lMassnahme.isGueltigAmUm(lZeit)) {
				lZeitpunkte.add(lZeit);
			}
		}
		return lZeitpunkte;
	}

	/** Die erste volle Stunde des Tages, die in die Tageszeit faellt */
	private static DanDate getBeginn(DanDate pTag, Tageszeit pTageszeit, DanConnection pDanConnection) {
		// Hours 0 to 23 are probed in order, and each probe asks Tageszeit.getTageszeit, so up to
		// 24 lookups are made. If no hour falls into the Tageszeit, midnight is returned.
		for (int lStunde = 0; lStunde < 24; lStunde++) {
			DanDate lZeit = pTag.getStartOfDay().getNextHour(lStunde);
			if (pTageszeit.equals(Tageszeit.getTageszeit(lZeit, pDanConnection))) {
				return lZeit;
			}
		}
		return pTag.getStartOfDay();
	}

	private HashMap<String, MassnahmenDurchfuehrung> createDurchfuehrungen(MassnahmenDurchfuehrung.Filter pFilter, boolean pMitBedarf, boolean pNurDauer,
		Long pGruppenBewohnerId, DanConnection pDanConnection) throws Exception {
		HashMap<String, MassnahmenDurchfuehrung> lMap = new HashMap<>();
		MassnahmenTerminTyp lTyp = getTyp();
		// Bedarf and Dauer Termine are never expanded per day; at most one untimed entry is
		// returned. A Dauer Termin is included whenever its validity overlaps the filter, and a
		// Bedarf Termin only with pMitBedarf.
		if (MassnahmenTerminTyp.BEI_BEDARF.equals(lTyp) || MassnahmenTerminTyp.TOUCH_DAUERMASSNAME.equals(lTyp)) {
			boolean lDauer = MassnahmenTerminTyp.TOUCH_DAUERMASSNAME.equals(lTyp);
			if ((lDauer || pMitBedarf) && isTerminImZeitraum(pFilter)) {
				MassnahmenDurchfuehrung lDurchf = createDurchfuehrung(null);
				lDurchf.setIsDauermassnahme(lDauer);
				lMap.put(lDurchf.getKennung(pDanConnection), lDurchf);
			}
			return lMap;
		}
		// pNurDauer only suppresses fixed Termine; a Bedarf Termin is still returned above when
		// pMitBedarf is set.
		if (pNurDauer) {
			return lMap;
		}
		for (DanDate lZeit : getZeitpunkte(pFilter, pGruppenBewohnerId, pDanConnection)) {
			MassnahmenDurchfuehrung lDurchf = createDurchfuehrung(lZeit);
			// Two time points with the same Kennung leave only the later one in the map.
			lMap.put(lDurchf.getKennung(pDanConnection), lDurchf);
		}
		return lMap;
	}

	/** Gelten Termin und Massnahme an einem Tag des Filterzeitraums? */
	private boolean isTerminImZeitraum(MassnahmenDurchfuehrung.Filter pFilter) {
		Massnahme lMassnahme = getMassnahme();
		DanDate lBis = getGueltigBis(lMassnahme);
		// This compares the filter range, from the start of its first day to getBis, with the
		// Termin range, which ends at the end of the last day valid for both the Termin and the
		// Massnahme. A null end stays open.
		return ZeitPeriode.hatUeberschneidung(pFilter.getVon().getDatumOhneZeit(), pFilter.getBis(), getGueltigVon(), lBis == null ? null : lBis.getEndOfDay());
	}

	/** Die geplanten Durchfuehrungen des Termins im Filterzeitraum (Pflegedokumentation), nach ihrer Kennung */
	public HashMap<String, MassnahmenDurchfuehrung> createDurchfuehrungenZZ2(MassnahmenDurchfuehrung.Filter pFilter, boolean pMitBedarfsmassnahmen, Long pGruppenBewohnerId,
		DanConnection pDanConnection) throws Exception {
		return createDurchfuehrungen(pFilter, pMitBedarfsmassnahmen, false, pGruppenBewohnerId, pDanConnection);
	}

	/** Die geplanten Durchfuehrungen des Termins im Filterzeitraum (Touch), mit pNurDauermassnahmen nur die der Dauertermine */
	public HashMap<String, MassnahmenDurchfuehrung> createDurchfuehrungenTouch(MassnahmenDurchfuehrung.Filter pFilter, boolean pNurDauermassnahmen, Long pGruppenBewohnerId,
		DanConnection pDanConnection, boolean pMitBedarfsmassnahmen) throws Exception {
		return createDurchfuehrungen(pFilter, pMitBedarfsmassnahmen, pNurDauermassnahmen, pGruppenBewohnerId, pDanConnection);
	}

	/**
	 * Ist der Bewohner am Tag anwesend: der Gruppenbewohner immer; sonst nur an erlaubten Tagen (falls
	 * angegeben), waehrend eines Aufenthalts (falls angegeben), nicht den ganzen Tag abwesend und in der
	 * Tagespflege nur an seinen Pflegetagen.
	 */
	public static boolean isAnwesend(Bewohner pBewohner, DanDate pTag, ArrayList<Abwesenheit> pAbwesenheiten, ArrayList<Aufnahmehistorie> pAufnahmen,
		ArrayList<Pflegetag> pPflegetage, ArrayList<DanDate> pErlaubteTage, Long pGruppenBewohnerId) {
		// The group resident short-circuits all checks, so none of the lists are read for it.
		if (pBewohner.getId() != null && pBewohner.getId().equals(pGruppenBewohnerId)) {
			return true;
		}
		DanDate lTagBeginn = pTag.getStartOfDay();
		DanDate lTagEnde = pTag.getEndOfDay();
		// Allowed days are compared by date only. A non-null but empty list makes every day
		// absent.
		if (pErlaubteTage != null && pErlaubteTage.stream().noneMatch(pErlaubt -> pErlaubt.equalsDatumOhneZeit(pTag))) {
			return false;
		}
		Aufnahmehistorie lAufnahme = null;
		if (pAufnahmen != null) {
			// The loop does not stop at a match, so the last overlapping Aufnahme wins, and its
			// Pflegeart decides the day-care check below. A null list skips this check and leaves
			// lAufnahme null.
			for (Aufnahmehistorie lHistorie : pAufnahmen) {
				if (pBewohner.equals(lHistorie.getBewohner()) && ZeitPeriode.hatUeberschneidung(lTagBeginn, lTagEnde, lHistorie.getGueltigVon(), lHistorie.getGueltigBis())) {
					lAufnahme = lHistorie;
				}
			}
			if (lAufnahme == null) {
				return false;
			}
		}
		if (pAbwesenheiten != null) {
			for (Abwesenheit lAbwesenheit : pAbwesenheiten) {
				// Only a full-day absence counts: it must start at or before the start of the day
				// and end at or after the end of the day, or have no end. Example: an absence from
				// 10:00 to 18:00 leaves the resident present.
				if (pBewohner.equals(lAbwesenheit.getBewohner()) && !lAbwesenheit.getAbwesendVon().isGreaterThan(lTagBeginn)
					&& (lAbwesenheit.getAbwesendBis() == null || !lAbwesenheit.getAbwesendBis().isSmallerThan(lTagEnde))) {
					return false;
				}
			}
		}
		// In day care the resident is present only with a Pflegetag for this resident on this date
		// that has no Abwesenheitsgrund. A null Pflegetag list makes the day absent.
		if (lAufnahme != null && lAufnahme.getPflegeart() != null && lAufnahme.getPflegeart().getIstTagespflege()) {
			return pPflegetage != null && pPflegetage.stream().anyMatch(pPflegetag -> pBewohner.equals(pPflegetag.getBewohner())
				&& ((DanDate) pPflegetag.getValue(Pflegetag.PFTA_DATUM)).equalsDatumOhneZeit(pTag) && pPflegetag.getAbwesenheitsgrund() == null);
		}
		return true;
	}

	///////////////////////////////////////////
	// Abfragen
	///////////////////////////////////////////

	private static final List<MassnahmenTerminTyp> OHNE_NACHWEIS = List.of(MassnahmenTerminTyp.TOUCH_TAGESZEIT_OHNE_NACHWEIS, MassnahmenTerminTyp.TOUCH_UHRZEIT_OHNE_NACHWEIS);

	/** Die im Filterzeitraum gueltigen Termine der Massnahmen des Bewohners pBewohnerId, mit ihren Massnahmen */
	private static ArrayList<MassnahmenTermin> queryTermine(MassnahmenDurchfuehrung.Filter pFilter, Long pBewohnerId, boolean pOhneNachweis, DanConnection pDanConnection)
		throws Exception {
		QueryDefinition lQuery = new QueryDefinition(MassnahmenTermin.class);
		QueryDefinition lMassnahme = new QueryDefinition(Massnahme.class);
		// The Massnahme must start before the filter end and end on or after the filter's first
		// day, and it must not be marked as ended.
		lMassnahme.setWhereClause("MASS_PERSCLIENT_ID = ? AND MASS_IST_BEENDET = ? AND MASS_GUELTIG_VON < ? AND MASS_GUELTIG_BIS >= ?",
			pBewohnerId, Boolean.FALSE, pFilter.getBis(), pFilter.getVon().getDatumOhneZeit());
		lQuery.addJoinQuery(MSTE_MASS_ID, lMassnahme, true);
		// The Termin uses the same overlap rule, but an open end is allowed. Sorting by MSTE_ID
		// keeps the result order stable.
		lQuery.setWhereClause("MSTE_GUELTIG_VON < ? AND (MSTE_GUELTIG_BIS IS NULL OR MSTE_GUELTIG_BIS >= ?)", pFilter.getBis(), pFilter.getVon().getDatumOhneZeit());
		lQuery.setOrderByClause(" ORDER BY MSTE_ID");
		ArrayList<MassnahmenTermin> lTermine = lQuery.executeQuery(pDanConnection);
		ArrayList<MassnahmenTermin> lErgebnis = new ArrayList<>();
		for (MassnahmenTermin lTermin : lTermine) {
			Massnahme lMass = lTermin.getMassnahme();
			// There are three exclusions. Without pOhneNachweis, the Termine without proof are
			// dropped. The Art filter applies only when it is non-empty. The Massnahme filter
			// applies whenever it is non-null, so an empty Massnahme filter drops every Termin.
			if ((!pOhneNachweis && OHNE_NACHWEIS.contains(lTermin.getTyp()))
				|| (pFilter.getMassnahmeArtFilter() != null && !pFilter.getMassnahmeArtFilter().isEmpty() && !pFilter.getMassnahmeArtFilter().contains(lMass.getMassnahmenArt()))
				|| (pFilter.getMassnahmeFilter() != null && !pFilter.getMassnahmeFilter().contains(lMass))) {
				continue;
			}
			lErgebnis.add(lTermin);
		}
		return lErgebnis;
	}

	/** Die Termine des Bewohners des Filters (fuer den Gruppenbewohner die der Gruppen) im Filterzeitraum */
	public static ArrayList<MassnahmenTermin> queryTermineMitMassnahmen(MassnahmenDurchfuehrung.Filter pFilter, boolean pOhneNachweis, Long pGruppenBewohnerId,
		DanConnection pDanConnection) throws Exception {
		return queryTermine(pFilter, pFilter.getBewohner().getId(), pOhneNachweis, pDanConnection);
	}

	/** Die Termine der Gruppenmassnahmen, an denen der Bewohner des Filters teilnimmt */
	public static ArrayList<MassnahmenTermin> queryTermineMitMassnahmenFuerGruppen(MassnahmenDurchfuehrung.Filter pFilter, DanConnection pDanConnection) throws Exception {
		// The current Mandant must have a group resident, whose Termine are loaded with the types
		// without proof included. Only Termine whose Massnahme appears among the filter resident's
		// BewohnerMassnahme rows are kept.
		Long lGruppenBewohnerId = pDanConnection.getCurrentMandant().getGruppenBewohner().getId();
		ArrayList<MassnahmenTermin> lTermine = new ArrayList<>();
		QueryDefinition lTeilnahmeQuery = new QueryDefinition(BewohnerMassnahme.class);
		lTeilnahmeQuery.setWhereClause("CLMS_PERSCLIENT_ID = ?", pFilter.getBewohner().getId());
		ArrayList<Long> lTeilnahmen = new ArrayList<>();
		for (Object lTeilnahme : lTeilnahmeQuery.executeQuery(pDanConnection)) {
			lTeilnahmen.add(((BewohnerMassnahme) lTeilnahme).getMassnahme().getId());
		}
		for (MassnahmenTermin lTermin : queryTermine(pFilter, lGruppenBewohnerId, true, pDanConnection)) {
			if (lTeilnahmen.contains(lTermin.getMassnahme().getId())) {
				lTermine.add(lTermin);
			}
		}
		return lTermine;
	}

	/** Alle Termine der Massnahme */
	public static ArrayList<MassnahmenTermin> queryTermineKomplett(Massnahme pMassnahme) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(MassnahmenTermin.class);
		lQuery.setWhereClause("MSTE_MASS_ID = ?", pMassnahme.getId());
		lQuery.setOrderByClause(" ORDER BY MSTE_ID");
		return lQuery.executeQuery();
	}

	/** Die Termine der Verordnung, die nach pDatum enden oder offen sind, mit ihren Massnahmen */
	public static ArrayList<MassnahmenTermin> queryTermineNichtBeendet(AerztlicheVerordnung pVerordnung, DanDate pDatum) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(MassnahmenTermin.class);
		lQuery.addJoinQuery(MSTE_MASS_ID, new QueryDefinition(Massnahme.class), true);
		// The end is compared strictly, so a Termin that ends on pDatum itself counts as ended.
		lQuery.setWhereClause("MSTE_AEVO_ID = ? AND (MSTE_GUELTIG_BIS IS NULL OR MSTE_GUELTIG_BIS > ?)", pVerordnung.getId(), pDatum.getDatumOhneZeit());
		return lQuery.executeQuery();
	}

	/** Hat die Massnahme einen Dauertermin? */
	public static boolean existsDauerTermin(Massnahme pMassnahme, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(MassnahmenTermin.class);
		lQuery.setWhereClause("MSTE_MASS_ID = ? AND MSTE_TYP = ?", pMassnahme.getId(), MassnahmenTerminTyp.TOUCH_DAUERMASSNAME);
		return lQuery.executeQueryCount(pDanConnection).longValue() > 0;
	}

	/** Die Termine der Massnahmen, die am pStichtag noch nicht beendet sind (fuer den Umzug in eine andere Einrichtung) */
	public static ArrayList<MassnahmenTermin> queryTermineUmzugKlient(ArrayList<Massnahme> pMassnahmen, DanDate pStichtag) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(MassnahmenTermin.class);
		// The Stichtag is compared by date only. The result is restricted to the given Massnahmen
		// through the MSTE_MASS_ID list passed to executeQuery.
		lQuery.setWhereClause("MSTE_GUELTIG_BIS IS NULL OR MSTE_GUELTIG_BIS >= ?", pStichtag.getDatumOhneZeit());
		lQuery.setOrderByClause(" ORDER BY MSTE_ID");
		return lQuery.executeQuery(MSTE_MASS_ID, pMassnahmen);
	}

	/** Gibt es Termine zur Verordnung? */
	public static boolean existsTermineFuerAerztlicheVerordnung(AerztlicheVerordnung pVerordnung) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(MassnahmenTermin.class);
		lQuery.setWhereClause("MSTE_AEVO_ID = ?", pVerordnung.getId());
		return lQuery.executeQueryCount().longValue() > 0;
	}

	/** Der Termin mit Inkontinenzartikel und Lagerung gelesen */
	public static MassnahmenTermin getTerminMitInkontinenzUndLagerung(MassnahmenTermin pTermin) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(MassnahmenTermin.class);
		lQuery.addJoinQuery(MSTE_INAR_ID, new QueryDefinition(Inkontinenzartikel.class));
		lQuery.addJoinQuery(MSTE_LAGE_ID, new QueryDefinition(Lagerung.class));
		lQuery.setWhereClause("MSTE_ID = ?", pTermin.getId());
		ArrayList<MassnahmenTermin> lListe = lQuery.executeQuery();
		// When the query returns no row, the passed Termin is returned unchanged.
		return lListe.isEmpty() ? pTermin : lListe.get(0);
	}

	/** Die Termintypen, deren Durchfuehrungen in der Transparenzansicht eigens gefaerbt werden (ohne Nachweis und Dauer) */
	public static List<MassnahmenTerminTyp> buildTransparanzColoringList() {
		// The list is copied because List.of returns an immutable list, so adding the Dauer type
		// to OHNE_NACHWEIS directly would fail.
		ArrayList<MassnahmenTerminTyp> lTypen = new ArrayList<>(OHNE_NACHWEIS);
		lTypen.add(MassnahmenTerminTyp.TOUCH_DAUERMASSNAME);
		return lTypen;
	}
}
