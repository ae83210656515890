package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Qualifikationsgruppen extends BusinessObject {

	public static final String QUALIFIKATIONSGRUPPEN = "QUALIFIKATIONSGRUPPEN";

	public Qualifikationsgruppen() {
	}

	public Qualifikationsgruppen(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(QUALIFIKATIONSGRUPPEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.qualifikationsgruppen");
		lTable.setAlias("QUGR");
		lTable.setCorrespondingClass(Qualifikationsgruppen.class);
		return lTable;
	}
}
