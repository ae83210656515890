package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

public class Kostform extends BusinessObject {

	public static final String KOSTFORMEN = "KOSTFORMEN";
	public static final String KOST_BEZEICHNUNG = "KOST_BEZEICHNUNG";
	public static final String KOST_ZZ_TIMESTAMP = "KOST_ZZ_TIMESTAMP";

	public Kostform() {
	}

	public Kostform(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(KOSTFORMEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.kostform");
		lTable.setAlias("KOST");
		lTable.setCorrespondingClass(Kostform.class);
		lTable.addColumn(new ColumnDescription(KOST_BEZEICHNUNG, lTable, true, 50, String.class));
		lTable.addColumn(new ColumnDescription(KOST_ZZ_TIMESTAMP, lTable, true, DanDate.class));
		return lTable;
	}
}
