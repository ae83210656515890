package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class AerztlicheVerordnungTermin extends BusinessObject {

	public static final String AERZTL_VERORDNUNG_TERMINE = "AERZTL_VERORDNUNG_TERMINE";
	public static final String AETE_AEVO_ID = "AETE_AEVO_ID";
	public static final String AETE_PERSCLIENT_ID = "AETE_PERSCLIENT_ID";

	public AerztlicheVerordnungTermin() {
	}

	public AerztlicheVerordnungTermin(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(AERZTL_VERORDNUNG_TERMINE, (DanUserAuthorization) null, "stammdaten", "onlyItem.aerztlicheVerordnungTermin");
		lTable.setAlias("AETE");
		lTable.setCorrespondingClass(AerztlicheVerordnungTermin.class);
		lTable.addColumn(new ColumnDescription(AETE_AEVO_ID, lTable, true, 15, AerztlicheVerordnung.class));
		lTable.addColumn(new ColumnDescription(AETE_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
