package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Signal extends BusinessObject {

	public static final String SIGNALE = "SIGNALE";

	public Signal() {
	}

	public Signal(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(SIGNALE, (DanUserAuthorization) null, "stammdaten", "onlyItem.signal");
		lTable.setAlias("SIGN");
		lTable.setCorrespondingClass(Signal.class);
		return lTable;
	}
}
