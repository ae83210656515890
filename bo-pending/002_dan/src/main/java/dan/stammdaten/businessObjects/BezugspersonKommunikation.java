package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class BezugspersonKommunikation extends BusinessObject {

	public static final String BEZUGSPERSON_KOMMUNIKATION = "BEZUGSPERSON_KOMMUNIKATION";
	public static final String BEKO_PERSCLIENT_ID = "BEKO_PERSCLIENT_ID";

	public BezugspersonKommunikation() {
	}

	public BezugspersonKommunikation(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BEZUGSPERSON_KOMMUNIKATION, (DanUserAuthorization) null, "stammdaten", "onlyItem.bezugspersonKommunikation");
		lTable.setAlias("BEKO");
		lTable.setCorrespondingClass(BezugspersonKommunikation.class);
		lTable.addColumn(new ColumnDescription(BEKO_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
