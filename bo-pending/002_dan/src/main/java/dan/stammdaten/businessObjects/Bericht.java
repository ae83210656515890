package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

public class Bericht extends BusinessObject {

	public static final String BERICHTE = "BERICHTE";
	public static final String BERI_DATUM = "BERI_DATUM";
	public static final String BERI_EREIGNISDATUM = "BERI_EREIGNISDATUM";
	public static final String BERI_FIRST_USER = "BERI_FIRST_USER";
	public static final String BERI_KRANKENHAUS_KZ = "BERI_KRANKENHAUS_KZ";
	public static final String BERI_KURZBEZEICHNUNG = "BERI_KURZBEZEICHNUNG";
	public static final String BERI_PERSCLIENT_ID = "BERI_PERSCLIENT_ID";
	public static final String BERI_SICHTBAR_VERLETZT_KZ = "BERI_SICHTBAR_VERLETZT_KZ";
	public static final String BERI_UEBERGABE_KZ = "BERI_UEBERGABE_KZ";

	public Bericht() {
	}

	public Bericht(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BERICHTE, (DanUserAuthorization) null, "stammdaten", "onlyItem.bericht");
		lTable.setAlias("BERI");
		lTable.setCorrespondingClass(Bericht.class);
		lTable.addColumn(new ColumnDescription(BERI_DATUM, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(BERI_EREIGNISDATUM, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(BERI_FIRST_USER, lTable, true, 50, String.class));
		lTable.addColumn(new ColumnDescription(BERI_KRANKENHAUS_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(BERI_KURZBEZEICHNUNG, lTable, true, 50, String.class));
		lTable.addColumn(new ColumnDescription(BERI_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(BERI_SICHTBAR_VERLETZT_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(BERI_UEBERGABE_KZ, lTable, true, Boolean.class));
		return lTable;
	}
}
