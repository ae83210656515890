package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Injektionen extends BusinessObject {

	public static final String INJEKTIONEN = "INJEKTIONEN";
	public static final String INJE_PERSCLIENT_ID = "INJE_PERSCLIENT_ID";

	public Injektionen() {
	}

	public Injektionen(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(INJEKTIONEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.injektionen");
		lTable.setAlias("INJE");
		lTable.setCorrespondingClass(Injektionen.class);
		lTable.addColumn(new ColumnDescription(INJE_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
