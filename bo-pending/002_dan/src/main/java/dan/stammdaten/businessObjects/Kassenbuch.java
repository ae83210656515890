package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Kassenbuch extends BusinessObject {

	public static final String KASSENBUECHER = "KASSENBUECHER";

	public Kassenbuch() {
	}

	public Kassenbuch(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(KASSENBUECHER, (DanUserAuthorization) null, "stammdaten", "onlyItem.kassenbuch");
		lTable.setAlias("KABU");
		lTable.setCorrespondingClass(Kassenbuch.class);
		return lTable;
	}
}
