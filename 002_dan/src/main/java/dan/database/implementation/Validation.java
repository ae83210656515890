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
import dan.util.DanDate;

import java.sql.SQLException;
import java.util.Objects;

/**
 * Pruefungen der Zeilen vor dem Speichern: Pflichtspalten, Grenzen, eindeutige Schluessel,
 * Ueberschneidung von Zeitraeumen und die Pruefung der Tabelle (Validator).
 */
public final class Validation {

	/** Meldungsnummern der Ausnahmen */
	private static final int PFLICHTFELD = 1;
	private static final int WERT_UNGUELTIG = 5;
	private static final int SCHON_VORHANDEN = 3;
	private static final int LOESCHEN_VERBOTEN = 4;

	private Validation() {
	}

	/** Alle Pruefungen der Tabelle fuer das zu speichernde Objekt */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void validate(DanConnection pDanConnection, TableDescription pTable, BusinessObject pBusinessObject, TransactionParameter pTransPara,
			DatabaseFormatter pFormat) throws Exception {
		validateMaske(pTable, pBusinessObject);
		for (UniqueKeyDescription lUniqueKey : pTable.getUniqueKeys()) {
			if (rowExists(pDanConnection, pTable.getTableName(), buildUniqueKeyWhere(pTable, pBusinessObject, pFormat, lUniqueKey))) {
				throw new DanRowValidationException(SCHON_VORHANDEN, pBusinessObject);
			}
		}
		if (!(pBusinessObject instanceof Stornierbar && Boolean.TRUE.equals(((Stornierbar) pBusinessObject).getStorniert()))) {
			for (Ueberschneidungspruefung lPruefung : pTable.getUeberschneidungspruefungen()) {
				pruefeUeberschneidung(pDanConnection, pTable, pBusinessObject, lPruefung, pFormat);
			}
		}
		validateOnlyWithTableValidator(pDanConnection, pTable, pBusinessObject, pTransPara);
	}

	/** Nur die Pruefung der Tabelle (setValidator) */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void validateOnlyWithTableValidator(DanConnection pDanConnection, TableDescription pTable, BusinessObject pBusinessObject,
			TransactionParameter pTransPara) throws Exception {
		Validator lValidator = pTable.getValidator();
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
			boolean lVorbelegt = lColumn.getDefaultValue() != null
					|| (pTable.isMandantVorbelegt() && lColumn.getName().equals(pTable.getMandantColumn()));
			if (!lColumn.isCanBeNull() && lValue == null && !lVorbelegt) {
				throw new DanFieldValidationException(PFLICHTFELD, lColumn.getName(), pBusinessObject);
			}
			if (lColumn.getMinimumLimit() != null || lColumn.getMaximumLimit() != null) {
				validateLimits(lColumn, pBusinessObject, lValue, lColumn.getMinimumLimit(), lColumn.getMaximumLimit());
			}
		}
	}

	/** Der Zahlenwert muss zwischen pMinimum und pMaximum liegen (null: ohne Grenze). */
	public static void validateLimits(ColumnDescription pColumn, BusinessObject pBusinessObject, Object pValue, Number pMinimum, Number pMaximum)
			throws DanFieldValidationException {
		if (!(pValue instanceof Number)) {
			return;
		}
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

	/** Das Bis-Datum darf (nach Tagen) nicht vor dem Von-Datum liegen. */
	public static void checkBisGroesserGleichVon(String pVonColumnName, String pBisColumnName, BusinessObject pBusinessObject)
			throws DanFieldValidationException {
		DanDate lVon = (DanDate) pBusinessObject.getValue(pVonColumnName);
		DanDate lBis = (DanDate) pBusinessObject.getValue(pBisColumnName);
		if (lVon != null && lBis != null && lBis.isSmallerThanOhneZeit(lVon)) {
			throw new DanFieldValidationException(WERT_UNGUELTIG, pBisColumnName, pBusinessObject);
		}
	}

	///////////////////////////////////////////
	// Abfragen
	///////////////////////////////////////////

	public static boolean rowExists(String pTableName, String pWhereClause) throws Exception {
		return rowExists(BusinessObjectUtil.getDanConnection(), pTableName, pWhereClause);
	}

	public static boolean rowExists(DanConnection pDanConnection, String pTableName, String pWhereClause) throws Exception {
		String lQuery = "SELECT 1 AS VORHANDEN FROM " + pTableName + " WHERE " + pWhereClause + " LIMIT 1";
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
	 * Ob mehr als eine Zeile die Bedingung erfuellt; mit pColumnName, ob ein Wert der Spalte in
	 * mehr als einer dieser Zeilen steht.
	 */
	public static boolean checkNotUnique(DanConnection pDanConnection, String pTableName, String pWhereClause, String pColumnName) throws Exception {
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
	 * Bedingung auf die Zeilen mit denselben Werten im ersten eindeutigen Schluessel der Tabelle,
	 * der nicht pUniqueKeyExcluded ist, wie das Objekt (ohne das Objekt selbst).
	 */
	public static String getUniqueKeyWhereClause(DanConnection pDanConnection, TableDescription pTable, BusinessObject pBusinessObject,
			DatabaseFormatter pFormat, UniqueKeyDescription pUniqueKeyExcluded) throws Exception {
		for (UniqueKeyDescription lUniqueKey : pTable.getUniqueKeys()) {
			if (lUniqueKey != pUniqueKeyExcluded) {
				return buildUniqueKeyWhere(pTable, pBusinessObject, pFormat, lUniqueKey);
			}
		}
		throw new DanValidationException("Die Tabelle " + pTable.getTableName() + " hat keinen eindeutigen Schluessel.");
	}

	private static String buildUniqueKeyWhere(TableDescription pTable, BusinessObject pBusinessObject, DatabaseFormatter pFormat, UniqueKeyDescription pUniqueKey) {
		StringBuilder lWhere = new StringBuilder();
		for (String lColumnName : pUniqueKey.getColumnNames()) {
			lWhere.append(lWhere.length() == 0 ? "" : " AND ").append(pFormat.formatWhereLong(lColumnName, pBusinessObject.getValue(lColumnName)));
		}
		if (pBusinessObject.getId() != null) {
			lWhere.append(" AND ").append(pFormat.formatWhereNotLong(pTable.getAlias() + "_ID", pBusinessObject.getId()));
		}
		return lWhere.toString();
	}

	/** Zeilen, deren Zeitraum [pVonColumn, pBisColumn] sich mit [pVon, pBis] ueberschneidet */
	public static String getWhereFuerUeberschneidungsPruefung(Class<?> pClass, String pVonColumnName, String pBisColumnName, DanDate pVon, DanDate pBis,
			DatabaseFormatter pFormat, boolean pVonMitZeit, boolean pBisMitZeit) {
		return pFormat.formatWhereDateTimeBetween(pClass, pVonColumnName, pBisColumnName, pVon, pBis, pVonMitZeit, pBisMitZeit);
	}

	private static void pruefeUeberschneidung(DanConnection pDanConnection, TableDescription pTable, BusinessObject pBusinessObject,
			Ueberschneidungspruefung pPruefung, DatabaseFormatter pFormat) throws Exception {
		String lAlias = pTable.getAlias();
		DanDate lVon = (DanDate) pBusinessObject.getValue(pPruefung.getVon().getName());
		DanDate lBis = (DanDate) pBusinessObject.getValue(pPruefung.getBis().getName());
		if (pPruefung.isBeruehrenErlaubt()) {
			lVon = lVon == null ? null : lVon.getNextDay().getStartOfDay();
			lBis = lBis == null ? null : lBis.getPreviousDay().getEndOfDay();
		}
		StringBuilder lWhere = new StringBuilder(getWhereFuerUeberschneidungsPruefung(pTable.getCorrespondingClass(), pPruefung.getVon().getName(),
				pPruefung.getBis().getName(), lVon, lBis, pFormat, false, false));
		if (pTable.getColumn(lAlias + "_PERSCLIENT_ID") != null) {
			lWhere.append(" AND ").append(pFormat.formatWhereLong(lAlias + "_PERSCLIENT_ID", pBusinessObject.getValue(lAlias + "_PERSCLIENT_ID")));
		}
		if (pTable.getColumn(lAlias + "_STORNIERT_KZ") != null) {
			lWhere.append(" AND ").append(pFormat.formatWhereBoolean(lAlias + "_STORNIERT_KZ", Boolean.FALSE));
		}
		if (pBusinessObject.getId() != null) {
			lWhere.append(" AND ").append(pFormat.formatWhereNotLong(lAlias + "_ID", pBusinessObject.getId()));
		}
		if (rowExists(pDanConnection, pTable.getTableName(), lWhere.toString())) {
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
			if (lDependend.getOnDeleteRule() != DependendTableOnDeleteRule.CASCADE
					&& rowExists(pDanConnection, lDependend.getName(), pFormat.formatWhereLong(lDependend.getFkColumnName(), pBusinessObject.getId()))) {
				throw new DanRowValidationException(LOESCHEN_VERBOTEN, pBusinessObject, lDependend);
			}
		}
	}

	///////////////////////////////////////////
	// Vergleich alter und neuer Stand
	///////////////////////////////////////////

	/** Ob sich eine Spalte geaendert hat, die fuer den ZippZapp-Export zaehlt */
	public static boolean updateIstZippZappRelevant(BusinessObject pAlt, BusinessObject pNeu) throws Exception {
		for (ColumnDescription lColumn : pNeu.getMyTableDescription().getColumns()) {
			if (lColumn.isIstZippZappRelevant() && !Objects.equals(pAlt.getValue(lColumn.getName()), pNeu.getValue(lColumn.getName()))) {
				return true;
			}
		}
		return false;
	}

	/** Ob sich eine rechnungsrelevante Spalte (auch eine rechnungsrelevante Bis-Spalte) geaendert hat */
	public static boolean updateIstRechnungsrelevant(BusinessObject pAlt, BusinessObject pNeu) throws Exception {
		for (ColumnDescription lColumn : pNeu.getMyTableDescription().getColumns()) {
			if ((lColumn.isRechnungsrelevant() || lColumn.isRechnungsrelevantBis())
					&& !Objects.equals(pAlt.getValue(lColumn.getName()), pNeu.getValue(lColumn.getName()))) {
				return true;
			}
		}
		return false;
	}
}
