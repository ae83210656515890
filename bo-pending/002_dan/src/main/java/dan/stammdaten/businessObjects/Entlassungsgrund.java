package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Entlassungsgrund extends BusinessObject {

	public static final String ENTLASSUNGSGRUENDE = "ENTLASSUNGSGRUENDE";

	public Entlassungsgrund() {
	}

	public Entlassungsgrund(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ENTLASSUNGSGRUENDE, (DanUserAuthorization) null, "stammdaten", "onlyItem.entlassungsgrund");
		lTable.setAlias("ENGR");
		lTable.setCorrespondingClass(Entlassungsgrund.class);
		return lTable;
	}
}
