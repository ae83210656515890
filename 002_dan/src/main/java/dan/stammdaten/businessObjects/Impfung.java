/*
 * Maps a vaccination onto the table IMPFUNGEN with the alias IMPF. Its single name column is shown
 * by toString and read by getBezeichnung.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Eine Impfung. */
public class Impfung extends BusinessObject {

	public static final String IMPFUNGEN = "IMPFUNGEN";
	public static final String IMPF_BEZEICHNUNG = "IMPF_BEZEICHNUNG";

	public Impfung() {
	}

	public Impfung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(IMPFUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.impfung");
		lTable.setAlias("IMPF");
		lTable.setCorrespondingClass(Impfung.class);
		lTable.addColumn(new ColumnDescription(IMPF_BEZEICHNUNG, lTable, false, 50, String.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(IMPF_BEZEICHNUNG);
	}

	@Override
	public String toString() {
		// Falls back to the inherited toString when the name is null, so a nameless vaccination
		// still shows some text.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
