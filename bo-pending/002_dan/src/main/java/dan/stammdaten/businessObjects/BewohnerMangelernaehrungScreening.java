package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class BewohnerMangelernaehrungScreening extends BusinessObject {

	public static final String MANGELERNAEHRUNG_SCREENING = "MANGELERNAEHRUNG_SCREENING";
	public static final String MASC_PERSCLIENT_ID = "MASC_PERSCLIENT_ID";

	public BewohnerMangelernaehrungScreening() {
	}

	public BewohnerMangelernaehrungScreening(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MANGELERNAEHRUNG_SCREENING, (DanUserAuthorization) null, "stammdaten", "onlyItem.bewohnerMangelernaehrungScreening");
		lTable.setAlias("MASC");
		lTable.setCorrespondingClass(BewohnerMangelernaehrungScreening.class);
		lTable.addColumn(new ColumnDescription(MASC_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
