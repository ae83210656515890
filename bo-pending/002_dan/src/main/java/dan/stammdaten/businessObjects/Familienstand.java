package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Familienstand extends BusinessObject {

	public static final String FAMILIENSTAENDE = "FAMILIENSTAENDE";
	public static final String FAMI_BEZEICHNUNG = "FAMI_BEZEICHNUNG";

	public Familienstand() {
	}

	public Familienstand(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(FAMILIENSTAENDE, (DanUserAuthorization) null, "stammdaten", "onlyItem.familienstand");
		lTable.setAlias("FAMI");
		lTable.setCorrespondingClass(Familienstand.class);
		lTable.addColumn(new ColumnDescription(FAMI_BEZEICHNUNG, lTable, true, 50, String.class));
		return lTable;
	}
}
