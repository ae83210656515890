/*
 * Maps FALLABGABEN, a table whose only declared column besides the id is a reference to a resident
 * (Bewohner).
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/**
 * No accessors are defined, so the resident column is handled through the generic BusinessObject
 * value methods.
 */
public class Fallabgaben extends BusinessObject {

	public static final String FALLABGABEN = "FALLABGABEN";
	public static final String FAAB_PERSCLIENT_ID = "FAAB_PERSCLIENT_ID";

	public Fallabgaben() {
	}

	public Fallabgaben(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(FALLABGABEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.fallabgaben");
		lTable.setAlias("FAAB");
		lTable.setCorrespondingClass(Fallabgaben.class);
		// Declared with the same arguments as FAGE_PERSCLIENT_ID in FachleistungGenehmigt.
		lTable.addColumn(new ColumnDescription(FAAB_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
