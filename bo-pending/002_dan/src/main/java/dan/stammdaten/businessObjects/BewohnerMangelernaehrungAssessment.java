package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class BewohnerMangelernaehrungAssessment extends BusinessObject {

	public static final String MANGELERNAEHRUNG_ASSESSMENT = "MANGELERNAEHRUNG_ASSESSMENT";
	public static final String MAAS_FLUESSIGKEITS_KZ = "MAAS_FLUESSIGKEITS_KZ";
	public static final String MAAS_MANGELERNAEHR_KZ = "MAAS_MANGELERNAEHR_KZ";
	public static final String MAAS_PERSCLIENT_ID = "MAAS_PERSCLIENT_ID";

	public BewohnerMangelernaehrungAssessment() {
	}

	public BewohnerMangelernaehrungAssessment(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MANGELERNAEHRUNG_ASSESSMENT, (DanUserAuthorization) null, "stammdaten", "onlyItem.bewohnerMangelernaehrungAssessment");
		lTable.setAlias("MAAS");
		lTable.setCorrespondingClass(BewohnerMangelernaehrungAssessment.class);
		lTable.addColumn(new ColumnDescription(MAAS_FLUESSIGKEITS_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(MAAS_MANGELERNAEHR_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(MAAS_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
