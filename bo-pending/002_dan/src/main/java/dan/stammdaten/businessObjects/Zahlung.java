package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Zahlung extends BusinessObject {

	public static final String ZAHLUNGEN = "ZAHLUNGEN";
	public static final String ZAHL_AUSGEZIFFERT_KZ = "ZAHL_AUSGEZIFFERT_KZ";
	public static final String ZAHL_PERSCLIENT_ID = "ZAHL_PERSCLIENT_ID";
	public static final String ZAHL_RECG_ID = "ZAHL_RECG_ID";
	public static final String ZAHL_WAEH_ID = "ZAHL_WAEH_ID";

	public Zahlung() {
	}

	public Zahlung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ZAHLUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.zahlung");
		lTable.setAlias("ZAHL");
		lTable.setCorrespondingClass(Zahlung.class);
		lTable.addColumn(new ColumnDescription(ZAHL_AUSGEZIFFERT_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(ZAHL_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(ZAHL_RECG_ID, lTable, true, 15, Rechnung.class));
		lTable.addColumn(new ColumnDescription(ZAHL_WAEH_ID, lTable, true, 15, Waehrung.class));
		return lTable;
	}
}
