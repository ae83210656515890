/*
 * Describes CLIENT_TAGESPFLEGE_TOUREN, whose rows reference a resident through CLTT_PERSCLIENT_ID,
 * for reading and saving through BusinessObject.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class BewohnerTagespflegeTour extends BusinessObject {

	public static final String CLIENT_TAGESPFLEGE_TOUREN = "CLIENT_TAGESPFLEGE_TOUREN";
	public static final String CLTT_PERSCLIENT_ID = "CLTT_PERSCLIENT_ID";

	public BewohnerTagespflegeTour() {
	}

	public BewohnerTagespflegeTour(Long pId) {
		super(pId);
	}

	/**
	 * Called once per class by reflection and cached. The alias CLTT names the standard columns
	 * CLTT_ID, CLTT_LAST_USER and CLTT_TIMESTAMP for getValue.
	 */
	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_TAGESPFLEGE_TOUREN, (DanUserAuthorization) null, "stammdaten", "onlyItem.bewohnerTagespflegeTour");
		lTable.setAlias("CLTT");
		lTable.setCorrespondingClass(BewohnerTagespflegeTour.class);
		lTable.addColumn(new ColumnDescription(CLTT_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
