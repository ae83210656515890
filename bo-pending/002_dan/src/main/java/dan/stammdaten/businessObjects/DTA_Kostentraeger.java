package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class DTA_Kostentraeger extends BusinessObject {

	public static final String DTA_KOSTENTRAEGER = "DTA_KOSTENTRAEGER";

	public DTA_Kostentraeger() {
	}

	public DTA_Kostentraeger(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(DTA_KOSTENTRAEGER, (DanUserAuthorization) null, "stammdaten", "onlyItem.dTA_Kostentraeger");
		lTable.setAlias("DTAK");
		lTable.setCorrespondingClass(DTA_Kostentraeger.class);
		return lTable;
	}
}
