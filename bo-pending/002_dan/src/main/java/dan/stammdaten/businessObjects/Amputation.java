package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Amputation extends BusinessObject {

	public static final String AMPUTATIONEN = "AMPUTATIONEN";
	public static final String AMPU_PERSCLIENT_ID = "AMPU_PERSCLIENT_ID";

	public Amputation() {
	}

	public Amputation(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(AMPUTATIONEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.amputation");
		lTable.setAlias("AMPU");
		lTable.setCorrespondingClass(Amputation.class);
		lTable.addColumn(new ColumnDescription(AMPU_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
