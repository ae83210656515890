package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Pflegeart extends BusinessObject {

	public static final String PFLEGEARTEN = "PFLEGEARTEN";

	public Pflegeart() {
	}

	public Pflegeart(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(PFLEGEARTEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.pflegeart");
		lTable.setAlias("PFLA");
		lTable.setCorrespondingClass(Pflegeart.class);
		return lTable;
	}
}
