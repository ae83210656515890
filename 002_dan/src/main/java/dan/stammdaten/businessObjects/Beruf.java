/*
 * Maps the BERUFE table of job titles, each row holding one mandatory name of up to 50 characters,
 * which toString shows.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Ein Beruf. */
public class Beruf extends BusinessObject {

	public static final String BERUFE = "BERUFE";
	public static final String BERU_BEZEICHNUNG = "BERU_BEZEICHNUNG";

	public Beruf() {
	}

	public Beruf(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BERUFE, (DanUserAuthorization) null, "stammdaten", "onlyItem.beruf");
		lTable.setAlias("BERU");
		lTable.setCorrespondingClass(Beruf.class);
		lTable.addColumn(new ColumnDescription(BERU_BEZEICHNUNG, lTable, false, 50, String.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(BERU_BEZEICHNUNG);
	}

	@Override
	public String toString() {
		// When the name is null, this falls back to BusinessObject's toString, so there is always
		// some printable text.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
