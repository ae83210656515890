package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Kontinenz extends BusinessObject {

	public static final String KONTINENZ = "KONTINENZ";
	public static final String KONT_PERSCLIENT_ID = "KONT_PERSCLIENT_ID";

	public Kontinenz() {
	}

	public Kontinenz(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(KONTINENZ, (DanUserAuthorization) null, "stammdaten", "onlyItem.kontinenz");
		lTable.setAlias("KONT");
		lTable.setCorrespondingClass(Kontinenz.class);
		lTable.addColumn(new ColumnDescription(KONT_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
