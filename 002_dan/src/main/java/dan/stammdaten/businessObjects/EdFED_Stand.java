/*
 * Maps table EDFED_STAENDE (alias EDFS) to a business object whose only declared column is a
 * 15-digit reference to a resident (Bewohner), built with true as its flag argument; everything
 * else comes from BusinessObject.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class EdFED_Stand extends BusinessObject {

	public static final String EDFED_STAENDE = "EDFED_STAENDE";
	public static final String EDFS_PERSCLIENT_ID = "EDFS_PERSCLIENT_ID";

	public EdFED_Stand() {
	}

	public EdFED_Stand(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(EDFED_STAENDE, (DanUserAuthorization) null, "stammdaten", "onlyItem.edFED_Stand");
		lTable.setAlias("EDFS");
		lTable.setCorrespondingClass(EdFED_Stand.class);
		lTable.addColumn(new ColumnDescription(EDFS_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
