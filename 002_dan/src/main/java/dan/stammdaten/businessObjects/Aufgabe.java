/*
 * Maps WB_KALENDER_AUFGABEN for the business object layer, describing only the column that points
 * to a resident; no getter or query in this class reads it.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Aufgabe extends BusinessObject {

	public static final String WB_KALENDER_AUFGABEN = "WB_KALENDER_AUFGABEN";
	public static final String WBKA_PERSCLIENT_ID = "WBKA_PERSCLIENT_ID";

	public Aufgabe() {
	}

	public Aufgabe(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(WB_KALENDER_AUFGABEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.aufgabe");
		lTable.setAlias("WBKA");
		lTable.setCorrespondingClass(Aufgabe.class);
		// Only this resident reference is declared, so it is the only column the table description
		// knows.
		lTable.addColumn(new ColumnDescription(WBKA_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
