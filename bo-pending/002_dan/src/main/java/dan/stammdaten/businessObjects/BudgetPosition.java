package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

public class BudgetPosition extends BusinessObject {

	public static final String BUDGET_POSITIONEN = "BUDGET_POSITIONEN";
	public static final String BUPO_BEZEICHNUNG = "BUPO_BEZEICHNUNG";
	public static final String BUPO_CLBU_ID = "BUPO_CLBU_ID";
	public static final String BUPO_GUELTIG_BIS = "BUPO_GUELTIG_BIS";
	public static final String BUPO_GUELTIG_VON = "BUPO_GUELTIG_VON";
	public static final String BUPO_PERSCLIENT_ID = "BUPO_PERSCLIENT_ID";
	public static final String BUPO_REPO_ID = "BUPO_REPO_ID";
	public static final String BUPO_VERFAELLT_AM = "BUPO_VERFAELLT_AM";

	public BudgetPosition() {
	}

	public BudgetPosition(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BUDGET_POSITIONEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.budgetPosition");
		lTable.setAlias("BUPO");
		lTable.setCorrespondingClass(BudgetPosition.class);
		lTable.addColumn(new ColumnDescription(BUPO_BEZEICHNUNG, lTable, true, 50, String.class));
		lTable.addColumn(new ColumnDescription(BUPO_CLBU_ID, lTable, true, 15, BewohnerBudget.class));
		lTable.addColumn(new ColumnDescription(BUPO_GUELTIG_BIS, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(BUPO_GUELTIG_VON, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(BUPO_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(BUPO_REPO_ID, lTable, true, 15, RechnungsPosition.class));
		lTable.addColumn(new ColumnDescription(BUPO_VERFAELLT_AM, lTable, true, DanDate.class));
		return lTable;
	}
}
