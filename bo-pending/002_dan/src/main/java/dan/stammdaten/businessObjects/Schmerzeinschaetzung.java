package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Schmerzeinschaetzung extends BusinessObject {

	public static final String SCHMERZEINSCHAETZUNGEN = "SCHMERZEINSCHAETZUNGEN";
	public static final String SCHM_PERSCLIENT_ID = "SCHM_PERSCLIENT_ID";

	public Schmerzeinschaetzung() {
	}

	public Schmerzeinschaetzung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(SCHMERZEINSCHAETZUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.schmerzeinschaetzung");
		lTable.setAlias("SCHM");
		lTable.setCorrespondingClass(Schmerzeinschaetzung.class);
		lTable.addColumn(new ColumnDescription(SCHM_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
