package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class VerminderteLeistung extends BusinessObject {

	public static final String VERMINDERTE_LEISTUNGEN = "VERMINDERTE_LEISTUNGEN";
	public static final String VERM_LEIS_ID = "VERM_LEIS_ID";

	public VerminderteLeistung() {
	}

	public VerminderteLeistung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(VERMINDERTE_LEISTUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.verminderteLeistung");
		lTable.setAlias("VERM");
		lTable.setCorrespondingClass(VerminderteLeistung.class);
		lTable.addColumn(new ColumnDescription(VERM_LEIS_ID, lTable, true, 15, Leistung.class));
		return lTable;
	}
}
