package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class ErteilteBetreuungsaufgabe extends BusinessObject {

	public static final String ERTEILTE_BETREUUNGSAUFGABEN = "ERTEILTE_BETREUUNGSAUFGABEN";
	public static final String EAUF_BEAU_ID = "EAUF_BEAU_ID";

	public ErteilteBetreuungsaufgabe() {
	}

	public ErteilteBetreuungsaufgabe(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ERTEILTE_BETREUUNGSAUFGABEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.erteilteBetreuungsaufgabe");
		lTable.setAlias("EAUF");
		lTable.setCorrespondingClass(ErteilteBetreuungsaufgabe.class);
		lTable.addColumn(new ColumnDescription(EAUF_BEAU_ID, lTable, true, 15, Betreuungsaufgabe.class));
		return lTable;
	}
}
