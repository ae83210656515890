package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Wohnbereich extends BusinessObject {

	public static final String WOHNBEREICHE = "WOHNBEREICHE";
	public static final String WOBE_BEZEICHNUNG = "WOBE_BEZEICHNUNG";

	public Wohnbereich() {
	}

	public Wohnbereich(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(WOHNBEREICHE, (DanUserAuthorization) null, "stammdaten", "onlyItem.wohnbereich");
		lTable.setAlias("WOBE");
		lTable.setCorrespondingClass(Wohnbereich.class);
		lTable.addColumn(new ColumnDescription(WOBE_BEZEICHNUNG, lTable, true, 50, String.class));
		return lTable;
	}
}
