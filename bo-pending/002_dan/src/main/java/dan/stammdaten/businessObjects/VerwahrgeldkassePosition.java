package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class VerwahrgeldkassePosition extends BusinessObject {

	public static final String VERWAHRGELDKASSE_POSITIONEN = "VERWAHRGELDKASSE_POSITIONEN";
	public static final String VWPO_FIUE_ID = "VWPO_FIUE_ID";
	public static final String VWPO_LEIS_ID = "VWPO_LEIS_ID";
	public static final String VWPO_PERSCLIENT_ID = "VWPO_PERSCLIENT_ID";

	public VerwahrgeldkassePosition() {
	}

	public VerwahrgeldkassePosition(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(VERWAHRGELDKASSE_POSITIONEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.verwahrgeldkassePosition");
		lTable.setAlias("VWPO");
		lTable.setCorrespondingClass(VerwahrgeldkassePosition.class);
		lTable.addColumn(new ColumnDescription(VWPO_FIUE_ID, lTable, true, 15, FibuUebergabe.class));
		lTable.addColumn(new ColumnDescription(VWPO_LEIS_ID, lTable, true, 15, Leistung.class));
		lTable.addColumn(new ColumnDescription(VWPO_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
