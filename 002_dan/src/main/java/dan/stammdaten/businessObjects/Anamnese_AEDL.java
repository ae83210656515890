/*
 * Maps the ANAMNESE_AEDL table under the alias ANAE. It has one column referencing the resident,
 * and this class offers no accessors for it.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Anamnese_AEDL extends BusinessObject {

	public static final String ANAMNESE_AEDL = "ANAMNESE_AEDL";
	public static final String ANAE_PERSCLIENT_ID = "ANAE_PERSCLIENT_ID";

	public Anamnese_AEDL() {
	}

	public Anamnese_AEDL(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ANAMNESE_AEDL, (DanUserAuthorization) null, "stammdaten", "onlyItem.anamnese_AEDL");
		lTable.setAlias("ANAE");
		lTable.setCorrespondingClass(Anamnese_AEDL.class);
		// The resident reference passes true as the third argument and a length of 15.
		lTable.addColumn(new ColumnDescription(ANAE_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
