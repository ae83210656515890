package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class InkontinenzVersorgung extends BusinessObject {

	public static final String INKONTINENZ_VERSORGUNG = "INKONTINENZ_VERSORGUNG";
	public static final String INVS_FIRST_USER = "INVS_FIRST_USER";
	public static final String INVS_INAR_ID = "INVS_INAR_ID";
	public static final String INVS_PERSCLIENT_ID = "INVS_PERSCLIENT_ID";

	public InkontinenzVersorgung() {
	}

	public InkontinenzVersorgung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(INKONTINENZ_VERSORGUNG, (DanUserAuthorization) null, "stammdaten", "onlyItem.inkontinenzVersorgung");
		lTable.setAlias("INVS");
		lTable.setCorrespondingClass(InkontinenzVersorgung.class);
		lTable.addColumn(new ColumnDescription(INVS_FIRST_USER, lTable, true, 50, String.class));
		lTable.addColumn(new ColumnDescription(INVS_INAR_ID, lTable, true, 15, Inkontinenzartikel.class));
		lTable.addColumn(new ColumnDescription(INVS_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
