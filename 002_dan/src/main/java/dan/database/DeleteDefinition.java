package dan.database;

import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanException;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;

import java.util.Arrays;
import java.util.List;

/** Loescht alle Zeilen einer Tabelle, die die Bedingung erfuellen (ohne Hooks der Objekte). */
public class DeleteDefinition {

	private final TableDescription iTable;
	private String iWhereClause;
	/**
	 * Starts empty so that a clause without placeholders binds nothing.
	 */
	private List<Object> iWhereWerte = List.of();

	public DeleteDefinition(Class<? extends BusinessObject> pClass) throws Exception {
		iTable = BusinessObject.getTableDescription(pClass);
	}

	public void setWhereClause(String pWhereClause) {
		iWhereClause = pWhereClause;
		// Drops the values of an earlier call so they are never bound to this clause.
		iWhereWerte = List.of();
	}

	/** Die Bedingung mit Platzhaltern ?, deren Werte pWerte beim Ausfuehren gebunden werden */
	public void setWhereClause(String pWhereClause, Object... pWerte) {
		iWhereClause = pWhereClause;
		// The values are bound to the ? marks in the order given.
		iWhereWerte = Arrays.asList(pWerte);
	}

	public int executeUpdate() throws Exception {
		return executeUpdate(BusinessObjectUtil.getDanConnection());
	}

	/** Liefert die Anzahl der geloeschten Zeilen. */
	public int executeUpdate(DanConnection pDanConnection) throws Exception {
		// A null or blank condition is refused, so this class never issues a delete without a
		// restriction.
		if (iWhereClause == null || iWhereClause.isBlank()) {
			throw new DanException("Ein Loeschen in " + iTable.getTableName() + " braucht eine Bedingung.");
		}
		return pDanConnection.getStammdatenUpdate().deleteWhere(iTable, iWhereClause, iWhereWerte);
	}
}
