package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Bestellung extends BusinessObject {

	public static final String BESTELLUNGEN = "BESTELLUNGEN";
	public static final String BSTL_AEVO_ID = "BSTL_AEVO_ID";

	public Bestellung() {
	}

	public Bestellung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BESTELLUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.bestellung");
		lTable.setAlias("BSTL");
		lTable.setCorrespondingClass(Bestellung.class);
		lTable.addColumn(new ColumnDescription(BSTL_AEVO_ID, lTable, true, 15, AerztlicheVerordnung.class));
		return lTable;
	}
}
