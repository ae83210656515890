/*
 * Describes the NBA_ITEMS table and its link to a resident; the class adds nothing beyond this
 * table description and its constructors.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class NBA_Item extends BusinessObject {

	public static final String NBA_ITEMS = "NBA_ITEMS";
	public static final String NBAI_PERSCLIENT_ID = "NBAI_PERSCLIENT_ID";

	public NBA_Item() {
	}

	public NBA_Item(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(NBA_ITEMS, (DanUserAuthorization) null, "stammdaten", "onlyItem.nBA_Item");
		lTable.setAlias("NBAI");
		lTable.setCorrespondingClass(NBA_Item.class);
		// The only declared column links a row to a Bewohner.
		lTable.addColumn(new ColumnDescription(NBAI_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
