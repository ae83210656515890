package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

public class DTA_Uebergabe extends BusinessObject {

	public static final String DTA_UEBERGABEN = "DTA_UEBERGABEN";
	public static final String DTAU_DATUM = "DTAU_DATUM";

	public DTA_Uebergabe() {
	}

	public DTA_Uebergabe(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(DTA_UEBERGABEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.dTA_Uebergabe");
		lTable.setAlias("DTAU");
		lTable.setCorrespondingClass(DTA_Uebergabe.class);
		lTable.addColumn(new ColumnDescription(DTAU_DATUM, lTable, true, DanDate.class));
		return lTable;
	}
}
