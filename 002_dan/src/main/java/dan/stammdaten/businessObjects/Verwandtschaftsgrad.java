/*
 * Lookup table of degrees of kinship. getTableDescription declares one text column of length 50
 * under alias VERW, and toString returns that name so an entry displays as its label.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Der Verwandtschaftsgrad eines Angehoerigen. */
public class Verwandtschaftsgrad extends BusinessObject {

	public static final String VERWANDTSCHAFTSGRADE = "VERWANDTSCHAFTSGRADE";
	public static final String VERW_BEZEICHNUNG = "VERW_BEZEICHNUNG";

	public Verwandtschaftsgrad() {
	}

	public Verwandtschaftsgrad(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(VERWANDTSCHAFTSGRADE, (DanUserAuthorization) null, "stammdaten", "onlyItem.verwandtschaftsgrad");
		lTable.setAlias("VERW");
		lTable.setCorrespondingClass(Verwandtschaftsgrad.class);
		lTable.addColumn(new ColumnDescription(VERW_BEZEICHNUNG, lTable, false, 50, String.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(VERW_BEZEICHNUNG);
	}

	@Override
	public String toString() {
		// With a null name the inherited toString is used instead of printing null.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
