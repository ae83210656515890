/*
 * Describes the CARETEAM table to the generic BusinessObject layer. Its static getTableDescription
 * builds the metadata: alias CATE and a single column CATE_PERSCLIENT_ID with Bewohner as value
 * class. It also binds the table to this class, so the generic code can read and write its rows.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Careteam extends BusinessObject {

	public static final String CARETEAM = "CARETEAM";
	public static final String CATE_PERSCLIENT_ID = "CATE_PERSCLIENT_ID";

	public Careteam() {
	}

	public Careteam(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CARETEAM, (DanUserAuthorization) null, "stammdaten", "onlyItem.careteam");
		lTable.setAlias("CATE");
		lTable.setCorrespondingClass(Careteam.class);
		lTable.addColumn(new ColumnDescription(CATE_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
