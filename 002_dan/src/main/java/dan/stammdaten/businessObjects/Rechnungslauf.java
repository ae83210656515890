/*
 * Maps RECHNUNGSLAEUFE, a named record with a single description column under the alias RLAU.
 * toString returns that description, so the object shows as its name wherever toString is used.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Ein Rechnungslauf, dem Leistungen zugeordnet sind. */
public class Rechnungslauf extends BusinessObject {

	public static final String RECHNUNGSLAEUFE = "RECHNUNGSLAEUFE";
	public static final String RLAU_BEZEICHNUNG = "RLAU_BEZEICHNUNG";

	public Rechnungslauf() {
	}

	public Rechnungslauf(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(RECHNUNGSLAEUFE, (DanUserAuthorization) null, "stammdaten", "onlyItem.rechnungslauf");
		lTable.setAlias("RLAU");
		lTable.setCorrespondingClass(Rechnungslauf.class);
		lTable.addColumn(new ColumnDescription(RLAU_BEZEICHNUNG, lTable, false, 50, String.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(RLAU_BEZEICHNUNG);
	}

	@Override
	public String toString() {
		// When no description is set, the text from BusinessObject.toString is used instead.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
