/*
 * Defines the MAHLZEITEN table under alias MAHL, with one String column of up to 50 characters for
 * the name, and maps its rows to Mahlzeit objects. The name is also used as the display text.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Eine Mahlzeit. */
public class Mahlzeit extends BusinessObject {

	public static final String MAHLZEITEN = "MAHLZEITEN";
	public static final String MAHL_BEZEICHNUNG = "MAHL_BEZEICHNUNG";

	public Mahlzeit() {
	}

	public Mahlzeit(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MAHLZEITEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.mahlzeit");
		lTable.setAlias("MAHL");
		lTable.setCorrespondingClass(Mahlzeit.class);
		lTable.addColumn(new ColumnDescription(MAHL_BEZEICHNUNG, lTable, false, 50, String.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(MAHL_BEZEICHNUNG);
	}

	@Override
	public String toString() {
		// While no name is set, for example on a new object, this falls back to the base class
		// text.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
