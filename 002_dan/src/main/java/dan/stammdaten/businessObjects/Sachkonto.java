/*
 * Maps SACHKONTEN, ledger accounts with a numeric account number and an optional description,
 * under the alias SAKO; toString joins the two for display.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Ein Sachkonto der Finanzbuchhaltung. */
public class Sachkonto extends BusinessObject {

	public static final String SACHKONTEN = "SACHKONTEN";
	public static final String SAKO_NUMMER = "SAKO_NUMMER";
	public static final String SAKO_BEZEICHNUNG = "SAKO_BEZEICHNUNG";

	public Sachkonto() {
	}

	public Sachkonto(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(SACHKONTEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.sachkonto");
		lTable.setAlias("SAKO");
		lTable.setCorrespondingClass(Sachkonto.class);
		lTable.addColumn(new ColumnDescription(SAKO_NUMMER, lTable, false, 15, Long.class));
		lTable.addColumn(new ColumnDescription(SAKO_BEZEICHNUNG, lTable, true, 50, String.class));
		return lTable;
	}

	public Long getSachkontoNr() {
		return (Long) getValue(SAKO_NUMMER);
	}

	public String getBezeichnung() {
		return (String) getValue(SAKO_BEZEICHNUNG);
	}

	@Override
	public String toString() {
		// Example: number 4400 with the description "Erloese" gives "4400 Erloese", and without a
		// description just "4400"; without a number the superclass text is used, even when a
		// description exists.
		return getSachkontoNr() != null ? getSachkontoNr() + (getBezeichnung() != null ? " " + getBezeichnung() : "") : super.toString();
	}
}
