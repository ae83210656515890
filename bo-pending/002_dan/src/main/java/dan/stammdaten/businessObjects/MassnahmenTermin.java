package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class MassnahmenTermin extends BusinessObject {

	public static final String MASSNAHMEN_TERMINE = "MASSNAHMEN_TERMINE";
	public static final String MSTE_AEVO_ID = "MSTE_AEVO_ID";
	public static final String MSTE_CLFE_ID = "MSTE_CLFE_ID";
	public static final String MSTE_INAR_ID = "MSTE_INAR_ID";
	public static final String MSTE_LAGE_ID = "MSTE_LAGE_ID";
	public static final String MSTE_MAHL_ID = "MSTE_MAHL_ID";

	public MassnahmenTermin() {
	}

	public MassnahmenTermin(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MASSNAHMEN_TERMINE, (DanUserAuthorization) null, "stammdaten", "onlyItem.massnahmenTermin");
		lTable.setAlias("MSTE");
		lTable.setCorrespondingClass(MassnahmenTermin.class);
		lTable.addColumn(new ColumnDescription(MSTE_AEVO_ID, lTable, true, 15, AerztlicheVerordnung.class));
		lTable.addColumn(new ColumnDescription(MSTE_CLFE_ID, lTable, true, 15, BewohnerFreiheitsentzug.class));
		lTable.addColumn(new ColumnDescription(MSTE_INAR_ID, lTable, true, 15, Inkontinenzartikel.class));
		lTable.addColumn(new ColumnDescription(MSTE_LAGE_ID, lTable, true, 15, Lagerung.class));
		lTable.addColumn(new ColumnDescription(MSTE_MAHL_ID, lTable, true, 15, Mahlzeit.class));
		return lTable;
	}
}
