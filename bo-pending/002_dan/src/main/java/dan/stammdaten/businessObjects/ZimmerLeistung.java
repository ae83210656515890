package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class ZimmerLeistung extends BusinessObject {

	public static final String ZIMMER_LEISTUNGEN = "ZIMMER_LEISTUNGEN";
	public static final String ZILE_LEIS_ID = "ZILE_LEIS_ID";

	public ZimmerLeistung() {
	}

	public ZimmerLeistung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ZIMMER_LEISTUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.zimmerLeistung");
		lTable.setAlias("ZILE");
		lTable.setCorrespondingClass(ZimmerLeistung.class);
		lTable.addColumn(new ColumnDescription(ZILE_LEIS_ID, lTable, true, 15, Leistung.class));
		return lTable;
	}
}
