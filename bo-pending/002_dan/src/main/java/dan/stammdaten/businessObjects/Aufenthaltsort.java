package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Aufenthaltsort extends BusinessObject {

	public static final String AUFENTHALTSORTE = "AUFENTHALTSORTE";

	public Aufenthaltsort() {
	}

	public Aufenthaltsort(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(AUFENTHALTSORTE, (DanUserAuthorization) null, "stammdaten", "onlyItem.aufenthaltsort");
		lTable.setAlias("AUOR");
		lTable.setCorrespondingClass(Aufenthaltsort.class);
		return lTable;
	}
}
