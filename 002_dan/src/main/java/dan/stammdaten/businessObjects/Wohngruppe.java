/*
 * Describes the WOHNGRUPPEN table and reads a group's name and its Wohnbereich. Besides the alias
 * and the columns, getTableDescription assigns Geocon names to the table, its id and both columns.
 * The static getWohngruppe loads a group by id through BusinessObjectUtil.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Eine Wohngruppe in einem Wohnbereich. */
public class Wohngruppe extends BusinessObject {

	public static final String WOHNGRUPPEN = "WOHNGRUPPEN";
	public static final String WOGR_BEZEICHNUNG = "WOGR_BEZEICHNUNG";
	public static final String WOGR_WOBE_ID = "WOGR_WOBE_ID";

	public Wohngruppe() {
	}

	public Wohngruppe(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(WOHNGRUPPEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.wohngruppe");
		lTable.setAlias("WOGR");
		lTable.setCorrespondingClass(Wohngruppe.class);
		// Each column's Geocon name is set right after its addColumn, because getColumn fetches
		// the column from the table by its constant.
		lTable.setGeoconName("wohngruppe");
		lTable.setGeoconNameForId("wogrID");
		lTable.addColumn(new ColumnDescription(WOGR_BEZEICHNUNG, lTable, false, 50, String.class));
		lTable.getColumn(WOGR_BEZEICHNUNG).setGeoconName("name");
		lTable.addColumn(new ColumnDescription(WOGR_WOBE_ID, lTable, false, 15, Wohnbereich.class));
		lTable.getColumn(WOGR_WOBE_ID).setGeoconName("wobeID");
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(WOGR_BEZEICHNUNG);
	}

	public Wohnbereich getWohnbereich() {
		return (Wohnbereich) getValue(WOGR_WOBE_ID);
	}

	/**
	 * Casts whatever BusinessObjectUtil loads for this id and class to Wohngruppe.
	 */
	public static Wohngruppe getWohngruppe(Long pId) throws Exception {
		return (Wohngruppe) BusinessObjectUtil.getBusinessObject(pId, Wohngruppe.class);
	}
	@Override
	public String toString() {
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
