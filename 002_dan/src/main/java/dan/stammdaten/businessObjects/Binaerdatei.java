/*
 * Describes BINAERDATEIEN, rows with a description of up to 50 characters and a reference to a
 * Person, handled through BusinessObject.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Binaerdatei extends BusinessObject {

	public static final String BINAERDATEIEN = "BINAERDATEIEN";
	public static final String BIDA_BEZEICHNUNG = "BIDA_BEZEICHNUNG";
	public static final String BIDA_PERS_ID = "BIDA_PERS_ID";

	public Binaerdatei() {
	}

	/**
	 * With only the ID set, getValue of BIDA_BEZEICHNUNG stays null until values are set or
	 * readFallsSpalteNull reloads the row.
	 */
	public Binaerdatei(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BINAERDATEIEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.binaerdatei");
		lTable.setAlias("BIDA");
		lTable.setCorrespondingClass(Binaerdatei.class);
		lTable.addColumn(new ColumnDescription(BIDA_BEZEICHNUNG, lTable, true, 50, String.class));
		lTable.addColumn(new ColumnDescription(BIDA_PERS_ID, lTable, true, 15, Person.class));
		return lTable;
	}
}
