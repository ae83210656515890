/*
 * Defines the LAGERUNGEN table under alias LAGE, with one String column of up to 50 characters for
 * the name, and maps its rows to Lagerung objects. The name is also used as the display text.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Eine Lagerungsart. */
public class Lagerung extends BusinessObject {

	public static final String LAGERUNGEN = "LAGERUNGEN";
	public static final String LAGE_BEZEICHNUNG = "LAGE_BEZEICHNUNG";

	public Lagerung() {
	}

	public Lagerung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(LAGERUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.lagerung");
		lTable.setAlias("LAGE");
		lTable.setCorrespondingClass(Lagerung.class);
		lTable.addColumn(new ColumnDescription(LAGE_BEZEICHNUNG, lTable, false, 50, String.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(LAGE_BEZEICHNUNG);
	}

	@Override
	public String toString() {
		// While the name is still null, for example on a new object that has not been filled yet,
		// the base class text is shown instead.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
