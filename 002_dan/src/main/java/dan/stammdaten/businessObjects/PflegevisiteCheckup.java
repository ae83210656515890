/*
 * Maps the PFLEGEVISITE_CHECKUP table with alias PVCH and declares only its resident reference
 * column for the database layer.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class PflegevisiteCheckup extends BusinessObject {

	public static final String PFLEGEVISITE_CHECKUP = "PFLEGEVISITE_CHECKUP";
	public static final String PVCH_PERSCLIENT_ID = "PVCH_PERSCLIENT_ID";

	public PflegevisiteCheckup() {
	}

	public PflegevisiteCheckup(Long pId) {
		super(pId);
	}

	/**
	 * The resident column is typed to Bewohner, so its value is read as a Bewohner object; its
	 * width of 15 matches the other id columns in this package.
	 */
	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(PFLEGEVISITE_CHECKUP, (DanUserAuthorization) null, "stammdaten", "onlyItem.pflegevisiteCheckup");
		lTable.setAlias("PVCH");
		lTable.setCorrespondingClass(PflegevisiteCheckup.class);
		lTable.addColumn(new ColumnDescription(PVCH_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
