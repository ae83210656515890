/*
 * Runs parameterised write statements on one DanConnection. execute prepares the SQL and binds
 * each value by position through setParameter, which maps the program's value types to JDBC types.
 * It then either returns the update count or, when a ResultSetLeser is given, reads every returned
 * row through it. Any SQLException is rebuilt by the connection together with the SQL text.
 * updateZZTimestamp builds its UPDATE from the naming convention of the table alias and uses
 * execute.
 */
package dan.database.implementation;

import dan.database.DanConnection;
import dan.database.DanPersistentEnum;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanException;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.stammdaten.businessObjects.util.DanTulipanDataObject;
import dan.util.DanBit;
import dan.util.DanByteArray;
import dan.util.DanDate;
import dan.util.Money;
import dan.util.Prozentsatz;
import dan.util.UtilTyp;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

/**
 * Schreibende SQL-Befehle (INSERT, UPDATE, DELETE) auf einer Verbindung. Die Werte gehen als
 * Parameter in die Befehle; Benutzer (LAST_USER) und Zeitstempel (TIMESTAMP, Zeit der Datenbank)
 * jeder geschriebenen Zeile setzt der Befehl.
 */
public class DMLCommand {

	/** Der Zeitstempel geschriebener Zeilen: Zeit der Datenbank (Transaktionsbeginn) auf Millisekunden */
	protected static final String ZEITSTEMPEL = "date_trunc('milliseconds', LOCALTIMESTAMP)";

	/** Die Art des Befehls */
	public enum CMD {
		INSERT, UPDATE, DELETE
	}

	protected final DanConnection iDanConnection;

	public DMLCommand(DanConnection pDanConnection) {
		iDanConnection = pDanConnection;
	}

	/** Fuehrt pSql mit den Werten pWerte (in pSpalten beschrieben) aus; liefert die Zeilen von RETURNING. */
	protected int execute(String pSql, List<ColumnDescription> pSpalten, List<Object> pWerte, ResultSetLeser pLeser) throws Exception {
		// try-with-resources closes the statement even when binding or execution throws.
		try (PreparedStatement lStatement = iDanConnection.getJdbcConnection().prepareStatement(pSql)) {
			// pSpalten and pWerte are paired by index, so pSpalten needs at least as many entries
			// as pWerte. JDBC parameters start at 1, hence i + 1.
			for (int i = 0; i < pWerte.size(); i++) {
				setParameter(lStatement, i + 1, pSpalten.get(i), pWerte.get(i));
			}
			// Without a reader the statement runs as an update and the result is the affected row
			// count. With a reader it must return rows (RETURNING), and the result is the number
			// of rows passed to the reader.
			if (pLeser == null) {
				return lStatement.executeUpdate();
			}
			int lAnzahl = 0;
			try (ResultSet lResult = lStatement.executeQuery()) {
				while (lResult.next()) {
					pLeser.lies(lResult);
					lAnzahl++;
				}
			}
			return lAnzahl;
		} catch (SQLException pEx) {
			// Only SQLException is rebuilt with the SQL. Exceptions from setParameter, such as
			// DanException for an unsupported value, pass through unchanged.
			throw iDanConnection.buildDanSqlException(pEx, pSql);
		}
	}

	/** Liest eine Zeile des Ergebnisses eines Befehls mit RETURNING */
	protected interface ResultSetLeser {
		/**
		 * Called once per result row, with the cursor already on that row. It must not move the
		 * cursor itself.
		 */
		void lies(ResultSet pResult) throws SQLException;
	}

	/** Setzt den Wert pValue der Spalte pColumn in ihrem Datenbanktyp. */
	public static void setParameter(PreparedStatement pStatement, int pIndex, ColumnDescription pColumn, Object pValue) throws Exception {
		// The branches are tested in order and the first matching type wins. A null value is bound
		// without a declared SQL type.
		if (pValue == null) {
			pStatement.setObject(pIndex, null);
		} else if (pValue instanceof DanTulipanDataObject) {
			// Business objects are stored by their id as BIGINT.
			pStatement.setObject(pIndex, ((DanTulipanDataObject) pValue).getId(), java.sql.Types.BIGINT);
		} else if (pValue instanceof DanDate) {
			Timestamp lTimestamp = new Timestamp(((DanDate) pValue).getDate().getTime());
			// Only a described DanDate column that does not store time gets a plain SQL DATE with
			// the time removed. Without a column description a DanDate is always written as a
			// timestamp.
			if (pColumn != null && pColumn.getDatentyp() == DanDate.class && !pColumn.isZeitSpeichern()) {
				pStatement.setDate(pIndex, new java.sql.Date(((DanDate) pValue).getDatumOhneZeit().getDate().getTime()));
			} else {
				pStatement.setTimestamp(pIndex, lTimestamp);
			}
		} else if (pValue instanceof ColumnDescription.DanBoolBit) {
			pStatement.setBoolean(pIndex, ((ColumnDescription.DanBoolBit) pValue).booleanValue());
		} else if (pValue instanceof ColumnDescription.DanConfractionBit) {
			pStatement.setBoolean(pIndex, pValue == ColumnDescription.DanConfractionBit.ACTIVATED);
		} else if (pValue instanceof DanPersistentEnum) {
			// Enums are stored by their numeric database tag, the counterpart of
			// DanResultSet.getPersistentEnum.
			pStatement.setLong(pIndex, ((DanPersistentEnum<?>) pValue).getDatabaseTag().longValue());
		} else if (pValue instanceof UtilTyp) {
			pStatement.setObject(pIndex, ((UtilTyp<?>) pValue).getDatabaseTag());
		} else if (pValue instanceof Money) {
			pStatement.setBigDecimal(pIndex, ((Money) pValue).getWert());
		} else if (pValue instanceof Prozentsatz) {
			pStatement.setObject(pIndex, ((Prozentsatz) pValue).getWert());
		} else if (pValue instanceof DanBit) {
			DanBit lDanBit = (DanBit) pValue;
			// Bit i of the DanBit becomes bit i of the long. For example, bits 0 and 2 set give 1
			// + 4 = 5.
			long lBits = 0;
			for (int i = 0; i < lDanBit.getNrBits(); i++) {
				lBits |= lDanBit.getBit(i) ? 1L << i : 0;
			}
			pStatement.setLong(pIndex, lBits);
		} else if (pValue instanceof DanByteArray) {
			pStatement.setBytes(pIndex, ((DanByteArray) pValue).getBytes());
		} else if (pValue instanceof ColumnDescription.DanUUID) {
			pStatement.setString(pIndex, pValue.toString());
		} else if (pValue instanceof Boolean || pValue instanceof Number || pValue instanceof String) {
			pStatement.setObject(pIndex, pValue);
		} else {
			// Any other type is rejected, and the message names the value, its class and the
			// column.
			throw new DanException("Der Wert " + pValue + " (" + pValue.getClass().getName() + ") der Spalte " + pColumn + " kann nicht gespeichert werden.");
		}
	}

	/** Setzt den ZippZapp-Zeitstempel (ALIAS_ZZ_TIMESTAMP) der Zeile pId auf pTimestamp. */
	public void updateZZTimestamp(TransactionParameter pTransPara, TableDescription pTable, DanDate pTimestamp, Long pId) throws Exception {
		// The column names follow the table alias: with alias X they are X_ZZ_TIMESTAMP and X_ID.
		// getColumn must find the timestamp column, because its name is read on the next line.
		String lAlias = pTable.getAlias();
		ColumnDescription lColumn = pTable.getColumn(lAlias + "_ZZ_TIMESTAMP");
		String lSql = "UPDATE " + pTable.getTableName() + " SET " + lColumn.getName() + " = ? WHERE " + lAlias + "_ID = ?";
		// Arrays.asList is used because List.of rejects null elements, so a null pTimestamp is
		// written as SQL NULL. The null reader makes execute run an update.
		execute(lSql, List.of(lColumn, pTable.getColumn(lAlias + "_ID")), java.util.Arrays.asList(pTimestamp, pId), null);
	}
}
