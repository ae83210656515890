package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Bett extends BusinessObject {

	public static final String BETTEN = "BETTEN";
	public static final String BETT_BEZEICHNUNG = "BETT_BEZEICHNUNG";
	public static final String BETT_WOEI_ID = "BETT_WOEI_ID";

	public Bett() {
	}

	public Bett(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BETTEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.bett");
		lTable.setAlias("BETT");
		lTable.setCorrespondingClass(Bett.class);
		lTable.addColumn(new ColumnDescription(BETT_BEZEICHNUNG, lTable, true, 50, String.class));
		lTable.addColumn(new ColumnDescription(BETT_WOEI_ID, lTable, true, 15, Wohneinheit.class));
		return lTable;
	}
}
