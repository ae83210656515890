/*
 * Maps a country with a name, a short code and a nationality text; toString shows the name and
 * isDeutschland tests the code.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Ein Staat (Land einer Anschrift, Nationalitaet, Sprache). */
public class Staat extends BusinessObject {

	public static final String STAATEN = "STAATEN";
	public static final String STAA_NAME = "STAA_NAME";
	public static final String STAA_KUERZEL = "STAA_KUERZEL";
	public static final String STAA_NATIONALITAET = "STAA_NATIONALITAET";

	public Staat() {
	}

	public Staat(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(STAATEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.staat");
		lTable.setAlias("STAA");
		lTable.setMandantVorbelegt(false);
		lTable.setCorrespondingClass(Staat.class);
		lTable.addColumn(new ColumnDescription(STAA_NAME, lTable, false, 50, String.class));
		lTable.addColumn(new ColumnDescription(STAA_KUERZEL, lTable, true, 3, String.class));
		lTable.addColumn(new ColumnDescription(STAA_NATIONALITAET, lTable, true, 50, String.class));
		return lTable;
	}

	public String getName() {
		return (String) getValue(STAA_NAME);
	}

	public String getKuerzel() {
		return (String) getValue(STAA_KUERZEL);
	}

	/** Ob der Staat Deutschland ist (Kuerzel D oder DE) */
	public boolean isDeutschland() {
		// The comparison is exact and case-sensitive: the codes "D" and "DE" match, while "de",
		// "DEU" or a null code give false.
		return "D".equals(getKuerzel()) || "DE".equals(getKuerzel());
	}

	@Override
	public String toString() {
		// Falls back to the inherited toString when no name is set.
		return getName() != null ? getName() : super.toString();
	}
}
