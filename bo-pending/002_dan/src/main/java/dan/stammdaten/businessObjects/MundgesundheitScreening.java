package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class MundgesundheitScreening extends BusinessObject {

	public static final String MUNDGESUNDHEIT_SCREENING = "MUNDGESUNDHEIT_SCREENING";
	public static final String MGSC_PERSCLIENT_ID = "MGSC_PERSCLIENT_ID";

	public MundgesundheitScreening() {
	}

	public MundgesundheitScreening(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MUNDGESUNDHEIT_SCREENING, (DanUserAuthorization) null, "stammdaten", "onlyItem.mundgesundheitScreening");
		lTable.setAlias("MGSC");
		lTable.setCorrespondingClass(MundgesundheitScreening.class);
		lTable.addColumn(new ColumnDescription(MGSC_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
