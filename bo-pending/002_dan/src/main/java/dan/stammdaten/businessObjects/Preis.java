package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Preis extends BusinessObject {

	public static final String PREISE = "PREISE";
	public static final String PREI_LEIS_ID = "PREI_LEIS_ID";

	public Preis() {
	}

	public Preis(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(PREISE, (DanUserAuthorization) null, "stammdaten", "onlyItem.preis");
		lTable.setAlias("PREI");
		lTable.setCorrespondingClass(Preis.class);
		lTable.addColumn(new ColumnDescription(PREI_LEIS_ID, lTable, true, 15, Leistung.class));
		return lTable;
	}
}
