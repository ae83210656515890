/*
 * Maps the QI_ERHEBUNGEN table and manages a Mandant's numbered survey records. Each row carries a
 * Stand and Unterstand number, the facility identifier, due date, version and status lights, and
 * it owns QIVariable rows that are deleted with it. New records come from createNeuenHauptstand,
 * which takes the next Stand number, or from createNeuenUnterstand, which clones a Stand with the
 * next Unterstand number and remembers it as predecessor; preInsert then fills in any version and
 * capture stamps still missing. The is...Erlaubt methods return the message of the first failing
 * rule, or null when the action is allowed. Variable queries return empty lists while the record
 * is unsaved, and the XML handler is built lazily and cached per instance.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.DependendTableOnDeleteRule;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.shared.DanUserAuthorization;
import dan.util.AmpelForDatabase;
import dan.util.DanDate;
import dan.util.Uhr;
import dan.util.WBErfasstAmVonBusinessObjectHandler;
import dan.util.versions.qi.QIFeldTyp;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_MetaData;
import dan.util.versions.qi.QIKategorie;
import dan.util.versions.qi.QIVersion;
import dan.util.versions.qi.das.xml.QIXMLHandler;
import dan.util.versions.qi.das.xml.QIXMLHandler_Abstract;
import dan.util.versions.qi.stichtage.QIStichtag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Eine Erhebung der Qualitaetsindikatoren einer Einrichtung (Einrichtungskennung): Erhebungszeitraum ab und Stichtag.
 * Erhebungen sind nummeriert (Stand); Korrekturen einer Erhebung sind weitere Unterstaende desselben Stands. Die Ampel
 * zeigt, ob der Stand offen (gruen), an die DAS uebermittelt (gelb) oder abgeschlossen (rot) ist. Interne Erhebungen
 * dienen der Uebung, externe werden an die Datenauswertungsstelle (DAS) uebermittelt.
 */
public class QIErhebung extends BusinessObject implements Stornierbar {

	public static final String QI_ERHEBUNGEN = "QI_ERHEBUNGEN";
	public static final String QERH_EIKE_ID = "QERH_EIKE_ID";
	public static final String QERH_ERHEBUNG_VON = "QERH_ERHEBUNG_VON";
	public static final String QERH_STICHTAG = "QERH_STICHTAG";
	public static final String QERH_INTERN_KZ = "QERH_INTERN_KZ";
	public static final String QERH_STAND = "QERH_STAND";
	public static final String QERH_UNTERSTAND = "QERH_UNTERSTAND";
	public static final String QERH_ZYKLUS = "QERH_ZYKLUS";
	public static final String QERH_VERSION = "QERH_VERSION";
	public static final String QERH_AMPEL = "QERH_AMPEL";
	public static final String QERH_AMPEL_ARCHIV = "QERH_AMPEL_ARCHIV";
	public static final String QERH_DAS_UEBERMITTLUNG = "QERH_DAS_UEBERMITTLUNG";
	public static final String QERH_AUTOMATIK_IGNORE = "QERH_AUTOMATIK_IGNORE";
	public static final String QERH_ERFASST_AM = "QERH_ERFASST_AM";
	public static final String QERH_ERFASST_VON = "QERH_ERFASST_VON";

	/** Beginn der verpflichtenden Ergebniserfassung */
	public static final DanDate sSTART_PFLICHT_ERHEBUNG = new DanDate(1, 10, 2019);

	/**
	 * Only stored and returned here; no method of this class reads it itself.
	 */
	private TransactionParameter iTransactionParameter;
	/**
	 * Survey-level variables produced before saving; queryMetaDataAutoErhebung uses them only
	 * while the record has no id.
	 */
	private ArrayList<QIVariable> iMetaDatenAuto;
	/**
	 * Created lazily by getQIXMLHandler and cached; clone and clearXMLHandler reset it so that the
	 * next call builds a new one.
	 */
	private QIXMLHandler_Abstract iXMLHandler;
	/** Bei einem neuen Unterstand: der Stand, dessen Variablen er uebernimmt */
	private QIErhebung iVorgaenger;

	public QIErhebung() {
	}

	public QIErhebung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(QI_ERHEBUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.qIErhebung");
		lTable.setAlias("QERH");
		lTable.setCorrespondingClass(QIErhebung.class);
		lTable.addColumn(new ColumnDescription(QERH_EIKE_ID, lTable, false, 15, Einrichtungskennung.class));
		lTable.addColumn(new ColumnDescription(QERH_ERHEBUNG_VON, lTable, false, DanDate.class));
		lTable.addColumn(new ColumnDescription(QERH_STICHTAG, lTable, false, DanDate.class));
		lTable.addColumn(new ColumnDescription(QERH_INTERN_KZ, lTable, false, Boolean.class));
		lTable.addColumn(new ColumnDescription(QERH_STAND, lTable, false, 5, Long.class));
		lTable.addColumn(new ColumnDescription(QERH_UNTERSTAND, lTable, false, 5, Long.class));
		lTable.addColumn(new ColumnDescription(QERH_ZYKLUS, lTable, true, 10, String.class));
		lTable.addColumn(new ColumnDescription(QERH_VERSION, lTable, false, 3, QIVersion.class));
		lTable.addColumn(new ColumnDescription(QERH_AMPEL, lTable, false, 2, AmpelForDatabase.class));
		lTable.addColumn(new ColumnDescription(QERH_AMPEL_ARCHIV, lTable, true, 2, AmpelForDatabase.class));
		ColumnDescription lUebermittlung = new ColumnDescription(QERH_DAS_UEBERMITTLUNG, lTable, true, DanDate.class);
		lUebermittlung.setZeitSpeichern(true);
		lTable.addColumn(lUebermittlung);
		lTable.addColumn(new ColumnDescription(QERH_AUTOMATIK_IGNORE, lTable, true, 10, Long.class));
		ColumnDescription lErfasstAm = new ColumnDescription(QERH_ERFASST_AM, lTable, false, DanDate.class);
		lErfasstAm.setZeitSpeichern(true);
		lTable.addColumn(lErfasstAm);
		lTable.addColumn(new ColumnDescription(QERH_ERFASST_VON, lTable, false, 30, String.class));
		// QIVariable rows point back via QVAR_QERH_ID and are deleted in cascade with the survey.
		lTable.addDependedTable(QIVariable.class, QIVariable.QVAR_QERH_ID, false, DependendTableOnDeleteRule.CASCADE);
		return lTable;
	}

	@Override
	public void preInsert() throws Exception {
		super.preInsert();
		// A version is derived from the cycle only when none is set, so a version that is already
		// present, e.g. one copied into an Unterstand, is kept.
		if (getVersion() == null && getZyklus() != null) {
			setValue(QERH_VERSION, QIVersion.getCurrentVersion(getZyklus()));
		}
		// Capture time and initials are filled only when empty; createNeuenUnterstand clears them
		// so that a correction gets its own stamps.
		if (getValue(QERH_ERFASST_AM) == null) {
			setValue(QERH_ERFASST_AM, Uhr.getTime());
		}
		if (getValue(QERH_ERFASST_VON) == null) {
			setValue(QERH_ERFASST_VON, getDanConnection().getHandzeichen());
		}
	}

	@Override
	public Object clone() {
		QIErhebung lClone = (QIErhebung) super.clone();
		// The handler was built with the original instance, so the clone drops it and builds its
		// own on demand.
		lClone.iXMLHandler = null;
		return lClone;
	}

	public boolean isNew() {
		return getId() == null;
	}

	public TransactionParameter getTransactionParameter() {
		return iTransactionParameter;
	}

	public void setTransactionParameter(TransactionParameter pTransactionParameter) {
		iTransactionParameter = pTransactionParameter;
	}

	/** Die Einrichtungskennung (beim ersten Zugriff ganz gelesen) */
	public Einrichtungskennung getEinrichtungskennung() {
		Einrichtungskennung lKennung = (Einrichtungskennung) getValue(QERH_EIKE_ID);
		// An identifier whose EIKE_MAND_ID is null is read again with readFallsSpalteNull and
		// stored back, so later calls skip this read.
		if (lKennung != null && lKennung.getValue(Einrichtungskennung.EIKE_MAND_ID) == null) {
			try {
				lKennung = (Einrichtungskennung) lKennung.readFallsSpalteNull(getDanConnection());
			} catch (Exception pEx) {
				// The getter declares no checked exceptions, so read failures are rethrown
				// unchecked.
				throw new DanWrappedRunTimeException(pEx);
			}
			// The change flag is saved and restored so that swapping in the fully read identifier
			// does not make the survey look edited.
			boolean lChanged = isValueChanged();
			setValue(QERH_EIKE_ID, lKennung);
			setValueChanged(lChanged);
		}
		return lKennung;
	}

	public DanDate getStichtag() {
		return (DanDate) getValue(QERH_STICHTAG);
	}

	/** Stichtag und der Erhebungszyklus, zu dem er gehoert */
	public void setStichtag(DanDate pStichtag, String pZyklus) {
		setValue(QERH_STICHTAG, pStichtag);
		setValue(QERH_ZYKLUS, pZyklus);
	}

	public String getZyklus() {
		return (String) getValue(QERH_ZYKLUS);
	}

	public DanDate getErhebungVon() {
		return (DanDate) getValue(QERH_ERHEBUNG_VON);
	}

	public void setErhebungVon(DanDate pVon) {
		setValue(QERH_ERHEBUNG_VON, pVon);
	}

	public QIVersion getVersion() {
		return (QIVersion) getValue(QERH_VERSION);
	}

	public void setVersion(QIVersion pVersion) {
		setValue(QERH_VERSION, pVersion);
	}

	public boolean isIntern() {
		// Only an explicit TRUE counts as internal; a null flag reads as external.
		return Boolean.TRUE.equals(getValue(QERH_INTERN_KZ));
	}

	public AmpelForDatabase getAmpel() {
		return (AmpelForDatabase) getValue(QERH_AMPEL);
	}

	public void setAmpel(AmpelForDatabase pAmpel) {
		setValue(QERH_AMPEL, pAmpel);
	}

	/** Ampel der Archivierung; ein uebermittelter Stand wird nur bei roter Archiv-Ampel wieder gespeichert */
	public AmpelForDatabase getAmpelArchiv() {
		return (AmpelForDatabase) getValue(QERH_AMPEL_ARCHIV);
	}

	/** Zeitpunkt der Uebermittlung an die DAS, null: nicht uebermittelt */
	public DanDate getDasUebermittlung() {
		return (DanDate) getValue(QERH_DAS_UEBERMITTLUNG);
	}

	/** Abschnitte, in denen keine Frage automatisch als beantwortet gilt (QERH_AUTOMATIK_IGNORE: Bit je Abschnitt) */
	public HashSet<QIKategorie> getAutomatikIngoreKategorien() {
		HashSet<QIKategorie> lSet = new HashSet<>();
		Long lBits = (Long) getValue(QERH_AUTOMATIK_IGNORE);
		for (QIKategorie lKategorie : QIKategorie.values()) {
			// Each QIKategorie owns the bit at its ordinal: e.g. a stored 5 (binary 101) selects
			// the categories with ordinals 0 and 2. A null column gives an empty set.
			if (lBits != null && (lBits.longValue() & (1L << lKategorie.ordinal())) != 0) {
				lSet.add(lKategorie);
			}
		}
		return lSet;
	}

	/** Nummer "Stand.Unterstand" */
	public String getStand() {
		// E.g. Stand 3 with Unterstand 2 gives "3.2".
		return getValue(QERH_STAND) + "." + getValue(QERH_UNTERSTAND);
	}

	public String getNurStandText(boolean pMitVersion, boolean pMitStichtag) {
		// Unsaved records show "Neuer Stand" instead of their number. Version, due date and
		// cancellation are appended only when they are requested and present.
		StringBuilder lText = new StringBuilder(isNew() ? "Neuer Stand" : "Stand " + getStand());
		if (pMitVersion && getVersion() != null) {
			lText.append(" (Version ").append(getVersion()).append(")");
		}
		if (pMitStichtag && getStichtag() != null) {
			lText.append(", Stichtag ").append(getStichtag().toDateString());
		}
		if (Boolean.TRUE.equals(getStorniert())) {
			lText.append(" - storniert");
		}
		return lText.toString();
	}

	public String getNurErfasstAmVomString() {
		return new WBErfasstAmVonBusinessObjectHandler().buildErfasstAmVonGeaendertAmVonString(this, QERH_ERFASST_AM, QERH_ERFASST_VON, false);
	}

	/** Standtext (pMitErfasst: in einer zweiten Zeile erfasst am/von) */
	public String getStandText(boolean pMitVersion, boolean pMitErfasst, boolean pMitStichtag) {
		String lText = getNurStandText(pMitVersion, pMitStichtag);
		if (pMitErfasst && !isNew()) {
			// The HTML wrapper with a line break puts the capture line under the Stand text in
			// components that render HTML. Unsaved records have no capture data and skip it.
			lText = "<html>" + lText + "<br>" + getNurErfasstAmVomString() + "</html>";
		}
		return lText;
	}

	/** Nicht uebermittelte, nicht abgeschlossene Staende duerfen storniert werden */
	@Override
	public boolean isStornierenErlaubt() {
		return getDasUebermittlung() == null && !AmpelForDatabase.RED.equals(getAmpel());
	}

	/** Meldung, warum die aktuelle Dokumentation nicht uebernommen werden darf, null: erlaubt */
	public String isAktuelleDokumentationUebernehmenErlaubt(boolean pNeuerStand, DanConnection pDanConnection) throws Exception {
		// The checks run in this order and the first hit decides the message; pNeuerStand lets an
		// unsaved record pass the first check.
		if (!pNeuerStand && isNew()) {
			return "Die Erhebung ist noch nicht gespeichert.";
		}
		if (Boolean.TRUE.equals(getStorniert())) {
			return "Die Erhebung ist storniert.";
		}
		if (getDasUebermittlung() != null) {
			return "Die Erhebung ist bereits an die DAS übermittelt.";
		}
		if (AmpelForDatabase.RED.equals(getAmpel())) {
			return "Die Erhebung ist abgeschlossen.";
		}
		return null;
	}

	/** Meldung, warum zu diesem Stand keine Korrektur (Unterstand) angelegt werden darf, null: erlaubt */
	public String isNeuenUnterstandAnlegenErlaubt(DanConnection pDanConnection) throws Exception {
		if (isNew()) {
			return "Der Stand ist noch nicht gespeichert.";
		}
		if (Boolean.TRUE.equals(getStorniert())) {
			return "Ein stornierter Stand kann nicht korrigiert werden.";
		}
		if (AmpelForDatabase.RED.equals(getAmpel())) {
			return "Ein abgeschlossener Stand kann nicht korrigiert werden.";
		}
		// Only the newest non-cancelled Unterstand of the same Stand may be corrected: e.g. with
		// 4.1 and 4.2 saved, asking on 4.1 returns a message naming 4.2.
		if (!equals(queryLetztenUnterstandDiesesStandes(pDanConnection))) {
			return "Korrigiert werden kann nur der neueste Unterstand " + queryLetztenUnterstandDiesesStandes(pDanConnection).getStand() + ".";
		}
		return null;
	}

	/** Der neueste nicht stornierte Unterstand dieses Stands, null ohne */
	public QIErhebung queryLetztenUnterstandDiesesStandes(DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(QIErhebung.class);
		// Filtering by Mandant, intern flag and Stand number keeps internal and external numbering
		// apart; cancelled Unterstaende are ignored.
		lQuery.setWhereClause("QERH_MAND_ID = ? AND QERH_INTERN_KZ = ? AND QERH_STAND = ? AND QERH_STORNIERT_KZ = ?",
				pDanConnection.getCurrentMandant().getId(), Boolean.valueOf(isIntern()), getValue(QERH_STAND), Boolean.FALSE);
		lQuery.setOrderByClause(" ORDER BY QERH_UNTERSTAND DESC");
		// Descending Unterstand with a one-row limit makes the single result the one with the
		// highest number.
		lQuery.setMaxRowReading(1);
		ArrayList<QIErhebung> lListe = lQuery.executeQuery(pDanConnection);
		return lListe.isEmpty() ? null : lListe.get(0);
	}

	/** Alle (auch stornierte) internen bzw. externen Staende des Mandanten, nach Stand und Unterstand */
	public static ArrayList<QIErhebung> queryStaende(Boolean pIntern, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(QIErhebung.class);
		// Cancelled records are included, so the creation methods, which take the maximum over
		// this list, do not reuse a number after a cancellation.
		lQuery.setWhereClause("QERH_MAND_ID = ? AND QERH_INTERN_KZ = ?", pDanConnection.getCurrentMandant().getId(), pIntern);
		lQuery.setOrderByClause(" ORDER BY QERH_STAND, QERH_UNTERSTAND");
		return lQuery.executeQuery(pDanConnection);
	}

	/**
	 * Looks the record up by id on the given connection; returns null when no row matches.
	 */
	public static QIErhebung getErhebung(Long pId, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(QIErhebung.class);
		lQuery.setWhereClause("QERH_ID = ?", pId);
		ArrayList<QIErhebung> lListe = lQuery.executeQuery(pDanConnection);
		return lListe.isEmpty() ? null : lListe.get(0);
	}

	/**
	 * Ein neuer (gruener) Stand mit der naechsten Nummer; vorbelegt mit der ersten Einrichtungskennung des Mandanten und
	 * ihrem naechstliegenden Stichtag.
	 */
	public static QIErhebung createNeuenHauptstand(Boolean pIntern, DanConnection pDanConnection) throws Exception {
		QIErhebung lNeu = new QIErhebung();
		lNeu.setValue(QERH_INTERN_KZ, pIntern);
		lNeu.setValue(QERH_AMPEL, AmpelForDatabase.GREEN);
		// The next number is the highest existing Stand plus one: e.g. Staende 1, 2 and a
		// cancelled 3 give 4, and with no Staende the first is 1. Each new Stand starts at
		// Unterstand 1.
		long lStand = 0;
		for (QIErhebung lStandVorher : queryStaende(pIntern, pDanConnection)) {
			lStand = Math.max(lStand, ((Long) lStandVorher.getValue(QERH_STAND)).longValue());
		}
		lNeu.setValue(QERH_STAND, Long.valueOf(lStand + 1));
		lNeu.setValue(QERH_UNTERSTAND, Long.valueOf(1));
		ArrayList<Einrichtungskennung> lKennungen = Einrichtungskennung.queryEinrichtungskennungen(pDanConnection);
		if (!lKennungen.isEmpty()) {
			// The first identifier returned by queryEinrichtungskennungen is preset. Due date,
			// survey start and version are set only when a nearest due date to today is found.
			lNeu.setValue(QERH_EIKE_ID, lKennungen.get(0));
			QIStichtag lStichtag = getNaheliegenstenStichtag(lNeu, pDanConnection, null);
			if (lStichtag != null) {
				lNeu.setStichtag(lStichtag.getStichtag(), lStichtag.getZyklusNr());
				lNeu.setErhebungVon(lStichtag.getErhebung().getVon());
				lNeu.setVersion(QIVersion.getCurrentVersion(lStichtag.getZyklusNr()));
			}
		}
		return lNeu;
	}

	/** Korrektur des Stands: ein neuer Unterstand mit denselben Angaben, der dessen Variablen uebernimmt */
	public static QIErhebung createNeuenUnterstand(QIErhebung pStand, DanConnection pDanConnection) throws Exception {
		// The clone copies the column values, and clearing the id lets the save insert a new row
		// instead of updating the source Stand.
		QIErhebung lNeu = (QIErhebung) pStand.clone();
		lNeu.setId(null);
		long lUnterstand = 0;
		// Scans all records with the same intern flag, cancelled ones included, and takes the
		// highest Unterstand of this Stand plus one: e.g. 2.1 and 2.2 yield 2.3.
		for (QIErhebung lStand : queryStaende(Boolean.valueOf(pStand.isIntern()), pDanConnection)) {
			if (lStand.getValue(QERH_STAND).equals(pStand.getValue(QERH_STAND))) {
				lUnterstand = Math.max(lUnterstand, ((Long) lStand.getValue(QERH_UNTERSTAND)).longValue());
			}
		}
		lNeu.setValue(QERH_UNTERSTAND, Long.valueOf(lUnterstand + 1));
		// Status, archive light, transmission time and capture stamps are reset so that the
		// correction starts open and preInsert stamps it anew. The cancel flag is cleared as well,
		// in case the source was cancelled.
		lNeu.setAmpel(AmpelForDatabase.GREEN);
		lNeu.setValue(QERH_AMPEL_ARCHIV, null);
		lNeu.setValue(QERH_DAS_UEBERMITTLUNG, null);
		lNeu.setValue(QERH_ERFASST_AM, null);
		lNeu.setValue(QERH_ERFASST_VON, null);
		lNeu.setStorniert(Boolean.FALSE);
		// Kept only in memory, for getVorgaenger.
		lNeu.iVorgaenger = pStand;
		return lNeu;
	}

	/** Bei einem neuen Unterstand der korrigierte Stand, sonst null */
	public QIErhebung getVorgaenger() {
		return iVorgaenger;
	}

	/**
	 * Der Stichtag der Einrichtungskennung der Erhebung, der pDatum (ohne Datum: heute) am naechsten liegt; hat die
	 * Kennung keine Stichtage, der Stichtag pDatum mit seinem Zyklus. null ohne Kennung.
	 */
	public static QIStichtag getNaheliegenstenStichtag(QIErhebung pErhebung, DanConnection pDanConnection, DanDate pDatum) throws Exception {
		Einrichtungskennung lKennung = pErhebung == null ? null : pErhebung.getEinrichtungskennung();
		if (lKennung == null) {
			return null;
		}
		ArrayList<QIStichtag> lStichtage = lKennung.getQIStichtage(pDanConnection);
		// Without stored due dates a date is required: due dates are then fetched for that target
		// date, and without a date there is no result.
		if (lStichtage.isEmpty()) {
			if (pDatum == null) {
				return null;
			}
			lStichtage = lKennung.getQIStichtageByTargetDate(pDanConnection, pDatum);
		}
		// Distances are counted in days from the date without its time, defaulting to today.
		DanDate lZiel = pDatum != null ? pDatum.getDatumOhneZeit() : Uhr.getTime().getDatumOhneZeit();
		QIStichtag lNaechster = null;
		for (QIStichtag lStichtag : lStichtage) {
			// The smallest absolute day difference wins, and the strict comparison keeps the
			// earlier list entry on ties: e.g. due dates 10 days before and 5 days after the
			// target pick the latter.
			if (lNaechster == null || Math.abs(DanDate.getDifferenzInTagen(lStichtag.getStichtag(), lZiel)) < Math.abs(DanDate.getDifferenzInTagen(lNaechster.getStichtag(), lZiel))) {
				lNaechster = lStichtag;
			}
		}
		return lNaechster;
	}

	/** Die Variablen der Erhebung ohne Bewohner */
	private ArrayList<QIVariable> queryMetaDaten(DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(QIVariable.class);
		// Variables without a resident are the survey-level metadata.
		lQuery.setWhereClause("QVAR_QERH_ID = ? AND QVAR_PERSCLIENT_ID IS NULL", getId());
		// An unsaved record has no id, so an empty list is returned instead of running the query.
		return isNew() ? new ArrayList<>() : lQuery.executeQuery(pDanConnection);
	}

	private static Map<QIFeldTyp, List<QIVariable>> nachTyp(List<QIVariable> pVariablen, boolean pStartRegister) {
		HashMap<QIFeldTyp, List<QIVariable>> lMap = new HashMap<>();
		for (QIVariable lVariable : pVariablen) {
			// Only metadata field types are grouped, and only those whose start-register flag
			// equals pStartRegister. This puts start-register metadata and automatically derived
			// metadata into separate maps.
			if (lVariable.getFeldTyp() instanceof QIFeldTyp_MetaData && ((QIFeldTyp_MetaData) lVariable.getFeldTyp()).isStartRegister() == pStartRegister) {
				lMap.computeIfAbsent(lVariable.getFeldTyp(), pTyp -> new ArrayList<>()).add(lVariable);
			}
		}
		return lMap;
	}

	/** Die auf dem Register "Start" erfassten Metadaten der Erhebung */
	public Map<QIFeldTyp, List<QIVariable>> queryMetaDatenStartRegister(DanConnection pDanConnection) throws Exception {
		return nachTyp(queryMetaDaten(pDanConnection), true);
	}

	/** Das Datum der Metadaten des Registers "Start", null ohne */
	public DanDate getMetaDatenStartRegisterDatum(QIFeldTyp_MetaData pTyp) throws Exception {
		List<QIVariable> lListe = queryMetaDatenStartRegister(getDanConnection()).get(pTyp);
		// Uses the record's own connection and reads the automatic value of the first variable of
		// that type, cast to DanDate.
		return lListe == null ? null : (DanDate) lListe.get(0).getWertAuto();
	}

	/** Die beim Erzeugen der Variablen ermittelten Metadaten der Erhebung (Belegung); vor dem Speichern die erzeugten */
	public Map<QIFeldTyp, List<QIVariable>> queryMetaDataAutoErhebung(DanConnection pDanConnection) throws Exception {
		// While the record is unsaved, the in-memory list from setMetaDatenAutoMap is used if one
		// is set; otherwise the stored rows are read.
		return nachTyp(iMetaDatenAuto != null && isNew() ? iMetaDatenAuto : queryMetaDaten(pDanConnection), false);
	}

	public void setMetaDatenAutoMap(ArrayList<QIVariable> pMetaDaten) {
		iMetaDatenAuto = pMetaDaten;
	}

	/** Die Variablen des Bewohners in der Erhebung nach Feld */
	public HashMap<QIFeldTyp, QIVariable> queryAlleVariableEinBewohner(Bewohner pBewohner, DanConnection pDanConnection) throws Exception {
		HashMap<QIFeldTyp, QIVariable> lMap = new HashMap<>();
		for (QIVariable lVariable : queryVariablen(pBewohner, pDanConnection)) {
			// If a resident has several variables of one field type, the last one read replaces
			// the earlier ones in the map.
			lMap.put(lVariable.getFeldTyp(), lVariable);
		}
		return lMap;
	}

	/** Die Variablen der Erhebung (pBewohner null: aller Bewohner, ohne die Metadaten der Erhebung) */
	public ArrayList<QIVariable> queryVariablen(Bewohner pBewohner, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(QIVariable.class);
		if (pBewohner == null) {
			// Without a resident, only rows that do have a resident are selected, which leaves out
			// the survey-level metadata read by queryMetaDaten.
			lQuery.setWhereClause("QVAR_QERH_ID = ? AND QVAR_PERSCLIENT_ID IS NOT NULL", getId());
		} else {
			lQuery.setWhereClause("QVAR_QERH_ID = ? AND QVAR_PERSCLIENT_ID = ?", getId(), pBewohner.getId());
		}
		return isNew() ? new ArrayList<>() : lQuery.executeQuery(pDanConnection);
	}

	/** Die Daten der Erhebung fuer die Schnittstelle der DAS; null fuer die Version 0 (keine Uebermittlung per Webservice) */
	public QIXMLHandler_Abstract getQIXMLHandler(DanConnection pDanConnection) throws Exception {
		// No handler exists without a version or for VERSION_0.
		if (getVersion() == null || QIVersion.VERSION_0.equals(getVersion())) {
			return null;
		}
		if (iXMLHandler == null) {
			// Built once per instance and reused until clearXMLHandler or a clone resets it.
			iXMLHandler = new QIXMLHandler(this, pDanConnection);
		}
		return iXMLHandler;
	}

	/** Die Daten fuer die Schnittstelle werden beim naechsten Mal neu gelesen */
	public void clearXMLHandler() {
		iXMLHandler = null;
	}

	/** Die nicht stornierten Erhebungen der Einrichtungskennung */
	public static ArrayList<QIErhebung> queryQIErhebung(DanConnection pDanConnection, Einrichtungskennung pKennung) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(QIErhebung.class);
		// Filters by identifier only, not by Mandant or intern flag, and excludes cancelled
		// records; the results come ordered by due date.
		lQuery.setWhereClause("QERH_EIKE_ID = ? AND QERH_STORNIERT_KZ = ?", pKennung.getId(), Boolean.FALSE);
		lQuery.setOrderByClause(" ORDER BY QERH_STICHTAG");
		return lQuery.executeQuery(pDanConnection);
	}

	@Override
	public String toString() {
		// Shows the Stand text with version and due date, but without capture data.
		return getNurStandText(true, true);
	}
}
