package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Umsatzsteuer extends BusinessObject {

	public static final String UMSATZSTEUERN = "UMSATZSTEUERN";

	public Umsatzsteuer() {
	}

	public Umsatzsteuer(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(UMSATZSTEUERN, (DanUserAuthorization) null, "stammdaten", "onlyItem.umsatzsteuer");
		lTable.setAlias("UMSA");
		lTable.setCorrespondingClass(Umsatzsteuer.class);
		return lTable;
	}
}
