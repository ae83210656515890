package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class DatenbankSperre extends BusinessObject {

	public static final String DATENBANK_SPERREN = "DATENBANK_SPERREN";
	public static final String DBSP_PERSCLIENT_ID = "DBSP_PERSCLIENT_ID";

	public DatenbankSperre() {
	}

	public DatenbankSperre(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(DATENBANK_SPERREN, (DanUserAuthorization) null, "stammdaten", "onlyItem.datenbankSperre");
		lTable.setAlias("DBSP");
		lTable.setCorrespondingClass(DatenbankSperre.class);
		lTable.addColumn(new ColumnDescription(DBSP_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
