/*
 * Maps the APPLIKATIONSFORMEN lookup table of a medication's application forms: one name column of
 * up to 50 characters, which toString uses as the display text.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Die Applikationsform eines Medikaments. */
public class Applikationsform extends BusinessObject {

	public static final String APPLIKATIONSFORMEN = "APPLIKATIONSFORMEN";
	public static final String APFO_BEZEICHNUNG = "APFO_BEZEICHNUNG";

	public Applikationsform() {
	}

	public Applikationsform(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(APPLIKATIONSFORMEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.applikationsform");
		lTable.setAlias("APFO");
		lTable.setCorrespondingClass(Applikationsform.class);
		lTable.addColumn(new ColumnDescription(APFO_BEZEICHNUNG, lTable, false, 50, String.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(APFO_BEZEICHNUNG);
	}

	@Override
	public String toString() {
		// When the name is unset, the superclass's text is shown instead of null.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
