package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Sonstiges_Risiko extends BusinessObject {

	public static final String SONSTIGE_RISIKEN = "SONSTIGE_RISIKEN";

	public Sonstiges_Risiko() {
	}

	public Sonstiges_Risiko(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(SONSTIGE_RISIKEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.sonstiges_Risiko");
		lTable.setAlias("SORI");
		lTable.setCorrespondingClass(Sonstiges_Risiko.class);
		return lTable;
	}
}
