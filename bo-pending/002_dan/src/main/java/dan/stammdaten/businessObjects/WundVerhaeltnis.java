package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class WundVerhaeltnis extends BusinessObject {

	public static final String WUNDVERHAELTNISSE = "WUNDVERHAELTNISSE";
	public static final String WDVH_KEINE_AEVO_KZ = "WDVH_KEINE_AEVO_KZ";
	public static final String WDVH_PERSCLIENT_ID = "WDVH_PERSCLIENT_ID";

	public WundVerhaeltnis() {
	}

	public WundVerhaeltnis(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(WUNDVERHAELTNISSE, (DanUserAuthorization) null, "stammdaten", "onlyItem.wundVerhaeltnis");
		lTable.setAlias("WDVH");
		lTable.setCorrespondingClass(WundVerhaeltnis.class);
		lTable.addColumn(new ColumnDescription(WDVH_KEINE_AEVO_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(WDVH_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
