package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Nationalitaet extends BusinessObject {

	public static final String STAATEN = "STAATEN";
	public static final String STAA_NAME = "STAA_NAME";

	public Nationalitaet() {
	}

	public Nationalitaet(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(STAATEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.nationalitaet");
		lTable.setAlias("STAA");
		lTable.setCorrespondingClass(Nationalitaet.class);
		lTable.addColumn(new ColumnDescription(STAA_NAME, lTable, true, 50, String.class));
		return lTable;
	}
}
