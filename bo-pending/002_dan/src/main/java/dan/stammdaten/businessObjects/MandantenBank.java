package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class MandantenBank extends BusinessObject {

	public static final String MANDANTEN_BANKEN = "MANDANTEN_BANKEN";

	public MandantenBank() {
	}

	public MandantenBank(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MANDANTEN_BANKEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.mandantenBank");
		lTable.setAlias("MABA");
		lTable.setCorrespondingClass(MandantenBank.class);
		return lTable;
	}
}
