package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

public class KostenaufteilungStationaer extends BusinessObject {

	public static final String KOSTENAUFTEILUNG_STATIONAER = "KOSTENAUFTEILUNG_STATIONAER";
	public static final String KOAS_ANTEIL_BEZEICHNUNG = "KOAS_ANTEIL_BEZEICHNUNG";
	public static final String KOAS_BEIHILFE_KZ = "KOAS_BEIHILFE_KZ";
	public static final String KOAS_BUDG_ID = "KOAS_BUDG_ID";
	public static final String KOAS_GUELTIG_BIS = "KOAS_GUELTIG_BIS";
	public static final String KOAS_GUELTIG_VON = "KOAS_GUELTIG_VON";
	public static final String KOAS_PERSCLIENT_ID = "KOAS_PERSCLIENT_ID";

	public KostenaufteilungStationaer() {
	}

	public KostenaufteilungStationaer(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(KOSTENAUFTEILUNG_STATIONAER, (DanUserAuthorization) null, "stammdaten", "onlyItem.kostenaufteilungStationaer");
		lTable.setAlias("KOAS");
		lTable.setCorrespondingClass(KostenaufteilungStationaer.class);
		lTable.addColumn(new ColumnDescription(KOAS_ANTEIL_BEZEICHNUNG, lTable, true, 50, String.class));
		lTable.addColumn(new ColumnDescription(KOAS_BEIHILFE_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(KOAS_BUDG_ID, lTable, true, 15, Budget.class));
		lTable.addColumn(new ColumnDescription(KOAS_GUELTIG_BIS, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(KOAS_GUELTIG_VON, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(KOAS_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
