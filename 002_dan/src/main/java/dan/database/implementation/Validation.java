package dan.database.implementation;

import dan.database.DanConnection;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.DependendTable;
import dan.database.metaData.DependendTableOnDeleteRule;
import dan.database.metaData.TableDescription;
import dan.database.metaData.Ueberschneidungspruefung;
import dan.database.metaData.UniqueKeyDescription;
import dan.database.metaData.Validator;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Stornierbar;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.stammdaten.businessObjects.WhereBedingung;
import dan.util.DanDate;
import dan.util.logging.DanLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.logging.log4j.Logger;

/**
 * Pruefungen der Zeilen vor dem Speichern: Pflichtspalten, Grenzen, eindeutige Schluessel,
 * Ueberschneidung von Zeitraeumen und die Pruefung der Tabelle (Validator).
 */
public final class Validation {

	/** Meldungsnummern der Ausnahmen */
	private static final int PFLICHTFELD = 1;
	/**
	 * Message numbers passed to the exceptions. They are identifiers, not an order.
	 */
	private static final int WERT_UNGUELTIG = 5;
	private static final int SCHON_VORHANDEN = 3;
	private static final int LOESCHEN_VERBOTEN = 4;
	private static final int VON_GROESSER_BIS = 6;
	private static final int EINDEUTIG = 2;

	/**
	 * This column is named in the query and in the error of isNewFibuNumberInUse.
	 */
	private static final String FIBU_KONTO_NR = "PERS_FIBU_KONTO_NR";
	/** Spalten einer Person, die in die Finanzbuchhaltung exportiert werden */
	private static final String[] FIBU_SPALTEN = { "PERS_NACHNAME", "PERS_VORNAME", "PERS_TITE_ID", "PERS_ANRE_ID", "PERS_STRASSE",
			"PERS_POSTLEITZAHL", "PERS_ORT", "PERS_LAND_ID", "PERS_GEBURTSDATUM", FIBU_KONTO_NR, "PERS_FIBU_KONTO_2", "PERS_FIBU_KLIENT_NR",
			"PERS_KONTOINHABER", "PERS_BANKIBAN_RECHN", "RECHNUNG_BANK_ID", "PERS_LASTSCHR_KZ", "PERS_LASTSCHRIFTTYP",
			"PERS_SEPA_MANDATSREFERENZ", "PERS_SEPA_MANDATS_DATUM" };
	/** Spalten, die die Listen der Bewohner zeigen */
	private static final String[] BEWOHNER_LISTEN_SPALTEN = { "PERS_NACHNAME", "PERS_VORNAME", "PERS_TITE_ID", "PERS_GEBURTSDATUM",
			"PERS_GESCHLECHT", "PERS_PTYP_ID", "PERS_AKTUELL_KZ", "PERS_BEWOHNER_KZ", "PERS_BEWERBER_KZ", "FOTODATEI_PFAD" };
	/** Spalten, deren Aenderung die Personenhistorie festhaelt */
	private static final String[] HISTORIEN_SPALTEN = { "PERS_NACHNAME", "PERS_VORNAME", "PERS_TITE_ID", "PERS_ANRE_ID", "PERS_GEBURTSNAME",
			"PERS_GEBURTSDATUM", "PERS_GEBURTSORT", "PERS_GESCHLECHT", "PERS_STRASSE", "PERS_POSTLEITZAHL", "PERS_ORT", "PERS_LAND_ID",
			"PERS_FAMI_ID", "PERS_KONF_ID", "NATIONALITAET_ID" };

	/** Transaktionsparameter: die Historien, die ein neuer Eintrag kuerzt oder storniert */
	private static final String SOLLSTORNO_HISTORIEN = "SOLLSTORNO_HISTORIEN";

	private static final Logger sLog = DanLogger.getLogger();

	private Validation() {
	}

	/** Alle Pruefungen der Tabelle fuer das zu speichernde Objekt */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void validate(DanConnection pDanConnection, TableDescription pTable, BusinessObject pBusinessObject, TransactionParameter pTransPara,
			DatabaseFormatter pFormat) throws Exception {
		// The database-free checks come first, so missing required columns are reported before any
		// query runs.
		validateMaske(pTable, pBusinessObject);
		for (UniqueKeyDescription lUniqueKey : pTable.getUniqueKeys()) {
			// wie ein eindeutiger Index (Oracle): ein Schluessel ganz ohne Werte kollidiert nicht
			if (lUniqueKey.getColumnNames().stream().allMatch(pColumn -> pBusinessObject.getValue(pColumn) == null)) {
				continue;
			}
			WhereBedingung lWhere = new WhereBedingung();
			for (String lColumnName : lUniqueKey.getColumnNames()) {
				lWhere.addGleich(lColumnName, pBusinessObject.getValue(lColumnName));
			}
			// On an update the row itself is excluded, otherwise it would collide with its own
			// stored values.
			if (pBusinessObject.getId() != null) {
				lWhere.add(pTable.getAlias() + "_ID <> ?", pBusinessObject.getId());
			}
			if (rowExists(pDanConnection, pTable.getTableName(), lWhere.getText(), Arrays.asList(lWhere.getWerte()))) {
				throw new DanRowValidationException(SCHON_VORHANDEN, pBusinessObject);
			}
		}
		// A cancelled (storniert) row is not checked for overlap. The unique keys and the table
		// validator still apply to it.
		if (!(pBusinessObject instanceof Stornierbar && Boolean.TRUE.equals(((Stornierbar) pBusinessObject).getStorniert()))) {
			for (Ueberschneidungspruefung lPruefung : pTable.getUeberschneidungspruefungen()) {
				pruefeUeberschneidung(pDanConnection, pTable, pBusinessObject, lPruefung, pTransPara);
			}
		}
		// The table's own Validator always runs last, after the generic checks have passed.
		validateOnlyWithTableValidator(pDanConnection, pTable, pBusinessObject, pTransPara);
	}

	/** Nur die Pruefung der Tabelle (setValidator) */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void validateOnlyWithTableValidator(DanConnection pDanConnection, TableDescription pTable, BusinessObject pBusinessObject,
			TransactionParameter pTransPara) throws Exception {
		Validator lValidator = pTable.getValidator();
		// A table without a Validator passes.
		if (lValidator != null) {
			lValidator.validate(pDanConnection, pTable, pBusinessObject, pTransPara);
		}
	}

	/**
	 * Pruefungen ohne Datenbank: Pflichtspalten (ausser solchen mit Vorgabewert und der vom
	 * Programm vorbelegten Mandantenspalte) und Grenzen der Werte.
	 */
	public static void validateMaske(TableDescription pTable, BusinessObject pBusinessObject) throws Exception {
		for (ColumnDescription lColumn : pTable.getColumnsWithoutStandardColumns()) {
			Object lValue = pBusinessObject.getValue(lColumn.getName());
			// These columns may be empty here because StammdatenInsert fills them: the Mandant
			// column is set from the connection and the other columns get their default value.
			boolean lVorbelegt = lColumn.getDefaultValue() != null
					|| (pTable.isMandantVorbelegt() && lColumn.getName().equals(pTable.getMandantColumn()));
			if (!lColumn.isCanBeNull() && lValue == null && !lVorbelegt) {
				throw new DanFieldValidationException(PFLICHTFELD, lColumn.getName(), pBusinessObject);
			}
			// The limit check runs even for a null value. validateLimits then ignores it.
			if (lColumn.getMinimumLimit() != null || lColumn.getMaximumLimit() != null) {
				validateLimits(lColumn, pBusinessObject, lValue, lColumn.getMinimumLimit(), lColumn.getMaximumLimit());
			}
		}
	}

	/** Der Zahlenwert muss zwischen pMinimum und pMaximum liegen (null: ohne Grenze). */
	public static void validateLimits(ColumnDescription pColumn, BusinessObject pBusinessObject, Object pValue, Number pMinimum, Number pMaximum)
			throws DanFieldValidationException {
		// null and any value that is not a Number are not range-checked.
		if (!(pValue instanceof Number)) {
			return;
		}
		// Comparison is done as double. Example: a minimum of 0 and a value of -0.01 gives message
		// number 5, and both limits themselves are allowed.
		double lValue = ((Number) pValue).doubleValue();
		if ((pMinimum != null && lValue < pMinimum.doubleValue()) || (pMaximum != null && lValue > pMaximum.doubleValue())) {
			throw new DanFieldValidationException(WERT_UNGUELTIG, pColumn.getName(), pBusinessObject);
		}
	}

	public static void checkNotNull(BusinessObject pBusinessObject, String pColumnName) throws DanFieldValidationException {
		if (pBusinessObject.getValue(pColumnName) == null) {
			throw new DanFieldValidationException(PFLICHTFELD, pColumnName, pBusinessObject);
		}
	}

	/** Jede der Spalten muss gefuellt sein (die erste leere meldet Grund PFLICHTFELD). */
	public static void checkNotNull(BusinessObject pBusinessObject, String[] pColumnNames) throws DanFieldValidationException {
		// This stops at the first empty column. Later columns are not checked.
		for (String lColumnName : pColumnNames) {
			checkNotNull(pBusinessObject, lColumnName);
		}
	}

	/** Das Bis-Datum darf (nach Tagen) nicht vor dem Von-Datum liegen (Grund 6 mit beiden Spalten und Werten). */
	public static void checkBisGroesserGleichVon(String pVonColumnName, String pBisColumnName, BusinessObject pBusinessObject)
			throws DanRowValidationException {
		DanDate lVon = (DanDate) pBusinessObject.getValue(pVonColumnName);
		DanDate lBis = (DanDate) pBusinessObject.getValue(pBisColumnName);
		// If either date is missing there is nothing to compare. An end date on the same day as
		// the start is allowed because the comparison ignores the time.
		if (lVon != null && lBis != null && lBis.isSmallerThanOhneZeit(lVon)) {
			throw new DanRowValidationException(VON_GROESSER_BIS, pBusinessObject,
					new String[][] { { pVonColumnName, lVon.toString() }, { pBisColumnName, lBis.toString() } });
		}
	}

	/**
	 * Ob eine andere Person des Mandanten schon die Fibu-Kontonummer hat; mit pFehler ist das ein
	 * Fehler (Feld PERS_FIBU_KONTO_NR, eindeutig).
	 */
	public static boolean isNewFibuNumberInUse(Long pFibuKontoNr, BusinessObject pPerson, boolean pFehler, TransactionParameter pTransPara) throws Exception {
		// Without a number there is nothing to check, and the result is false.
		if (pFibuKontoNr == null) {
			return false;
		}
		DanConnection lConnection = TransactionParameter.getDanConnection(pTransPara);
		TableDescription lTable = pPerson.getMyTableDescription();
		// The check is limited to the person's own Mandant. The same number under another Mandant
		// is not a conflict.
		String lQuery = "SELECT 1 FROM " + lTable.getTableName() + " WHERE " + FIBU_KONTO_NR + " = ? AND " + lTable.getMandantColumn() + " = ?";
		ArrayList<Object> lWerte = new ArrayList<>(java.util.Arrays.asList(pFibuKontoNr, pPerson.getValue(lTable.getMandantColumn())));
		// A stored person is excluded, so it does not clash with its own number.
		if (pPerson.getId() != null) {
			lQuery += " AND " + lTable.getAlias() + "_ID <> ?";
			lWerte.add(pPerson.getId());
		}
		DanResultSet lResult = lConnection.executeQuery(lQuery + " LIMIT 1", lWerte);
		boolean lInUse;
		try {
			lInUse = lResult.next();
		} catch (SQLException pEx) {
			throw lConnection.buildDanSqlException(pEx, lQuery);
		} finally {
			lResult.close();
		}
		// With pFehler false, the result is only reported back and nothing is thrown.
		if (lInUse && pFehler) {
			throw new DanFieldValidationException(EINDEUTIG, FIBU_KONTO_NR, pPerson);
		}
		return lInUse;
	}

	/**
	 * Ob die Fibu-Kontonummer von pAlt in pNeu geaendert werden darf: eine vergebene Nummer bleibt;
	 * pPerson nennt die Person in der Meldung.
	 */
	public static boolean allowFibuNrChange(Long pAlt, Long pNeu, String pPerson) {
		// A number that has been assigned stays fixed. Examples: null to 5 is allowed, 5 to 5 is
		// allowed, and 5 to 6 or 5 to null is refused and logged.
		boolean lErlaubt = pAlt == null || pAlt.equals(pNeu);
		if (!lErlaubt) {
			sLog.warn(pPerson + ": Fibu-Kontonummer " + pAlt + " nicht in " + pNeu + " geaendert");
		}
		return lErlaubt;
	}

	/**
	 * Pruefung einer Pflegestufenhistorie: Bewohner, Pflegestufe und Beginn muessen gefuellt sein,
	 * das Ende darf nicht vor dem Beginn liegen; mit pUeberschneidung darf sie sich nicht mit einer
	 * anderen nicht stornierten des Bewohners ueberschneiden.
	 */
	public static void valPflegestufenhistorie(BusinessObject pHistorie, boolean pUeberschneidung) throws Exception {
		// The checks run in this order, and the first empty column is the one reported.
		checkNotNull(pHistorie, "PFLH_PERSCLIENT_ID");
		checkNotNull(pHistorie, "PFLH_PFST_ID");
		checkNotNull(pHistorie, "PFLH_GUELTIG_VON");
		checkBisGroesserGleichVon("PFLH_GUELTIG_VON", "PFLH_GUELTIG_BIS", pHistorie);
		if (pUeberschneidung) {
			TableDescription lTable = pHistorie.getMyTableDescription();
			DanConnection lConnection = BusinessObjectUtil.getDanConnection();
			for (Ueberschneidungspruefung lPruefung : lTable.getUeberschneidungspruefungen()) {
				// No transaction parameters here, so histories marked for shortening or cancelling
				// are not excluded.
				pruefeUeberschneidung(lConnection, lTable, pHistorie, lPruefung, null);
			}
		}
	}

	///////////////////////////////////////////
	// Abfragen
	///////////////////////////////////////////

	public static boolean rowExists(String pTableName, String pWhereClause) throws Exception {
		return rowExists(BusinessObjectUtil.getDanConnection(), pTableName, pWhereClause);
	}

	public static boolean rowExists(DanConnection pDanConnection, String pTableName, String pWhereClause) throws Exception {
		// An empty value list makes the query run without binding.
		return rowExists(pDanConnection, pTableName, pWhereClause, List.of());
	}

	/** Ob es eine Zeile gibt; die Werte pWerte werden an die ?-Platzhalter von pWhereClause gebunden. */
	public static boolean rowExists(DanConnection pDanConnection, String pTableName, String pWhereClause, List<?> pWerte) throws Exception {
		// LIMIT 1 is enough because only the presence of a row matters. pWhereClause is inserted
		// as text.
		String lQuery = "SELECT 1 AS VORHANDEN FROM " + pTableName + " WHERE " + pWhereClause + " LIMIT 1";
		DanResultSet lResult = pWerte.isEmpty() ? pDanConnection.executeQuery(lQuery) : pDanConnection.executeQuery(lQuery, pWerte);
		try {
			return lResult.next();
		} catch (SQLException pEx) {
			throw pDanConnection.buildDanSqlException(pEx, lQuery);
		} finally {
			lResult.close();
		}
	}

	/**
	 * Ob mehr als eine Zeile die Bedingung erfuellt; mit pColumnName, ob ein Wert der Spalte in
	 * mehr als einer dieser Zeilen steht.
	 */
	public static boolean checkNotUnique(DanConnection pDanConnection, String pTableName, String pWhereClause, String pColumnName) throws Exception {
		// Without GROUP BY, HAVING returns no row when the count is at most 1 and one row when it
		// is larger. With a column, any returned row is a value that occurs more than once.
		String lQuery = pColumnName == null
				? "SELECT COUNT(*) AS ANZAHL FROM " + pTableName + " WHERE " + pWhereClause + " HAVING COUNT(*) > 1"
				: "SELECT " + pColumnName + " FROM " + pTableName + " WHERE " + pWhereClause + " GROUP BY " + pColumnName + " HAVING COUNT(*) > 1";
		DanResultSet lResult = pDanConnection.executeQuery(lQuery);
		try {
			return lResult.next();
		} catch (SQLException pEx) {
			throw pDanConnection.buildDanSqlException(pEx, lQuery);
		} finally {
			lResult.close();
		}
	}

	/**
	 * Bedingung auf die Zeilen mit denselben Werten wie das Objekt (ohne das Objekt selbst) in den Spalten von pUniqueKey,
	 * z.B. einem um Spalten verkleinerten eindeutigen Schluessel der Tabelle.
	 */
	public static String getUniqueKeyWhereClause(DanConnection pDanConnection, TableDescription pTable, BusinessObject pBusinessObject,
			DatabaseFormatter pFormat, UniqueKeyDescription pUniqueKey) throws Exception {
		StringBuilder lWhere = new StringBuilder();
		for (String lColumnName : pUniqueKey.getColumnNames()) {
			// The values are formatted into the text by pFormat and not bound as parameters.
			lWhere.append(lWhere.length() == 0 ? "" : " AND ").append(pFormat.formatWhereLong(lColumnName, pBusinessObject.getValue(lColumnName)));
		}
		// The object's own row is excluded by its ID, as in validate.
		if (pBusinessObject.getId() != null) {
			lWhere.append(" AND ").append(pFormat.formatWhereNotLong(pTable.getAlias() + "_ID", pBusinessObject.getId()));
		}
		return lWhere.toString();
	}

	/** Zeilen, deren Zeitraum [pVonColumn, pBisColumn] sich mit [pVon, pBis] ueberschneidet */
	public static String getWhereFuerUeberschneidungsPruefung(Class<?> pClass, String pVonColumnName, String pBisColumnName, DanDate pVon, DanDate pBis,
			DatabaseFormatter pFormat, boolean pVonMitZeit, boolean pBisMitZeit) {
		// The whole condition, including the handling of times and open ends, comes from the
		// DatabaseFormatter.
		return pFormat.formatWhereDateTimeBetween(pClass, pVonColumnName, pBisColumnName, pVon, pBis, pVonMitZeit, pBisMitZeit);
	}

	private static void pruefeUeberschneidung(DanConnection pDanConnection, TableDescription pTable, BusinessObject pBusinessObject,
			Ueberschneidungspruefung pPruefung, TransactionParameter pTransPara) throws Exception {
		String lAlias = pTable.getAlias();
		DanDate lVon = (DanDate) pBusinessObject.getValue(pPruefung.getVon().getName());
		DanDate lBis = (DanDate) pBusinessObject.getValue(pPruefung.getBis().getName());
		// If periods may touch, the checked period shrinks by one day at each end. Example: 10th
		// to 20th is checked as the 11th at 00:00 to the end of the 19th, so a row ending on the
		// 10th does not count.
		if (pPruefung.isBeruehrenErlaubt()) {
			lVon = lVon == null ? null : lVon.getNextDay().getStartOfDay();
			lBis = lBis == null ? null : lBis.getPreviousDay().getEndOfDay();
		}
		WhereBedingung lWhere = new WhereBedingung().addZeitraum(pPruefung.getVon().getName(), pPruefung.getBis().getName(), lVon, lBis);
		// The check is limited to the same person only if the table has a PERSCLIENT column.
		// Otherwise it covers the whole table.
		if (pTable.getColumn(lAlias + "_PERSCLIENT_ID") != null) {
			lWhere.addGleich(lAlias + "_PERSCLIENT_ID", pBusinessObject.getValue(lAlias + "_PERSCLIENT_ID"));
		}
		// Cancelled rows never collide.
		if (pTable.getColumn(lAlias + "_STORNIERT_KZ") != null) {
			lWhere.add(lAlias + "_STORNIERT_KZ = ?", Boolean.FALSE);
		}
		if (pBusinessObject.getId() != null) {
			lWhere.add(lAlias + "_ID <> ?", pBusinessObject.getId());
		}
		// Historien, die dieselbe Transaktion kuerzt oder storniert (Parameter SOLLSTORNO_HISTORIEN), ueberschneiden sich danach nicht mehr
		ArrayList<Object> lSollstornoIds = new ArrayList<>();
		Object lSollstorno = pTransPara == null ? null : pTransPara.get(SOLLSTORNO_HISTORIEN);
		if (lSollstorno instanceof Iterable) {
			for (Object lHistorie : (Iterable<?>) lSollstorno) {
				// Only objects of this table's class that carry an ID are taken. Anything else in
				// the parameter is ignored.
				if (lHistorie instanceof BusinessObject && ((BusinessObject) lHistorie).getId() != null
						&& pTable.getCorrespondingClass().isInstance(lHistorie)) {
					lSollstornoIds.add(((BusinessObject) lHistorie).getId());
				}
			}
		}
		if (!lSollstornoIds.isEmpty()) {
			// One placeholder per ID. Example: three IDs give "_ID NOT IN (?, ?, ?)". An empty
			// list adds no condition, since "NOT IN ()" would not be valid.
			lWhere.add(lAlias + "_ID NOT IN (" + String.join(", ", Collections.nCopies(lSollstornoIds.size(), "?")) + ")", lSollstornoIds.toArray());
		}
		if (rowExists(pDanConnection, pTable.getTableName(), lWhere.getText(), Arrays.asList(lWhere.getWerte()))) {
			// The message number comes from the check itself, so each table can report its own
			// text.
			throw new DanRowValidationException(pPruefung.getMeldungNr(), pBusinessObject);
		}
	}

	/**
	 * Vor dem Loeschen: gibt es noch Zeilen in abhaengigen Tabellen, die nicht mitgeloescht werden
	 * (Regel nicht CASCADE), wird nicht geloescht.
	 */
	public static void validateBeforeDelete(DanConnection pDanConnection, TableDescription pTable, BusinessObject pBusinessObject,
			DatabaseFormatter pFormat) throws Exception {
		for (DependendTable lDependend : pTable.getDependedTables()) {
			WhereBedingung lWhere = new WhereBedingung().addGleich(lDependend.getFkColumnName(), pBusinessObject.getId());
			// Rows in CASCADE tables do not block deletion. Because of the &&, no query is made
			// for those tables.
			if (lDependend.getOnDeleteRule() != DependendTableOnDeleteRule.CASCADE
					&& rowExists(pDanConnection, lDependend.getName(), lWhere.getText(), Arrays.asList(lWhere.getWerte()))) {
				throw new DanRowValidationException(LOESCHEN_VERBOTEN, pBusinessObject, lDependend);
			}
		}
	}

	///////////////////////////////////////////
	// Vergleich alter und neuer Stand
	///////////////////////////////////////////

	/** Ob sich eine Spalte geaendert hat, die fuer den ZippZapp-Export zaehlt */
	public static boolean updateIstZippZappRelevant(BusinessObject pAlt, BusinessObject pNeu) throws Exception {
		// All columns are compared, including the standard columns.
		for (ColumnDescription lColumn : pNeu.getMyTableDescription().getColumns()) {
			if (lColumn.isIstZippZappRelevant() && !Objects.equals(pAlt.getValue(lColumn.getName()), pNeu.getValue(lColumn.getName()))) {
				return true;
			}
		}
		return false;
	}

	/** Ob sich eine Spalte geaendert hat, die in die Finanzbuchhaltung exportiert wird */
	public static boolean updateIstFibuRelevant(BusinessObject pAlt, BusinessObject pNeu) {
		return isGeaendert(pAlt, pNeu, FIBU_SPALTEN);
	}

	/** Ob sich eine Spalte geaendert hat, die die Listen der Bewohner zeigen (sie sind neu zu lesen) */
	public static boolean updateIsBewohnerRefreshRelevant(BusinessObject pAlt, BusinessObject pNeu) {
		return isGeaendert(pAlt, pNeu, BEWOHNER_LISTEN_SPALTEN);
	}

	/** Ob sich eine Spalte geaendert hat, deren alter Stand in der Personenhistorie bleibt */
	public static boolean updateIstHistorienRelevant(BusinessObject pAlt, BusinessObject pNeu) {
		return isGeaendert(pAlt, pNeu, HISTORIEN_SPALTEN);
	}

	/**
	 * Objects.equals treats null and null as equal. The first difference found ends the loop.
	 */
	private static boolean isGeaendert(BusinessObject pAlt, BusinessObject pNeu, String[] pSpalten) {
		for (String lSpalte : pSpalten) {
			if (!Objects.equals(pAlt.getValue(lSpalte), pNeu.getValue(lSpalte))) {
				return true;
			}
		}
		return false;
	}

	/** Ob sich eine rechnungsrelevante Spalte (auch eine rechnungsrelevante Bis-Spalte) geaendert hat */
	public static boolean updateIstRechnungsrelevant(BusinessObject pAlt, BusinessObject pNeu) throws Exception {
		// A change in either kind of rechnungsrelevant column is enough to return true.
		for (ColumnDescription lColumn : pNeu.getMyTableDescription().getColumns()) {
			if ((lColumn.isRechnungsrelevant() || lColumn.isRechnungsrelevantBis())
					&& !Objects.equals(pAlt.getValue(lColumn.getName()), pNeu.getValue(lColumn.getName()))) {
				return true;
			}
		}
		return false;
	}
}
