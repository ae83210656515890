/*
 * Maps the ANREDEN lookup table: one name column of up to 50 characters, which toString uses as
 * the display text.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Eine Anrede (Herr, Frau, ...). */
public class Anrede extends BusinessObject {

	public static final String ANREDEN = "ANREDEN";
	public static final String ANRE_BEZEICHNUNG = "ANRE_BEZEICHNUNG";

	public Anrede() {
	}

	public Anrede(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ANREDEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.anrede");
		lTable.setAlias("ANRE");
		lTable.setCorrespondingClass(Anrede.class);
		lTable.addColumn(new ColumnDescription(ANRE_BEZEICHNUNG, lTable, false, 50, String.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(ANRE_BEZEICHNUNG);
	}

	@Override
	public String toString() {
		// When the name is unset, the superclass's text is shown instead of null.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
