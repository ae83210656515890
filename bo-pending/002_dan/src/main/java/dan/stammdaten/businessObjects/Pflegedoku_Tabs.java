package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Pflegedoku_Tabs extends BusinessObject {

	public static final String PFLEGEDOKU_TABS = "PFLEGEDOKU_TABS";

	public Pflegedoku_Tabs() {
	}

	public Pflegedoku_Tabs(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(PFLEGEDOKU_TABS, (DanUserAuthorization) null, "stammdaten", "onlyItem.pflegedoku_Tabs");
		lTable.setAlias("PDTA");
		lTable.setCorrespondingClass(Pflegedoku_Tabs.class);
		return lTable;
	}
}
