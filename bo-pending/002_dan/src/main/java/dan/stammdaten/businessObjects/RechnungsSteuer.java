package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class RechnungsSteuer extends BusinessObject {

	public static final String RECHNUNGS_STEUERN = "RECHNUNGS_STEUERN";
	public static final String REST_PERSCLIENT_ID = "REST_PERSCLIENT_ID";
	public static final String REST_RECG_ID = "REST_RECG_ID";

	public RechnungsSteuer() {
	}

	public RechnungsSteuer(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(RECHNUNGS_STEUERN, (DanUserAuthorization) null, "stammdaten", "onlyItem.rechnungsSteuer");
		lTable.setAlias("REST");
		lTable.setCorrespondingClass(RechnungsSteuer.class);
		lTable.addColumn(new ColumnDescription(REST_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(REST_RECG_ID, lTable, true, 15, Rechnung.class));
		return lTable;
	}
}
