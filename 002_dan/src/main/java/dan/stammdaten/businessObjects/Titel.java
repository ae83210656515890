/*
 * Maps the table TITEL (alias TITE) with one text column of up to 50 characters that holds the
 * title's name, and shows that name as the object's text.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Ein Titel einer Person (Dr., Prof., ...). */
public class Titel extends BusinessObject {

	public static final String TITEL = "TITEL";
	public static final String TITE_BEZEICHNUNG = "TITE_BEZEICHNUNG";

	public Titel() {
	}

	public Titel(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(TITEL, (DanUserAuthorization) null, "stammdaten", "onlyItem.titel");
		lTable.setAlias("TITE");
		lTable.setCorrespondingClass(Titel.class);
		lTable.addColumn(new ColumnDescription(TITE_BEZEICHNUNG, lTable, false, 50, String.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(TITE_BEZEICHNUNG);
	}

	@Override
	public String toString() {
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
