package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Verwahrgeldkasse extends BusinessObject {

	public static final String VERWAHRGELDKASSEN = "VERWAHRGELDKASSEN";

	public Verwahrgeldkasse() {
	}

	public Verwahrgeldkasse(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(VERWAHRGELDKASSEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.verwahrgeldkasse");
		lTable.setAlias("VGEK");
		lTable.setCorrespondingClass(Verwahrgeldkasse.class);
		return lTable;
	}
}
