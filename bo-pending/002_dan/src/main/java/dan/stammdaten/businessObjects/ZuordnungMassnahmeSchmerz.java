package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class ZuordnungMassnahmeSchmerz extends BusinessObject {

	public static final String ZUO_MASSNAHME_SCHMERZ = "ZUO_MASSNAHME_SCHMERZ";
	public static final String ZMAS_MASS_ID = "ZMAS_MASS_ID";
	public static final String ZMAS_SMRZ_ID = "ZMAS_SMRZ_ID";

	public ZuordnungMassnahmeSchmerz() {
	}

	public ZuordnungMassnahmeSchmerz(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ZUO_MASSNAHME_SCHMERZ, (DanUserAuthorization) null, "stammdaten", "onlyItem.zuordnungMassnahmeSchmerz");
		lTable.setAlias("ZMAS");
		lTable.setCorrespondingClass(ZuordnungMassnahmeSchmerz.class);
		lTable.addColumn(new ColumnDescription(ZMAS_MASS_ID, lTable, true, 15, Massnahme.class));
		lTable.addColumn(new ColumnDescription(ZMAS_SMRZ_ID, lTable, true, 15, Schmerz.class));
		return lTable;
	}
}
