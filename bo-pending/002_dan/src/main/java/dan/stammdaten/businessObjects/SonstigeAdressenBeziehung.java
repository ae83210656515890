package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class SonstigeAdressenBeziehung extends BusinessObject {

	public static final String CLIENT_SONSTIGE_ADRESSEN = "CLIENT_SONSTIGE_ADRESSEN";
	public static final String CLSA_BEMERKUNG = "CLSA_BEMERKUNG";
	public static final String CLSA_PERSCLIENT_ID = "CLSA_PERSCLIENT_ID";
	public static final String CLSA_PFLEGEUEB_KZ = "CLSA_PFLEGEUEB_KZ";

	public SonstigeAdressenBeziehung() {
	}

	public SonstigeAdressenBeziehung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_SONSTIGE_ADRESSEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.sonstigeAdressenBeziehung");
		lTable.setAlias("CLSA");
		lTable.setCorrespondingClass(SonstigeAdressenBeziehung.class);
		lTable.addColumn(new ColumnDescription(CLSA_BEMERKUNG, lTable, true, 254, String.class));
		lTable.addColumn(new ColumnDescription(CLSA_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(CLSA_PFLEGEUEB_KZ, lTable, true, Boolean.class));
		return lTable;
	}
}
