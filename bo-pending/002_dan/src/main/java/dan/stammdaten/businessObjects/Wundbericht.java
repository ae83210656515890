package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Wundbericht extends BusinessObject {

	public static final String WUNDBERICHTE = "WUNDBERICHTE";

	public Wundbericht() {
	}

	public Wundbericht(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(WUNDBERICHTE, (DanUserAuthorization) null, "stammdaten", "onlyItem.wundbericht");
		lTable.setAlias("WDBE");
		lTable.setCorrespondingClass(Wundbericht.class);
		return lTable;
	}
}
