package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class LeistungstypFuerPP extends BusinessObject {

	public static final String LEISTUNGSTYP_FUER_PP = "LEISTUNGSTYP_FUER_PP";
	public static final String LEPP_LEIS_ID = "LEPP_LEIS_ID";

	public LeistungstypFuerPP() {
	}

	public LeistungstypFuerPP(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(LEISTUNGSTYP_FUER_PP, (DanUserAuthorization) null, "stammdaten", "onlyItem.leistungstypFuerPP");
		lTable.setAlias("LEPP");
		lTable.setCorrespondingClass(LeistungstypFuerPP.class);
		lTable.addColumn(new ColumnDescription(LEPP_LEIS_ID, lTable, true, 15, Leistung.class));
		return lTable;
	}
}
