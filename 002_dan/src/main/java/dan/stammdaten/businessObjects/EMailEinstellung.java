package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class EMailEinstellung extends BusinessObject {

	public static final String EMAIL_EINSTELLUNGEN = "EMAIL_EINSTELLUNGEN";

	public EMailEinstellung() {
	}

	public EMailEinstellung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(EMAIL_EINSTELLUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.eMailEinstellung");
		lTable.setAlias("EMEI");
		lTable.setCorrespondingClass(EMailEinstellung.class);
		return lTable;
	}
}
