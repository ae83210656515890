package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class PersonenHistorie extends BusinessObject {

	public static final String PERSONEN_HISTORIE = "PERSONEN_HISTORIE";

	public PersonenHistorie() {
	}

	public PersonenHistorie(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(PERSONEN_HISTORIE, (DanUserAuthorization) null, "stammdaten", "onlyItem.personenHistorie");
		lTable.setAlias("PEHI");
		lTable.setCorrespondingClass(PersonenHistorie.class);
		return lTable;
	}
}
