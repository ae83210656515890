/*
 * Maps table CLIENT_EIGENTUM (alias CLEI) to a business object whose only declared column is a
 * 15-digit reference to a resident (Bewohner), built with true as its flag argument; the rest is
 * inherited from BusinessObject.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Eigentum extends BusinessObject {

	public static final String CLIENT_EIGENTUM = "CLIENT_EIGENTUM";
	public static final String CLEI_PERSCLIENT_ID = "CLEI_PERSCLIENT_ID";

	public Eigentum() {
	}

	public Eigentum(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_EIGENTUM, (DanUserAuthorization) null, "stammdaten", "onlyItem.eigentum");
		lTable.setAlias("CLEI");
		lTable.setCorrespondingClass(Eigentum.class);
		lTable.addColumn(new ColumnDescription(CLEI_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
