/*
 * Holds a resident's claim to a Budget over a validity range whose end may be open. It selects the
 * claims that overlap a requested period, with their Budget loaded.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

import java.util.ArrayList;

/** Der Anspruch eines Bewohners auf ein Budget (z.B. der Sozialhilfe oder der Pflegekasse) in einem Zeitraum. */
public class BudgetAnspruch extends BusinessObject {

	public static final String BUDGET_ANSPRUECHE = "BUDGET_ANSPRUECHE";
	public static final String BUAN_PERSCLIENT_ID = "BUAN_PERSCLIENT_ID";
	public static final String BUAN_BUDG_ID = "BUAN_BUDG_ID";
	public static final String BUAN_GUELTIG_VON = "BUAN_GUELTIG_VON";
	public static final String BUAN_GUELTIG_BIS = "BUAN_GUELTIG_BIS";

	public BudgetAnspruch() {
	}

	public BudgetAnspruch(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BUDGET_ANSPRUECHE, (DanUserAuthorization) null, "stammdaten", "onlyItem.budgetAnspruch");
		lTable.setAlias("BUAN");
		lTable.setCorrespondingClass(BudgetAnspruch.class);
		lTable.addColumn(new ColumnDescription(BUAN_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(BUAN_BUDG_ID, lTable, false, 15, Budget.class));
		lTable.addColumn(new ColumnDescription(BUAN_GUELTIG_VON, lTable, false, DanDate.class));
		// queryAnsprueche treats a null end as a claim without an end.
		lTable.addColumn(new ColumnDescription(BUAN_GUELTIG_BIS, lTable, true, DanDate.class));
		return lTable;
	}

	public Budget getBudget() {
		return (Budget) getValue(BUAN_BUDG_ID);
	}

	public DanDate getGueltigVon() {
		return (DanDate) getValue(BUAN_GUELTIG_VON);
	}

	public DanDate getGueltigBis() {
		return (DanDate) getValue(BUAN_GUELTIG_BIS);
	}

	/** Die Ansprueche des Bewohners, die [pVon, pBis] beruehren (pBis null: offen), mit ihrem Budget */
	public static ArrayList<BudgetAnspruch> queryAnsprueche(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(BudgetAnspruch.class);
		// The join loads each claim's Budget, so getBudget on the results returns its values.
		lQuery.addJoinQuery(BUAN_BUDG_ID, new QueryDefinition(Budget.class));
		if (pBis == null) {
			// For an open period only the end is checked, so claims that start after pVon are
			// included too. pVon must not be null, because getDatumOhneZeit is called on it.
			lQuery.setWhereClause(BUAN_PERSCLIENT_ID + " = ? AND (" + BUAN_GUELTIG_BIS + " IS NULL OR " + BUAN_GUELTIG_BIS + " >= ?)", pBewohner.getId(),
					pVon.getDatumOhneZeit());
		} else {
			// Overlap test: a claim from day 1 to day 10 matches a period from day 5 to day 20,
			// since 1 <= 20 and 10 >= 5; a claim ending on day 4 does not match.
			lQuery.setWhereClause(BUAN_PERSCLIENT_ID + " = ? AND " + BUAN_GUELTIG_VON + " <= ? AND (" + BUAN_GUELTIG_BIS + " IS NULL OR " + BUAN_GUELTIG_BIS
					+ " >= ?)", pBewohner.getId(), pBis.getDatumOhneZeit(), pVon.getDatumOhneZeit());
		}
		lQuery.setOrderByClause(" ORDER BY " + BUAN_GUELTIG_VON);
		return lQuery.executeQuery();
	}
}
