/*
 * Maps RENTENARTEN, a list of pension types with a single description column under the alias REAR.
 * toString returns that description and falls back to the superclass text when it is null.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Die Art einer Rente. */
public class Rentenart extends BusinessObject {

	public static final String RENTENARTEN = "RENTENARTEN";
	public static final String REAR_BEZEICHNUNG = "REAR_BEZEICHNUNG";

	public Rentenart() {
	}

	public Rentenart(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(RENTENARTEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.rentenart");
		lTable.setAlias("REAR");
		lTable.setCorrespondingClass(Rentenart.class);
		lTable.addColumn(new ColumnDescription(REAR_BEZEICHNUNG, lTable, false, 50, String.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(REAR_BEZEICHNUNG);
	}

	@Override
	public String toString() {
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
