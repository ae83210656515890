/*
 * Maps table EINLIEFERUNGSGRUENDE (alias EIGR) to a business object with one name column of up to
 * 50 characters, built with false as its flag argument. A getter reads the name and toString
 * displays it.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Der Grund einer Einlieferung (Abwesenheit im Krankenhaus). */
public class Einlieferungsgrund extends BusinessObject {

	public static final String EINLIEFERUNGSGRUENDE = "EINLIEFERUNGSGRUENDE";
	public static final String EIGR_BEZEICHNUNG = "EIGR_BEZEICHNUNG";

	public Einlieferungsgrund() {
	}

	public Einlieferungsgrund(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(EINLIEFERUNGSGRUENDE, (DanUserAuthorization) null, "stammdaten", "onlyItem.einlieferungsgrund");
		lTable.setAlias("EIGR");
		lTable.setCorrespondingClass(Einlieferungsgrund.class);
		lTable.addColumn(new ColumnDescription(EIGR_BEZEICHNUNG, lTable, false, 50, String.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(EIGR_BEZEICHNUNG);
	}

	@Override
	public String toString() {
		// A null name falls back to the superclass string, so an unnamed object still prints as
		// something readable.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
