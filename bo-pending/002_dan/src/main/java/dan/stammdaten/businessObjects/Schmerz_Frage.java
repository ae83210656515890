package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Schmerz_Frage extends BusinessObject {

	public static final String SCHMERZ_FRAGEN = "SCHMERZ_FRAGEN";

	public Schmerz_Frage() {
	}

	public Schmerz_Frage(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(SCHMERZ_FRAGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.schmerz_Frage");
		lTable.setAlias("SMFR");
		lTable.setCorrespondingClass(Schmerz_Frage.class);
		return lTable;
	}
}
