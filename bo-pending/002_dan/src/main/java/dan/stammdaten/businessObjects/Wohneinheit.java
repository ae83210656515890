package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Wohneinheit extends BusinessObject {

	public static final String WOHNEINHEITEN = "WOHNEINHEITEN";
	public static final String WOEI_BEZEICHNUNG = "WOEI_BEZEICHNUNG";
	public static final String WOEI_WOGR_ID = "WOEI_WOGR_ID";

	public Wohneinheit() {
	}

	public Wohneinheit(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(WOHNEINHEITEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.wohneinheit");
		lTable.setAlias("WOEI");
		lTable.setCorrespondingClass(Wohneinheit.class);
		lTable.addColumn(new ColumnDescription(WOEI_BEZEICHNUNG, lTable, true, 50, String.class));
		lTable.addColumn(new ColumnDescription(WOEI_WOGR_ID, lTable, true, 15, Wohngruppe.class));
		return lTable;
	}
}
