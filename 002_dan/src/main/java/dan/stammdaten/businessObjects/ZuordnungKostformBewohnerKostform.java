/*
 * Maps ZUO_KOSTFORM_CLIENT_KOSTFORM, whose rows assign a Kostform to a BewohnerKostform entry and
 * to a Bewohner, with a DanDate column ZKCK_ZZ_TIMESTAMP. The getter returns the Kostform. The
 * static query lists every row of one BewohnerKostform and joins the Kostform table through
 * ZKCK_KOST_ID.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

import java.util.ArrayList;

public class ZuordnungKostformBewohnerKostform extends BusinessObject {

	public static final String ZUO_KOSTFORM_CLIENT_KOSTFORM = "ZUO_KOSTFORM_CLIENT_KOSTFORM";
	public static final String ZKCK_CLKF_ID = "ZKCK_CLKF_ID";
	public static final String ZKCK_KOST_ID = "ZKCK_KOST_ID";
	public static final String ZKCK_PERSCLIENT_ID = "ZKCK_PERSCLIENT_ID";
	public static final String ZKCK_ZZ_TIMESTAMP = "ZKCK_ZZ_TIMESTAMP";

	public ZuordnungKostformBewohnerKostform() {
	}

	public ZuordnungKostformBewohnerKostform(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ZUO_KOSTFORM_CLIENT_KOSTFORM, (DanUserAuthorization) null, "stammdaten", "onlyItem.zuordnungKostformBewohnerKostform");
		lTable.setAlias("ZKCK");
		lTable.setCorrespondingClass(ZuordnungKostformBewohnerKostform.class);
		lTable.addColumn(new ColumnDescription(ZKCK_CLKF_ID, lTable, true, 15, BewohnerKostform.class));
		lTable.addColumn(new ColumnDescription(ZKCK_KOST_ID, lTable, true, 15, Kostform.class));
		lTable.addColumn(new ColumnDescription(ZKCK_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(ZKCK_ZZ_TIMESTAMP, lTable, true, DanDate.class));
		return lTable;
	}

	public Kostform getKostform() {
		// Null when the row has no Kostform assigned.
		return (Kostform) getValue(ZKCK_KOST_ID);
	}

	/** Die Kostformen des Stands pStand, samt Kostform */
	public static ArrayList<ZuordnungKostformBewohnerKostform> queryZuordnungenForBewohnerKostformWithKostform(BewohnerKostform pStand, DanConnection pDanConnection)
			throws Exception {
		QueryDefinition lQuery = new QueryDefinition(ZuordnungKostformBewohnerKostform.class);
		lQuery.addJoinQuery(ZKCK_KOST_ID, new QueryDefinition(Kostform.class));
		// The BewohnerKostform object itself is bound to the id column. No ORDER BY is set, so the
		// row order is whatever the database returns.
		lQuery.setWhereClause(ZKCK_CLKF_ID + " = ?", pStand);
		return lQuery.executeQuery(pDanConnection);
	}
}
