/*
 * Maps the lookup table FACHGEBIETE of medical specialties, with a required label of up to 50
 * characters. toString shows that label, so the object can be placed directly in selection lists.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Das Fachgebiet eines Arztes. */
public class Fachgebiet extends BusinessObject {

	public static final String FACHGEBIETE = "FACHGEBIETE";
	public static final String FACH_BEZEICHNUNG = "FACH_BEZEICHNUNG";

	public Fachgebiet() {
	}

	public Fachgebiet(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(FACHGEBIETE, (DanUserAuthorization) null, "stammdaten", "onlyItem.fachgebiet");
		lTable.setAlias("FACH");
		lTable.setCorrespondingClass(Fachgebiet.class);
		lTable.addColumn(new ColumnDescription(FACH_BEZEICHNUNG, lTable, false, 50, String.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(FACH_BEZEICHNUNG);
	}

	@Override
	public String toString() {
		// Falls back to the superclass text when no label is set.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
