package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class GeplanteTrinkmenge extends BusinessObject {

	public static final String GEPLANTE_TRINKMENGEN = "GEPLANTE_TRINKMENGEN";
	public static final String GPTM_PERSCLIENT_ID = "GPTM_PERSCLIENT_ID";

	public GeplanteTrinkmenge() {
	}

	public GeplanteTrinkmenge(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(GEPLANTE_TRINKMENGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.geplanteTrinkmenge");
		lTable.setAlias("GPTM");
		lTable.setCorrespondingClass(GeplanteTrinkmenge.class);
		lTable.addColumn(new ColumnDescription(GPTM_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
