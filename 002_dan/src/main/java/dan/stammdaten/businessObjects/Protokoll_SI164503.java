/*
 * Maps the PROTOKOLL_SI164503 table with alias PR16 and declares only its resident reference
 * column for the database layer.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Protokoll_SI164503 extends BusinessObject {

	public static final String PROTOKOLL_SI164503 = "PROTOKOLL_SI164503";
	public static final String PR16_PERSCLIENT_ID = "PR16_PERSCLIENT_ID";

	public Protokoll_SI164503() {
	}

	public Protokoll_SI164503(Long pId) {
		super(pId);
	}

	/**
	 * The resident column is typed to Bewohner, so its value is read as a Bewohner object; its
	 * width of 15 matches the other id columns in this package.
	 */
	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(PROTOKOLL_SI164503, (DanUserAuthorization) null, "stammdaten", "onlyItem.protokoll_SI164503");
		lTable.setAlias("PR16");
		lTable.setCorrespondingClass(Protokoll_SI164503.class);
		lTable.addColumn(new ColumnDescription(PR16_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
