/*
 * Builds SQL fragments as literal text for queries that assemble their own SQL. formatValue turns
 * any supported value into a literal: null becomes NULL, objects become their id or database tag,
 * dates become TIMESTAMP literals, numbers stay bare, and everything else becomes quoted text. The
 * where builders rely on it and switch to IS NULL or IS NOT NULL when the literal is NULL. The
 * tenant conditions read the tenant column from the table description of a class and take the
 * tenant from the connection unless one is given.
 */
package dan.database.implementation;

import dan.database.DanConnection;
import dan.database.DanPersistentEnum;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.ColumnInterface;
import dan.database.metaData.TableDescription;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.util.DanTulipanDataObject;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.UtilTyp;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.StringJoiner;

/**
 * Baut Werte und Bedingungen als SQL-Text (PostgreSQL) fuer die Abfragen, die ihr SQL selbst
 * zusammensetzen. Texte werden mit verdoppelten Hochkommas eingesetzt.
 */
public class DatabaseFormatter implements SQLKeyWords, DatabaseFormatterInterface {

	/**
	 * Supplies the current tenant to the single-argument tenant conditions.
	 */
	private final DanConnection iDanConnection;

	public DatabaseFormatter(DanConnection pDanConnection) {
		iDanConnection = pDanConnection;
	}

	///////////////////////////////////////////
	// Werte
	///////////////////////////////////////////

	/** Ein Wert als SQL: Business-Objekte als ID, Typen als Datenbankwert, Texte in Hochkommas */
	public String formatValue(Object pValue) {
		// The order matters, because the first matching type wins. A UtilTyp recurses on its tag,
		// so text tags are quoted and numeric tags stay bare. Any type not listed, such as String,
		// is quoted through toString.
		if (pValue == null) {
			return "NULL";
		} else if (pValue instanceof DanTulipanDataObject) {
			return formatLong(((DanTulipanDataObject) pValue).getId());
		} else if (pValue instanceof DanPersistentEnum) {
			return formatLong(((DanPersistentEnum<?>) pValue).getDatabaseTag());
		} else if (pValue instanceof UtilTyp) {
			return formatValue(((UtilTyp<?>) pValue).getDatabaseTag());
		} else if (pValue instanceof Boolean) {
			return formatBoolean((Boolean) pValue);
		} else if (pValue instanceof ColumnDescription.DanBoolBit) {
			return formatBoolean(((ColumnDescription.DanBoolBit) pValue).booleanValue());
		} else if (pValue instanceof ColumnDescription.DanConfractionBit) {
			return formatBoolean(pValue == ColumnDescription.DanConfractionBit.ACTIVATED);
		} else if (pValue instanceof DanDate) {
			// A DanDate always becomes a full timestamp with milliseconds, never a bare DATE.
			return formatTimestamp((DanDate) pValue);
		} else if (pValue instanceof Number) {
			return pValue.toString();
		}
		return quote(pValue.toString());
	}

	private static String quote(String pText) {
		// Doubling the single quotes keeps text inside the literal: O'Neil becomes 'O''Neil'.
		return "'" + pText.replace("'", "''") + "'";
	}

	public String formatLong(Long pValue) {
		return pValue == null ? "NULL" : pValue.toString();
	}

	public String formatId(String pColumnName, DanTulipanDataObject pBusinessObject) {
		return formatWhereLong(pColumnName, pBusinessObject);
	}

	public String formatBusinessObject(DanTulipanDataObject pBusinessObject) {
		return formatValue(pBusinessObject);
	}

	public String formatString(String pValue, ColumnDescription pColumn) {
		return pValue == null ? "NULL" : quote(pValue);
	}

	public String formatBoolean(Boolean pValue) {
		if (pValue == null) {
			return "NULL";
		}
		return pValue.booleanValue() ? getSQL_TRUE() : getSQL_FALSE();
	}

	/** Das Datum ohne Uhrzeit */
	public String formatDate(DanDate pDate) {
		// A new SimpleDateFormat on each call, because the class is not thread-safe. It formats in
		// the JVM's default time zone.
		return pDate == null ? "NULL" : "DATE '" + new SimpleDateFormat("yyyy-MM-dd").format(pDate.getDate()) + "'";
	}

	/** Datum mit Uhrzeit (Millisekunden) */
	public String formatTimestamp(DanDate pDate) {
		// Millisecond precision, the same as the truncation in DMLCommand.ZEITSTEMPEL.
		return pDate == null ? "NULL" : "TIMESTAMP '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(pDate.getDate()) + "'";
	}

	/** pSpalte, wenn sie leer ist pErsatz */
	public String ersatzwertFallsNull(String pSpalte, String pErsatz) {
		return "COALESCE(" + pSpalte + ", " + pErsatz + ")";
	}

	public String getWithAlias(String pAlias, String pColumnName) {
		return pAlias + "." + pColumnName;
	}

	/** Spalte der Tabelle pAlias, im Ergebnis unter dem Namen pAltAlias + Spaltenname */
	public String getWithAlias(String pAlias, String pAltAlias, String pColumnName) {
		// With alias b, pAltAlias x_ and column NAME this gives "b.NAME AS x_NAME", the name that
		// DanResultSet reads with the prefix x_.
		return pAlias + "." + pColumnName + " AS " + pAltAlias + pColumnName;
	}

	public String getWithAlias(String pAlias, String pAltAlias, ColumnDescription pColumn) {
		return getWithAlias(pAlias, pAltAlias, pColumn.getName());
	}

	private static String spalte(String pColumnName, String pAlias) {
		// Without an alias the column name is used as it is.
		return pAlias == null ? pColumnName : pAlias + "." + pColumnName;
	}

	///////////////////////////////////////////
	// Bedingungen
	///////////////////////////////////////////

	/** pColumn = Wert (ID eines Business-Objekts, Datenbankwert eines Typs), bei null IS NULL */
	public String formatWhereLong(String pColumnName, Object pValue) {
		return formatWhereLong(pColumnName, pValue, null);
	}

	public String formatWhereLong(String pColumnName, Object pValue, String pAlias) {
		String lValue = formatValue(pValue);
		// The literal "NULL" switches to IS NULL, because "= NULL" matches no row in SQL. A string
		// value "NULL" becomes 'NULL' and does not trigger this.
		return spalte(pColumnName, pAlias) + ("NULL".equals(lValue) ? " IS NULL" : " = " + lValue);
	}

	public String formatWhereNotLong(String pColumnName, Object pValue) {
		String lValue = formatValue(pValue);
		// <> excludes rows whose column is NULL. No alias is applied here.
		return pColumnName + ("NULL".equals(lValue) ? " IS NOT NULL" : " <> " + lValue);
	}

	public String formatWhereBoolean(String pColumnName, Boolean pValue) {
		return formatWhereBoolean(pColumnName, pValue, null);
	}

	public String formatWhereBoolean(String pColumnName, Boolean pValue, String pAlias) {
		// A null value means IS NULL, not "any value".
		return spalte(pColumnName, pAlias) + (pValue == null ? " IS NULL" : " = " + formatBoolean(pValue));
	}

	public String formatWhereDanBoolBit(String pColumnName, ColumnDescription.DanBoolBit pValue) {
		return formatWhereBoolean(pColumnName, pValue == null ? null : Boolean.valueOf(pValue.booleanValue()));
	}

	public String formatWhereString(ColumnDescription pColumn, String pValue) {
		// Uses the bare column name without a table alias.
		return pColumn.getName() + (pValue == null ? " IS NULL" : " = " + formatString(pValue, pColumn));
	}

	/** Die Kostentraegerart als Wert der Spalte pColumn */
	public String formatKostentraegerArt(KostentraegerArt pArt, ColumnDescription pColumn) {
		return pArt == null ? "NULL" : formatString(pArt.getDatabaseTag(), pColumn);
	}

	public String formatWhereKostentraegerArt(KostentraegerArt pArt, ColumnDescription pColumn) {
		return formatWhereString(pColumn, pArt == null ? null : pArt.getDatabaseTag());
	}

	/** Der Leistungstyp als Wert der Spalte pColumn */
	public String formatLeistungstyp(Leistungstyp pTyp, ColumnDescription pColumn) {
		return pTyp == null ? "NULL" : formatString(pTyp.getDatabaseTag(), pColumn);
	}

	/** Ein Auswahlwert mit Text als Datenbankwert als Wert der Spalte pColumn */
	public String formatString(UtilTyp<String> pTyp, ColumnDescription pColumn) {
		return pTyp == null ? "NULL" : formatString(pTyp.getDatabaseTag(), pColumn);
	}

	public String formatWhereColumnsMatch(String pColumnName1, String pColumnName2) {
		return pColumnName1 + " = " + pColumnName2;
	}

	/** Die Spalte liegt am Tag von pDate */
	public String formatWhereDate(String pColumnName, DanDate pDate) {
		// Both sides are compared as days, so any time of day on that date matches.
		return pDate == null ? pColumnName + " IS NULL" : "CAST(" + pColumnName + " AS DATE) = " + formatDate(pDate);
	}

	/** Die Spalte liegt in der Sekunde von pDate */
	public String formatWhereGleichSekunden(String pColumnName, DanDate pDate) {
		// Cuts pDate down to the whole second and uses a half-open range. For example, 12345 ms
		// gives 12000 and the range [12000, 13000). pDate must not be null.
		long lSekunde = pDate.getDate().getTime() / 1000 * 1000;
		return pColumnName + " >= " + formatTimestamp(new DanDate(lSekunde)) + " AND " + pColumnName + " < " + formatTimestamp(new DanDate(lSekunde + 1000));
	}

	/**
	 * Die Spalte liegt zwischen pVon und pBis (ein leerer Wert ist offen). Ohne "mit Zeit" zaehlt
	 * der ganze Tag: pVon ab Tagesbeginn, pBis bis Tagesende.
	 */
	public String formatWhereDateTimeBetween(String pColumnName, DanDate pVon, DanDate pBis, boolean pVonMitZeit, boolean pBisMitZeit) {
		// The parentheses keep the fragment intact when it is joined with OR. IS NOT NULL is
		// always present, so with both bounds null the result is "(col IS NOT NULL)".
		StringJoiner lWhere = new StringJoiner(" AND ", "(", ")");
		lWhere.add(pColumnName + " IS NOT NULL");
		if (pVon != null) {
			// Without time, pVon counts from the start of its day and pBis up to the end of its
			// day, so the whole days are included.
			lWhere.add(pColumnName + " >= " + formatTimestamp(pVonMitZeit ? pVon : pVon.getStartOfDay()));
		}
		if (pBis != null) {
			lWhere.add(pColumnName + " <= " + formatTimestamp(pBisMitZeit ? pBis : pBis.getEndOfDay()));
		}
		return lWhere.toString();
	}

	/**
	 * Der Zeitraum [pVonColumn, pBisColumn] einer Zeile der Tabelle von pClass (leeres Bis: offen)
	 * ueberschneidet sich mit [pVon, pBis].
	 */
	public String formatWhereDateTimeBetween(Class<?> pClass, String pVonColumnName, String pBisColumnName, DanDate pVon, DanDate pBis,
			boolean pVonMitZeit, boolean pBisMitZeit) {
		// Two periods overlap when the row starts no later than pBis and ends, if it ends at all,
		// no earlier than pVon. A row from day 5 with an empty end therefore overlaps [day 3, day
		// 7].
		StringJoiner lWhere = new StringJoiner(" AND ", "(", ")");
		lWhere.add(pVonColumnName + " IS NOT NULL");
		if (pBis != null) {
			lWhere.add(pVonColumnName + " <= " + formatTimestamp(pBisMitZeit ? pBis : pBis.getEndOfDay()));
		}
		if (pVon != null) {
			lWhere.add("(" + pBisColumnName + " IS NULL OR " + pBisColumnName + " >= " + formatTimestamp(pVonMitZeit ? pVon : pVon.getStartOfDay()) + ")");
		}
		return lWhere.toString();
	}

	public String formatWhereInLong(String pColumnName, Collection<?> pValues) {
		return formatWhereIn(pColumnName, pValues, null, false);
	}

	public String formatWhereInLong(String pColumnName, Collection<?> pValues, String pAlias) {
		return formatWhereIn(pColumnName, pValues, pAlias, false);
	}

	public String formatWhereNotInLong(String pColumnName, Collection<?> pValues, String pAlias) {
		return formatWhereIn(pColumnName, pValues, pAlias, true);
	}

	public String formatWhereInString(ColumnInterface pColumn, Collection<?> pValues) {
		return formatWhereIn(pColumn.getName(), pValues, null, false);
	}

	public String formatWhereInString(ColumnInterface pColumn, Collection<?> pValues, String pAlias) {
		return formatWhereIn(pColumn.getName(), pValues, pAlias, false);
	}

	public String formatWhereNotInString(ColumnInterface pColumn, Collection<?> pValues, String pAlias) {
		return formatWhereIn(pColumn.getName(), pValues, pAlias, true);
	}

	/** pColumn IN (Werte); eine leere Liste trifft keine Zeile (NOT IN: jede) */
	private String formatWhereIn(String pColumnName, Collection<?> pValues, String pAlias, boolean pNot) {
		// An empty list gives a constant condition, because "IN ()" is invalid SQL. IN matches
		// nothing, and NOT IN matches every row.
		if (pValues == null || pValues.isEmpty()) {
			return pNot ? "1 = 1" : "1 = 0";
		}
		StringJoiner lWerte = new StringJoiner(", ", "(", ")");
		for (Object lValue : pValues) {
			// Each element goes through formatValue, so business objects become ids and texts are
			// quoted.
			lWerte.add(formatValue(lValue));
		}
		return spalte(pColumnName, pAlias) + (pNot ? " NOT IN " : " IN ") + lWerte;
	}

	///////////////////////////////////////////
	// Mandant
	///////////////////////////////////////////

	public String formatWhereCurrentMandant(Class<?> pClass) throws Exception {
		return formatWhereCurrentMandant(pClass, iDanConnection);
	}

	public String formatWhereCurrentMandant(Class<?> pClass, DanConnection pDanConnection) throws Exception {
		// No table alias is used; the WithAlias variant below puts the table alias in front for
		// joined queries.
		return formatWhereLong(BusinessObject.getTableDescription(pClass).getMandantColumn(), pDanConnection.getCurrentMandant());
	}

	public String formatWhereCurrentMandantWithAlias(Class<?> pClass) throws Exception {
		return formatWhereCurrentMandantWithAlias(pClass, iDanConnection);
	}

	public String formatWhereCurrentMandantWithAlias(Class<?> pClass, DanConnection pDanConnection) throws Exception {
		TableDescription lTable = BusinessObject.getTableDescription(pClass);
		return formatWhereLong(lTable.getMandantColumn(), pDanConnection.getCurrentMandant(), lTable.getAlias());
	}

	/** Zeilen des Mandanten; ohne Mandant alle Zeilen */
	public String formatWhereMandant(Class<?> pClass, Mandant pMandant) throws Exception {
		// A null tenant gives a condition that is always true, so no rows are filtered out.
		if (pMandant == null) {
			return "1 = 1";
		}
		return formatWhereLong(BusinessObject.getTableDescription(pClass).getMandantColumn(), pMandant);
	}
}
