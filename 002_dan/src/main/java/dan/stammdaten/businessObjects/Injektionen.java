/*
 * Maps a given injection onto the table INJEKTIONEN with the alias INJE. It declares a resident
 * reference and an amount, and has getters for both.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Eine gegebene Injektion (z. B. Insulin) eines Bewohners: Menge in der Einheit der Verordnung. */
public class Injektionen extends BusinessObject {

	public static final String INJEKTIONEN = "INJEKTIONEN";
	public static final String INJE_PERSCLIENT_ID = "INJE_PERSCLIENT_ID";
	public static final String INJE_MENGE = "INJE_MENGE";

	public Injektionen() {
	}

	public Injektionen(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(INJEKTIONEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.injektionen");
		lTable.setAlias("INJE");
		lTable.setCorrespondingClass(Injektionen.class);
		lTable.addColumn(new ColumnDescription(INJE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		// The amount is a Double of width 6, so fractional doses can be stored. The column's flag
		// differs from the resident column's, and getMenge may return null.
		lTable.addColumn(new ColumnDescription(INJE_MENGE, lTable, true, 6, Double.class));
		return lTable;
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(INJE_PERSCLIENT_ID);
	}

	/**
	 * Returns the boxed value as it is, so callers must handle null before unboxing.
	 */
	public Double getMenge() {
		return (Double) getValue(INJE_MENGE);
	}
}
