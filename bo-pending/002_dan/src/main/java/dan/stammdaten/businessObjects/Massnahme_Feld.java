package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.util.AnamneseFeldTyp;

/** Ein Feld einer Massnahme (MAFE_FELD_TYP) mit seinem Wert. */
public class Massnahme_Feld extends BusinessObject {

	public static final String MASSNAHME_FELDER = "MASSNAHME_FELDER";
	public static final String MAFE_PERSCLIENT_ID = "MAFE_PERSCLIENT_ID";
	public static final String MAFE_MASS_ID = "MAFE_MASS_ID";
	public static final String MAFE_FELD_TYP = "MAFE_FELD_TYP";
	public static final String MAFE_WERT = "MAFE_WERT";

	public Massnahme_Feld() {
	}

	public Massnahme_Feld(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MASSNAHME_FELDER, (DanUserAuthorization) null, "stammdaten", "onlyItem.massnahme_Feld");
		lTable.setAlias("MAFE");
		lTable.setCorrespondingClass(Massnahme_Feld.class);
		lTable.addColumn(new ColumnDescription(MAFE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(MAFE_MASS_ID, lTable, false, 15, Massnahme.class));
		lTable.addColumn(new ColumnDescription(MAFE_FELD_TYP, lTable, false, 5, AnamneseFeldTyp.class));
		lTable.addColumn(new ColumnDescription(MAFE_WERT, lTable, true, 4000, String.class));
		return lTable;
	}

	public Massnahme getMassnahme() {
		return (Massnahme) getValue(MAFE_MASS_ID);
	}

	public AnamneseFeldTyp getFeldTyp() {
		return (AnamneseFeldTyp) getValue(MAFE_FELD_TYP);
	}

}
