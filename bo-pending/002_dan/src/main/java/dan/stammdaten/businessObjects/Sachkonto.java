package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Sachkonto extends BusinessObject {

	public static final String SACHKONTEN = "SACHKONTEN";

	public Sachkonto() {
	}

	public Sachkonto(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(SACHKONTEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.sachkonto");
		lTable.setAlias("SAKO");
		lTable.setCorrespondingClass(Sachkonto.class);
		return lTable;
	}
}
