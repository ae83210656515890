package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Rentenart extends BusinessObject {

	public static final String RENTENARTEN = "RENTENARTEN";

	public Rentenart() {
	}

	public Rentenart(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(RENTENARTEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.rentenart");
		lTable.setAlias("REAR");
		lTable.setCorrespondingClass(Rentenart.class);
		return lTable;
	}
}
