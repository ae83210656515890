/*
 * Defines the LEIHGERAETE table under alias LEIH, with one String column of up to 50 characters
 * for the device name, and maps its rows to Leihgeraet objects. The name is also used as the
 * display text.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Ein Geraet, das verliehen wird. */
public class Leihgeraet extends BusinessObject {

	public static final String LEIHGERAETE = "LEIHGERAETE";
	public static final String LEIH_BEZEICHNUNG = "LEIH_BEZEICHNUNG";

	public Leihgeraet() {
	}

	public Leihgeraet(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(LEIHGERAETE, (DanUserAuthorization) null, "stammdaten", "onlyItem.leihgeraet");
		lTable.setAlias("LEIH");
		lTable.setCorrespondingClass(Leihgeraet.class);
		lTable.addColumn(new ColumnDescription(LEIH_BEZEICHNUNG, lTable, false, 50, String.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(LEIH_BEZEICHNUNG);
	}

	@Override
	public String toString() {
		// While no name is set, for example on a new object, this falls back to the base class
		// text.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
