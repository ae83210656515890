package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Waehrung extends BusinessObject {

	public static final String WAEHRUNGEN = "WAEHRUNGEN";

	public Waehrung() {
	}

	public Waehrung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(WAEHRUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.waehrung");
		lTable.setAlias("WAEH");
		lTable.setCorrespondingClass(Waehrung.class);
		return lTable;
	}
}
