package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Betaeubungsmittel extends BusinessObject {

	public static final String BETAEUBUNGSMITTEL = "BETAEUBUNGSMITTEL";
	public static final String BTMI_AEVO_ID = "BTMI_AEVO_ID";

	public Betaeubungsmittel() {
	}

	public Betaeubungsmittel(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BETAEUBUNGSMITTEL, (DanUserAuthorization) null, "stammdaten", "onlyItem.betaeubungsmittel");
		lTable.setAlias("BTMI");
		lTable.setCorrespondingClass(Betaeubungsmittel.class);
		lTable.addColumn(new ColumnDescription(BTMI_AEVO_ID, lTable, true, 15, AerztlicheVerordnung.class));
		return lTable;
	}
}
