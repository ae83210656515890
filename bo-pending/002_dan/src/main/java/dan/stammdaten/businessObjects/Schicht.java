package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Schicht extends BusinessObject {

	public static final String SCHICHTEN = "SCHICHTEN";

	public Schicht() {
	}

	public Schicht(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(SCHICHTEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.schicht");
		lTable.setAlias("SCHI");
		lTable.setCorrespondingClass(Schicht.class);
		return lTable;
	}
}
