/*
 * Maps the BERICHT_FELDER table (alias BEFE), whose only declared column links a row to a
 * resident. There are no accessors, so its value is read through BusinessObject by column name.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Bericht_Feld extends BusinessObject {

	public static final String BERICHT_FELDER = "BERICHT_FELDER";
	public static final String BEFE_PERSCLIENT_ID = "BEFE_PERSCLIENT_ID";

	public Bericht_Feld() {
	}

	public Bericht_Feld(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		// No authorization object is passed for this table.
		TableDescription lTable = new TableDescription(BERICHT_FELDER, (DanUserAuthorization) null, "stammdaten", "onlyItem.bericht_Feld");
		lTable.setAlias("BEFE");
		lTable.setCorrespondingClass(Bericht_Feld.class);
		lTable.addColumn(new ColumnDescription(BEFE_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
