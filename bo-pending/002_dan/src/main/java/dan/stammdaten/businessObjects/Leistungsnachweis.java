package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

public class Leistungsnachweis extends BusinessObject {

	public static final String LEISTUNGSNACHWEISE = "LEISTUNGSNACHWEISE";
	public static final String LENA_DATUM = "LENA_DATUM";
	public static final String LENA_LEIS_ID = "LENA_LEIS_ID";
	public static final String LENA_PERSCLIENT_ID = "LENA_PERSCLIENT_ID";

	public Leistungsnachweis() {
	}

	public Leistungsnachweis(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(LEISTUNGSNACHWEISE, (DanUserAuthorization) null, "stammdaten", "onlyItem.leistungsnachweis");
		lTable.setAlias("LENA");
		lTable.setCorrespondingClass(Leistungsnachweis.class);
		lTable.addColumn(new ColumnDescription(LENA_DATUM, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(LENA_LEIS_ID, lTable, true, 15, Leistung.class));
		lTable.addColumn(new ColumnDescription(LENA_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
