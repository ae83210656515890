/*
 * Maps the ANAMNESE_ATL table under the alias ANAT. It has one column referencing the resident,
 * and this class offers no accessors for it.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Anamnese_ATL extends BusinessObject {

	public static final String ANAMNESE_ATL = "ANAMNESE_ATL";
	public static final String ANAT_PERSCLIENT_ID = "ANAT_PERSCLIENT_ID";

	public Anamnese_ATL() {
	}

	public Anamnese_ATL(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ANAMNESE_ATL, (DanUserAuthorization) null, "stammdaten", "onlyItem.anamnese_ATL");
		lTable.setAlias("ANAT");
		lTable.setCorrespondingClass(Anamnese_ATL.class);
		// The resident reference passes true as the third argument and a length of 15.
		lTable.addColumn(new ColumnDescription(ANAT_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
