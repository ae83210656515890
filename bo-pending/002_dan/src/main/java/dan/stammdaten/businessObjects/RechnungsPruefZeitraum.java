package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class RechnungsPruefZeitraum extends BusinessObject {

	public static final String RECHNUNGS_PRUEF_ZEITRAEUME = "RECHNUNGS_PRUEF_ZEITRAEUME";
	public static final String REPZ_PERSCLIENT_ID = "REPZ_PERSCLIENT_ID";

	public RechnungsPruefZeitraum() {
	}

	public RechnungsPruefZeitraum(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(RECHNUNGS_PRUEF_ZEITRAEUME, (DanUserAuthorization) null, "stammdaten", "onlyItem.rechnungsPruefZeitraum");
		lTable.setAlias("REPZ");
		lTable.setCorrespondingClass(RechnungsPruefZeitraum.class);
		lTable.addColumn(new ColumnDescription(REPZ_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
