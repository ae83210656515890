package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Einzelmahnung extends BusinessObject {

	public static final String EINZELMAHNUNGEN = "EINZELMAHNUNGEN";
	public static final String EIMA_PERSCLIENT_ID = "EIMA_PERSCLIENT_ID";
	public static final String EIMA_RECG_ID = "EIMA_RECG_ID";

	public Einzelmahnung() {
	}

	public Einzelmahnung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(EINZELMAHNUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.einzelmahnung");
		lTable.setAlias("EIMA");
		lTable.setCorrespondingClass(Einzelmahnung.class);
		lTable.addColumn(new ColumnDescription(EIMA_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(EIMA_RECG_ID, lTable, true, 15, Rechnung.class));
		return lTable;
	}
}
