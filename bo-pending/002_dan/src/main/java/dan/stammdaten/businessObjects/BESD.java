package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class BESD extends BusinessObject {

	public static final String BESD = "BESD";
	public static final String BESD_PERSCLIENT_ID = "BESD_PERSCLIENT_ID";

	public BESD() {
	}

	public BESD(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BESD, (DanUserAuthorization) null, "stammdaten", "onlyItem.bESD");
		lTable.setAlias("BESD");
		lTable.setCorrespondingClass(BESD.class);
		lTable.addColumn(new ColumnDescription(BESD_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
