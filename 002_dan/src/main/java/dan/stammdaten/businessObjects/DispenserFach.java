/*
 * Maps table DISPENSER_FAECHER (alias DIFA) to a business object whose single declared column is a
 * 15-digit reference to an AerztlicheVerordnung row, built with true as its flag argument;
 * everything else is inherited from BusinessObject.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class DispenserFach extends BusinessObject {

	public static final String DISPENSER_FAECHER = "DISPENSER_FAECHER";
	public static final String DIFA_AEVO_ID = "DIFA_AEVO_ID";

	public DispenserFach() {
	}

	public DispenserFach(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(DISPENSER_FAECHER, (DanUserAuthorization) null, "stammdaten", "onlyItem.dispenserFach");
		lTable.setAlias("DIFA");
		lTable.setCorrespondingClass(DispenserFach.class);
		lTable.addColumn(new ColumnDescription(DIFA_AEVO_ID, lTable, true, 15, AerztlicheVerordnung.class));
		return lTable;
	}
}
