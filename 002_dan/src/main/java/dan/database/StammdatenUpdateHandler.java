package dan.database;

import dan.database.implementation.DMLCommand;
import dan.database.implementation.UpdateReturn;
import dan.database.implementation.Validation;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.DependendTable;
import dan.database.metaData.DependendTableOnDeleteRule;
import dan.database.metaData.TableDescription;
import dan.database.privileges.UserImpl;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mitarbeiter;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.util.DanDate;

import java.util.ArrayList;
import java.util.List;

/** Aendert und loescht Zeilen */
public class StammdatenUpdateHandler extends DMLCommand {

	public StammdatenUpdateHandler(DanConnection pDanConnection) {
		super(pDanConnection);
	}

	/** Meldungen, wenn die Zeile nicht geaendert werden konnte */
	private static final int GEAENDERT = 1;
	/**
	 * The code for the exception: 1 when the row still exists (so its timestamp no longer
	 * matched), 2 when no row has the ID.
	 */
	private static final int NICHT_VORHANDEN = 2;

	/**
	 * Schreibt die Werte des Objekts (die Spalten, fuer die es Werte hat) in seine Zeile; Benutzer
	 * und Zeitstempel werden neu gesetzt, ausser der Parameter haelt sie fest. Hat das Objekt einen
	 * Zeitstempel und hat die Zeile inzwischen einen anderen, wird nicht geaendert.
	 */
	public UpdateReturn updateTable(BusinessObject pBusinessObject, TransactionParameter pTransPara) throws Exception {
		TableDescription lTable = pBusinessObject.getMyTableDescription();
		String lAlias = lTable.getAlias();
		ArrayList<ColumnDescription> lSpalten = new ArrayList<>();
		ArrayList<Object> lWerte = new ArrayList<>();
		StringBuilder lSet = new StringBuilder();
		if (!TransactionParameter.isKeepLastUserTimestamp(pTransPara)) {
			// Each ? in the SET part must line up with one entry in lSpalten and lWerte, in order.
			// The timestamp is set by the database through ZEITSTEMPEL and is not bound.
			lSet.append(lAlias).append("_LAST_USER = ?, ").append(lAlias).append("_TIMESTAMP = ").append(ZEITSTEMPEL);
			lSpalten.add(lTable.getColumn(lAlias + "_LAST_USER"));
			lWerte.add(iDanConnection.getHandzeichen());
		}
		// Only columns the object holds a value for are written; standard columns are never taken
		// from the object.
		for (ColumnDescription lColumn : lTable.getColumnsWithoutStandardColumns()) {
			if (pBusinessObject.getValueNames().contains(lColumn.getName())) {
				// The separator depends on whether the user and timestamp part was written first.
				lSet.append(lSet.length() == 0 ? "" : ", ").append(lColumn.getName()).append(" = ?");
				lSpalten.add(lColumn);
				lWerte.add(pBusinessObject.getValue(lColumn.getName()));
			}
		}
		if (lSet.length() == 0) {
			// With nothing to set, this assignment changes nothing but keeps the UPDATE valid, so
			// the timestamp check and the existence test still run.
			lSet.append(lAlias).append("_ID = ").append(lAlias).append("_ID");
		}
		ColumnDescription lIdColumn = lTable.getColumn(lAlias + "_ID");
		lSpalten.add(lIdColumn);
		lWerte.add(pBusinessObject.getId());
		String lWhere = lAlias + "_ID = ?";
		// Optimistic check only when the object carries a timestamp; without one, the row is
		// updated whatever its current timestamp.
		if (pBusinessObject.getTimestamp() != null) {
			lWhere += " AND " + lAlias + "_TIMESTAMP = ?";
			lSpalten.add(lTable.getColumn(lAlias + "_TIMESTAMP"));
			lWerte.add(pBusinessObject.getTimestamp());
		}
		// RETURNING returns the new timestamp from the same statement.
		String lSql = "UPDATE " + lTable.getTableName() + " SET " + lSet + " WHERE " + lWhere + " RETURNING " + lAlias + "_TIMESTAMP";
		// A one-element array, because the lambda can only capture effectively final locals.
		DanDate[] lTimestamp = new DanDate[1];
		int lAnzahl = execute(lSql, lSpalten, lWerte, pResult -> lTimestamp[0] = pResult.getTimestamp(1) == null ? null : new DanDate(pResult.getTimestamp(1).getTime()));
		// No row was changed; a second query tells a changed row apart from a missing one.
		if (lAnzahl == 0) {
			boolean[] lVorhanden = new boolean[1];
			execute("SELECT 1 FROM " + lTable.getTableName() + " WHERE " + lAlias + "_ID = ?", List.of(lIdColumn), List.of(pBusinessObject.getId()),
					pResult -> lVorhanden[0] = true);
			throw new DanRowValidationException(lVorhanden[0] ? GEAENDERT : NICHT_VORHANDEN, pBusinessObject);
		}
		return new UpdateReturn(lTimestamp[0]);
	}

	/**
	 * Loescht die Zeile des Objekts. Abhaengige Zeilen mit der Regel CASCADE werden mitgeloescht;
	 * gibt es andere abhaengige Zeilen, wird nicht geloescht.
	 */
	public void deleteTable(BusinessObject pBusinessObject, TransactionParameter pTransPara) throws Exception {
		TableDescription lTable = pBusinessObject.getMyTableDescription();
		Long lId = pBusinessObject.getId();
		// Validation runs before any row is deleted, so a refused delete leaves the dependent rows
		// alone.
		Validation.validateBeforeDelete(iDanConnection, lTable, pBusinessObject, iDanConnection.getDatabaseFormatter());
		for (DependendTable lDependend : lTable.getDependedTables()) {
			// Only direct dependents are deleted; their own dependents are not visited. They go
			// before the row itself so that none is left referring to it.
			if (lDependend.getOnDeleteRule() == DependendTableOnDeleteRule.CASCADE) {
				ColumnDescription lFk = BusinessObject.getTableDescription(lDependend.getCorrespondingClass()).getColumn(lDependend.getFkColumnName());
				execute("DELETE FROM " + lDependend.getName() + " WHERE " + lFk.getName() + " = ?", List.of(lFk), List.of(lId), null);
			}
		}
		ColumnDescription lIdColumn = lTable.getColumn(lTable.getAlias() + "_ID");
		execute("DELETE FROM " + lTable.getTableName() + " WHERE " + lIdColumn.getName() + " = ?", List.of(lIdColumn), List.of(lId), null);
	}

	/** Setzt den Fibu-Zeitstempel (ALIAS_FIBU_TIMESTP) der Zeile pId auf die Zeit der Datenbank: sie ist neu zu exportieren. */
	public void updateFibuTimestamp(TableDescription pTable, Long pId) throws Exception {
		String lAlias = pTable.getAlias();
		ColumnDescription lIdColumn = pTable.getColumn(lAlias + "_ID");
		execute("UPDATE " + pTable.getTableName() + " SET " + lAlias + "_FIBU_TIMESTP = " + ZEITSTEMPEL + " WHERE " + lIdColumn.getName() + " = ?",
				List.of(lIdColumn), List.of(pId), null);
	}

	/** Vermerkt die Rechnungen als gedruckt (ALIAS_GEDRUCKT_AM: Zeit der Datenbank). */
	public void updateRechnungGedrucktStatus(ArrayList<? extends BusinessObject> pRechnungen) throws Exception {
		// An empty list does nothing; otherwise the first entry's table is used for all entries.
		if (pRechnungen.isEmpty()) {
			return;
		}
		TableDescription lTable = pRechnungen.get(0).getMyTableDescription();
		String lAlias = lTable.getAlias();
		ColumnDescription lIdColumn = lTable.getColumn(lAlias + "_ID");
		for (BusinessObject lRechnung : pRechnungen) {
			// One UPDATE per invoice.
			execute("UPDATE " + lTable.getTableName() + " SET " + lAlias + "_GEDRUCKT_AM = " + ZEITSTEMPEL + " WHERE " + lIdColumn.getName() + " = ?",
					List.of(lIdColumn), List.of(lRechnung.getId()), null);
		}
	}

	/** Speichert Schluessel (PERS_KEY_CODE) und verschluesseltes Kennwort (PERS_BEMERKUNG_3) des Benutzers fuer die Touch-Anmeldung. */
	public void setEncryptedPasswordDanTouch(UserImpl pUser) throws Exception {
		TableDescription lTable = BusinessObject.getTableDescription(Mitarbeiter.class);
		updateWhere(lTable, List.of(lTable.getColumn(Mitarbeiter.PERS_KEY_CODE), lTable.getColumn(Mitarbeiter.PERS_BEMERKUNG_3)),
				java.util.Arrays.asList(pUser.getKeyCode(), pUser.getBemerkung3()),
				lTable.getAlias() + "_ID = ?", List.of(pUser.getId()));
	}

	/** Setzt die Spalten pSpalten auf pWerte in allen Zeilen, die pWhere erfuellen. */
	public int updateWhere(TableDescription pTable, List<ColumnDescription> pSpalten, List<Object> pWerte, String pWhere) throws Exception {
		return updateWhere(pTable, pSpalten, pWerte, pWhere, List.of());
	}

	/** Wie updateWhere; pWhereWerte werden an die Platzhalter ? der Bedingung gebunden. */
	public int updateWhere(TableDescription pTable, List<ColumnDescription> pSpalten, List<Object> pWerte, String pWhere, List<Object> pWhereWerte) throws Exception {
		String lAlias = pTable.getAlias();
		ArrayList<ColumnDescription> lSpalten = new ArrayList<>();
		ArrayList<Object> lWerte = new ArrayList<>();
		// Unlike updateTable, the user and timestamp are always set here.
		StringBuilder lSet = new StringBuilder(lAlias + "_LAST_USER = ?, " + lAlias + "_TIMESTAMP = " + ZEITSTEMPEL);
		lSpalten.add(pTable.getColumn(lAlias + "_LAST_USER"));
		lWerte.add(iDanConnection.getHandzeichen());
		// pWerte must have at least as many entries as pSpalten, in the same order.
		for (int i = 0; i < pSpalten.size(); i++) {
			lSet.append(", ").append(pSpalten.get(i).getName()).append(" = ?");
			lSpalten.add(pSpalten.get(i));
			lWerte.add(pWerte.get(i));
		}
		// The condition values come after the SET values, matching the order of their ? marks in
		// the statement.
		for (Object lWert : pWhereWerte) {
			lSpalten.add(null);
			lWerte.add(lWert);
		}
		return execute("UPDATE " + pTable.getTableName() + " SET " + lSet + " WHERE " + pWhere, lSpalten, lWerte, null);
	}

	/** Loescht alle Zeilen, die pWhere erfuellen. */
	public int deleteWhere(TableDescription pTable, String pWhere) throws Exception {
		return execute("DELETE FROM " + pTable.getTableName() + " WHERE " + pWhere, List.of(), List.of(), null);
	}

	/** Loescht die Zeilen, die pWhere erfuellen; pWerte werden an die Platzhalter ? gebunden. */
	public int deleteWhere(TableDescription pTable, String pWhere, List<Object> pWerte) throws Exception {
		// One null column per value, so both lists have the same length.
		return execute("DELETE FROM " + pTable.getTableName() + " WHERE " + pWhere, java.util.Collections.nCopies(pWerte.size(), null), pWerte, null);
	}
}
