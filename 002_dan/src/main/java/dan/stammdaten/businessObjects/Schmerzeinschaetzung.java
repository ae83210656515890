/*
 * Maps one pain assessment of a resident, numbered by SCHM_STAND, and caches its answers in
 * memory. loadSchmerzen reads every Schmerz_Frage row of the assessment and then the distinct
 * Schmerz rows they point to. getSchmerzFrage, getSchmerzValue, isSchmerzAbgeklungen and the hasQi
 * checks then search only that cache, so one of the two load methods must run before any lookup.
 * The static getLastSchmerzeinschaetzungTransparanz finds a resident's newest non-cancelled
 * assessment.
 */
package dan.stammdaten.businessObjects;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.util.Schmerz_Frage_Key;

/** Eine Schmerzeinschaetzung eines Bewohners (Stand 1, 2, ...); ihre Antworten sind Schmerz_Frage-Zeilen. */
public class Schmerzeinschaetzung extends BusinessObject implements Stornierbar {

	public static final String SCHMERZEINSCHAETZUNGEN = "SCHMERZEINSCHAETZUNGEN";
	public static final String SCHM_PERSCLIENT_ID = "SCHM_PERSCLIENT_ID";
	public static final String SCHM_STAND = "SCHM_STAND";

	public Schmerzeinschaetzung() {
	}

	public Schmerzeinschaetzung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(SCHMERZEINSCHAETZUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.schmerzeinschaetzung");
		lTable.setAlias("SCHM");
		lTable.setCorrespondingClass(Schmerzeinschaetzung.class);
		lTable.addColumn(new ColumnDescription(SCHM_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(SCHM_STAND, lTable, false, 5, Long.class));
		lTable.addDependedTable(Schmerz_Frage.class, Schmerz_Frage.SMFR_SCHM_ID);
		return lTable;
	}

	/**
	 * Both stay null until loadSchmerzen completes; a null iFragen is what loadSchmerzenOnce reads
	 * as not yet loaded.
	 */
	private ArrayList<Schmerz_Frage> iFragen;
	private ArrayList<Schmerz> iSchmerzen;

	/** Liest einmal die Antworten der Einschaetzung und die eingeschaetzten Schmerzen */
	public void loadSchmerzenOnce(DanConnection pDanConnection) throws Exception {
		if (iFragen == null) {
			loadSchmerzen(pDanConnection);
		}
	}

	/** Liest die Antworten der Einschaetzung und die eingeschaetzten Schmerzen */
	public void loadSchmerzen(DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Schmerz_Frage.class);
		lQuery.setWhereClause(Schmerz_Frage.SMFR_SCHM_ID + " = ?", getId());
		ArrayList<Schmerz_Frage> lFragen = lQuery.executeQuery(pDanConnection);
		// A pain can have several answer rows, so each id is collected once while the first-seen
		// order is kept; for example, rows for pains 7, 7, 9, 7 give the set {7, 9}.
		LinkedHashSet<Long> lSchmerzIds = new LinkedHashSet<>();
		for (Schmerz_Frage lFrage : lFragen) {
			lSchmerzIds.add(((Schmerz) lFrage.getValue(Schmerz_Frage.SMFR_SMRZ_ID)).getId());
		}
		QueryDefinition lSchmerzQuery = new QueryDefinition(Schmerz.class);
		new WhereBedingung().addIn("SMRZ_ID", lSchmerzIds).setzeIn(lSchmerzQuery);
		// The pain list is ordered by id, not by the order of the answer rows.
		lSchmerzQuery.setOrderByClause(" ORDER BY SMRZ_ID");
		iSchmerzen = lSchmerzQuery.executeQuery(pDanConnection);
		// iFragen is assigned last, so if either query throws on a first load it stays null and
		// loadSchmerzenOnce will try again.
		iFragen = lFragen;
	}

	/** Die eingeschaetzten Schmerzen (nach loadSchmerzenOnce) */
	public ArrayList<Schmerz> getSchmerzenList() {
		return iSchmerzen;
	}

	/** Die Antwort der Einschaetzung auf die Frage zum Schmerz, null ohne (nach loadSchmerzenOnce) */
	public Schmerz_Frage getSchmerzFrage(Schmerz pSchmerz, Schmerz_Frage_Key pKey) {
		// Linear search over the cached rows that returns the first match; iFragen must already be
		// loaded, otherwise the loop throws NullPointerException.
		for (Schmerz_Frage lFrage : iFragen) {
			if (pKey.equals(lFrage.getKey()) && pSchmerz.equals(lFrage.getValue(Schmerz_Frage.SMFR_SMRZ_ID))) {
				return lFrage;
			}
		}
		return null;
	}

	private boolean isBeantwortet(Schmerz pSchmerz, Schmerz_Frage_Key pKey) {
		Schmerz_Frage lFrage = getSchmerzFrage(pSchmerz, pKey);
		if (lFrage == null) {
			return false;
		}
		// Keys with answer texts count as answered only if at least one bit is set, so a stored
		// all-false bit field is treated like no answer; numeric keys need a non-null number.
		return pKey.isMitAntworten() ? lFrage.getBitfeld() != null && !lFrage.getBitfeld().isAllValue(false) : lFrage.getLong() != null;
	}

	/** Die Antwort zum Schmerz: bei Fragen mit Antworttexten je Antwort ein Boolean, sonst die Zahl (leer ohne) */
	public List<Object> getSchmerzValue(Schmerz pSchmerz, Schmerz_Frage_Key pKey) {
		Schmerz_Frage lFrage = getSchmerzFrage(pSchmerz, pKey);
		ArrayList<Object> lWerte = new ArrayList<>();
		// Numeric keys give a list of zero or one Long, while keys with answers always give
		// getAnzahlAntworten Booleans, all false without a row. Example: four answers with bit 2
		// set give [false, false, true, false].
		if (!pKey.isMitAntworten()) {
			if (lFrage != null && lFrage.getLong() != null) {
				lWerte.add(lFrage.getLong());
			}
			return lWerte;
		}
		for (int i = 0; i < pKey.getAnzahlAntworten(); i++) {
			lWerte.add(Boolean.valueOf(lFrage != null && lFrage.getBitfeld() != null && lFrage.getBitfeld().getBit(i)));
		}
		return lWerte;
	}

	/** Ist der Schmerz laut Einschaetzung abgeklungen? */
	public boolean isSchmerzAbgeklungen(Schmerz pSchmerz) {
		Schmerz_Frage lFrage = getSchmerzFrage(pSchmerz, Schmerz_Frage_Key.SCHMERZ_ABGEKLUNGEN);
		// Only bit 0 of the SCHMERZ_ABGEKLUNGEN answer is read; a missing row or missing bit field
		// means not abgeklungen.
		return lFrage != null && lFrage.getBitfeld() != null && lFrage.getBitfeld().getBit(0);
	}

	/** Sind Lokalisation und Intensitaet des Schmerzes eingeschaetzt (Qualitaetsindikatoren)? */
	public boolean hasQiSchmerzlokalisation(Schmerz pSchmerz) {
		return isBeantwortet(pSchmerz, Schmerz_Frage_Key.SCHMERZLOKALISATION) && isBeantwortet(pSchmerz, Schmerz_Frage_Key.SCHMERZINTENSITAET);
	}

	public boolean hasQiSchmerzQualitaet(Schmerz pSchmerz) {
		return isBeantwortet(pSchmerz, Schmerz_Frage_Key.SCHMERZQUALITAET);
	}

	/** Sind die Folgen des Schmerzes fuer den Lebensalltag eingeschaetzt? */
	public boolean hasQiRelevanz(Schmerz pSchmerz) {
		return isBeantwortet(pSchmerz, Schmerz_Frage_Key.FOLGEN_LEBENSALLTAG);
	}

	public Long getStand() {
		return (Long) getValue(SCHM_STAND);
	}

	/** Die zuletzt erfasste nicht stornierte Einschaetzung des Bewohners, null ohne */
	public static Schmerzeinschaetzung getLastSchmerzeinschaetzungTransparanz(Bewohner pBewohner) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Schmerzeinschaetzung.class);
		lQuery.setWhereClause("SCHM_PERSCLIENT_ID = ? AND SCHM_STORNIERT_KZ = ?", pBewohner, Boolean.FALSE);
		// Highest Stand comes first and, for equal Stand, the highest SCHM_ID, so reading one row
		// picks a single assessment even when Stand values repeat. The connection comes from
		// BusinessObjectUtil, not from the caller.
		lQuery.setOrderByClause(" ORDER BY SCHM_STAND DESC, SCHM_ID DESC");
		lQuery.setMaxRowReading(1);
		ArrayList<Schmerzeinschaetzung> lListe = lQuery.executeQuery(BusinessObjectUtil.getDanConnection());
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
