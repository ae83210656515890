/*
 * Holds currencies with a name and a code of at most 3 characters. The class implements
 * WaehrungInterface, and toString shows the name.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.WaehrungInterface;

/** Eine Waehrung. */
public class Waehrung extends BusinessObject implements WaehrungInterface {

	public static final String WAEHRUNGEN = "WAEHRUNGEN";
	public static final String WAEH_BEZEICHNUNG = "WAEH_BEZEICHNUNG";
	public static final String WAEH_KUERZEL = "WAEH_KUERZEL";

	public Waehrung() {
	}

	public Waehrung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(WAEHRUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.waehrung");
		lTable.setAlias("WAEH");
		// Unlike every other table description in this package, this one calls
		// setMandantVorbelegt(false).
		lTable.setMandantVorbelegt(false);
		lTable.setCorrespondingClass(Waehrung.class);
		lTable.addColumn(new ColumnDescription(WAEH_BEZEICHNUNG, lTable, false, 50, String.class));
		lTable.addColumn(new ColumnDescription(WAEH_KUERZEL, lTable, true, 3, String.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(WAEH_BEZEICHNUNG);
	}

	public String getKuerzel() {
		return (String) getValue(WAEH_KUERZEL);
	}

	@Override
	public String toString() {
		// With a null name the inherited toString is used instead of printing null.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
