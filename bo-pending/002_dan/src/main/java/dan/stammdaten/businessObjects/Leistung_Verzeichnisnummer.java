package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Leistung_Verzeichnisnummer extends BusinessObject {

	public static final String LEISTUNG_VERZEICHNISNUMMERN = "LEISTUNG_VERZEICHNISNUMMERN";
	public static final String LEVN_LEIS_ID = "LEVN_LEIS_ID";

	public Leistung_Verzeichnisnummer() {
	}

	public Leistung_Verzeichnisnummer(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(LEISTUNG_VERZEICHNISNUMMERN, (DanUserAuthorization) null, "stammdaten", "onlyItem.leistung_Verzeichnisnummer");
		lTable.setAlias("LEVN");
		lTable.setCorrespondingClass(Leistung_Verzeichnisnummer.class);
		lTable.addColumn(new ColumnDescription(LEVN_LEIS_ID, lTable, true, 15, Leistung.class));
		return lTable;
	}
}
