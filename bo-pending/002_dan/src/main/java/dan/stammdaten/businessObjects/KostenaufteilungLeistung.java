package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class KostenaufteilungLeistung extends BusinessObject {

	public static final String KOSTENAUFTEILUNG_LEISTUNGEN = "KOSTENAUFTEILUNG_LEISTUNGEN";
	public static final String KOAL_KOAS_ID = "KOAL_KOAS_ID";
	public static final String KOAL_LEIS_ID = "KOAL_LEIS_ID";
	public static final String KOAL_PERSCLIENT_ID = "KOAL_PERSCLIENT_ID";

	public KostenaufteilungLeistung() {
	}

	public KostenaufteilungLeistung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(KOSTENAUFTEILUNG_LEISTUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.kostenaufteilungLeistung");
		lTable.setAlias("KOAL");
		lTable.setCorrespondingClass(KostenaufteilungLeistung.class);
		lTable.addColumn(new ColumnDescription(KOAL_KOAS_ID, lTable, true, 15, KostenaufteilungStationaer.class));
		lTable.addColumn(new ColumnDescription(KOAL_LEIS_ID, lTable, true, 15, Leistung.class));
		lTable.addColumn(new ColumnDescription(KOAL_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
