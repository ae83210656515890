package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Engel extends BusinessObject {

	public static final String ENGEL = "ENGEL";
	public static final String ENGE_PERSCLIENT_ID = "ENGE_PERSCLIENT_ID";

	public Engel() {
	}

	public Engel(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ENGEL, (DanUserAuthorization) null, "stammdaten", "onlyItem.engel");
		lTable.setAlias("ENGE");
		lTable.setCorrespondingClass(Engel.class);
		lTable.addColumn(new ColumnDescription(ENGE_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
