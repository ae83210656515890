package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class MundgesundheitAssessment extends BusinessObject {

	public static final String MUNDGESUNDHEIT_ASSESSMENT = "MUNDGESUNDHEIT_ASSESSMENT";
	public static final String MGAS_PERSCLIENT_ID = "MGAS_PERSCLIENT_ID";

	public MundgesundheitAssessment() {
	}

	public MundgesundheitAssessment(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MUNDGESUNDHEIT_ASSESSMENT, (DanUserAuthorization) null, "stammdaten", "onlyItem.mundgesundheitAssessment");
		lTable.setAlias("MGAS");
		lTable.setCorrespondingClass(MundgesundheitAssessment.class);
		lTable.addColumn(new ColumnDescription(MGAS_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
