package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class MassnahmenHistorie extends BusinessObject {

	public static final String MASSNAHMEN_HISTORIE = "MASSNAHMEN_HISTORIE";

	public MassnahmenHistorie() {
	}

	public MassnahmenHistorie(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MASSNAHMEN_HISTORIE, (DanUserAuthorization) null, "stammdaten", "onlyItem.massnahmenHistorie");
		lTable.setAlias("MAHI");
		lTable.setCorrespondingClass(MassnahmenHistorie.class);
		return lTable;
	}
}
