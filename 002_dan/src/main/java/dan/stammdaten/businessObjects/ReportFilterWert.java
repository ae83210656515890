package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class ReportFilterWert extends BusinessObject {

	public static final String REPORT_FILTER_WERTE = "REPORT_FILTER_WERTE";

	public ReportFilterWert() {
	}

	public ReportFilterWert(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(REPORT_FILTER_WERTE, (DanUserAuthorization) null, "stammdaten", "onlyItem.reportFilterWert");
		lTable.setAlias("REFW");
		lTable.setCorrespondingClass(ReportFilterWert.class);
		return lTable;
	}
}
