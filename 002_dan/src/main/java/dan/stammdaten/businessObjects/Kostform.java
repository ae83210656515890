/*
 * Maps the KOSTFORMEN table, a description plus a timestamp column flagged with setZeitSpeichern,
 * and uses the description as its text form.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

/** Eine Kostform. */
public class Kostform extends BusinessObject {

	public static final String KOSTFORMEN = "KOSTFORMEN";
	public static final String KOST_BEZEICHNUNG = "KOST_BEZEICHNUNG";
	public static final String KOST_ZZ_TIMESTAMP = "KOST_ZZ_TIMESTAMP";

	public Kostform() {
	}

	public Kostform(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(KOSTFORMEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.kostform");
		lTable.setAlias("KOST");
		lTable.setCorrespondingClass(Kostform.class);
		lTable.addColumn(new ColumnDescription(KOST_BEZEICHNUNG, lTable, false, 50, String.class));
		ColumnDescription lKostZzTimestamp = new ColumnDescription(KOST_ZZ_TIMESTAMP, lTable, true, DanDate.class);
		lKostZzTimestamp.setZeitSpeichern(true);
		lTable.addColumn(lKostZzTimestamp);
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(KOST_BEZEICHNUNG);
	}

	@Override
	public String toString() {
		// Without this check, a missing description would make toString return null; the
		// superclass text is used instead, so lists and labels still show something.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
