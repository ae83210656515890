/*
 * Maps the AEDL_INFO_SAMMLUNG table, with alias AEIS, to this business object. The only column it
 * describes is AEIS_PERSCLIENT_ID, a reference to a Bewohner with length 15.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class AEDL_Info_Sammlung extends BusinessObject {

	public static final String AEDL_INFO_SAMMLUNG = "AEDL_INFO_SAMMLUNG";
	public static final String AEIS_PERSCLIENT_ID = "AEIS_PERSCLIENT_ID";

	public AEDL_Info_Sammlung() {
	}

	public AEDL_Info_Sammlung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(AEDL_INFO_SAMMLUNG, (DanUserAuthorization) null, "stammdaten", "onlyItem.aEDL_Info_Sammlung");
		lTable.setAlias("AEIS");
		lTable.setCorrespondingClass(AEDL_Info_Sammlung.class);
		lTable.addColumn(new ColumnDescription(AEIS_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
