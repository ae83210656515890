package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

public class TrinkplanBilanzierung extends BusinessObject {

	public static final String TRINKPLAN_BILANZIERUNG = "TRINKPLAN_BILANZIERUNG";
	public static final String TRBI_DATUM = "TRBI_DATUM";
	public static final String TRBI_FIRST_USER = "TRBI_FIRST_USER";
	public static final String TRBI_GETR_ID = "TRBI_GETR_ID";
	public static final String TRBI_PERSCLIENT_ID = "TRBI_PERSCLIENT_ID";

	public TrinkplanBilanzierung() {
	}

	public TrinkplanBilanzierung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(TRINKPLAN_BILANZIERUNG, (DanUserAuthorization) null, "stammdaten", "onlyItem.trinkplanBilanzierung");
		lTable.setAlias("TRBI");
		lTable.setCorrespondingClass(TrinkplanBilanzierung.class);
		lTable.addColumn(new ColumnDescription(TRBI_DATUM, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(TRBI_FIRST_USER, lTable, true, 50, String.class));
		lTable.addColumn(new ColumnDescription(TRBI_GETR_ID, lTable, true, 15, Getraenk.class));
		lTable.addColumn(new ColumnDescription(TRBI_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
