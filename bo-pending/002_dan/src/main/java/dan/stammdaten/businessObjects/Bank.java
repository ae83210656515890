package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Bank extends BusinessObject {

	public static final String BANKEN = "BANKEN";
	public static final String BANK_NAME = "BANK_NAME";

	public Bank() {
	}

	public Bank(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BANKEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.bank");
		lTable.setAlias("BANK");
		lTable.setCorrespondingClass(Bank.class);
		lTable.addColumn(new ColumnDescription(BANK_NAME, lTable, true, 50, String.class));
		return lTable;
	}
}
