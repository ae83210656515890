package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Vollmacht extends BusinessObject {

	public static final String VOLLMACHTEN = "VOLLMACHTEN";

	public Vollmacht() {
	}

	public Vollmacht(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(VOLLMACHTEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.vollmacht");
		lTable.setAlias("VOLL");
		lTable.setCorrespondingClass(Vollmacht.class);
		return lTable;
	}
}
