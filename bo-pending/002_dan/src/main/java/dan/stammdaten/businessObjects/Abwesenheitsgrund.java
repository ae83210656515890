package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Abwesenheitsgrund extends BusinessObject {

	public static final String ABWESENHEITSGRUENDE = "ABWESENHEITSGRUENDE";

	public Abwesenheitsgrund() {
	}

	public Abwesenheitsgrund(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ABWESENHEITSGRUENDE, (DanUserAuthorization) null, "stammdaten", "onlyItem.abwesenheitsgrund");
		lTable.setAlias("ABGR");
		lTable.setCorrespondingClass(Abwesenheitsgrund.class);
		return lTable;
	}
}
