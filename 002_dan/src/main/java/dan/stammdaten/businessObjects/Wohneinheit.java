/*
 * Describes the WOHNEINHEITEN table for the persistence layer and reads a unit's values through
 * typed getters. getTableDescription registers the alias, this class and five columns. Each getter
 * fetches one of those columns by its constant through getValue and casts it to the type given in
 * that column's description. WOEI_WOGR_ID is declared with Wohngruppe as its type, so
 * getWohngruppe returns that business object rather than a raw id.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Eine Wohneinheit (Zimmer) einer Wohngruppe, mit Kostenstelle und Kostenart fuer die Finanzbuchhaltung. */
public class Wohneinheit extends BusinessObject {

	/**
	 * Table name. The column constants below are used both in getTableDescription and in the
	 * getValue calls, so a renamed column has to change in both places.
	 */
	public static final String WOHNEINHEITEN = "WOHNEINHEITEN";
	public static final String WOEI_BEZEICHNUNG = "WOEI_BEZEICHNUNG";
	public static final String WOEI_NUMMER = "WOEI_NUMMER";
	public static final String WOEI_WOGR_ID = "WOEI_WOGR_ID";
	public static final String WOEI_KOSTENSTELLE = "WOEI_KOSTENSTELLE";
	public static final String WOEI_KOSTENART = "WOEI_KOSTENART";

	public Wohneinheit() {
	}

	public Wohneinheit(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(WOHNEINHEITEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.wohneinheit");
		lTable.setAlias("WOEI");
		lTable.setCorrespondingClass(Wohneinheit.class);
		lTable.addColumn(new ColumnDescription(WOEI_BEZEICHNUNG, lTable, false, 50, String.class));
		lTable.addColumn(new ColumnDescription(WOEI_NUMMER, lTable, true, 20, String.class));
		lTable.addColumn(new ColumnDescription(WOEI_WOGR_ID, lTable, false, 15, Wohngruppe.class));
		lTable.addColumn(new ColumnDescription(WOEI_KOSTENSTELLE, lTable, true, 10, Long.class));
		lTable.addColumn(new ColumnDescription(WOEI_KOSTENART, lTable, true, 10, Long.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(WOEI_BEZEICHNUNG);
	}

	public String getNummer() {
		return (String) getValue(WOEI_NUMMER);
	}

	public Wohngruppe getWohngruppe() {
		return (Wohngruppe) getValue(WOEI_WOGR_ID);
	}

	public Long getKostenstelle() {
		return (Long) getValue(WOEI_KOSTENSTELLE);
	}

	public Long getKostenart() {
		return (Long) getValue(WOEI_KOSTENART);
	}

	@Override
	public String toString() {
		// Falls back to BusinessObject's toString when no Bezeichnung is set.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
