package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Steuersatz extends BusinessObject {

	public static final String STEUERSAETZE = "STEUERSAETZE";

	public Steuersatz() {
	}

	public Steuersatz(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(STEUERSAETZE, (DanUserAuthorization) null, "stammdaten", "onlyItem.steuersatz");
		lTable.setAlias("STSA");
		lTable.setCorrespondingClass(Steuersatz.class);
		return lTable;
	}
}
