/*
 * Maps table DOKUMENTENARTEN (alias DOAR) to a business object with one name column of up to 50
 * characters, built with false as its flag argument. The getter and setter read and write that
 * column, and toString shows the name.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Die Art eines externen Dokuments. */
public class Dokumentenart extends BusinessObject {

	public static final String DOKUMENTENARTEN = "DOKUMENTENARTEN";
	public static final String DOAR_BEZEICHNUNG = "DOAR_BEZEICHNUNG";

	public Dokumentenart() {
	}

	public Dokumentenart(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(DOKUMENTENARTEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.dokumentenart");
		lTable.setAlias("DOAR");
		lTable.setCorrespondingClass(Dokumentenart.class);
		lTable.addColumn(new ColumnDescription(DOAR_BEZEICHNUNG, lTable, false, 50, String.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(DOAR_BEZEICHNUNG);
	}

	public void setBezeichnung(String pWert) {
		setValue(DOAR_BEZEICHNUNG, pWert);
	}

	@Override
	public String toString() {
		// A null name falls back to the superclass string, so an object without a name still
		// prints as something readable.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
