/*
 * Describes the single-column WOHNREGIONEN table, alias WORE, and exposes the region's
 * Bezeichnung; toString shows it when it is set and otherwise leaves the text to BusinessObject.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Die Region, aus der ein Bewohner stammt. */
public class Wohnregion extends BusinessObject {

	public static final String WOHNREGIONEN = "WOHNREGIONEN";
	public static final String WORE_BEZEICHNUNG = "WORE_BEZEICHNUNG";

	public Wohnregion() {
	}

	public Wohnregion(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(WOHNREGIONEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.wohnregion");
		lTable.setAlias("WORE");
		lTable.setCorrespondingClass(Wohnregion.class);
		// The only data column; getBezeichnung reads it back with a String cast that matches the
		// type declared here.
		lTable.addColumn(new ColumnDescription(WORE_BEZEICHNUNG, lTable, false, 50, String.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(WORE_BEZEICHNUNG);
	}

	@Override
	public String toString() {
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
