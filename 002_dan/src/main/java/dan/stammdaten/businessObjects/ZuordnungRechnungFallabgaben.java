/*
 * Maps a table whose one declared column, ZURF_RECG_ID, refers to a Rechnung. getTableDescription
 * ties the table name, the alias ZURF and this class together, so rows can be read and written as
 * ZuordnungRechnungFallabgaben objects.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class ZuordnungRechnungFallabgaben extends BusinessObject {

	public static final String ZUO_RECHNUNG_FALLABGABEN = "ZUO_RECHNUNG_FALLABGABEN";
	public static final String ZURF_RECG_ID = "ZURF_RECG_ID";

	public ZuordnungRechnungFallabgaben() {
	}

	public ZuordnungRechnungFallabgaben(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		// Casting null to DanUserAuthorization selects which TableDescription constructor overload
		// is called.
		TableDescription lTable = new TableDescription(ZUO_RECHNUNG_FALLABGABEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.zuordnungRechnungFallabgaben");
		lTable.setAlias("ZURF");
		lTable.setCorrespondingClass(ZuordnungRechnungFallabgaben.class);
		// The column type is Rechnung.class, so the stored value refers to a Rechnung business
		// object.
		lTable.addColumn(new ColumnDescription(ZURF_RECG_ID, lTable, true, 15, Rechnung.class));
		return lTable;
	}
}
