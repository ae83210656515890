/*
 * Maps the PFLEGEUEBERLEITUNGEN table with alias PFUL and declares only its resident reference
 * column for the database layer.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Pflegeueberleitung extends BusinessObject {

	public static final String PFLEGEUEBERLEITUNGEN = "PFLEGEUEBERLEITUNGEN";
	public static final String PFUL_PERSCLIENT_ID = "PFUL_PERSCLIENT_ID";

	public Pflegeueberleitung() {
	}

	public Pflegeueberleitung(Long pId) {
		super(pId);
	}

	/**
	 * The resident column is typed to Bewohner, so its value is read as a Bewohner object; its
	 * width of 15 matches the other id columns in this package.
	 */
	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(PFLEGEUEBERLEITUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.pflegeueberleitung");
		lTable.setAlias("PFUL");
		lTable.setCorrespondingClass(Pflegeueberleitung.class);
		lTable.addColumn(new ColumnDescription(PFUL_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
