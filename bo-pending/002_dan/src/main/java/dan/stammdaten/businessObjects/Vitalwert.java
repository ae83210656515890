package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

public class Vitalwert extends BusinessObject {

	public static final String VITALWERTE = "VITALWERTE";
	public static final String VITA_DATUM = "VITA_DATUM";
	public static final String VITA_FIRST_USER = "VITA_FIRST_USER";
	public static final String VITA_PERSCLIENT_ID = "VITA_PERSCLIENT_ID";

	public Vitalwert() {
	}

	public Vitalwert(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(VITALWERTE, (DanUserAuthorization) null, "stammdaten", "onlyItem.vitalwert");
		lTable.setAlias("VITA");
		lTable.setCorrespondingClass(Vitalwert.class);
		lTable.addColumn(new ColumnDescription(VITA_DATUM, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(VITA_FIRST_USER, lTable, true, 50, String.class));
		lTable.addColumn(new ColumnDescription(VITA_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
