package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Pflegetag extends BusinessObject {

	public static final String PFLEGETAGE = "PFLEGETAGE";
	public static final String PFTA_PERSCLIENT_ID = "PFTA_PERSCLIENT_ID";

	public Pflegetag() {
	}

	public Pflegetag(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(PFLEGETAGE, (DanUserAuthorization) null, "stammdaten", "onlyItem.pflegetag");
		lTable.setAlias("PFTA");
		lTable.setCorrespondingClass(Pflegetag.class);
		lTable.addColumn(new ColumnDescription(PFTA_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
