/*
 * Maps the table T_MITARBEITER_STATUS under the alias TMST to this class; its only column,
 * TMST_PERSCLIENT_ID, refers to a resident (Bewohner).
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class TMitarbeiterStatus extends BusinessObject {

	public static final String T_MITARBEITER_STATUS = "T_MITARBEITER_STATUS";
	public static final String TMST_PERSCLIENT_ID = "TMST_PERSCLIENT_ID";

	public TMitarbeiterStatus() {
	}

	public TMitarbeiterStatus(Long pId) {
		super(pId);
	}

	/**
	 * Builds a new description on each call; the null authorization argument is cast so that it
	 * matches one constructor overload.
	 */
	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(T_MITARBEITER_STATUS, (DanUserAuthorization) null, "stammdaten", "onlyItem.tMitarbeiterStatus");
		lTable.setAlias("TMST");
		lTable.setCorrespondingClass(TMitarbeiterStatus.class);
		lTable.addColumn(new ColumnDescription(TMST_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
