/*
 * Defines the MAHNSTUFEN table under alias MAST, with one String column of up to 50 characters for
 * the name, and maps its rows to Mahnstufe objects. The name is also used as the display text.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Eine Mahnstufe. */
public class Mahnstufe extends BusinessObject {

	public static final String MAHNSTUFEN = "MAHNSTUFEN";
	public static final String MAST_BEZEICHNUNG = "MAST_BEZEICHNUNG";

	public Mahnstufe() {
	}

	public Mahnstufe(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MAHNSTUFEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.mahnstufe");
		lTable.setAlias("MAST");
		lTable.setCorrespondingClass(Mahnstufe.class);
		lTable.addColumn(new ColumnDescription(MAST_BEZEICHNUNG, lTable, false, 50, String.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(MAST_BEZEICHNUNG);
	}

	@Override
	public String toString() {
		// While the name is still null, for example on a new object, this falls back to the base
		// class text.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
