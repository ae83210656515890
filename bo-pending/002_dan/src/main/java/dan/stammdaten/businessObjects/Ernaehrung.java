package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Ernaehrung extends BusinessObject {

	public static final String ERNAEHRUNG = "ERNAEHRUNG";
	public static final String ERNA_BEZEICHNUNG = "ERNA_BEZEICHNUNG";
	public static final String ERNA_FIRST_USER = "ERNA_FIRST_USER";
	public static final String ERNA_PERSCLIENT_ID = "ERNA_PERSCLIENT_ID";

	public Ernaehrung() {
	}

	public Ernaehrung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ERNAEHRUNG, (DanUserAuthorization) null, "stammdaten", "onlyItem.ernaehrung");
		lTable.setAlias("ERNA");
		lTable.setCorrespondingClass(Ernaehrung.class);
		lTable.addColumn(new ColumnDescription(ERNA_BEZEICHNUNG, lTable, true, 50, String.class));
		lTable.addColumn(new ColumnDescription(ERNA_FIRST_USER, lTable, true, 50, String.class));
		lTable.addColumn(new ColumnDescription(ERNA_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
