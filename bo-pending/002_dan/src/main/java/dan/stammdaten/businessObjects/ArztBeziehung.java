package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class ArztBeziehung extends BusinessObject {

	public static final String CLIENT_AERZTE = "CLIENT_AERZTE";
	public static final String CLAE_PERSCLIENT_ID = "CLAE_PERSCLIENT_ID";

	public ArztBeziehung() {
	}

	public ArztBeziehung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_AERZTE, (DanUserAuthorization) null, "stammdaten", "onlyItem.arztBeziehung");
		lTable.setAlias("CLAE");
		lTable.setCorrespondingClass(ArztBeziehung.class);
		lTable.addColumn(new ColumnDescription(CLAE_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
