/*
 * Describes BUDGETS, whose rows each hold a name and a BudgetKennzeichen, and shows a budget by
 * its name.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.util.BudgetKennzeichen;

/** Ein Budget der Kostenaufteilung (z.B. Anteil der Pflegekasse). */
public class Budget extends BusinessObject {

	public static final String BUDGETS = "BUDGETS";
	public static final String BUDG_BEZEICHNUNG = "BUDG_BEZEICHNUNG";
	public static final String BUDG_KENNZEICHEN = "BUDG_KENNZEICHEN";

	public Budget() {
	}

	public Budget(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BUDGETS, (DanUserAuthorization) null, "stammdaten", "onlyItem.budget");
		lTable.setAlias("BUDG");
		lTable.setCorrespondingClass(Budget.class);
		lTable.addColumn(new ColumnDescription(BUDG_BEZEICHNUNG, lTable, false, 50, String.class));
		// The Kennzeichen column has width 2 and holds a BudgetKennzeichen, which getKennzeichen
		// casts to.
		lTable.addColumn(new ColumnDescription(BUDG_KENNZEICHEN, lTable, false, 2, BudgetKennzeichen.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(BUDG_BEZEICHNUNG);
	}

	public BudgetKennzeichen getKennzeichen() {
		return (BudgetKennzeichen) getValue(BUDG_KENNZEICHEN);
	}

	@Override
	public String toString() {
		// When no name is set, for example on an object built only from its ID, this falls back to
		// the class name and ID, such as Budget[7].
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
