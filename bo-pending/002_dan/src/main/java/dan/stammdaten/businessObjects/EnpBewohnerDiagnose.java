package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class EnpBewohnerDiagnose extends BusinessObject {

	public static final String ENP_CLIENT_DIAGNOSEN = "ENP_CLIENT_DIAGNOSEN";

	public EnpBewohnerDiagnose() {
	}

	public EnpBewohnerDiagnose(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ENP_CLIENT_DIAGNOSEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.enpBewohnerDiagnose");
		lTable.setAlias("ENBD");
		lTable.setCorrespondingClass(EnpBewohnerDiagnose.class);
		return lTable;
	}
}
