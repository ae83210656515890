/*
 * Describes the CLIENT_BUDGETS table, whose rows assign a Budget to a Bewohner, and wraps one row
 * with access to that Budget.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Ein Budget (z.B. Entlastungsbetrag nach 45b SGB XI), das einem Bewohner zusteht. */
public class BewohnerBudget extends BusinessObject {

	public static final String CLIENT_BUDGETS = "CLIENT_BUDGETS";
	public static final String CLBU_PERSCLIENT_ID = "CLBU_PERSCLIENT_ID";
	public static final String CLBU_BUDG_ID = "CLBU_BUDG_ID";

	public BewohnerBudget() {
	}

	public BewohnerBudget(Long pId) {
		super(pId);
	}

	/**
	 * Both reference columns are typed by their target class, so getValue returns the Bewohner or
	 * Budget object itself.
	 */
	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_BUDGETS, (DanUserAuthorization) null, "stammdaten", "onlyItem.bewohnerBudget");
		lTable.setAlias("CLBU");
		lTable.setCorrespondingClass(BewohnerBudget.class);
		lTable.addColumn(new ColumnDescription(CLBU_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(CLBU_BUDG_ID, lTable, false, 15, Budget.class));
		return lTable;
	}

	public Budget getBudget() {
		// The cast relies on CLBU_BUDG_ID being declared with Budget.class.
		return (Budget) getValue(CLBU_BUDG_ID);
	}
}
