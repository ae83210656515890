package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Schmerz extends BusinessObject {

	public static final String SCHMERZ = "SCHMERZ";
	public static final String SMRZ_PERSCLIENT_ID = "SMRZ_PERSCLIENT_ID";

	public Schmerz() {
	}

	public Schmerz(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(SCHMERZ, (DanUserAuthorization) null, "stammdaten", "onlyItem.schmerz");
		lTable.setAlias("SMRZ");
		lTable.setCorrespondingClass(Schmerz.class);
		lTable.addColumn(new ColumnDescription(SMRZ_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
