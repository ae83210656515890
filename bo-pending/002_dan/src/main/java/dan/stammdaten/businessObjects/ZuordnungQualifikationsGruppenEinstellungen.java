package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class ZuordnungQualifikationsGruppenEinstellungen extends BusinessObject {

	public static final String ZUO_QUALIFIKATIONSGRUPPEN_EINST = "ZUO_QUALIFIKATIONSGRUPPEN_EINST";

	public ZuordnungQualifikationsGruppenEinstellungen() {
	}

	public ZuordnungQualifikationsGruppenEinstellungen(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ZUO_QUALIFIKATIONSGRUPPEN_EINST, (DanUserAuthorization) null, "stammdaten", "onlyItem.zuordnungQualifikationsGruppenEinstellungen");
		lTable.setAlias("ZQGE");
		lTable.setCorrespondingClass(ZuordnungQualifikationsGruppenEinstellungen.class);
		return lTable;
	}
}
