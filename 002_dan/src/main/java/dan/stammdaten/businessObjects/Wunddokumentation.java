/*
 * Registers the WUNDDOKUMENTATIONEN table, alias WDDK, with a single column typed as
 * AerztlicheVerordnung. The class defines no getters or queries of its own, so that value is read
 * through the inherited getValue with WDDK_AEVO_ID.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Wunddokumentation extends BusinessObject {

	public static final String WUNDDOKUMENTATIONEN = "WUNDDOKUMENTATIONEN";
	public static final String WDDK_AEVO_ID = "WDDK_AEVO_ID";

	public Wunddokumentation() {
	}

	public Wunddokumentation(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(WUNDDOKUMENTATIONEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.wunddokumentation");
		lTable.setAlias("WDDK");
		lTable.setCorrespondingClass(Wunddokumentation.class);
		lTable.addColumn(new ColumnDescription(WDDK_AEVO_ID, lTable, true, 15, AerztlicheVerordnung.class));
		return lTable;
	}
}
