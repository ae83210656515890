/*
 * Maps one row of MANDANTEN_BANKEN: a required reference to a Bank plus an optional Fibu number.
 * getTableDescription declares both columns, and the two getters read them back through getValue,
 * cast to the classes declared there.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Ein Bankkonto des Mandanten mit seiner Fibu-Nummer. */
public class MandantenBank extends BusinessObject {

	public static final String MANDANTEN_BANKEN = "MANDANTEN_BANKEN";
	public static final String MABA_BANK_ID = "MABA_BANK_ID";
	public static final String MABA_FIBUNUMMER = "MABA_FIBUNUMMER";

	public MandantenBank() {
	}

	public MandantenBank(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MANDANTEN_BANKEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.mandantenBank");
		lTable.setAlias("MABA");
		lTable.setCorrespondingClass(MandantenBank.class);
		lTable.addColumn(new ColumnDescription(MABA_BANK_ID, lTable, false, 15, Bank.class));
		lTable.addColumn(new ColumnDescription(MABA_FIBUNUMMER, lTable, true, 10, Long.class));
		return lTable;
	}

	public Bank getBank() {
		return (Bank) getValue(MABA_BANK_ID);
	}

	public Long getFibunummer() {
		return (Long) getValue(MABA_FIBUNUMMER);
	}
}
