package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class AutomatikHistorie extends BusinessObject {

	public static final String AUTOMATIK_HISTORIE = "AUTOMATIK_HISTORIE";
	public static final String AUTH_AUTOM_AN_KZ = "AUTH_AUTOM_AN_KZ";
	public static final String AUTH_PERSCLIENT_ID = "AUTH_PERSCLIENT_ID";

	public AutomatikHistorie() {
	}

	public AutomatikHistorie(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(AUTOMATIK_HISTORIE, (DanUserAuthorization) null, "stammdaten", "onlyItem.automatikHistorie");
		lTable.setAlias("AUTH");
		lTable.setCorrespondingClass(AutomatikHistorie.class);
		lTable.addColumn(new ColumnDescription(AUTH_AUTOM_AN_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(AUTH_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
