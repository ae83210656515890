/*
 * Maps table EDFED_WERTE (alias EDFW) to a business object whose only declared column is a
 * 15-digit reference to a resident (Bewohner), built with true as its flag argument; the rest is
 * inherited from BusinessObject.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class EdFED_Wert extends BusinessObject {

	public static final String EDFED_WERTE = "EDFED_WERTE";
	public static final String EDFW_PERSCLIENT_ID = "EDFW_PERSCLIENT_ID";

	public EdFED_Wert() {
	}

	public EdFED_Wert(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(EDFED_WERTE, (DanUserAuthorization) null, "stammdaten", "onlyItem.edFED_Wert");
		lTable.setAlias("EDFW");
		lTable.setCorrespondingClass(EdFED_Wert.class);
		lTable.addColumn(new ColumnDescription(EDFW_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
