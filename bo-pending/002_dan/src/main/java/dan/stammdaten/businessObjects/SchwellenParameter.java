package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class SchwellenParameter extends BusinessObject {

	public static final String SCHWELLEN_PARAMETER = "SCHWELLEN_PARAMETER";
	public static final String SCHW_PERSCLIENT_ID = "SCHW_PERSCLIENT_ID";

	public SchwellenParameter() {
	}

	public SchwellenParameter(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(SCHWELLEN_PARAMETER, (DanUserAuthorization) null, "stammdaten", "onlyItem.schwellenParameter");
		lTable.setAlias("SCHW");
		lTable.setCorrespondingClass(SchwellenParameter.class);
		lTable.addColumn(new ColumnDescription(SCHW_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
