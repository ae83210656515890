package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/**
 * Assignment row that references a resident (Bewohner); nothing but the resident column is
 * declared, so its value is read through getValue(ZEDF_PERSCLIENT_ID).
 */
public class ZuordnungExternesDokumentFrist extends BusinessObject {

	public static final String ZUO_EXT_DOKUMENT_FRIST = "ZUO_EXT_DOKUMENT_FRIST";
	public static final String ZEDF_PERSCLIENT_ID = "ZEDF_PERSCLIENT_ID";

	public ZuordnungExternesDokumentFrist() {
	}

	public ZuordnungExternesDokumentFrist(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ZUO_EXT_DOKUMENT_FRIST, (DanUserAuthorization) null, "stammdaten", "onlyItem.zuordnungExternesDokumentFrist");
		lTable.setAlias("ZEDF");
		lTable.setCorrespondingClass(ZuordnungExternesDokumentFrist.class);
		// Width 15 is the width used for every column in these tables that references another
		// business object.
		lTable.addColumn(new ColumnDescription(ZEDF_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
