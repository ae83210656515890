package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Zuzahlungs_Historie extends BusinessObject {

	public static final String ZUZAHLUNGS_HISTORIE = "ZUZAHLUNGS_HISTORIE";
	public static final String ZUHI_PERSCLIENT_ID = "ZUHI_PERSCLIENT_ID";

	public Zuzahlungs_Historie() {
	}

	public Zuzahlungs_Historie(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ZUZAHLUNGS_HISTORIE, (DanUserAuthorization) null, "stammdaten", "onlyItem.zuzahlungs_Historie");
		lTable.setAlias("ZUHI");
		lTable.setCorrespondingClass(Zuzahlungs_Historie.class);
		lTable.addColumn(new ColumnDescription(ZUHI_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
