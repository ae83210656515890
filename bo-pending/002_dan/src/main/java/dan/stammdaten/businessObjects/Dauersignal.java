package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Dauersignal extends BusinessObject {

	public static final String DAUERSIGNALE = "DAUERSIGNALE";
	public static final String DASG_PFLEGE_KZ = "DASG_PFLEGE_KZ";
	public static final String DASG_RIA_SON_KZ = "DASG_RIA_SON_KZ";

	public Dauersignal() {
	}

	public Dauersignal(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(DAUERSIGNALE, (DanUserAuthorization) null, "stammdaten", "onlyItem.dauersignal");
		lTable.setAlias("DASG");
		lTable.setCorrespondingClass(Dauersignal.class);
		lTable.addColumn(new ColumnDescription(DASG_PFLEGE_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(DASG_RIA_SON_KZ, lTable, true, Boolean.class));
		return lTable;
	}
}
