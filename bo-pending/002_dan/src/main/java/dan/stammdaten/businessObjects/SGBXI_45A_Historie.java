package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class SGBXI_45A_Historie extends BusinessObject {

	public static final String SGBXI_45A_HISTORIE = "SGBXI_45A_HISTORIE";
	public static final String XI45_PERSCLIENT_ID = "XI45_PERSCLIENT_ID";

	public SGBXI_45A_Historie() {
	}

	public SGBXI_45A_Historie(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(SGBXI_45A_HISTORIE, (DanUserAuthorization) null, "stammdaten", "onlyItem.sGBXI_45A_Historie");
		lTable.setAlias("XI45");
		lTable.setCorrespondingClass(SGBXI_45A_Historie.class);
		lTable.addColumn(new ColumnDescription(XI45_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
