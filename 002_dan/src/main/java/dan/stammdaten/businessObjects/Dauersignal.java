/*
 * Maps rows of table DAUERSIGNALE (alias DASG) to a business object with a name column and two
 * Boolean flag columns. getTableDescription supplies the column metadata that the inherited
 * getValue calls rely on.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Ein Dauersignal (dauerhafter Hinweis zu einem Bewohner, z.B. Allergie). */
public class Dauersignal extends BusinessObject {

	public static final String DAUERSIGNALE = "DAUERSIGNALE";
	public static final String DASG_BEZEICHNUNG = "DASG_BEZEICHNUNG";
	public static final String DASG_PFLEGE_KZ = "DASG_PFLEGE_KZ";
	public static final String DASG_RIA_SON_KZ = "DASG_RIA_SON_KZ";

	public Dauersignal() {
	}

	public Dauersignal(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(DAUERSIGNALE, (DanUserAuthorization) null, "stammdaten", "onlyItem.dauersignal");
		lTable.setAlias("DASG");
		lTable.setCorrespondingClass(Dauersignal.class);
		// The name column is the only one built with false as its flag argument and a length of
		// 50; the two Boolean columns pass true and no length.
		lTable.addColumn(new ColumnDescription(DASG_BEZEICHNUNG, lTable, false, 50, String.class));
		lTable.addColumn(new ColumnDescription(DASG_PFLEGE_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(DASG_RIA_SON_KZ, lTable, true, Boolean.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(DASG_BEZEICHNUNG);
	}

	@Override
	public String toString() {
		// While the name is still null, for example on a freshly created object, the superclass
		// text is used instead.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
