/*
 * Maps the AUFNAHMEGRUENDE lookup table of admission reasons: one name column of up to 50
 * characters, which toString uses as the display text.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Der Grund einer Aufnahme. */
public class Aufnahmegrund extends BusinessObject {

	public static final String AUFNAHMEGRUENDE = "AUFNAHMEGRUENDE";
	public static final String AUGR_BEZEICHNUNG = "AUGR_BEZEICHNUNG";

	public Aufnahmegrund() {
	}

	public Aufnahmegrund(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(AUFNAHMEGRUENDE, (DanUserAuthorization) null, "stammdaten", "onlyItem.aufnahmegrund");
		lTable.setAlias("AUGR");
		lTable.setCorrespondingClass(Aufnahmegrund.class);
		lTable.addColumn(new ColumnDescription(AUGR_BEZEICHNUNG, lTable, false, 50, String.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(AUGR_BEZEICHNUNG);
	}

	@Override
	public String toString() {
		// When the name is unset, the superclass's text is shown instead of null.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
