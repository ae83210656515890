package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class BewohnerSignal extends BusinessObject {

	public static final String CLIENT_SIGNALE = "CLIENT_SIGNALE";
	public static final String CLSI_PERSCLIENT_ID = "CLSI_PERSCLIENT_ID";

	public BewohnerSignal() {
	}

	public BewohnerSignal(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_SIGNALE, (DanUserAuthorization) null, "stammdaten", "onlyItem.bewohnerSignal");
		lTable.setAlias("CLSI");
		lTable.setCorrespondingClass(BewohnerSignal.class);
		lTable.addColumn(new ColumnDescription(CLSI_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
