package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

public class Abwesenheit extends BusinessObject {

	public static final String ABWESENHEITEN = "ABWESENHEITEN";
	public static final String ABWE_ABGR_ID = "ABWE_ABGR_ID";
	public static final String ABWE_ANGEHOER_KZ = "ABWE_ANGEHOER_KZ";
	public static final String ABWE_BEMERKUNG = "ABWE_BEMERKUNG";
	public static final String ABWE_BETREUER_KZ = "ABWE_BETREUER_KZ";
	public static final String ABWE_EIGR_ID = "ABWE_EIGR_ID";
	public static final String ABWE_GEMELDET_AM = "ABWE_GEMELDET_AM";
	public static final String ABWE_GEMELDET_VON = "ABWE_GEMELDET_VON";
	public static final String ABWE_PERSCLIENT_ID = "ABWE_PERSCLIENT_ID";

	public Abwesenheit() {
	}

	public Abwesenheit(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ABWESENHEITEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.abwesenheit");
		lTable.setAlias("ABWE");
		lTable.setCorrespondingClass(Abwesenheit.class);
		lTable.addColumn(new ColumnDescription(ABWE_ABGR_ID, lTable, true, 15, Abwesenheitsgrund.class));
		lTable.addColumn(new ColumnDescription(ABWE_ANGEHOER_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(ABWE_BEMERKUNG, lTable, true, 254, String.class));
		lTable.addColumn(new ColumnDescription(ABWE_BETREUER_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(ABWE_EIGR_ID, lTable, true, 15, Einlieferungsgrund.class));
		lTable.addColumn(new ColumnDescription(ABWE_GEMELDET_AM, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(ABWE_GEMELDET_VON, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(ABWE_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
