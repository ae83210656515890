/*
 * Describes a table with a single reference column, ZSAR_RECG_ID, pointing to a Rechnung.
 * getTableDescription links the table, the alias ZSAR and this class for the persistence layer.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class ZuordnungSammelrechnungRechnung extends BusinessObject {

	public static final String ZUO_SAMMELRECHNUNG_RECHNUNG = "ZUO_SAMMELRECHNUNG_RECHNUNG";
	public static final String ZSAR_RECG_ID = "ZSAR_RECG_ID";

	public ZuordnungSammelrechnungRechnung() {
	}

	public ZuordnungSammelrechnungRechnung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		// The cast on null is needed to choose between the TableDescription constructors that take
		// different types in that position.
		TableDescription lTable = new TableDescription(ZUO_SAMMELRECHNUNG_RECHNUNG, (DanUserAuthorization) null, "stammdaten", "onlyItem.zuordnungSammelrechnungRechnung");
		lTable.setAlias("ZSAR");
		lTable.setCorrespondingClass(ZuordnungSammelrechnungRechnung.class);
		lTable.addColumn(new ColumnDescription(ZSAR_RECG_ID, lTable, true, 15, Rechnung.class));
		return lTable;
	}
}
