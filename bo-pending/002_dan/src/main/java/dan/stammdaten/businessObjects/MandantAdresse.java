package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class MandantAdresse extends BusinessObject {

	public static final String MANDANT_ADRESSEN = "MANDANT_ADRESSEN";

	public MandantAdresse() {
	}

	public MandantAdresse(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MANDANT_ADRESSEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.mandantAdresse");
		lTable.setAlias("MAAD");
		lTable.setCorrespondingClass(MandantAdresse.class);
		return lTable;
	}
}
