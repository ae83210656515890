/*
 * Maps EINZELMAHNUNGEN (alias EIMA) to a business object that links a dunning notice to a
 * resident, an invoice (Rechnung), a date and a dunning level (Mahnstufe). The invoice reference
 * is the only column built with false as its flag argument; the resident, date and level columns
 * pass true. No accessors are declared, so values are read and written through the inherited
 * getValue and setValue with these column names.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

/** Eine Mahnung zu einer Rechnung. */
public class Einzelmahnung extends BusinessObject {

	public static final String EINZELMAHNUNGEN = "EINZELMAHNUNGEN";
	public static final String EIMA_PERSCLIENT_ID = "EIMA_PERSCLIENT_ID";
	public static final String EIMA_RECG_ID = "EIMA_RECG_ID";
	public static final String EIMA_DATUM = "EIMA_DATUM";
	public static final String EIMA_MAST_ID = "EIMA_MAST_ID";

	public Einzelmahnung() {
	}

	public Einzelmahnung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(EINZELMAHNUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.einzelmahnung");
		lTable.setAlias("EIMA");
		lTable.setCorrespondingClass(Einzelmahnung.class);
		lTable.addColumn(new ColumnDescription(EIMA_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(EIMA_RECG_ID, lTable, false, 15, Rechnung.class));
		lTable.addColumn(new ColumnDescription(EIMA_DATUM, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(EIMA_MAST_ID, lTable, true, 15, Mahnstufe.class));
		return lTable;
	}
}
