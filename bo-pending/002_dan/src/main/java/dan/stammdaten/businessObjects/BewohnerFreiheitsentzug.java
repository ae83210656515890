package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

public class BewohnerFreiheitsentzug extends BusinessObject {

	public static final String CLIENT_FREIHEITSENTZUG = "CLIENT_FREIHEITSENTZUG";
	public static final String CLFE_ENTSCHEID_BIS = "CLFE_ENTSCHEID_BIS";
	public static final String CLFE_FREI_ID = "CLFE_FREI_ID";
	public static final String CLFE_PERSCLIENT_ID = "CLFE_PERSCLIENT_ID";

	public BewohnerFreiheitsentzug() {
	}

	public BewohnerFreiheitsentzug(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_FREIHEITSENTZUG, (DanUserAuthorization) null, "stammdaten", "onlyItem.bewohnerFreiheitsentzug");
		lTable.setAlias("CLFE");
		lTable.setCorrespondingClass(BewohnerFreiheitsentzug.class);
		lTable.addColumn(new ColumnDescription(CLFE_ENTSCHEID_BIS, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(CLFE_FREI_ID, lTable, true, 15, FreiheitsentziehendeMassnahme.class));
		lTable.addColumn(new ColumnDescription(CLFE_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
