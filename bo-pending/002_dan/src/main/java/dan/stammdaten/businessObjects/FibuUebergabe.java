package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class FibuUebergabe extends BusinessObject {

	public static final String FIBU_UEBERGABEN = "FIBU_UEBERGABEN";

	public FibuUebergabe() {
	}

	public FibuUebergabe(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(FIBU_UEBERGABEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.fibuUebergabe");
		lTable.setAlias("FIUE");
		lTable.setCorrespondingClass(FibuUebergabe.class);
		return lTable;
	}
}
