/*
 * Collects column-value pairs and a condition for one table, then sends them as a single
 * updateWhere call through the connection's master-data update handler. The constructor resolves
 * the table description once from the business object class, and setValue checks each column name
 * against it. Call setValue and setWhereClause first; executeUpdate only reads that state. If no
 * condition was set, the row ID given to the constructor is used instead; with neither, the update
 * is refused.
 */
package dan.database;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanException;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Aendert Spalten in allen Zeilen einer Tabelle, die die Bedingung erfuellen (ohne Bedingung:
 * die Zeile mit der angegebenen ID). Benutzer und Zeitstempel der Zeilen werden neu gesetzt.
 */
public class UpdateDefinition {

	/**
	 * Checks column names in setValue; its alias also builds the ID column name when no condition
	 * is set.
	 */
	private final TableDescription iTable;
	/**
	 * Used only while iWhereClause is null.
	 */
	private final Long iId;
	private String iWhereClause;
	/**
	 * Starts empty, so a condition without placeholders binds no values.
	 */
	private List<Object> iWhereWerte = List.of();
	/**
	 * iSpalten and iWerte are parallel lists: entry i of one belongs to entry i of the other.
	 * Setting the same column twice adds a second pair and does not replace the first.
	 */
	private final ArrayList<ColumnDescription> iSpalten = new ArrayList<>();
	private final ArrayList<Object> iWerte = new ArrayList<>();

	public UpdateDefinition(Class<? extends BusinessObject> pClass) throws Exception {
		this(pClass, null);
	}

	public UpdateDefinition(Class<? extends BusinessObject> pClass, Long pId) throws Exception {
		iTable = BusinessObject.getTableDescription(pClass);
		iId = pId;
	}

	public void setWhereClause(String pWhereClause) {
		iWhereClause = pWhereClause;
		// Clears values bound by an earlier call, so they do not attach to the new condition.
		iWhereWerte = List.of();
	}

	/** Die Bedingung mit Platzhaltern ?, deren Werte pWerte beim Ausfuehren gebunden werden */
	public void setWhereClause(String pWhereClause, Object... pWerte) {
		iWhereClause = pWhereClause;
		iWhereWerte = Arrays.asList(pWerte);
	}

	public void setValue(String pColumnName, Object pValue) throws DanException {
		ColumnDescription lColumn = iTable.getColumn(pColumnName);
		// An unknown column throws before either list is changed, so the two lists stay aligned.
		if (lColumn == null) {
			throw new DanException("Die Spalte " + pColumnName + " gibt es in " + iTable.getTableName() + " nicht.");
		}
		iSpalten.add(lColumn);
		iWerte.add(pValue);
	}

	public int executeUpdate() throws Exception {
		return executeUpdate(BusinessObjectUtil.getDanConnection());
	}

	/** Liefert die Anzahl der geaenderten Zeilen. */
	public int executeUpdate(DanConnection pDanConnection) throws Exception {
		// A condition takes precedence over the ID: with ID 5 and setWhereClause("A = ?", 1), only
		// rows with A = 1 are updated.
		if (iWhereClause == null) {
			if (iId == null) {
				throw new DanException("Ein Update auf " + iTable.getTableName() + " braucht eine Bedingung.");
			}
			// For a table alias "ABC" the condition is "ABC_ID = ?", with the ID bound to it.
			return pDanConnection.getStammdatenUpdate().updateWhere(iTable, iSpalten, iWerte, iTable.getAlias() + "_ID = ?", List.of(iId));
		}
		return pDanConnection.getStammdatenUpdate().updateWhere(iTable, iSpalten, iWerte, iWhereClause, iWhereWerte);
	}
}
