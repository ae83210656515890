/*
 * Maps BANKEN rows with name, bank code and BIC, turns the bank code into a number, and shows the
 * name as the text of the object.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Eine Bank. */
public class Bank extends BusinessObject {

	public static final String BANKEN = "BANKEN";
	public static final String BANK_NAME = "BANK_NAME";
	public static final String BANK_BLZ = "BANK_BLZ";
	public static final String BANK_BIC = "BANK_BIC";

	public Bank() {
	}

	public Bank(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BANKEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.bank");
		lTable.setAlias("BANK");
		lTable.setMandantVorbelegt(false);
		lTable.setCorrespondingClass(Bank.class);
		lTable.addColumn(new ColumnDescription(BANK_NAME, lTable, false, 50, String.class));
		lTable.addColumn(new ColumnDescription(BANK_BLZ, lTable, true, 8, String.class));
		lTable.addColumn(new ColumnDescription(BANK_BIC, lTable, true, 11, String.class));
		return lTable;
	}

	public String getName() {
		return (String) getValue(BANK_NAME);
	}

	/** Die Bankleitzahl als Zahl fuer die Finanzbuchhaltung; ohne (gueltige) Bankleitzahl null */
	public Long getBlzFibu_AsLongKeepNull() {
		String lBlz = (String) getValue(BANK_BLZ);
		// The code is trimmed and accepted only when made of ASCII digits: " 12345678 " gives
		// 12345678, while null, blank, "1234 5678" or letters give null. The 8-character column
		// keeps the number within the range of a long.
		if (lBlz == null || !lBlz.trim().matches("\\d+")) {
			return null;
		}
		return Long.valueOf(lBlz.trim());
	}

	@Override
	public String toString() {
		// Falls back to the inherited text when no name is set.
		return getName() != null ? getName() : super.toString();
	}
}
