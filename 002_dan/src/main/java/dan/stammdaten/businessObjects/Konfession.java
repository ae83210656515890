/*
 * Maps a denomination onto the table KONFESSIONEN with the alias KONF. Its single name column is
 * shown by toString and read by getBezeichnung.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Eine Konfession. */
public class Konfession extends BusinessObject {

	public static final String KONFESSIONEN = "KONFESSIONEN";
	public static final String KONF_BEZEICHNUNG = "KONF_BEZEICHNUNG";

	public Konfession() {
	}

	public Konfession(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(KONFESSIONEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.konfession");
		lTable.setAlias("KONF");
		lTable.setCorrespondingClass(Konfession.class);
		lTable.addColumn(new ColumnDescription(KONF_BEZEICHNUNG, lTable, false, 50, String.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(KONF_BEZEICHNUNG);
	}

	@Override
	public String toString() {
		// Falls back to the inherited toString when the name is null, so a nameless denomination
		// still shows some text.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
