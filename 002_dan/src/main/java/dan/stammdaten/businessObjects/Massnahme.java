/*
 * Maps one MASSNAHMEN row and adds the logic that works across rows. Follow-up measures hang under
 * one father via MASS_VATER_ID. They are loaded lazily and created by a Transaction that copies
 * the measure, its Verordnung links and its still-running terms. Ending or reopening a measure
 * only changes objects in memory and returns the list the caller must save. The insert override
 * then stores pending Verordnung links and copies the father's problem number. Field-based checks
 * need the Massnahme_Feld list loaded first through loadMassnahmenFelder or setFeldListe. The
 * static methods query a resident's measures by validity window, type and ended flag.
 */
package dan.stammdaten.businessObjects;

import dan.stammdaten.businessObjects.util.PflegeartTyp;
import java.util.HashMap;
import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.AnamneseFeldTyp;
import dan.util.AnamneseTyp;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.MassnahmeArt;
import dan.util.Tageszeit;
import dan.util.Uhr;

import java.awt.Window;
import java.util.ArrayList;

/**
 * Eine Massnahme der Pflegeplanung eines Bewohners: Problem (Nummer) und Variante, Text, Art,
 * Gueltigkeit (bis GUELTIG_BIS_NULL_VALUE: unbefristet) und die Angaben fuer ihre Durchfuehrung.
 * Eine Folgemassnahme haengt als Kind an ihrer Vatermassnahme (MASS_VATER_ID).
 */
public class Massnahme extends BusinessObject {

	/**
	 * Table and column names; each doubles as the key for getValue and setValue.
	 */
	public static final String MASSNAHMEN = "MASSNAHMEN";
	public static final String MASS_PERSCLIENT_ID = "MASS_PERSCLIENT_ID";
	public static final String MASS_VATER_ID = "MASS_VATER_ID";
	public static final String MASS_PROBLEM_NR = "MASS_PROBLEM_NR";
	public static final String MASS_VARIANTEN_NR = "MASS_VARIANTEN_NR";
	public static final String MASS_ANAMNESE_TYP = "MASS_ANAMNESE_TYP";
	public static final String MASS_ANAMNESE_PKT = "MASS_ANAMNESE_PKT";
	public static final String MASS_PFLEGE_MASSN = "MASS_PFLEGE_MASSN";
	public static final String MASS_KURZBEZEICHNUNG = "MASS_KURZBEZEICHNUNG";
	public static final String MASS_MASSNAHM_ART = "MASS_MASSNAHM_ART";
	public static final String MASS_MASSNAHMEN_FELDER = "MASS_MASSNAHMEN_FELDER";
	public static final String MASS_GUELTIG_VON = "MASS_GUELTIG_VON";
	public static final String MASS_GUELTIG_BIS = "MASS_GUELTIG_BIS";
	public static final String MASS_IST_BEENDET = "MASS_IST_BEENDET";
	public static final String MASS_ANZAHL_PFLEGE_PERSONEN = "MASS_ANZAHL_PFLEGE_PERSONEN";
	public static final String MASS_AUFWAND = "MASS_AUFWAND";
	public static final String MASS_HILFEBEDARF = "MASS_HILFEBEDARF";
	public static final String MASS_ENGE_ID = "MASS_ENGE_ID";
	public static final String MASS_WDVH_ID = "MASS_WDVH_ID";
	public static final String MASS_QUGR_ID = "MASS_QUGR_ID";
	public static final String MASS_MIKTION_KZ = "MASS_MIKTION_KZ";
	public static final String MASS_ERNAE_PROT_KZ = "MASS_ERNAE_PROT_KZ";
	public static final String MASS_AUSSCHEIDUNG_KZ = "MASS_AUSSCHEIDUNG_KZ";
	public static final String MASS_EINFUHR_KZ = "MASS_EINFUHR_KZ";
	public static final String MASS_AUSFUHR_KZ = "MASS_AUSFUHR_KZ";
	public static final String MASS_BERICHT_KZ = "MASS_BERICHT_KZ";
	public static final String MASS_GEMEIN_ABZEICH_KZ = "MASS_GEMEIN_ABZEICH_KZ";
	public static final String MASS_AMB_AUTO_KZ = "MASS_AMB_AUTO_KZ";
	public static final String MASS_FACHKRAFT_KZ = "MASS_FACHKRAFT_KZ";

	/** Das Ende einer unbefristeten Massnahme */
	public static final DanDate GUELTIG_BIS_NULL_VALUE = new DanDate(31, 12, 2999).getEndOfDay();

	/**
	 * Follow-up measures of this one; null until loadChildren runs, either directly or through
	 * getMassnahmeWithChildrenList.
	 */
	private ArrayList<Massnahme> iChildren;
	/**
	 * null means the fields were never loaded. findFeld replaces null with an empty list, after
	 * which hasFeld no longer detects the unloaded state.
	 */
	private ArrayList<Massnahme_Feld> iFeldListe;
	/**
	 * Links set before saving. insert saves them after the measure has its id and then clears the
	 * list.
	 */
	private ArrayList<MassnahmenVerordnung> iChangedMassnahmenVerordnungen;
	/**
	 * Read only in insert. It defaults to false, so a follow-up normally takes its father's
	 * problem number.
	 */
	private boolean iIgnoreVaterZusatzInsert;

	public Massnahme() {
	}

	public Massnahme(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MASSNAHMEN, StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_PFLEGEPLANUNG_KOMPLETT, "stammdaten", "onlyItem.massnahme");
		lTable.setAlias("MASS");
		lTable.setCorrespondingClass(Massnahme.class);
		lTable.addColumn(new ColumnDescription(MASS_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(MASS_VATER_ID, lTable, true, 15, Massnahme.class));
		lTable.addColumn(new ColumnDescription(MASS_PROBLEM_NR, lTable, true, 5, Long.class));
		lTable.addColumn(new ColumnDescription(MASS_VARIANTEN_NR, lTable, true, 5, Long.class));
		lTable.addColumn(new ColumnDescription(MASS_ANAMNESE_TYP, lTable, true, 2, AnamneseTyp.class));
		lTable.addColumn(new ColumnDescription(MASS_ANAMNESE_PKT, lTable, true, 5, Long.class));
		ColumnDescription lText = new ColumnDescription(MASS_PFLEGE_MASSN, lTable, false, 4000, String.class);
		// The care-measure text is marked as a Unicode column.
		lText.setIsUnicode(true);
		lTable.addColumn(lText);
		lTable.addColumn(new ColumnDescription(MASS_KURZBEZEICHNUNG, lTable, true, 50, String.class));
		lTable.addColumn(new ColumnDescription(MASS_MASSNAHM_ART, lTable, true, 2, MassnahmeArt.class));
		lTable.addColumn(new ColumnDescription(MASS_MASSNAHMEN_FELDER, lTable, true, DanBit.class));
		// Both validity columns store a time of day as well, so a measure can start or end in the
		// middle of a day. The day-level setters below normalise to start or end of day.
		for (String lDatum : new String[] { MASS_GUELTIG_VON, MASS_GUELTIG_BIS }) {
			ColumnDescription lColumn = new ColumnDescription(lDatum, lTable, false, DanDate.class);
			lColumn.setZeitSpeichern(true);
			lTable.addColumn(lColumn);
		}
		// An unset end defaults to the open-ended value, which the code throughout treats as "no
		// end".
		lTable.getColumn(MASS_GUELTIG_BIS).setDefaultValue(GUELTIG_BIS_NULL_VALUE);
		ColumnDescription lBeendet = new ColumnDescription(MASS_IST_BEENDET, lTable, false, Boolean.class);
		lBeendet.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lBeendet);
		// Number of carers: defaults to 1 with a minimum limit of 1. isNtePflegeperson tests for
		// more than 1.
		ColumnDescription lPersonen = new ColumnDescription(MASS_ANZAHL_PFLEGE_PERSONEN, lTable, false, 2, Long.class);
		lPersonen.setDefaultValue(Long.valueOf(1));
		lPersonen.setMinimumLimit(1);
		lTable.addColumn(lPersonen);
		lTable.addColumn(new ColumnDescription(MASS_AUFWAND, lTable, true, 4, Long.class));
		lTable.addColumn(new ColumnDescription(MASS_HILFEBEDARF, lTable, true, 254, String.class));
		lTable.addColumn(new ColumnDescription(MASS_ENGE_ID, lTable, true, 15, Engel.class));
		lTable.addColumn(new ColumnDescription(MASS_WDVH_ID, lTable, true, 15, WundVerhaeltnis.class));
		lTable.addColumn(new ColumnDescription(MASS_QUGR_ID, lTable, true, 15, Qualifikationsgruppen.class));
		for (String lKz : new String[] { MASS_MIKTION_KZ, MASS_ERNAE_PROT_KZ, MASS_AUSSCHEIDUNG_KZ, MASS_EINFUHR_KZ, MASS_AUSFUHR_KZ,
			MASS_BERICHT_KZ, MASS_GEMEIN_ABZEICH_KZ, MASS_AMB_AUTO_KZ, MASS_FACHKRAFT_KZ }) {
			lTable.addColumn(new ColumnDescription(lKz, lTable, true, Boolean.class));
		}
		// One count column per time of day. The names come from getCorrespondingMassnahmeSpalte,
		// so they follow the ärztliche Verordnung column names.
		for (Tageszeit lTageszeit : Tageszeit.getTageszeiten()) {
			lTable.addColumn(new ColumnDescription(getCorrespondingMassnahmeSpalte(lTageszeit), lTable, true, 2, Long.class));
		}
		// Registers the tables whose rows refer to a measure through the given column, including
		// this table itself for follow-up measures.
		lTable.addDependedTable(Massnahme.class, MASS_VATER_ID);
		lTable.addDependedTable(MassnahmenTermin.class, "MSTE_MASS_ID");
		lTable.addDependedTable(MassnahmenVerordnung.class, "MSAV_MASS_ID");
		lTable.addDependedTable(Massnahme_Feld.class, Massnahme_Feld.MAFE_MASS_ID);
		lTable.addDependedTable(MassnahmenErgebnis.class, MassnahmenErgebnis.MAER_MASS_ID);
		lTable.addDependedTable(ZuordnungMassnahmeSchmerz.class, ZuordnungMassnahmeSchmerz.ZMAS_MASS_ID);
		return lTable;
	}

	///////////////////////////////////////////
	// Werte
	///////////////////////////////////////////

	public Bewohner getBewohner() {
		return (Bewohner) getValue(MASS_PERSCLIENT_ID);
	}

	public void setBewohner(Bewohner pBewohner) {
		setValue(MASS_PERSCLIENT_ID, pBewohner);
	}

	public Massnahme getVaterMassnahme() {
		return (Massnahme) getValue(MASS_VATER_ID);
	}

	public void setVaterMassnahme(Massnahme pVater) {
		setValue(MASS_VATER_ID, pVater);
	}

	public Long getProblemNummer() {
		return (Long) getValue(MASS_PROBLEM_NR);
	}

	public void setProblemNummer(Long pNummer) {
		setValue(MASS_PROBLEM_NR, pNummer);
	}

	public Long getVariantenNummer() {
		return (Long) getValue(MASS_VARIANTEN_NR);
	}

	public void setVariantenNummer(Long pNummer) {
		setValue(MASS_VARIANTEN_NR, pNummer);
	}

	/** Problem- und Variantennummer, z. B. "3.2" */
	public String getProblemNrComplete() {
		// Problem 3 with variant 2 gives "3.2". Problem 3 without a variant gives "3".
		return getProblemNummer() + (getVariantenNummer() != null ? "." + getVariantenNummer() : "");
	}

	public AnamneseTyp getAnamneseTyp() {
		return (AnamneseTyp) getValue(MASS_ANAMNESE_TYP);
	}

	public void setAnamneseTyp(AnamneseTyp pTyp) {
		setValue(MASS_ANAMNESE_TYP, pTyp);
	}

	public Long getAnamnesePunkt() {
		return (Long) getValue(MASS_ANAMNESE_PKT);
	}

	public String getPflegemassnahme() {
		return (String) getValue(MASS_PFLEGE_MASSN);
	}

	public void setPflegemassnahme(String pText) {
		setValue(MASS_PFLEGE_MASSN, pText);
	}

	public String getKurzbezeichnung() {
		return (String) getValue(MASS_KURZBEZEICHNUNG);
	}

	public MassnahmeArt getMassnahmenArt() {
		return (MassnahmeArt) getValue(MASS_MASSNAHM_ART);
	}

	public void setMassnahmenArt(MassnahmeArt pArt) {
		setValue(MASS_MASSNAHM_ART, pArt);
	}

	public void setQualifikationsGruppen(Qualifikationsgruppen pGruppe) {
		setValue(MASS_QUGR_ID, pGruppe);
	}

	/** Die Spalte mit der Anzahl der Durchfuehrungen zur Tageszeit, z. B. MASS_ANZAHL_MORGEN */
	public static String getCorrespondingMassnahmeSpalte(Tageszeit pTageszeit) {
		// The Verordnung column name loses its first five characters, meant to be "AEVO_". For
		// example, "AEVO_MORGEN" becomes "MASS_ANZAHL_MORGEN". The substring cuts five characters
		// whatever the prefix is.
		return "MASS_ANZAHL_" + pTageszeit.getCorrespondingAerztlicheVerordnungSpalte().substring("AEVO_".length());
	}

	/** Der Beginn (Tag) */
	public DanDate getGueltigVon() {
		DanDate lVon = getGueltigVonMitZeit();
		// The time part is dropped, so callers comparing whole days can use this while the stored
		// value keeps its time.
		return lVon == null ? null : lVon.getStartOfDay();
	}

	public void setGueltigVon(DanDate pVon) {
		// Stores the start of day, so a measure begun on a day counts as valid for that whole day.
		setGueltigVonMitZeit(pVon == null ? null : pVon.getStartOfDay());
	}

	public DanDate getGueltigVonMitZeit() {
		return (DanDate) getValue(MASS_GUELTIG_VON);
	}

	public void setGueltigVonMitZeit(DanDate pVon) {
		setValue(MASS_GUELTIG_VON, pVon);
	}

	/** Der letzte Tag der Gueltigkeit */
	public DanDate getGueltigBis() {
		DanDate lBis = getGueltigBisMitZeit();
		// Returns the day of the end; the end-of-day time stored by setGueltigBis is dropped.
		return lBis == null ? null : lBis.getStartOfDay();
	}

	/** Gueltig bis einschliesslich des Tages pBis */
	public void setGueltigBis(DanDate pBis) {
		// Stores the end of day, which makes the end inclusive. setGueltigBis(10.05.) stores
		// 10.05. at the last moment of the day, and getGueltigBis returns 10.05. at its start.
		setGueltigBisMitZeit(pBis == null ? null : pBis.getEndOfDay());
	}

	public DanDate getGueltigBisMitZeit() {
		return (DanDate) getValue(MASS_GUELTIG_BIS);
	}

	public void setGueltigBisMitZeit(DanDate pBis) {
		setValue(MASS_GUELTIG_BIS, pBis);
	}

	/** Ist die Massnahme zum Zeitpunkt gueltig? */
	public boolean isGueltigAmUm(DanDate pZeitpunkt) {
		// Compares against the stored values with their times, not just the days.
		return DanDate.liegtZwischen(pZeitpunkt, getGueltigVonMitZeit(), getGueltigBisMitZeit());
	}

	public Boolean getIstBeendet() {
		// Never returns null: an unset column reads as FALSE.
		return Boolean.valueOf(Boolean.TRUE.equals(getValue(MASS_IST_BEENDET)));
	}

	public void setIstBeendet(Boolean pBeendet) {
		setValue(MASS_IST_BEENDET, pBeendet);
	}

	public Long getAnzahlPflegepersonen() {
		return (Long) getValue(MASS_ANZAHL_PFLEGE_PERSONEN);
	}

	/** Braucht die Massnahme mehr als eine Pflegeperson? */
	public boolean isNtePflegeperson() {
		// null counts as one carer: 2 gives true, 1 or null gives false.
		return getAnzahlPflegepersonen() != null && getAnzahlPflegepersonen().longValue() > 1;
	}

	public Long getAufwand() {
		return (Long) getValue(MASS_AUFWAND);
	}

	public void setAufwand(Long pMinuten) {
		setValue(MASS_AUFWAND, pMinuten);
	}

	public String getHilfebedarf() {
		return (String) getValue(MASS_HILFEBEDARF);
	}

	public Engel getEngel() {
		return (Engel) getValue(MASS_ENGE_ID);
	}

	public void setEngel(Engel pEngel) {
		setValue(MASS_ENGE_ID, pEngel);
	}

	public void setWundVerhaeltnis(WundVerhaeltnis pWunde) {
		setValue(MASS_WDVH_ID, pWunde);
	}

	public boolean getIstMiktionsprotokoll() {
		return Boolean.TRUE.equals(getValue(MASS_MIKTION_KZ));
	}

	public boolean getIstMitErnaehrungsprotokoll() {
		return Boolean.TRUE.equals(getValue(MASS_ERNAE_PROT_KZ));
	}

	public boolean getIstAusscheidungsBeschreibung() {
		return Boolean.TRUE.equals(getValue(MASS_AUSSCHEIDUNG_KZ));
	}

	public boolean isMitEinfuhrprotokoll() {
		return Boolean.TRUE.equals(getValue(MASS_EINFUHR_KZ));
	}

	public boolean isMitAusfuhrprotokoll() {
		return Boolean.TRUE.equals(getValue(MASS_AUSFUHR_KZ));
	}

	public boolean isBerichtErforderlich() {
		return Boolean.TRUE.equals(getValue(MASS_BERICHT_KZ));
	}

	public boolean isGemeinsamAbzeichnen() {
		return Boolean.TRUE.equals(getValue(MASS_GEMEIN_ABZEICH_KZ));
	}

	/** Braucht die Durchfuehrung einen Wundbericht? Ja, solange die Wunde der Massnahme nicht abgeheilt ist. */
	public boolean isWundberichtErforderlich(DanConnection pDanConnection) throws Exception {
		// A measure without a linked wound never needs a wound report.
		WundVerhaeltnis lWunde = (WundVerhaeltnis) getValue(MASS_WDVH_ID);
		if (lWunde == null) {
			return false;
		}
		// The wound is read from the database if needed before its status is checked. A cancelled
		// or healed wound needs no report.
		lWunde = (WundVerhaeltnis) lWunde.readFallsSpalteNull(pDanConnection);
		return !lWunde.isStorniert() && !lWunde.isAbgeheilt();
	}

	///////////////////////////////////////////
	// Felder der Massnahme
	///////////////////////////////////////////

	/** Die Felder, null solange sie nicht geladen sind */
	public ArrayList<Massnahme_Feld> getFeldListe() {
		return iFeldListe;
	}

	public void loadMassnahmenFelder(DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Massnahme_Feld.class);
		lQuery.setWhereClause("MAFE_MASS_ID = ?", getId());
		// Replaces the whole list, so values changed through setMassnahmeFeldWert but not yet
		// saved are discarded.
		iFeldListe = lQuery.executeQuery(pDanConnection);
	}

	private boolean hasFeld(AnamneseFeldTyp pTyp) {
		// Unloaded fields raise an error instead of counting as "no such field". Otherwise isBESD
		// and its siblings would silently return false before loading.
		if (iFeldListe == null) {
			throw new IllegalStateException("Die Felder der Massnahme sind nicht geladen.");
		}
		return iFeldListe.stream().anyMatch(pFeld -> pTyp.equals(pFeld.getFeldTyp()));
	}

	public boolean isBESD() {
		return hasFeld(AnamneseFeldTyp.MASSNAHME_BESD);
	}

	public boolean isAbsaugung() {
		return hasFeld(AnamneseFeldTyp.MASSNAHME_ABSAUGUNG);
	}

	public boolean isBeatmungsparameter() {
		return hasFeld(AnamneseFeldTyp.MASSNAHME_BEATMUNGSPARAMETER);
	}

	public boolean isBlutgasAnalyse() {
		return hasFeld(AnamneseFeldTyp.MASSNAHME_BLUTGASANALYSE);
	}

	///////////////////////////////////////////
	// Verordnungen
	///////////////////////////////////////////

	/** Die beim Einfuegen mitzuspeichernden Verknuepfungen mit aerztlichen Verordnungen */
	public void setChangedMassnahmenVerordnungen(ArrayList<MassnahmenVerordnung> pVerknuepfungen) {
		iChangedMassnahmenVerordnungen = pVerknuepfungen;
	}

	/** Die Verordnungen der Verknuepfungen, die zu dieser Massnahme gehoeren */
	public ArrayList<AerztlicheVerordnung> filterVerordnungen(ArrayList<MassnahmenVerordnung> pVerknuepfungen) {
		ArrayList<AerztlicheVerordnung> lVerordnungen = new ArrayList<>();
		for (MassnahmenVerordnung lVerknuepfung : pVerknuepfungen) {
			// Only links whose measure equals this one count. contains drops duplicate
			// Verordnungen and keeps the order in which each was first seen.
			if (equals(lVerknuepfung.getMassnahme()) && !lVerordnungen.contains(lVerknuepfung.getAerztlicheVerordnung())) {
				lVerordnungen.add(lVerknuepfung.getAerztlicheVerordnung());
			}
		}
		return lVerordnungen;
	}

	/** Ist eine verknuepfte Verordnung mit Koerperschema? */
	public TerminStatus getTerminStatus(DanConnection pDanConnection) throws Exception {
		boolean lKoerperschema = false;
		// The flags of all linked Verordnungen are ORed together. No links gives false, and one
		// Verordnung with a body chart gives true.
		for (AerztlicheVerordnung lVerordnung : filterVerordnungen(MassnahmenVerordnung.queryVerknuepfungen(this, pDanConnection))) {
			lKoerperschema |= lVerordnung.isMitKoerperschema();
		}
		return new TerminStatus(lKoerperschema);
	}

	/** Was die Verordnungen der Massnahme fuer ihre Termine vorgeben */
	public static class TerminStatus {
		private final boolean iMitKoerperschema;

		TerminStatus(boolean pMitKoerperschema) {
			iMitKoerperschema = pMitKoerperschema;
		}

		public boolean isMitKoerperschema() {
			return iMitKoerperschema;
		}
	}

	///////////////////////////////////////////
	// Vater und Folgemassnahmen
	///////////////////////////////////////////

	/** Laedt die Folgemassnahmen (Kinder) nach ihrer Variantennummer */
	public void loadChildren() throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Massnahme.class);
		lQuery.setWhereClause("MASS_VATER_ID = ?", getId());
		// Ordered by variant and then id, so the variant order is stable even when variant numbers
		// repeat.
		lQuery.setOrderByClause(" ORDER BY MASS_VARIANTEN_NR, MASS_ID");
		iChildren = lQuery.executeQuery();
	}

	/** Diese Massnahme und ihre Folgemassnahmen */
	public ArrayList<Massnahme> getMassnahmeWithChildrenList() {
		// Loads children on first use. The checked query exception is wrapped because this method
		// declares none.
		if (iChildren == null) {
			try {
				loadChildren();
			} catch (Exception pEx) {
				throw new dan.exceptionHandling.DanWrappedRunTimeException(pEx);
			}
		}
		ArrayList<Massnahme> lListe = new ArrayList<>();
		// The measure itself always comes first, then its children in variant order.
		lListe.add(this);
		lListe.addAll(iChildren);
		return lListe;
	}

	/** Beginn einer Folgemassnahme: das Ende dieser Massnahme, mit pTagesbeginn der Beginn des Folgetags */
	public DanDate berechneFolgeDefaultBeginn(boolean pTagesbeginn) {
		// An open-ended measure has no end to follow, so the current time is used instead. An end
		// of 10.05. at end of day yields, with pTagesbeginn, 11.05. at start of day.
		DanDate lBeginn = GUELTIG_BIS_NULL_VALUE.equals(getGueltigBisMitZeit()) ? Uhr.getTime() : getGueltigBisMitZeit().clone();
		return pTagesbeginn ? lBeginn.getNextDay().getStartOfDay() : lBeginn;
	}

	/**
	 * Legt ab pBeginn eine unbefristete Folgemassnahme an, als Kind der Vatermassnahme dieses Baums, mit
	 * den Werten, Terminen und Verordnungen dieser Massnahme und der naechsten Variantennummer.
	 */
	public Transaction createFolgeMassnahme(DanDate pBeginn, Window pOwner) throws Exception {
		// Chosen before the transaction runs. A follow-up of a child becomes its sibling under the
		// same father, so the tree stays one level deep.
		Massnahme lVater = getVaterMassnahme() != null ? getVaterMassnahme() : this;
		// Nothing is read or saved until the returned Transaction is executed.
		return () -> {
			// The copy takes over all values of this measure. Its id and transaction
			// identification are cleared before it is saved, and its child cache is reset so it
			// starts with no children of its own.
			Massnahme lFolge = (Massnahme) clone();
			lFolge.setId(null);
			lFolge.setTransactionIdentification(null);
			lFolge.iChildren = null;
			lFolge.setVaterMassnahme(lVater);
			// The next variant is the highest existing one plus 1, with 1 as the minimum. Father
			// and children with variants null, 1 and 3 give 4. This relies on the father's child
			// cache, loaded here if absent.
			Long lVariante = Long.valueOf(1);
			for (Massnahme lMass : lVater.getMassnahmeWithChildrenList()) {
				if (lMass.getVariantenNummer() != null && lMass.getVariantenNummer().longValue() >= lVariante.longValue()) {
					lVariante = Long.valueOf(lMass.getVariantenNummer().longValue() + 1);
				}
			}
			lFolge.setVariantenNummer(lVariante);
			lFolge.setGueltigVonMitZeit(pBeginn);
			lFolge.setGueltigBisMitZeit(GUELTIG_BIS_NULL_VALUE);
			lFolge.setIstBeendet(Boolean.FALSE);
			ArrayList<MassnahmenVerordnung> lVerknuepfungen = new ArrayList<>();
			// The links of this measure, not of the father, are copied into new link objects that
			// point at the copy. They are stored by insert once the copy has an id.
			for (MassnahmenVerordnung lAlt : MassnahmenVerordnung.queryVerknuepfungen(this, Application.getInstance().getDanConnection())) {
				MassnahmenVerordnung lNeu = new MassnahmenVerordnung();
				lNeu.setAerztlicheVerordnung(lAlt.getAerztlicheVerordnung());
				lNeu.setMassnahme(lFolge);
				lVerknuepfungen.add(lNeu);
			}
			lFolge.setChangedMassnahmenVerordnungen(lVerknuepfungen);
			lFolge.save(null);
			// Terms are copied after the measure is saved so the copies refer to a stored measure.
			// A term is skipped only if its end day lies before pBeginn's day. With pBeginn on
			// 10.05., a term ending on 09.05. is skipped and one ending on 10.05. is copied,
			// starting at pBeginn.
			for (MassnahmenTermin lTermin : MassnahmenTermin.queryTermineKomplett(this)) {
				if (lTermin.getGueltigBis() == null || !lTermin.getGueltigBis().isSmallerThanOhneZeit(pBeginn)) {
					MassnahmenTermin lNeu = (MassnahmenTermin) lTermin.clone();
					lNeu.setId(null);
					lNeu.setTransactionIdentification(null);
					lNeu.setMassnahme(lFolge);
					lNeu.setGueltigVon(pBeginn);
					lNeu.save(null);
				}
			}
			return lFolge;
		};
	}

	/**
	 * Beendet die Massnahme zum Zeitpunkt: Gueltigkeit bis pEnde, als beendet markiert, mit einem
	 * Ergebnis pMeldung; dazu die spaeter endenden Termine. Liefert die zu speichernden Objekte.
	 */
	public ArrayList<BusinessObject> setBeendetZum(DanDate pEnde, String pMeldung) throws Exception {
		ArrayList<BusinessObject> lSpeichern = new ArrayList<>();
		// Only in-memory changes: the caller must save every object in the returned list, in one
		// transaction if they belong together.
		setGueltigBisMitZeit(pEnde);
		setIstBeendet(Boolean.TRUE);
		lSpeichern.add(this);
		lSpeichern.add(createErgebnis(pMeldung));
		// Terms that are open-ended or end on a later day than pEnde are cut to pEnde. A term
		// ending on pEnde's day or earlier is left unchanged.
		for (MassnahmenTermin lTermin : MassnahmenTermin.queryTermineKomplett(this)) {
			if (lTermin.getGueltigBis() == null || lTermin.getGueltigBis().isGreaterThanOhneZeit(pEnde)) {
				lTermin.setGueltigBis(pEnde);
				lSpeichern.add(lTermin);
			}
		}
		return lSpeichern;
	}

	/** Aendert setBeendenZumOrGueltigBis(pEnde, ...) etwas? */
	public boolean isChangeForBeendenZumOrGueltigBis(DanDate pEnde) {
		// Reopening changes something only if the measure is currently marked ended; its date is
		// not checked. Any other end counts as a change only if it is earlier than the current
		// end, times included.
		if (GUELTIG_BIS_NULL_VALUE.equals(pEnde)) {
			return getIstBeendet().booleanValue();
		}
		return getGueltigBisMitZeit().isGreaterThan(pEnde);
	}

	/**
	 * Mit GUELTIG_BIS_NULL_VALUE wird eine beendete Massnahme wieder unbefristet, sonst eine spaeter
	 * endende zum Zeitpunkt beendet. Liefert die zu speichernden Objekte (leer, wenn sich nichts aendert).
	 */
	public ArrayList<BusinessObject> setBeendenZumOrGueltigBis(DanDate pEnde, String pMeldung) throws Exception {
		// No change returns an empty list, so no result entry is written either.
		if (!isChangeForBeendenZumOrGueltigBis(pEnde)) {
			return new ArrayList<>();
		}
		// Reopening makes the measure open-ended and records a result. Its terms are not touched,
		// unlike in setBeendetZum.
		if (GUELTIG_BIS_NULL_VALUE.equals(pEnde)) {
			ArrayList<BusinessObject> lSpeichern = new ArrayList<>();
			setIstBeendet(Boolean.FALSE);
			setGueltigBisMitZeit(GUELTIG_BIS_NULL_VALUE);
			lSpeichern.add(this);
			lSpeichern.add(createErgebnis(pMeldung));
			return lSpeichern;
		}
		return setBeendetZum(pEnde, pMeldung);
	}

	private MassnahmenErgebnis createErgebnis(String pText) {
		MassnahmenErgebnis lErgebnis = new MassnahmenErgebnis();
		lErgebnis.setMassnahme(this);
		// Stamped with the current time and the initials of the user logged into the application.
		lErgebnis.setErfasstAm(Uhr.getTime());
		lErgebnis.setHandzeichen(Application.getInstance().getCurrentUser().getHandzeichen());
		lErgebnis.setText(pText);
		return lErgebnis;
	}

	///////////////////////////////////////////
	// Speichern
	///////////////////////////////////////////

	/** true: beim Einfuegen uebernimmt die Folgemassnahme die Problemnummer ihrer Vatermassnahme nicht (sie bringt ihre eigene mit) */
	public void setIgnoreVaterZusatzInsert(boolean pIgnore) {
		iIgnoreVaterZusatzInsert = pIgnore;
	}

	/**
	 * Mit der Massnahme werden ihre geaenderten Verknuepfungen mit Verordnungen gespeichert; eine Folgemassnahme
	 * erhaelt die Problemnummer ihrer Vatermassnahme.
	 */
	@Override
	protected TransactionIdentification insert(TransactionParameter pTransPara) throws Exception {
		// A follow-up takes its father's problem number, with the father read from the database if
		// needed. The flag skips this when the new measure brings its own number.
		if (getVaterMassnahme() != null && !iIgnoreVaterZusatzInsert) {
			setProblemNummer(((Massnahme) getVaterMassnahme().readFallsSpalteNull()).getProblemNummer());
		}
		TransactionIdentification lId = super.insert(pTransPara);
		// The id is set before the links are saved so each link refers to the stored measure.
		setId(lId.getId());
		if (iChangedMassnahmenVerordnungen != null) {
			for (MassnahmenVerordnung lVerknuepfung : iChangedMassnahmenVerordnungen) {
				lVerknuepfung.setMassnahme(this);
				// Saved with the same transaction parameter as the measure.
				lVerknuepfung.save(pTransPara);
			}
			// Cleared so a later insert of this object does not store the same links twice.
			iChangedMassnahmenVerordnungen = null;
		}
		return lId;
	}

	///////////////////////////////////////////
	// Abfragen
	///////////////////////////////////////////

	/** Die hoechste Problemnummer der Massnahmen des Bewohners (mit pAnamneseTyp nur dieser Art), null ohne */
	public static Long queryHoechsteProblemNr(Bewohner pBewohner, AnamneseTyp pAnamneseTyp, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Massnahme.class);
		// Only the problem number is read. Descending order with a one-row limit returns the
		// maximum: numbers 1, 4 and 2 yield 4.
		lQuery.addWantedColumn(MASS_PROBLEM_NR);
		if (pAnamneseTyp == null) {
			lQuery.setWhereClause("MASS_PERSCLIENT_ID = ? AND MASS_PROBLEM_NR IS NOT NULL", pBewohner);
		} else {
			lQuery.setWhereClause("MASS_PERSCLIENT_ID = ? AND MASS_PROBLEM_NR IS NOT NULL AND MASS_ANAMNESE_TYP = ?", pBewohner, pAnamneseTyp);
		}
		lQuery.setOrderByClause(" ORDER BY MASS_PROBLEM_NR DESC");
		lQuery.setMaxRowReading(1);
		ArrayList<Massnahme> lListe = lQuery.executeQuery(pDanConnection);
		return lListe.isEmpty() ? null : lListe.get(0).getProblemNummer();
	}

	/**
	 * Die Massnahmen des Bewohners (mit pAnamneseTyp, pArt nur diese), deren Gueltigkeit am Tag pStichtag noch nicht
	 * vorbei ist; pOhneBeendete: ohne die als beendet markierten. Nach Problem- und Variantennummer.
	 */
	public static ArrayList<Massnahme> queryMassnahme(Bewohner pBewohner, AnamneseTyp pAnamneseTyp, DanDate pStichtag, boolean pOhneBeendete, MassnahmeArt pArt)
			throws Exception {
		// Compared with the start of the reference day, so a measure that ended at 14:00 on that
		// day is still included.
		WhereBedingung lWhere = new WhereBedingung().add("MASS_PERSCLIENT_ID = ?", pBewohner).add("MASS_GUELTIG_BIS >= ?", pStichtag.getStartOfDay());
		if (pAnamneseTyp != null) {
			lWhere.add("MASS_ANAMNESE_TYP = ?", pAnamneseTyp);
		}
		if (pArt != null) {
			lWhere.add("MASS_MASSNAHM_ART = ?", pArt);
		}
		if (pOhneBeendete) {
			// An unset ended flag counts as not ended.
			lWhere.add("(MASS_IST_BEENDET IS NULL OR MASS_IST_BEENDET = ?)", Boolean.FALSE);
		}
		QueryDefinition lQuery = new QueryDefinition(Massnahme.class);
		lWhere.setzeIn(lQuery);
		lQuery.setOrderByClause(" ORDER BY MASS_PROBLEM_NR, MASS_VARIANTEN_NR");
		return lQuery.executeQuery();
	}

	/**
	 * Die Massnahmen des Bewohners (mit pAnamneseTyp nur dieser Art) nach Problem- und Variantennummer; pMitBeendeten: auch
	 * die als beendet markierten, pMitAbgelaufenen: auch die, deren Gueltigkeit vorbei ist.
	 */
	public static ArrayList<Massnahme> queryMassnahmePrioSorted(Bewohner pBewohner, boolean pMitBeendeten, boolean pMitAbgelaufenen, AnamneseTyp pAnamneseTyp)
			throws Exception {
		WhereBedingung lWhere = new WhereBedingung().add("MASS_PERSCLIENT_ID = ?", pBewohner);
		if (!pMitBeendeten) {
			lWhere.add("(MASS_IST_BEENDET IS NULL OR MASS_IST_BEENDET = ?)", Boolean.FALSE);
		}
		if (!pMitAbgelaufenen) {
			// Compared with the current time, not the start of today. A measure that ended earlier
			// today is therefore excluded here, though queryMassnahme would include it.
			lWhere.add("MASS_GUELTIG_BIS >= ?", Uhr.getTime());
		}
		if (pAnamneseTyp != null) {
			lWhere.add("MASS_ANAMNESE_TYP = ?", pAnamneseTyp);
		}
		QueryDefinition lQuery = new QueryDefinition(Massnahme.class);
		lWhere.setzeIn(lQuery);
		lQuery.setOrderByClause(" ORDER BY MASS_PROBLEM_NR, MASS_VARIANTEN_NR");
		return lQuery.executeQuery();
	}

	/** Hat der Bewohner zum Zeitpunkt eine nicht beendete Massnahme mit Miktionsprotokoll? */
	public static boolean hasMiktionsMassnahme(Bewohner pBewohner, DanDate pZeitpunkt) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Massnahme.class);
		// Begun by the time, not yet ended at it, and either flagged for urination records or of
		// type MIKTION. The ended flag must be exactly FALSE here; unlike queryMassnahme, a null
		// flag does not match.
		lQuery.setWhereClause("MASS_PERSCLIENT_ID = ? AND MASS_IST_BEENDET = ? AND MASS_GUELTIG_VON <= ? AND MASS_GUELTIG_BIS >= ? AND (MASS_MIKTION_KZ = ? OR MASS_MASSNAHM_ART = ?)",
			pBewohner, Boolean.FALSE, pZeitpunkt, pZeitpunkt, Boolean.TRUE, MassnahmeArt.MIKTION);
		return lQuery.executeQueryCount().longValue() > 0;
	}

	/** Die Massnahmen des Gruppenbewohners des aktuellen Mandanten (Gruppenangebote), mit pMitBeendeten auch die beendeten */
	public static ArrayList<Massnahme> queryGruppenMassnahmen(boolean pMitBeendeten) throws Exception {
		return queryGruppenbewohnerMassnahmen(null, pMitBeendeten);
	}

	/** Die Rahmenstruktur der Tagespflege: die Massnahmen "Gestaltung des Tages" des Gruppenbewohners, mit pMitBeendeten auch die beendeten */
	public static ArrayList<Massnahme> queryRahmenstrukturTagespflege(boolean pMitBeendeten) throws Exception {
		return queryGruppenbewohnerMassnahmen(MassnahmeArt.T_GESTALTUNG_DES_TAGES, pMitBeendeten);
	}

	private static ArrayList<Massnahme> queryGruppenbewohnerMassnahmen(MassnahmeArt pArt, boolean pMitBeendeten) throws Exception {
		DanConnection lDanConnection = Application.getInstance().getDanConnection();
		// Uses the Mandant of the application's connection, not a parameter.
		GruppenBewohner lGruppenBewohner = lDanConnection.getCurrentMandant().getGruppenBewohner();
		// A Mandant without a group resident has no group measures, so the result is empty rather
		// than a query error.
		if (lGruppenBewohner == null) {
			return new ArrayList<>();
		}
		// Placeholders and values are appended in pairs, so their order in lWerte must match the
		// order of "?" in the clause.
		ArrayList<Object> lWerte = new ArrayList<>();
		StringBuilder lWhere = new StringBuilder("MASS_PERSCLIENT_ID = ?");
		lWerte.add(lGruppenBewohner);
		if (pArt != null) {
			lWhere.append(" AND MASS_MASSNAHM_ART = ?");
			lWerte.add(pArt);
		}
		if (!pMitBeendeten) {
			lWhere.append(" AND (MASS_IST_BEENDET IS NULL OR MASS_IST_BEENDET = ?)");
			lWerte.add(Boolean.FALSE);
		}
		QueryDefinition lQuery = new QueryDefinition(Massnahme.class);
		lQuery.setWhereClause(lWhere.toString(), lWerte.toArray());
		lQuery.setOrderByClause(" ORDER BY MASS_GUELTIG_VON");
		return lQuery.executeQuery(lDanConnection);
	}

	/** Die Massnahmen des Bewohners, die zum Zeitpunkt laufen (begonnen, nicht beendet) */
	public static ArrayList<Massnahme> queryLaufendeMassnahmen(Bewohner pBewohner, DanDate pZeitpunkt) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Massnahme.class);
		// The start is inclusive but the end is strict, so a measure ending exactly at pZeitpunkt
		// no longer counts as running.
		lQuery.setWhereClause("MASS_PERSCLIENT_ID = ? AND MASS_IST_BEENDET = ? AND MASS_GUELTIG_VON <= ? AND MASS_GUELTIG_BIS > ?", pBewohner, Boolean.FALSE,
				pZeitpunkt, pZeitpunkt);
		lQuery.setOrderByClause(" ORDER BY MASS_PROBLEM_NR, MASS_VARIANTEN_NR");
		return lQuery.executeQuery(BusinessObjectUtil.getDanConnection());
	}

	/** Die zuletzt geaenderte Massnahme des Bewohners mit Miktions- oder Ernaehrungsprotokoll, null ohne */
	public static Massnahme getErnaehrungMiktionLast(Bewohner pBewohner) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Massnahme.class);
		lQuery.setWhereClause("MASS_PERSCLIENT_ID = ? AND (MASS_MIKTION_KZ = ? OR MASS_ERNAE_PROT_KZ = ?)", pBewohner, Boolean.TRUE, Boolean.TRUE);
		// Latest change first, with the id breaking ties; the one-row limit keeps only that one.
		lQuery.setOrderByClause(" ORDER BY MASS_TIMESTAMP DESC, MASS_ID DESC");
		lQuery.setMaxRowReading(1);
		ArrayList<Massnahme> lListe = lQuery.executeQuery(BusinessObjectUtil.getDanConnection());
		return lListe.isEmpty() ? null : lListe.get(0);
	}

	/** Die Massnahmen der Bewohner (IDs) mit einer der Arten, die am Tag pStichtag gelten */
	public static ArrayList<Massnahme> queryMassnahmeAktive(ArrayList<Long> pBewohnerIds, ArrayList<MassnahmeArt> pArten, DanDate pStichtag, DanConnection pDanConnection)
			throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Massnahme.class);
		// Selects measures that overlap the day: begun by its end and not ended before its start.
		// Residents are filtered by passing their ids to executeQuery for MASS_PERSCLIENT_ID.
		new WhereBedingung().addIn(MASS_MASSNAHM_ART, pArten).add("MASS_GUELTIG_VON <= ?", pStichtag.getEndOfDay())
				.add("MASS_GUELTIG_BIS >= ?", pStichtag.getStartOfDay()).setzeIn(lQuery);
		return lQuery.executeQuery(pDanConnection, MASS_PERSCLIENT_ID, pBewohnerIds);
	}

	/** Die Massnahmen des Bewohners zu den Wunden, die an einem der Tage pVon bis pBis gelten */
	public static ArrayList<Massnahme> queryMassnahmePflegekennzahlenWund(Bewohner pBewohner, DanDate pVon, DanDate pBis, ArrayList<WundVerhaeltnis> pWunden)
			throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Massnahme.class);
		// Same overlap rule for a range: begun by the end of pBis and not ended before the start
		// of pVon.
		new WhereBedingung().add("MASS_PERSCLIENT_ID = ?", pBewohner).addIn(MASS_WDVH_ID, pWunden).add("MASS_GUELTIG_VON <= ?", pBis.getEndOfDay())
				.add("MASS_GUELTIG_BIS >= ?", pVon.getStartOfDay()).setzeIn(lQuery);
		return lQuery.executeQuery(BusinessObjectUtil.getDanConnection());
	}

	/** Die Felder aus einer Abfrage nach Feldtyp (Massnahme_Feld.queryMassnahmeFelder); null: keine */
	public void setFeldListe(HashMap<AnamneseFeldTyp, ArrayList<Massnahme_Feld>> pFelder) {
		// Flattens all lists, regardless of type, into one. A null map gives an empty list, not
		// null, so hasFeld treats the fields as loaded.
		iFeldListe = new ArrayList<>();
		if (pFelder != null) {
			pFelder.values().forEach(iFeldListe::addAll);
		}
	}

	/** Ist die Massnahme nach der SIS geplant? */
	public boolean isSIS() {
		return AnamneseTyp.SIS.equals(getAnamneseTyp());
	}

	private static boolean isGleichesRisiko(Sonstiges_Risiko pRisiko1, Sonstiges_Risiko pRisiko2) {
		// Null-safe and compared by id: two nulls match, and one null does not match a risk.
		return pRisiko1 == null ? pRisiko2 == null : pRisiko2 != null && pRisiko1.getId().equals(pRisiko2.getId());
	}

	private Massnahme_Feld findFeld(AnamneseFeldTyp pTyp, Sonstiges_Risiko pRisiko) {
		if (iFeldListe == null) {
			// Allows setting values before any load. From here on the list counts as loaded.
			iFeldListe = new ArrayList<>();
		}
		for (Massnahme_Feld lFeld : iFeldListe) {
			// Returns the first field with the same type and the same risk by id; a field without
			// a risk matches only a null pRisiko.
			if (pTyp.equals(lFeld.getFeldTyp()) && isGleichesRisiko(pRisiko, lFeld.getSonstigesRisiko())) {
				return lFeld;
			}
		}
		return null;
	}

	public Object getMassnahmeFeldWert(AnamneseFeldTyp pTyp) {
		return getMassnahmeFeldWert(pTyp, null);
	}

	/** Der Wert des Feldes (bei sonstigen Risiken zum Risiko), null ohne */
	public Object getMassnahmeFeldWert(AnamneseFeldTyp pTyp, Sonstiges_Risiko pRisiko) {
		Massnahme_Feld lFeld = findFeld(pTyp, pRisiko);
		// A field marked for deletion reads as null, just like a missing one.
		return lFeld == null || lFeld.isShouldBeDeleted() ? null : lFeld.getWert();
	}

	public void setMassnahmeFeldWert(AnamneseFeldTyp pTyp, Object pWert) {
		setMassnahmeFeldWert(pTyp, pWert, null);
	}

	/** Setzt den Wert des Feldes (neues Feld, geaendertes Feld oder ohne Wert: zu loeschen) */
	public void setMassnahmeFeldWert(AnamneseFeldTyp pTyp, Object pWert, Sonstiges_Risiko pRisiko) {
		Massnahme_Feld lFeld = findFeld(pTyp, pRisiko);
		if (lFeld == null) {
			// Clearing a field that does not exist is a no-op.
			if (pWert == null) {
				return;
			}
			lFeld = new Massnahme_Feld();
			// A new field is linked to this measure's resident, the measure, the type and the risk
			// (null for plain fields).
			lFeld.setValue(Massnahme_Feld.MAFE_PERSCLIENT_ID, getBewohner());
			lFeld.setValue(Massnahme_Feld.MAFE_MASS_ID, this);
			lFeld.setValue(Massnahme_Feld.MAFE_FELD_TYP, pTyp);
			lFeld.setValue(Massnahme_Feld.MAFE_SORI_ID, pRisiko);
			iFeldListe.add(lFeld);
		}
		// A null value only marks the field for deletion and keeps its old value. Setting a value
		// again clears the mark.
		lFeld.setShouldBeDeleted(pWert == null);
		if (pWert != null) {
			lFeld.setWert(pWert);
		}
	}

	/** Die sonstigen Risiken, zu denen die Massnahme Felder hat */
	public ArrayList<Sonstiges_Risiko> getSonstigeRisiken() {
		ArrayList<Sonstiges_Risiko> lRisiken = new ArrayList<>();
		if (iFeldListe != null) {
			for (Massnahme_Feld lFeld : iFeldListe) {
				Sonstiges_Risiko lRisiko = lFeld.getSonstigesRisiko();
				// Skips fields marked for deletion and adds each risk once, comparing by id.
				if (lRisiko != null && !lFeld.isShouldBeDeleted() && lRisiken.stream().noneMatch(pRisiko -> isGleichesRisiko(pRisiko, lRisiko))) {
					lRisiken.add(lRisiko);
				}
			}
		}
		return lRisiken;
	}

	/** Die Pflegeart, fuer die die Massnahme nach der SIS geplant ist (Feld SIS_PflegeartTyp), null ohne */
	public PflegeartTyp getPflegeartTyp() {
		Object lTag = getMassnahmeFeldWert(AnamneseFeldTyp.SIS_PflegeartTyp);
		// The stored field value must equal an enum's database tag. No field, or a value that
		// matches no tag, gives null.
		for (PflegeartTyp lTyp : PflegeartTyp.values()) {
			if (lTyp.getDatabaseTag().equals(lTag)) {
				return lTyp;
			}
		}
		return null;
	}
}
