/*
 * Maps the table QUALIFIKATIONSGRUPPEN, whose only own column is the name, and uses that name as
 * its text.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Eine Qualifikationsgruppe von Mitarbeitern. */
public class Qualifikationsgruppen extends BusinessObject {

	public static final String QUALIFIKATIONSGRUPPEN = "QUALIFIKATIONSGRUPPEN";
	public static final String QUGR_BEZEICHNUNG = "QUGR_BEZEICHNUNG";

	public Qualifikationsgruppen() {
	}

	public Qualifikationsgruppen(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(QUALIFIKATIONSGRUPPEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.qualifikationsgruppen");
		lTable.setAlias("QUGR");
		lTable.setCorrespondingClass(Qualifikationsgruppen.class);
		// The table, its id and the name column also get the alternative names
		// qualificationNiveau, qugrID and name through setGeoconName.
		lTable.setGeoconName("qualificationNiveau");
		lTable.setGeoconNameForId("qugrID");
		lTable.addColumn(new ColumnDescription(QUGR_BEZEICHNUNG, lTable, false, 50, String.class));
		lTable.getColumn(QUGR_BEZEICHNUNG).setGeoconName("name");
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(QUGR_BEZEICHNUNG);
	}

	@Override
	public String toString() {
		// While the name is null, the text falls back to the superclass.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
