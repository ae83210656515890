package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class RechnungsAbwesenheit extends BusinessObject {

	public static final String RECHNUNGS_ABWESENHEITEN = "RECHNUNGS_ABWESENHEITEN";
	public static final String RABW_PERSCLIENT_ID = "RABW_PERSCLIENT_ID";
	public static final String RABW_RECG_ID = "RABW_RECG_ID";

	public RechnungsAbwesenheit() {
	}

	public RechnungsAbwesenheit(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(RECHNUNGS_ABWESENHEITEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.rechnungsAbwesenheit");
		lTable.setAlias("RABW");
		lTable.setCorrespondingClass(RechnungsAbwesenheit.class);
		lTable.addColumn(new ColumnDescription(RABW_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(RABW_RECG_ID, lTable, true, 15, Rechnung.class));
		return lTable;
	}
}
