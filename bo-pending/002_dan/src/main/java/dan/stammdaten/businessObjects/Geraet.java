package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Geraet extends BusinessObject {

	public static final String GERAETE = "GERAETE";

	public Geraet() {
	}

	public Geraet(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(GERAETE, (DanUserAuthorization) null, "stammdaten", "onlyItem.geraet");
		lTable.setAlias("GERA");
		lTable.setCorrespondingClass(Geraet.class);
		return lTable;
	}
}
