package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

public class Bettenbelegung extends BusinessObject {

	public static final String BETTENBELEGUNGEN = "BETTENBELEGUNGEN";
	public static final String BEBE_BELEGT_BIS = "BEBE_BELEGT_BIS";
	public static final String BEBE_BELEGT_VON = "BEBE_BELEGT_VON";
	public static final String BEBE_BETT_ID = "BEBE_BETT_ID";
	public static final String BEBE_PERSCLIENT_ID = "BEBE_PERSCLIENT_ID";

	public Bettenbelegung() {
	}

	public Bettenbelegung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BETTENBELEGUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.bettenbelegung");
		lTable.setAlias("BEBE");
		lTable.setCorrespondingClass(Bettenbelegung.class);
		lTable.addColumn(new ColumnDescription(BEBE_BELEGT_BIS, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(BEBE_BELEGT_VON, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(BEBE_BETT_ID, lTable, true, 15, Bett.class));
		lTable.addColumn(new ColumnDescription(BEBE_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
