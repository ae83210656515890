package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Leihvorgang extends BusinessObject {

	public static final String CLIENT_LEIHVORGAENGE = "CLIENT_LEIHVORGAENGE";
	public static final String CLLE_LEIH_ID = "CLLE_LEIH_ID";
	public static final String CLLE_PERSCLIENT_ID = "CLLE_PERSCLIENT_ID";

	public Leihvorgang() {
	}

	public Leihvorgang(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_LEIHVORGAENGE, (DanUserAuthorization) null, "stammdaten", "onlyItem.leihvorgang");
		lTable.setAlias("CLLE");
		lTable.setCorrespondingClass(Leihvorgang.class);
		lTable.addColumn(new ColumnDescription(CLLE_LEIH_ID, lTable, true, 15, Leihgeraet.class));
		lTable.addColumn(new ColumnDescription(CLLE_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
