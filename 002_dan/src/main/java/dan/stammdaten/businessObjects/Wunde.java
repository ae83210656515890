/*
 * Registers the WUNDEN table, alias WUND, with one column that references a Bewohner. The class
 * declares nothing beyond its constructors and getTableDescription, so callers read the column
 * through the inherited getValue.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Wunde extends BusinessObject {

	public static final String WUNDEN = "WUNDEN";
	public static final String WUND_PERSCLIENT_ID = "WUND_PERSCLIENT_ID";

	public Wunde() {
	}

	public Wunde(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(WUNDEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.wunde");
		lTable.setAlias("WUND");
		lTable.setCorrespondingClass(Wunde.class);
		lTable.addColumn(new ColumnDescription(WUND_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
