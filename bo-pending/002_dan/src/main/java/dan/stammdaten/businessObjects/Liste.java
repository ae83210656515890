package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Liste extends BusinessObject {

	public static final String LISTEN = "LISTEN";

	public Liste() {
	}

	public Liste(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(LISTEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.liste");
		lTable.setAlias("LIST");
		lTable.setCorrespondingClass(Liste.class);
		return lTable;
	}
}
