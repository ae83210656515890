package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class ZuordnungEinrichtungskennungPflegeart extends BusinessObject {

	public static final String ZUO_EINRICHTUNGSKENNUNG_PFLA = "ZUO_EINRICHTUNGSKENNUNG_PFLA";
	public static final String ZEPF_EIKE_ID = "ZEPF_EIKE_ID";

	public ZuordnungEinrichtungskennungPflegeart() {
	}

	public ZuordnungEinrichtungskennungPflegeart(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ZUO_EINRICHTUNGSKENNUNG_PFLA, (DanUserAuthorization) null, "stammdaten", "onlyItem.zuordnungEinrichtungskennungPflegeart");
		lTable.setAlias("ZEPF");
		lTable.setCorrespondingClass(ZuordnungEinrichtungskennungPflegeart.class);
		lTable.addColumn(new ColumnDescription(ZEPF_EIKE_ID, lTable, true, 15, Einrichtungskennung.class));
		return lTable;
	}
}
