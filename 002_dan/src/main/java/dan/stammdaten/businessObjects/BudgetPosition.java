/*
 * Stores bookings against a resident's budget, each with an amount or days, validity and expiry
 * dates, and links to a BewohnerBudget and a RechnungsPosition. Three queries find the bookings
 * for invoice positions: one from a list of position objects, one from a list with the
 * BewohnerBudget joined, and one from all positions of a Rechnung through a subselect.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;
import dan.util.Money;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Eine Buchung auf ein Budget eines Bewohners (Betrag oder Tage), meist aus einer Rechnungsposition. */
public class BudgetPosition extends BusinessObject {

	public static final String BUDGET_POSITIONEN = "BUDGET_POSITIONEN";
	public static final String BUPO_BEZEICHNUNG = "BUPO_BEZEICHNUNG";
	public static final String BUPO_BETRAG = "BUPO_BETRAG";
	public static final String BUPO_TAGE = "BUPO_TAGE";
	/**
	 * Reference to the resident's BewohnerBudget; queryPositionenForDTA joins it so that
	 * getBewohnerBudget returns a loaded object.
	 */
	public static final String BUPO_CLBU_ID = "BUPO_CLBU_ID";
	public static final String BUPO_GUELTIG_BIS = "BUPO_GUELTIG_BIS";
	public static final String BUPO_GUELTIG_VON = "BUPO_GUELTIG_VON";
	public static final String BUPO_PERSCLIENT_ID = "BUPO_PERSCLIENT_ID";
	/**
	 * Reference to the RechnungsPosition; all three queries select by this column.
	 */
	public static final String BUPO_REPO_ID = "BUPO_REPO_ID";
	public static final String BUPO_VERFAELLT_AM = "BUPO_VERFAELLT_AM";

	public BudgetPosition() {
	}

	public BudgetPosition(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BUDGET_POSITIONEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.budgetPosition");
		lTable.setAlias("BUPO");
		lTable.setCorrespondingClass(BudgetPosition.class);
		lTable.addColumn(new ColumnDescription(BUPO_BEZEICHNUNG, lTable, true, 50, String.class));
		lTable.addColumn(new ColumnDescription(BUPO_BETRAG, lTable, true, 15, Money.class));
		lTable.addColumn(new ColumnDescription(BUPO_TAGE, lTable, true, 5, Long.class));
		lTable.addColumn(new ColumnDescription(BUPO_CLBU_ID, lTable, true, 15, BewohnerBudget.class));
		lTable.addColumn(new ColumnDescription(BUPO_GUELTIG_BIS, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(BUPO_GUELTIG_VON, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(BUPO_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(BUPO_REPO_ID, lTable, true, 15, RechnungsPosition.class));
		lTable.addColumn(new ColumnDescription(BUPO_VERFAELLT_AM, lTable, true, DanDate.class));
		return lTable;
	}

	public Money getBetrag() {
		return (Money) getValue(BUPO_BETRAG);
	}

	public Long getTage() {
		return (Long) getValue(BUPO_TAGE);
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(BUPO_PERSCLIENT_ID);
	}

	public BewohnerBudget getBewohnerBudget() {
		return (BewohnerBudget) getValue(BUPO_CLBU_ID);
	}

	public DanDate getGueltigVon() {
		return (DanDate) getValue(BUPO_GUELTIG_VON);
	}

	public DanDate getGueltigBis() {
		return (DanDate) getValue(BUPO_GUELTIG_BIS);
	}

	public RechnungsPosition getRechnungsPosition() {
		return (RechnungsPosition) getValue(BUPO_REPO_ID);
	}

	/** Die Budgetpositionen zu den Rechnungspositionen pPositionen */
	public static ArrayList<BudgetPosition> queryPositionen(List<?> pPositionen) throws Exception {
		// Each element is cast to BusinessObject to read its ID, so any other element type fails
		// with a ClassCastException. Elements not yet saved contribute a null ID.
		ArrayList<Long> lIds = ((List<?>) pPositionen).stream().map(pPosition -> ((BusinessObject) pPosition).getId()).collect(Collectors.toCollection(ArrayList::new));
		// An empty list returns a new empty list without running a query.
		if (lIds.isEmpty()) {
			return new ArrayList<>();
		}
		// Passes BUPO_REPO_ID and the collected IDs to executeQuery to select the matching
		// positions.
		return new QueryDefinition(BudgetPosition.class).executeQuery(BUPO_REPO_ID, lIds);
	}

	/** Die Budgetpositionen zu den Rechnungspositionen, mit dem Budget des Bewohners (fuer die Leistungsart im DTA) */
	public static ArrayList<BudgetPosition> queryPositionenForDTA(ArrayList<RechnungsPosition> pPositionen) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(BudgetPosition.class);
		// The join loads each position's BewohnerBudget together with the position.
		lQuery.addJoinQuery(BUPO_CLBU_ID, new QueryDefinition(BewohnerBudget.class));
		ArrayList<Long> lIds = pPositionen.stream().map(BusinessObject::getId).collect(Collectors.toCollection(ArrayList::new));
		return lQuery.executeQuery(BUPO_REPO_ID, lIds);
	}

	/** Die Budgetpositionen zu den Positionen der Rechnung pRechnung */
	public static ArrayList<BudgetPosition> queryBudgetPositionenForRechnung(Rechnung pRechnung) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(BudgetPosition.class);
		// The subselect picks the RECH_POSITIONEN rows of the invoice, so only the Rechnung's ID
		// is needed and no positions have to be loaded first.
		lQuery.setWhereClause(BUPO_REPO_ID + " IN (SELECT REPO_ID FROM RECH_POSITIONEN WHERE REPO_RECG_ID = ?)", pRechnung.getId());
		return lQuery.executeQuery();
	}
}
