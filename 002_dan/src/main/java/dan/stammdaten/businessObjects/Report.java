package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Report extends BusinessObject {

	public static final String REPORTS = "REPORTS";

	public Report() {
	}

	public Report(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(REPORTS, (DanUserAuthorization) null, "stammdaten", "onlyItem.report");
		lTable.setAlias("REPT");
		lTable.setCorrespondingClass(Report.class);
		return lTable;
	}
}
