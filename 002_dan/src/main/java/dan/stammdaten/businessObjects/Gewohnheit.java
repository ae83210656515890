/*
 * Maps a habit onto the table GEWOHNHEITEN with the alias GEWO. The only declared column,
 * GEWO_PERSCLIENT_ID, links the habit to a resident (Bewohner).
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Gewohnheit extends BusinessObject {

	public static final String GEWOHNHEITEN = "GEWOHNHEITEN";
	public static final String GEWO_PERSCLIENT_ID = "GEWO_PERSCLIENT_ID";

	public Gewohnheit() {
	}

	public Gewohnheit(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(GEWOHNHEITEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.gewohnheit");
		lTable.setAlias("GEWO");
		lTable.setCorrespondingClass(Gewohnheit.class);
		// The column holds a reference of width 15 to a Bewohner row.
		lTable.addColumn(new ColumnDescription(GEWO_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
