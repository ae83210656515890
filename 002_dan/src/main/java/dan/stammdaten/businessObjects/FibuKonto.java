package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class FibuKonto extends BusinessObject {

	public static final String FIBU_KONTEN = "FIBU_KONTEN";

	public FibuKonto() {
	}

	public FibuKonto(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(FIBU_KONTEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.fibuKonto");
		lTable.setAlias("FIKO");
		lTable.setCorrespondingClass(FibuKonto.class);
		return lTable;
	}
}
