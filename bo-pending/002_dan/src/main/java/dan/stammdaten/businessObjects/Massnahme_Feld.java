package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Massnahme_Feld extends BusinessObject {

	public static final String MASSNAHME_FELDER = "MASSNAHME_FELDER";
	public static final String MAFE_PERSCLIENT_ID = "MAFE_PERSCLIENT_ID";

	public Massnahme_Feld() {
	}

	public Massnahme_Feld(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MASSNAHME_FELDER, (DanUserAuthorization) null, "stammdaten", "onlyItem.massnahme_Feld");
		lTable.setAlias("MAFE");
		lTable.setCorrespondingClass(Massnahme_Feld.class);
		lTable.addColumn(new ColumnDescription(MAFE_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
