/*
 * Describes BIOGRAFIE_KURZ, whose rows reference a resident through BIKU_PERSCLIENT_ID.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class BiografieKurz extends BusinessObject {

	public static final String BIOGRAFIE_KURZ = "BIOGRAFIE_KURZ";
	public static final String BIKU_PERSCLIENT_ID = "BIKU_PERSCLIENT_ID";

	public BiografieKurz() {
	}

	public BiografieKurz(Long pId) {
		super(pId);
	}

	/**
	 * The alias BIKU makes getValue return the object's ID, last user and timestamp for BIKU_ID,
	 * BIKU_LAST_USER and BIKU_TIMESTAMP.
	 */
	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BIOGRAFIE_KURZ, (DanUserAuthorization) null, "stammdaten", "onlyItem.biografieKurz");
		lTable.setAlias("BIKU");
		lTable.setCorrespondingClass(BiografieKurz.class);
		lTable.addColumn(new ColumnDescription(BIKU_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
