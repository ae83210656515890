package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

public class Injektionsplan extends BusinessObject {

	public static final String INJEKTIONSPLAENE = "INJEKTIONSPLAENE";
	public static final String INPL_AEVO_ID = "INPL_AEVO_ID";
	public static final String INPL_BLUTZ_MG_BIS = "INPL_BLUTZ_MG_BIS";
	public static final String INPL_BLUTZ_MG_VON = "INPL_BLUTZ_MG_VON";
	public static final String INPL_BLUTZ_MMOL_BIS = "INPL_BLUTZ_MMOL_BIS";
	public static final String INPL_BLUTZ_MMOL_VON = "INPL_BLUTZ_MMOL_VON";
	public static final String INPL_PERSCLIENT_ID = "INPL_PERSCLIENT_ID";

	public Injektionsplan() {
	}

	public Injektionsplan(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(INJEKTIONSPLAENE, (DanUserAuthorization) null, "stammdaten", "onlyItem.injektionsplan");
		lTable.setAlias("INPL");
		lTable.setCorrespondingClass(Injektionsplan.class);
		lTable.addColumn(new ColumnDescription(INPL_AEVO_ID, lTable, true, 15, AerztlicheVerordnung.class));
		lTable.addColumn(new ColumnDescription(INPL_BLUTZ_MG_BIS, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(INPL_BLUTZ_MG_VON, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(INPL_BLUTZ_MMOL_BIS, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(INPL_BLUTZ_MMOL_VON, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(INPL_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
