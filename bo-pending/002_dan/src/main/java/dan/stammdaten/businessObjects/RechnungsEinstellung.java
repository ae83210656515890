package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class RechnungsEinstellung extends BusinessObject {

	public static final String RECHNUNGS_EINSTELLUNGEN = "RECHNUNGS_EINSTELLUNGEN";
	public static final String REEI_PERSCLIENT_ID = "REEI_PERSCLIENT_ID";

	public RechnungsEinstellung() {
	}

	public RechnungsEinstellung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(RECHNUNGS_EINSTELLUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.rechnungsEinstellung");
		lTable.setAlias("REEI");
		lTable.setCorrespondingClass(RechnungsEinstellung.class);
		lTable.addColumn(new ColumnDescription(REEI_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
