/*
 * Maps the PFLEGEVISITE_CLIENT table with alias PVBE and declares only its resident reference
 * column for the database layer.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class PflegevisiteBewohner extends BusinessObject {

	public static final String PFLEGEVISITE_CLIENT = "PFLEGEVISITE_CLIENT";
	public static final String PVBE_PERSCLIENT_ID = "PVBE_PERSCLIENT_ID";

	public PflegevisiteBewohner() {
	}

	public PflegevisiteBewohner(Long pId) {
		super(pId);
	}

	/**
	 * The resident column is typed to Bewohner, so its value is read as a Bewohner object; its
	 * width of 15 matches the other id columns in this package.
	 */
	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(PFLEGEVISITE_CLIENT, (DanUserAuthorization) null, "stammdaten", "onlyItem.pflegevisiteBewohner");
		lTable.setAlias("PVBE");
		lTable.setCorrespondingClass(PflegevisiteBewohner.class);
		lTable.addColumn(new ColumnDescription(PVBE_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
