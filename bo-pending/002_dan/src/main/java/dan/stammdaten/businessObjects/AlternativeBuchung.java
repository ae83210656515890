package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class AlternativeBuchung extends BusinessObject {

	public static final String ALTERNATIVE_BUCHUNGEN = "ALTERNATIVE_BUCHUNGEN";

	public AlternativeBuchung() {
	}

	public AlternativeBuchung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ALTERNATIVE_BUCHUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.alternativeBuchung");
		lTable.setAlias("ALBU");
		lTable.setCorrespondingClass(AlternativeBuchung.class);
		return lTable;
	}
}
