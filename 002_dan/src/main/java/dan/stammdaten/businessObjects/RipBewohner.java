/*
 * Maps the RIP_CLIENT table under the alias RIPB, whose only declared column refers to a Bewohner.
 * The class has no accessors, so callers reach that reference through the inherited getValue with
 * RIPB_PERSCLIENT_ID.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class RipBewohner extends BusinessObject {

	public static final String RIP_CLIENT = "RIP_CLIENT";
	public static final String RIPB_PERSCLIENT_ID = "RIPB_PERSCLIENT_ID";

	public RipBewohner() {
	}

	public RipBewohner(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(RIP_CLIENT, (DanUserAuthorization) null, "stammdaten", "onlyItem.ripBewohner");
		lTable.setAlias("RIPB");
		lTable.setCorrespondingClass(RipBewohner.class);
		lTable.addColumn(new ColumnDescription(RIPB_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
