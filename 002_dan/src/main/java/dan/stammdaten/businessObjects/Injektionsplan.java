/*
 * Maps the rows of a prescription's injection plan onto the table INJEKTIONSPLAENE with the alias
 * INPL. Each row ties a dose to a blood-glucose range, given as from/to values in mg/dl (Long) and
 * in mmol/l (Double). queryInjektionsplan loads all rows of one prescription in a fixed order.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

import java.util.ArrayList;

/** Eine Zeile des Injektionsplans einer Verordnung: Dosis fuer einen Blutzuckerbereich (mg/dl und mmol/l). */
public class Injektionsplan extends BusinessObject {

	public static final String INJEKTIONSPLAENE = "INJEKTIONSPLAENE";
	public static final String INPL_AEVO_ID = "INPL_AEVO_ID";
	public static final String INPL_PERSCLIENT_ID = "INPL_PERSCLIENT_ID";
	public static final String INPL_BLUTZ_MG_VON = "INPL_BLUTZ_MG_VON";
	public static final String INPL_BLUTZ_MG_BIS = "INPL_BLUTZ_MG_BIS";
	public static final String INPL_BLUTZ_MMOL_VON = "INPL_BLUTZ_MMOL_VON";
	public static final String INPL_BLUTZ_MMOL_BIS = "INPL_BLUTZ_MMOL_BIS";
	public static final String INPL_DOSIS = "INPL_DOSIS";

	public Injektionsplan() {
	}

	public Injektionsplan(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(INJEKTIONSPLAENE, (DanUserAuthorization) null, "stammdaten", "onlyItem.injektionsplan");
		lTable.setAlias("INPL");
		lTable.setCorrespondingClass(Injektionsplan.class);
		// Each row refers both to its prescription and to the resident, so both references are set
		// on every row.
		lTable.addColumn(new ColumnDescription(INPL_AEVO_ID, lTable, false, 15, AerztlicheVerordnung.class));
		lTable.addColumn(new ColumnDescription(INPL_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		// The range columns of the two units are independent columns. The code does not convert
		// between the units or check that the mg/dl and mmol/l values of a row match.
		lTable.addColumn(new ColumnDescription(INPL_BLUTZ_MG_VON, lTable, true, 4, Long.class));
		lTable.addColumn(new ColumnDescription(INPL_BLUTZ_MG_BIS, lTable, true, 4, Long.class));
		lTable.addColumn(new ColumnDescription(INPL_BLUTZ_MMOL_VON, lTable, true, 5, Double.class));
		lTable.addColumn(new ColumnDescription(INPL_BLUTZ_MMOL_BIS, lTable, true, 5, Double.class));
		lTable.addColumn(new ColumnDescription(INPL_DOSIS, lTable, false, 6, Double.class));
		return lTable;
	}

	/** Die Zeilen des Injektionsplans der Verordnung nach Blutzucker aufsteigend */
	public static ArrayList<Injektionsplan> queryInjektionsplan(AerztlicheVerordnung pVerordnung, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Injektionsplan.class);
		lQuery.setWhereClause("INPL_AEVO_ID = ?", pVerordnung.getId());
		// Sorted by the mg/dl lower bound first, then the mmol/l lower bound, then the ID. Rows
		// 150 mg (ID 9), 80 mg (ID 4) and 150 mg (ID 3) therefore come back as ID 4, ID 3, ID 9.
		lQuery.setOrderByClause(" ORDER BY INPL_BLUTZ_MG_VON, INPL_BLUTZ_MMOL_VON, INPL_ID");
		// Filters only by prescription ID, so a prescription without a plan gives an empty list.
		return lQuery.executeQuery(pDanConnection);
	}
}
