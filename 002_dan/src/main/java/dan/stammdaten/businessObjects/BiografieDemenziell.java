/*
 * Describes BIOGRAFIE_DEMENZIELL, whose rows reference a resident through BIDE_PERSCLIENT_ID.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class BiografieDemenziell extends BusinessObject {

	public static final String BIOGRAFIE_DEMENZIELL = "BIOGRAFIE_DEMENZIELL";
	public static final String BIDE_PERSCLIENT_ID = "BIDE_PERSCLIENT_ID";

	public BiografieDemenziell() {
	}

	public BiografieDemenziell(Long pId) {
		super(pId);
	}

	/**
	 * This must remain a static method without parameters, because BusinessObject finds it by
	 * reflection, walking up from the concrete class, and caches the result per class.
	 */
	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BIOGRAFIE_DEMENZIELL, (DanUserAuthorization) null, "stammdaten", "onlyItem.biografieDemenziell");
		lTable.setAlias("BIDE");
		lTable.setCorrespondingClass(BiografieDemenziell.class);
		lTable.addColumn(new ColumnDescription(BIDE_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
