/*
 * Describes the BETTEN_RESERVIERUNGEN table and wraps its rows; the only declared column links a
 * reservation to a Bewohner.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class BettenReservierung extends BusinessObject {

	public static final String BETTEN_RESERVIERUNGEN = "BETTEN_RESERVIERUNGEN";
	public static final String BERE_PERSCLIENT_ID = "BERE_PERSCLIENT_ID";

	public BettenReservierung() {
	}

	public BettenReservierung(Long pId) {
		super(pId);
	}

	/**
	 * Alias BERE qualifies this table in joined queries, as BEBE does in Bettenbelegung; the
	 * column typed by Bewohner.class holds a Bewohner reference.
	 */
	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BETTEN_RESERVIERUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.bettenReservierung");
		lTable.setAlias("BERE");
		lTable.setCorrespondingClass(BettenReservierung.class);
		lTable.addColumn(new ColumnDescription(BERE_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
