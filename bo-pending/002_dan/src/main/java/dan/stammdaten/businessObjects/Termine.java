package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Termine extends BusinessObject {

	public static final String TERMINE = "TERMINE";
	public static final String TERM_PERS_ID = "TERM_PERS_ID";

	public Termine() {
	}

	public Termine(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(TERMINE, (DanUserAuthorization) null, "stammdaten", "onlyItem.termine");
		lTable.setAlias("TERM");
		lTable.setCorrespondingClass(Termine.class);
		lTable.addColumn(new ColumnDescription(TERM_PERS_ID, lTable, true, 15, Person.class));
		return lTable;
	}
}
