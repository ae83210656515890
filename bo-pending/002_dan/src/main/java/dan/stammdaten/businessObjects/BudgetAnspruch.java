package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class BudgetAnspruch extends BusinessObject {

	public static final String BUDGET_ANSPRUECHE = "BUDGET_ANSPRUECHE";
	public static final String BUAN_PERSCLIENT_ID = "BUAN_PERSCLIENT_ID";

	public BudgetAnspruch() {
	}

	public BudgetAnspruch(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BUDGET_ANSPRUECHE, (DanUserAuthorization) null, "stammdaten", "onlyItem.budgetAnspruch");
		lTable.setAlias("BUAN");
		lTable.setCorrespondingClass(BudgetAnspruch.class);
		lTable.addColumn(new ColumnDescription(BUAN_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
