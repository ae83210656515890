package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

public class Aerztliche_Information extends BusinessObject {

	public static final String AERZTLICHE_INFORMATIONEN = "AERZTLICHE_INFORMATIONEN";
	public static final String AEIN_PERSCLIENT_ID = "AEIN_PERSCLIENT_ID";
	public static final String AEIN_STAND = "AEIN_STAND";

	public Aerztliche_Information() {
	}

	public Aerztliche_Information(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(AERZTLICHE_INFORMATIONEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.aerztliche_Information");
		lTable.setAlias("AEIN");
		lTable.setCorrespondingClass(Aerztliche_Information.class);
		lTable.addColumn(new ColumnDescription(AEIN_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(AEIN_STAND, lTable, true, DanDate.class));
		return lTable;
	}
}
