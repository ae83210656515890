package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class VerwahrgeldBeziehung extends BusinessObject {

	public static final String CLIENT_VERWAHRGELD = "CLIENT_VERWAHRGELD";
	public static final String CLVW_PERSCLIENT_ID = "CLVW_PERSCLIENT_ID";
	public static final String CLVW_VGEK_ID = "CLVW_VGEK_ID";

	public VerwahrgeldBeziehung() {
	}

	public VerwahrgeldBeziehung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_VERWAHRGELD, (DanUserAuthorization) null, "stammdaten", "onlyItem.verwahrgeldBeziehung");
		lTable.setAlias("CLVW");
		lTable.setCorrespondingClass(VerwahrgeldBeziehung.class);
		lTable.addColumn(new ColumnDescription(CLVW_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(CLVW_VGEK_ID, lTable, true, 15, Verwahrgeldkasse.class));
		return lTable;
	}
}
