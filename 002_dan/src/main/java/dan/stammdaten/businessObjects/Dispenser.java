/*
 * Maps table DISPENSER (alias DISP) to a business object whose only declared column is a 15-digit
 * reference to a resident (Bewohner), built with true as its flag argument; the rest of its
 * behaviour comes from BusinessObject.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Dispenser extends BusinessObject {

	public static final String DISPENSER = "DISPENSER";
	public static final String DISP_PERSCLIENT_ID = "DISP_PERSCLIENT_ID";

	public Dispenser() {
	}

	public Dispenser(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(DISPENSER, (DanUserAuthorization) null, "stammdaten", "onlyItem.dispenser");
		lTable.setAlias("DISP");
		lTable.setCorrespondingClass(Dispenser.class);
		lTable.addColumn(new ColumnDescription(DISP_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
