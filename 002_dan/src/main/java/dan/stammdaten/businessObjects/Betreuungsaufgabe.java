/*
 * Describes the BETREUUNGSAUFGABEN table for the persistence layer and wraps one of its rows,
 * whose only declared value, the Bezeichnung, also serves as its display text.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Ein Aufgabenkreis eines Betreuers. */
public class Betreuungsaufgabe extends BusinessObject {

	public static final String BETREUUNGSAUFGABEN = "BETREUUNGSAUFGABEN";
	public static final String BEAU_BEZEICHNUNG = "BEAU_BEZEICHNUNG";

	public Betreuungsaufgabe() {
	}

	public Betreuungsaufgabe(Long pId) {
		super(pId);
	}

	/**
	 * Builds new metadata on every call: table name, alias BEAU, the class rows are read into, and
	 * the single String column BEAU_BEZEICHNUNG.
	 */
	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BETREUUNGSAUFGABEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.betreuungsaufgabe");
		lTable.setAlias("BEAU");
		lTable.setCorrespondingClass(Betreuungsaufgabe.class);
		lTable.addColumn(new ColumnDescription(BEAU_BEZEICHNUNG, lTable, false, 50, String.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(BEAU_BEZEICHNUNG);
	}

	@Override
	public String toString() {
		// Falls back to the inherited text, so an object without a Bezeichnung still prints
		// something.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
