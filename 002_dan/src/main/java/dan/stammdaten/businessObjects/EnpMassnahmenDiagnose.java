package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class EnpMassnahmenDiagnose extends BusinessObject {

	public static final String ENP_MASSNAHMEN_DIAGNOSEN = "ENP_MASSNAHMEN_DIAGNOSEN";

	public EnpMassnahmenDiagnose() {
	}

	public EnpMassnahmenDiagnose(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ENP_MASSNAHMEN_DIAGNOSEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.enpMassnahmenDiagnose");
		lTable.setAlias("ENMD");
		lTable.setCorrespondingClass(EnpMassnahmenDiagnose.class);
		return lTable;
	}
}
