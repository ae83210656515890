package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Ein Bett in einer Wohneinheit. */
public class Bett extends BusinessObject {

	public static final String BETTEN = "BETTEN";
	public static final String BETT_BEZEICHNUNG = "BETT_BEZEICHNUNG";
	public static final String BETT_WOEI_ID = "BETT_WOEI_ID";

	public Bett() {
	}

	public Bett(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BETTEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.bett");
		lTable.setAlias("BETT");
		lTable.setCorrespondingClass(Bett.class);
		lTable.addColumn(new ColumnDescription(BETT_BEZEICHNUNG, lTable, false, 50, String.class));
		lTable.addColumn(new ColumnDescription(BETT_WOEI_ID, lTable, false, 15, Wohneinheit.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(BETT_BEZEICHNUNG);
	}

	public Wohneinheit getWohneinheit() {
		return (Wohneinheit) getValue(BETT_WOEI_ID);
	}

	@Override
	public String toString() {
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
