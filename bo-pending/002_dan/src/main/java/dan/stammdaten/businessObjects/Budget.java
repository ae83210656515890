package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Budget extends BusinessObject {

	public static final String BUDGETS = "BUDGETS";

	public Budget() {
	}

	public Budget(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BUDGETS, (DanUserAuthorization) null, "stammdaten", "onlyItem.budget");
		lTable.setAlias("BUDG");
		lTable.setCorrespondingClass(Budget.class);
		return lTable;
	}
}
