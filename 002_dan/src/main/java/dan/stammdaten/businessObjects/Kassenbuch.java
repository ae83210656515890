/*
 * Maps a cash book onto the table KASSENBUECHER with the alias KABU. It holds a name and an
 * optional finance account number (Long, width 10). toString shows the name.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Ein Kassenbuch des Mandanten. */
public class Kassenbuch extends BusinessObject {

	public static final String KASSENBUECHER = "KASSENBUECHER";
	public static final String KABU_BEZEICHNUNG = "KABU_BEZEICHNUNG";
	public static final String KABU_FIBU_KONTO_NR = "KABU_FIBU_KONTO_NR";

	public Kassenbuch() {
	}

	public Kassenbuch(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(KASSENBUECHER, (DanUserAuthorization) null, "stammdaten", "onlyItem.kassenbuch");
		lTable.setAlias("KABU");
		lTable.setCorrespondingClass(Kassenbuch.class);
		lTable.addColumn(new ColumnDescription(KABU_BEZEICHNUNG, lTable, false, 50, String.class));
		// Stored as a Long, so any leading zeros of an account number are not kept.
		lTable.addColumn(new ColumnDescription(KABU_FIBU_KONTO_NR, lTable, true, 10, Long.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(KABU_BEZEICHNUNG);
	}

	public Long getFibuKontoNr() {
		return (Long) getValue(KABU_FIBU_KONTO_NR);
	}

	@Override
	public String toString() {
		// Falls back to the inherited toString when the name is null.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
