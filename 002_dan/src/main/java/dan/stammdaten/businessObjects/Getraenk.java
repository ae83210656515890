/*
 * Maps a drink onto the table GETRAENKE with the alias GETR. Its single name column is shown by
 * toString and read by getBezeichnung.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Ein Getraenk des Trinkplans. */
public class Getraenk extends BusinessObject {

	public static final String GETRAENKE = "GETRAENKE";
	public static final String GETR_BEZEICHNUNG = "GETR_BEZEICHNUNG";

	public Getraenk() {
	}

	public Getraenk(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(GETRAENKE, (DanUserAuthorization) null, "stammdaten", "onlyItem.getraenk");
		lTable.setAlias("GETR");
		lTable.setCorrespondingClass(Getraenk.class);
		lTable.addColumn(new ColumnDescription(GETR_BEZEICHNUNG, lTable, false, 50, String.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(GETR_BEZEICHNUNG);
	}

	@Override
	public String toString() {
		// Falls back to the inherited toString when the name is null, so a nameless drink still
		// shows some text.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
