/*
 * Maps a deadline onto the table CLIENT_FRISTEN with the alias CLFR. Its only declared column,
 * CLFR_PERSCLIENT_ID, links the deadline to a resident (Bewohner).
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Frist extends BusinessObject {

	public static final String CLIENT_FRISTEN = "CLIENT_FRISTEN";
	public static final String CLFR_PERSCLIENT_ID = "CLFR_PERSCLIENT_ID";

	public Frist() {
	}

	public Frist(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_FRISTEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.frist");
		lTable.setAlias("CLFR");
		lTable.setCorrespondingClass(Frist.class);
		// The column holds a reference of width 15 to a Bewohner row.
		lTable.addColumn(new ColumnDescription(CLFR_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
