/*
 * Maps the table T_BERICHT_ENTWUERFE under the alias TBEN to this class, with a single column that
 * refers to a resident (Bewohner).
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class TBerichtEntwurf extends BusinessObject {

	public static final String T_BERICHT_ENTWUERFE = "T_BERICHT_ENTWUERFE";
	public static final String TBEN_PERSCLIENT_ID = "TBEN_PERSCLIENT_ID";

	public TBerichtEntwurf() {
	}

	public TBerichtEntwurf(Long pId) {
		super(pId);
	}

	/**
	 * The cast on the null argument fixes which TableDescription constructor overload is used;
	 * column names carry the alias TBEN as their prefix.
	 */
	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(T_BERICHT_ENTWUERFE, (DanUserAuthorization) null, "stammdaten", "onlyItem.tBerichtEntwurf");
		lTable.setAlias("TBEN");
		lTable.setCorrespondingClass(TBerichtEntwurf.class);
		lTable.addColumn(new ColumnDescription(TBEN_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}
}
