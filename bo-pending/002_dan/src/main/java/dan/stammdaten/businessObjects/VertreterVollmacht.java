package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class VertreterVollmacht extends BusinessObject {

	public static final String VERTRETER_VOLLMACHTEN = "VERTRETER_VOLLMACHTEN";

	public VertreterVollmacht() {
	}

	public VertreterVollmacht(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(VERTRETER_VOLLMACHTEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.vertreterVollmacht");
		lTable.setAlias("VEVO");
		lTable.setCorrespondingClass(VertreterVollmacht.class);
		return lTable;
	}
}
