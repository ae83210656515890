package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Benutzergruppe extends BusinessObject {

	public static final String BENUTZERGRUPPEN = "BENUTZERGRUPPEN";

	public Benutzergruppe() {
	}

	public Benutzergruppe(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BENUTZERGRUPPEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.benutzergruppe");
		lTable.setAlias("BEGR");
		lTable.setCorrespondingClass(Benutzergruppe.class);
		return lTable;
	}
}
