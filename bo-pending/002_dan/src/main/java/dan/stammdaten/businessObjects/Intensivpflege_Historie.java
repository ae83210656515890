package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Intensivpflege_Historie extends BusinessObject {

	public static final String INTENSIVPFLEGE_HISTORIE = "INTENSIVPFLEGE_HISTORIE";
	public static final String IPHI_PERSCLIENT_ID = "IPHI_PERSCLIENT_ID";

	public Intensivpflege_Historie() {
	}

	public Intensivpflege_Historie(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(INTENSIVPFLEGE_HISTORIE, (DanUserAuthorization) null, "stammdaten", "onlyItem.intensivpflege_Historie");
		lTable.setAlias("IPHI");
		lTable.setCorrespondingClass(Intensivpflege_Historie.class);
		lTable.addColumn(new ColumnDescription(IPHI_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
