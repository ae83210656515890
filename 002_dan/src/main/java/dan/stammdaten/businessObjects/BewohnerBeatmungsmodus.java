/*
 * Describes the CLIENT_BEATMUNGSMODUS table and wraps its rows; the only declared column links a
 * row to a Bewohner.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class BewohnerBeatmungsmodus extends BusinessObject {

	public static final String CLIENT_BEATMUNGSMODUS = "CLIENT_BEATMUNGSMODUS";
	public static final String CLBM_PERSCLIENT_ID = "CLBM_PERSCLIENT_ID";

	public BewohnerBeatmungsmodus() {
	}

	public BewohnerBeatmungsmodus(Long pId) {
		super(pId);
	}

	/**
	 * Alias CLBM qualifies this table in queries; the column typed by Bewohner.class holds a
	 * Bewohner reference, read through getValue since there is no accessor.
	 */
	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_BEATMUNGSMODUS, (DanUserAuthorization) null, "stammdaten", "onlyItem.bewohnerBeatmungsmodus");
		lTable.setAlias("CLBM");
		lTable.setCorrespondingClass(BewohnerBeatmungsmodus.class);
		lTable.addColumn(new ColumnDescription(CLBM_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
