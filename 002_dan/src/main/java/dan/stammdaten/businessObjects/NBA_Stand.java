package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class NBA_Stand extends BusinessObject {

	public static final String NBA_STAENDE = "NBA_STAENDE";
	public static final String NBAS_PERSCLIENT_ID = "NBAS_PERSCLIENT_ID";
	/** Der Pflegegrad (1 bis 5), den die Erhebung ergibt */
	public static final String NBAS_PFLEGEGRAD = "NBAS_PFLEGEGRAD";

	public NBA_Stand() {
	}

	public NBA_Stand(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(NBA_STAENDE, (DanUserAuthorization) null, "stammdaten", "onlyItem.nBA_Stand");
		lTable.setAlias("NBAS");
		lTable.setCorrespondingClass(NBA_Stand.class);
		lTable.addColumn(new ColumnDescription(NBAS_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(NBAS_PFLEGEGRAD, lTable, true, 2, Long.class));
		return lTable;
	}
}
