/*
 * Registers the WUND_ANAMNESE table, alias WDAE, with one column that references a Bewohner. The
 * class adds no getters or queries, so that value is read through the inherited getValue with
 * WDAE_PERSCLIENT_ID.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class WundAnamnese extends BusinessObject {

	public static final String WUND_ANAMNESE = "WUND_ANAMNESE";
	public static final String WDAE_PERSCLIENT_ID = "WDAE_PERSCLIENT_ID";

	public WundAnamnese() {
	}

	public WundAnamnese(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(WUND_ANAMNESE, (DanUserAuthorization) null, "stammdaten", "onlyItem.wundAnamnese");
		lTable.setAlias("WDAE");
		lTable.setCorrespondingClass(WundAnamnese.class);
		lTable.addColumn(new ColumnDescription(WDAE_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
