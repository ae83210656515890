package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Aufnahmegrund extends BusinessObject {

	public static final String AUFNAHMEGRUENDE = "AUFNAHMEGRUENDE";

	public Aufnahmegrund() {
	}

	public Aufnahmegrund(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(AUFNAHMEGRUENDE, (DanUserAuthorization) null, "stammdaten", "onlyItem.aufnahmegrund");
		lTable.setAlias("AUGR");
		lTable.setCorrespondingClass(Aufnahmegrund.class);
		return lTable;
	}
}
