package dan.database.implementation;

import dan.database.DanConnection;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.TransactionIdentification;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.util.DanDate;

import java.util.ArrayList;

/** Fuegt Zeilen ein. Die ID vergibt die Datenbank, wenn das Objekt keine hat. */
public class StammdatenInsert extends DMLCommand {

	/**
	 * All SQL runs on this connection. It also supplies the current Mandant and the Handzeichen
	 * for the last-user column.
	 */
	public StammdatenInsert(DanConnection pDanConnection) {
		super(pDanConnection);
	}

	/**
	 * Fuegt das Objekt als neue Zeile ein (alle Spalten mit Wert; eine vorbelegte Mandantenspalte
	 * ohne Wert erhaelt den aktuellen Mandanten, leere Spalten mit Vorgabewert diesen) und liefert
	 * ID, Benutzer und Zeitstempel.
	 */
	public TransactionIdentification insertTable(BusinessObject pBusinessObject, TransactionParameter pTransPara) throws Exception {
		TableDescription lTable = pBusinessObject.getMyTableDescription();
		String lAlias = lTable.getAlias();
		// The Mandant is filled in before the column list is built, so the value goes into the
		// INSERT. A Mandant column the caller has already set is left as it is.
		if (lTable.isMandantVorbelegt() && lTable.isHatMandantenspalte() && pBusinessObject.getValue(lTable.getMandantColumn()) == null) {
			pBusinessObject.setValue(lTable.getMandantColumn(), iDanConnection.getCurrentMandant());
		}
		ArrayList<ColumnDescription> lSpalten = new ArrayList<>();
		ArrayList<Object> lWerte = new ArrayList<>();
		// Last user and timestamp always come first. The timestamp is written as the ZEITSTEMPEL
		// expression and not as a "?", so it has no entry in lSpalten or lWerte. That keeps both
		// lists aligned with the placeholders only.
		StringBuilder lNamen = new StringBuilder(lAlias + "_LAST_USER, " + lAlias + "_TIMESTAMP");
		StringBuilder lParameter = new StringBuilder("?, " + ZEITSTEMPEL);
		lSpalten.add(lTable.getColumn(lAlias + "_LAST_USER"));
		lWerte.add(iDanConnection.getHandzeichen());
		// Without an ID the column is left out, and the database assigns it. The assigned value
		// comes back through RETURNING.
		if (pBusinessObject.getId() != null) {
			lNamen.append(", ").append(lAlias).append("_ID");
			lParameter.append(", ?");
			lSpalten.add(lTable.getColumn(lAlias + "_ID"));
			lWerte.add(pBusinessObject.getId());
		}
		for (ColumnDescription lColumn : lTable.getColumnsWithoutStandardColumns()) {
			Object lValue = pBusinessObject.getValue(lColumn.getName());
			// The default is written back into the object as well, so after the insert the object
			// holds the stored value.
			if (lValue == null && lColumn.getDefaultValue() != null) {
				// die Pruefung laesst Spalten mit Vorgabewert leer zu; auch ohne preInsert erhalten sie ihn hier
				lValue = lColumn.getDefaultValue();
				pBusinessObject.setValue(lColumn.getName(), lValue);
			}
			// Columns that are still null are left out of the statement, so the database's own
			// default or NULL applies to them.
			if (lValue != null) {
				lNamen.append(", ").append(lColumn.getName());
				lParameter.append(", ?");
				lSpalten.add(lColumn);
				lWerte.add(lValue);
			}
		}
		// Aliases follow the pattern <alias>_ID and <alias>_TIMESTAMP. Example: alias PERS gives
		// "RETURNING PERS_ID, PERS_TIMESTAMP".
		String lSql = "INSERT INTO " + lTable.getTableName() + " (" + lNamen + ") VALUES (" + lParameter + ") RETURNING " + lAlias + "_ID, " + lAlias
				+ "_TIMESTAMP";
		// The lambda cannot assign local variables, so the two returned values are passed out
		// through this array.
		Object[] lErgebnis = new Object[2];
		execute(lSql, lSpalten, lWerte, pResult -> {
			lErgebnis[0] = Long.valueOf(pResult.getLong(1));
			lErgebnis[1] = new DanDate(pResult.getTimestamp(2).getTime());
		});
		// The user reported back is the connection's Handzeichen, the same value that was bound to
		// the last-user column.
		return new TransactionIdentification((Long) lErgebnis[0], iDanConnection.getHandzeichen(), (DanDate) lErgebnis[1]);
	}

	/** Fuegt die Rechnungspositionen ohne Pruefung ein; jede erhaelt ihre ID, ihren Benutzer und Zeitstempel. */
	public void insertRechnungspositionen(ArrayList<? extends BusinessObject> pPositionen) throws Exception {
		// Each position is inserted on its own. An exception stops the loop, and the positions
		// before it have already been sent.
		for (BusinessObject lPosition : pPositionen) {
			// preInsert runs before insertTable, so whatever it sets is part of the INSERT. There
			// are no transaction parameters (null).
			lPosition.preInsert();
			lPosition.setTransactionIdentification(insertTable(lPosition, null));
		}
	}
}
