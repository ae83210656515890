/*
 * Wraps a JDBC statement and its result set and reads column values in the program's types. The
 * primitive JDBC getters return 0 or false for SQL NULL, so each nullable getter checks wasNull
 * right after reading. The NotNull variants throw an SQLException naming the column instead of
 * returning null. The described-column getters read the name pAltAlias + column name, which
 * matches the "AS" names built by DatabaseFormatter.getWithAlias. getColumnValue chooses the
 * reader by the exact Java type of the column.
 */
package dan.database.implementation;

import dan.database.DanPersistentEnum;
import dan.database.metaData.ColumnDescription;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.shared.DanProgram;
import dan.util.DanBit;
import dan.util.DanByteArray;
import dan.util.DanDate;
import dan.util.Money;
import dan.util.Prozentsatz;
import dan.util.UtilTypAdapter;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * Das Ergebnis einer Abfrage. Die ...Null-Methoden liefern null fuer leere Werte, die
 * ...NotNull-Methoden verlangen einen Wert. Die Methoden mit (Spalte, Alias-Praefix) lesen den
 * Wert einer beschriebenen Spalte in ihrem Java-Typ.
 */
public class DanResultSet {

	/**
	 * Kept only so that close can close the statement.
	 */
	private final Statement iStatement;
	private final ResultSet iResultSet;
	public DanResultSet(Statement pStatement, ResultSet pResultSet) {
		iStatement = pStatement;
		iResultSet = pResultSet;
	}

	/**
	 * Must be called once before the first row is read. It returns false when no rows remain.
	 */
	public boolean next() throws SQLException {
		return iResultSet.next();
	}

	/**
	 * Under JDBC, closing a statement also closes its current result set.
	 */
	public void close() throws SQLException {
		iStatement.close();
	}

	/**
	 * Only builds the exception; the callers throw it.
	 */
	private static SQLException leer(String pColumnName) {
		return new SQLException("Die Spalte " + pColumnName + " hat keinen Wert.");
	}

	public Long getLongNull(String pColumnName) throws SQLException {
		// wasNull refers to the last get, so it must directly follow getLong to tell a stored 0
		// from SQL NULL.
		long lValue = iResultSet.getLong(pColumnName);
		return iResultSet.wasNull() ? null : Long.valueOf(lValue);
	}

	public Long getLongNotNull(String pColumnName) throws SQLException {
		Long lValue = getLongNull(pColumnName);
		if (lValue == null) {
			throw leer(pColumnName);
		}
		return lValue;
	}

	public String getStringNull(String pColumnName) throws SQLException {
		// getString already returns null for SQL NULL, so no wasNull check is needed.
		return iResultSet.getString(pColumnName);
	}

	public String getStringNotNull(String pColumnName) throws SQLException {
		String lValue = getStringNull(pColumnName);
		if (lValue == null) {
			throw leer(pColumnName);
		}
		return lValue;
	}

	public Boolean getBooleanNotNull(String pColumnName) throws SQLException {
		// A stored false is a valid value; only SQL NULL is rejected.
		boolean lValue = iResultSet.getBoolean(pColumnName);
		if (iResultSet.wasNull()) {
			throw leer(pColumnName);
		}
		return Boolean.valueOf(lValue);
	}

	/** Datum mit Uhrzeit */
	public DanDate getDatetimeNull(String pColumnName) throws SQLException {
		// The timestamp is carried over as epoch milliseconds and keeps its time of day.
		Timestamp lValue = iResultSet.getTimestamp(pColumnName);
		return lValue == null ? null : new DanDate(lValue.getTime());
	}

	public DanDate getDatetimeNotNull(String pColumnName) throws SQLException {
		DanDate lValue = getDatetimeNull(pColumnName);
		if (lValue == null) {
			throw leer(pColumnName);
		}
		return lValue;
	}

	/** Datum ohne Uhrzeit */
	public DanDate getDateNull(String pColumnName) throws SQLException {
		DanDate lValue = getDatetimeNull(pColumnName);
		// The column is read as a timestamp and the time part is removed afterwards.
		return lValue == null ? null : lValue.getDatumOhneZeit();
	}

	public DanDate getDateNotNull(String pColumnName) throws SQLException {
		DanDate lValue = getDateNull(pColumnName);
		if (lValue == null) {
			throw leer(pColumnName);
		}
		return lValue;
	}

	/** Ein Geldbetrag mit zwei Nachkommastellen; leer ist 0,00 */
	public BigDecimal getBigDecimalNotNullForMoney(String pColumnName) throws SQLException {
		BigDecimal lValue = iResultSet.getBigDecimal(pColumnName);
		// Rounds half up to two decimals, so 12.345 gives 12.35. Unlike getMoney, NULL gives
		// Money.BD_NULL rather than null.
		return lValue == null ? Money.BD_NULL : lValue.setScale(2, java.math.RoundingMode.HALF_UP);
	}

	public Money getMoney(ColumnDescription pColumn, String pAltAlias) throws SQLException {
		return getMoney(pColumn.getName(), pAltAlias);
	}

	/** Geldbetrag in der Hauswaehrung des Programms */
	public Money getMoney(String pColumnName, String pAltAlias) throws SQLException {
		// This overload adds the alias prefix itself, so callers pass the bare column name. A
		// currency is attached only to non-null values and comes from the activated program, so
		// one must be active.
		BigDecimal lValue = iResultSet.getBigDecimal(pAltAlias + pColumnName);
		if (lValue == null) {
			return null;
		}
		return new Money(lValue.setScale(2, java.math.RoundingMode.HALF_UP), DanProgram.getActivatedProgram().getWaehrungHandler().getHauswaehrung());
	}

	///////////////////////////////////////////
	// Beschriebene Spalten
	///////////////////////////////////////////

	/** Verweis auf ein Business-Objekt: ein Objekt der Spaltenklasse, das nur die ID traegt */
	public BusinessObject getBusinessObject(ColumnDescription pColumn, String pAltAlias) throws SQLException {
		// The object carries only the id. A NULL column gives null, not an empty object.
		Long lId = getLongNull(pAltAlias + pColumn.getName());
		if (lId == null) {
			return null;
		}
		return BusinessObjectUtil.createBOInstance(pColumn.getDatentyp(), lId);
	}

	public DanDate getDanDate(ColumnDescription pColumn, String pAltAlias) throws SQLException {
		String lName = pAltAlias + pColumn.getName();
		// isZeitSpeichern decides as it does when writing in DMLCommand.setParameter: DATE columns
		// lose their time, and other columns keep it.
		return pColumn.isZeitSpeichern() ? getDatetimeNull(lName) : getDateNull(lName);
	}

	/** Ein Enum (DanPersistentEnum) nach seinem Datenbankwert */
	public Object getPersistentEnum(ColumnDescription pColumn, String pAltAlias) throws SQLException {
		Long lTag = getLongNull(pAltAlias + pColumn.getName());
		if (lTag == null) {
			return null;
		}
		// The column type must be an enum implementing DanPersistentEnum. The constants are
		// searched linearly, and a tag without a matching constant throws an SQLException.
		for (Object lConstant : pColumn.getDatentyp().getEnumConstants()) {
			if (lTag.equals(((DanPersistentEnum<?>) lConstant).getDatabaseTag())) {
				return lConstant;
			}
		}
		throw new SQLException("Unbekannter Wert " + lTag + " in " + pColumn.getName());
	}

	/** Ein Auswahlwert mit ganzzahligem Datenbankwert (z.B. Personentyp) */
	public Object getUtilLongTyp(ColumnDescription pColumn, String pAltAlias) throws SQLException {
		return UtilTypAdapter.getInstance(pColumn.getDatentyp(), getLongNull(pAltAlias + pColumn.getName()));
	}

	/** Der Wert einer Spalte der uebrigen Datentypen */
	public Object getColumnValue(ColumnDescription pColumn, String pAltAlias) throws SQLException {
		String lName = pAltAlias + pColumn.getName();
		Class<?> lTyp = pColumn.getDatentyp();
		// Types are compared by exact class, so a subclass matches no branch here. The one
		// exception is the UtilTypAdapter branch, which uses isAssignableFrom. NVarChar columns
		// are read as plain strings.
		if (lTyp == String.class || lTyp == ColumnDescription.DanNVarChar.class) {
			return getStringNull(lName);
		} else if (lTyp == Long.class) {
			return getLongNull(lName);
		} else if (lTyp == Integer.class) {
			int lValue = iResultSet.getInt(lName);
			return iResultSet.wasNull() ? null : Integer.valueOf(lValue);
		} else if (lTyp == Double.class) {
			double lValue = iResultSet.getDouble(lName);
			return iResultSet.wasNull() ? null : Double.valueOf(lValue);
		} else if (lTyp == BigDecimal.class) {
			// Returned with the scale the database delivers; it is not rounded like the Money
			// values.
			return iResultSet.getBigDecimal(lName);
		} else if (lTyp == Boolean.class) {
			boolean lValue = iResultSet.getBoolean(lName);
			return iResultSet.wasNull() ? null : Boolean.valueOf(lValue);
		} else if (lTyp == ColumnDescription.DanBoolBit.class) {
			boolean lValue = iResultSet.getBoolean(lName);
			return iResultSet.wasNull() ? null : (lValue ? ColumnDescription.DanBoolBit.TRUE : ColumnDescription.DanBoolBit.FALSE);
		} else if (lTyp == ColumnDescription.DanConfractionBit.class) {
			boolean lValue = iResultSet.getBoolean(lName);
			return iResultSet.wasNull() ? null : (lValue ? ColumnDescription.DanConfractionBit.ACTIVATED : ColumnDescription.DanConfractionBit.DEACTIVATED);
		} else if (lTyp == Money.class) {
			// Passes the bare name and the alias separately, because getMoney adds the prefix
			// itself.
			return getMoney(pColumn.getName(), pAltAlias);
		} else if (lTyp == Prozentsatz.class) {
			double lValue = iResultSet.getDouble(lName);
			return iResultSet.wasNull() ? null : new Prozentsatz(Double.valueOf(lValue));
		} else if (lTyp == ColumnDescription.DanUUID.class) {
			String lValue = getStringNull(lName);
			return lValue == null ? null : new ColumnDescription.DanUUID(lValue);
		} else if (lTyp == DanBit.class) {
			long lBits = iResultSet.getLong(lName);
			if (iResultSet.wasNull()) {
				return null;
			}
			// Always 63 bits: bit i of the long sets bit i, so 5 sets bits 0 and 2. The sign bit
			// is not read.
			DanBit lDanBit = new DanBit(63);
			for (int i = 0; i < 63; i++) {
				lDanBit.setBit(i, (lBits & (1L << i)) != 0);
			}
			return lDanBit;
		} else if (UtilTypAdapter.class.isAssignableFrom(lTyp)) {
			// The raw JDBC object is passed to the adapter, so its database type decides what the
			// adapter receives.
			return UtilTypAdapter.getInstance(lTyp, iResultSet.getObject(lName));
		} else if (lTyp == DanByteArray.class) {
			byte[] lValue = iResultSet.getBytes(lName);
			return lValue == null ? null : new DanByteArray(lValue);
		}
		// Any type without a branch, including subclasses of the handled types, is rejected.
		throw new SQLException("Der Datentyp " + lTyp.getName() + " der Spalte " + pColumn.getName() + " kann nicht gelesen werden.");
	}
}
