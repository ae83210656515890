package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Beratungsgespraech extends BusinessObject {

	public static final String BERATUNGSGESPRAECHE = "BERATUNGSGESPRAECHE";
	public static final String BERA_DEKUBITUSPROPHYLAXE_KZ = "BERA_DEKUBITUSPROPHYLAXE_KZ";
	public static final String BERA_ERNAEHRUNGSMANAGEMENT_KZ = "BERA_ERNAEHRUNGSMANAGEMENT_KZ";
	public static final String BERA_KONTINENZFOERDERUNG_KZ = "BERA_KONTINENZFOERDERUNG_KZ";
	public static final String BERA_KONTRAKTUR_KZ = "BERA_KONTRAKTUR_KZ";
	public static final String BERA_PERSCLIENT_ID = "BERA_PERSCLIENT_ID";
	public static final String BERA_SCHMERZMANAGEMENT_KZ = "BERA_SCHMERZMANAGEMENT_KZ";
	public static final String BERA_SONSTIGES_KZ = "BERA_SONSTIGES_KZ";
	public static final String BERA_STURZPROPHYLAXE_KZ = "BERA_STURZPROPHYLAXE_KZ";
	public static final String BERA_WUNDMANAGEMENT_KZ = "BERA_WUNDMANAGEMENT_KZ";

	public Beratungsgespraech() {
	}

	public Beratungsgespraech(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BERATUNGSGESPRAECHE, (DanUserAuthorization) null, "stammdaten", "onlyItem.beratungsgespraech");
		lTable.setAlias("BERA");
		lTable.setCorrespondingClass(Beratungsgespraech.class);
		lTable.addColumn(new ColumnDescription(BERA_DEKUBITUSPROPHYLAXE_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(BERA_ERNAEHRUNGSMANAGEMENT_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(BERA_KONTINENZFOERDERUNG_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(BERA_KONTRAKTUR_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(BERA_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(BERA_SCHMERZMANAGEMENT_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(BERA_SONSTIGES_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(BERA_STURZPROPHYLAXE_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(BERA_WUNDMANAGEMENT_KZ, lTable, true, Boolean.class));
		return lTable;
	}
}
