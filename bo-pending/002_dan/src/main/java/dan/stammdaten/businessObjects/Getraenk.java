package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Getraenk extends BusinessObject {

	public static final String GETRAENKE = "GETRAENKE";

	public Getraenk() {
	}

	public Getraenk(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(GETRAENKE, (DanUserAuthorization) null, "stammdaten", "onlyItem.getraenk");
		lTable.setAlias("GETR");
		lTable.setCorrespondingClass(Getraenk.class);
		return lTable;
	}
}
