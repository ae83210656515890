/*
 * Maps the lookup table FAMILIENSTAENDE of marital states, with a required label of up to 50
 * characters. toString shows that label, falling back to the superclass text when none is set, so
 * the object can be used directly in selection lists.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Ein Familienstand. */
public class Familienstand extends BusinessObject {

	public static final String FAMILIENSTAENDE = "FAMILIENSTAENDE";
	public static final String FAMI_BEZEICHNUNG = "FAMI_BEZEICHNUNG";

	public Familienstand() {
	}

	public Familienstand(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(FAMILIENSTAENDE, (DanUserAuthorization) null, "stammdaten", "onlyItem.familienstand");
		lTable.setAlias("FAMI");
		lTable.setCorrespondingClass(Familienstand.class);
		lTable.addColumn(new ColumnDescription(FAMI_BEZEICHNUNG, lTable, false, 50, String.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(FAMI_BEZEICHNUNG);
	}

	@Override
	public String toString() {
		// Without the fallback, an object whose label is not loaded would show "null" in lists.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
