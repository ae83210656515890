package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class SturzScreening extends BusinessObject {

	public static final String STURZ_SCREENING = "STURZ_SCREENING";
	public static final String STSC_PERSCLIENT_ID = "STSC_PERSCLIENT_ID";

	public SturzScreening() {
	}

	public SturzScreening(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(STURZ_SCREENING, (DanUserAuthorization) null, "stammdaten", "onlyItem.sturzScreening");
		lTable.setAlias("STSC");
		lTable.setCorrespondingClass(SturzScreening.class);
		lTable.addColumn(new ColumnDescription(STSC_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
