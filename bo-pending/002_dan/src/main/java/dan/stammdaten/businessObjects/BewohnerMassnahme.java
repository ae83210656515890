package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class BewohnerMassnahme extends BusinessObject {

	public static final String CLIENT_MASSNAHMEN = "CLIENT_MASSNAHMEN";
	public static final String CLMS_PERSCLIENT_ID = "CLMS_PERSCLIENT_ID";

	public BewohnerMassnahme() {
	}

	public BewohnerMassnahme(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_MASSNAHMEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.bewohnerMassnahme");
		lTable.setAlias("CLMS");
		lTable.setCorrespondingClass(BewohnerMassnahme.class);
		lTable.addColumn(new ColumnDescription(CLMS_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
