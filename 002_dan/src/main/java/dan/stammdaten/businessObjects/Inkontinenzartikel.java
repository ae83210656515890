/*
 * Maps an incontinence article onto the table INKONTINENZARTIKEL with the alias INAR. Its single
 * name column is shown by toString and read by getBezeichnung.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Ein Inkontinenzartikel. */
public class Inkontinenzartikel extends BusinessObject {

	public static final String INKONTINENZARTIKEL = "INKONTINENZARTIKEL";
	public static final String INAR_BEZEICHNUNG = "INAR_BEZEICHNUNG";

	public Inkontinenzartikel() {
	}

	public Inkontinenzartikel(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(INKONTINENZARTIKEL, (DanUserAuthorization) null, "stammdaten", "onlyItem.inkontinenzartikel");
		lTable.setAlias("INAR");
		lTable.setCorrespondingClass(Inkontinenzartikel.class);
		lTable.addColumn(new ColumnDescription(INAR_BEZEICHNUNG, lTable, false, 50, String.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(INAR_BEZEICHNUNG);
	}

	@Override
	public String toString() {
		// Falls back to the inherited toString when the name is null, so a nameless article still
		// shows some text.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
