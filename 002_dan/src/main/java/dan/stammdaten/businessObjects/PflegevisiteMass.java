package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class PflegevisiteMass extends BusinessObject {

	public static final String PFLEGEVISITE_MASS = "PFLEGEVISITE_MASS";
	public static final String PVMA_PERSCLIENT_ID = "PVMA_PERSCLIENT_ID";

	public PflegevisiteMass() {
	}

	public PflegevisiteMass(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(PFLEGEVISITE_MASS, (DanUserAuthorization) null, "stammdaten", "onlyItem.pflegevisiteMass");
		lTable.setAlias("PVMA");
		lTable.setCorrespondingClass(PflegevisiteMass.class);
		lTable.addColumn(new ColumnDescription(PVMA_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
