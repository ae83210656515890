/*
 * Describes the CLIENT_BEHINDERUNGEN table and wraps its rows; the only declared column links a
 * row to a Bewohner.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class BewohnerBehinderung extends BusinessObject {

	public static final String CLIENT_BEHINDERUNGEN = "CLIENT_BEHINDERUNGEN";
	public static final String CLBE_PERSCLIENT_ID = "CLBE_PERSCLIENT_ID";

	public BewohnerBehinderung() {
	}

	public BewohnerBehinderung(Long pId) {
		super(pId);
	}

	/**
	 * Alias CLBE qualifies this table in queries; the column typed by Bewohner.class holds a
	 * Bewohner reference, read through getValue since there is no accessor.
	 */
	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_BEHINDERUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.bewohnerBehinderung");
		lTable.setAlias("CLBE");
		lTable.setCorrespondingClass(BewohnerBehinderung.class);
		lTable.addColumn(new ColumnDescription(CLBE_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
