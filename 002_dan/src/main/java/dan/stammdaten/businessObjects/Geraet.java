/*
 * Maps a device onto the table GERAETE with the alias GERA, holding only a name, which toString
 * shows.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Ein Geraet (z.B. Pflegebett). */
public class Geraet extends BusinessObject {

	public static final String GERAETE = "GERAETE";
	public static final String GERA_BEZEICHNUNG = "GERA_BEZEICHNUNG";

	public Geraet() {
	}

	public Geraet(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(GERAETE, (DanUserAuthorization) null, "stammdaten", "onlyItem.geraet");
		lTable.setAlias("GERA");
		lTable.setCorrespondingClass(Geraet.class);
		lTable.addColumn(new ColumnDescription(GERA_BEZEICHNUNG, lTable, false, 50, String.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(GERA_BEZEICHNUNG);
	}

	@Override
	public String toString() {
		// Falls back to the inherited toString when the name is null; otherwise it reads the name
		// twice.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
