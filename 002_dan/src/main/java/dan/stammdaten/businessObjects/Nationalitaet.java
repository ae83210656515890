/*
 * Maps rows of the STAATEN table to a nationality label used for display.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Ein Staat in seiner Rolle als Nationalitaet. */
public class Nationalitaet extends BusinessObject {

	public static final String STAATEN = "STAATEN";
	/**
	 * Column holding the nationality text that getNationalitaet and toString return.
	 */
	public static final String STAA_NATIONALITAET = "STAA_NATIONALITAET";

	public Nationalitaet() {
	}

	public Nationalitaet(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(STAATEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.nationalitaet");
		lTable.setAlias("STAA");
		lTable.setMandantVorbelegt(false);
		lTable.setCorrespondingClass(Nationalitaet.class);
		lTable.addColumn(new ColumnDescription(STAA_NATIONALITAET, lTable, true, 50, String.class));
		return lTable;
	}

	public String getNationalitaet() {
		return (String) getValue(STAA_NATIONALITAET);
	}

	@Override
	public String toString() {
		// Falls back to the inherited text when no nationality label is stored.
		return getNationalitaet() != null ? getNationalitaet() : super.toString();
	}
}
