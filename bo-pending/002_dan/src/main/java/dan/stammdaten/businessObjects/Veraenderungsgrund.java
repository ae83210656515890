package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Veraenderungsgrund extends BusinessObject {

	public static final String VERAENDERUNGSGRUENDE = "VERAENDERUNGSGRUENDE";

	public Veraenderungsgrund() {
	}

	public Veraenderungsgrund(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(VERAENDERUNGSGRUENDE, (DanUserAuthorization) null, "stammdaten", "onlyItem.veraenderungsgrund");
		lTable.setAlias("VEGR");
		lTable.setCorrespondingClass(Veraenderungsgrund.class);
		return lTable;
	}
}
