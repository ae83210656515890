package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Durchfuehrung_Feld extends BusinessObject {

	public static final String DURCHFUEHRUNG_FELDER = "DURCHFUEHRUNG_FELDER";
	public static final String MSDF_MSDU_ID = "MSDF_MSDU_ID";
	public static final String MSDF_PERSCLIENT_ID = "MSDF_PERSCLIENT_ID";
	public static final String MSDF_TEXT = "MSDF_TEXT";

	public Durchfuehrung_Feld() {
	}

	public Durchfuehrung_Feld(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(DURCHFUEHRUNG_FELDER, (DanUserAuthorization) null, "stammdaten", "onlyItem.durchfuehrung_Feld");
		lTable.setAlias("MSDF");
		lTable.setCorrespondingClass(Durchfuehrung_Feld.class);
		lTable.addColumn(new ColumnDescription(MSDF_MSDU_ID, lTable, true, 15, MassnahmenDurchfuehrung.class));
		lTable.addColumn(new ColumnDescription(MSDF_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(MSDF_TEXT, lTable, true, 254, String.class));
		return lTable;
	}
}
