package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class LeistungsVerteilung extends BusinessObject {

	public static final String LEISTUNGS_VERTEILUNGEN = "LEISTUNGS_VERTEILUNGEN";

	public LeistungsVerteilung() {
	}

	public LeistungsVerteilung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(LEISTUNGS_VERTEILUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.leistungsVerteilung");
		lTable.setAlias("LEIV");
		lTable.setCorrespondingClass(LeistungsVerteilung.class);
		return lTable;
	}
}
