/*
 * Maps one rate of an Umsatzsteuer as a Prozentsatz with a start date and an end date, and can be
 * cancelled (Stornierbar). querySteuersaetzeNichtStorniert lists the non-cancelled rates of one
 * tax in start-date order.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;
import dan.util.Prozentsatz;

import java.util.ArrayList;

/** Der Satz einer Umsatzsteuer in einem Zeitraum. */
public class Steuersatz extends BusinessObject implements Stornierbar {

	public static final String STEUERSAETZE = "STEUERSAETZE";
	public static final String STSA_UMSA_ID = "STSA_UMSA_ID";
	public static final String STSA_SATZ = "STSA_SATZ";
	public static final String STSA_GUELTIG_VON = "STSA_GUELTIG_VON";
	public static final String STSA_GUELTIG_BIS = "STSA_GUELTIG_BIS";

	public Steuersatz() {
	}

	public Steuersatz(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(STEUERSAETZE, (DanUserAuthorization) null, "stammdaten", "onlyItem.steuersatz");
		lTable.setAlias("STSA");
		lTable.setCorrespondingClass(Steuersatz.class);
		lTable.addColumn(new ColumnDescription(STSA_UMSA_ID, lTable, false, 15, Umsatzsteuer.class));
		lTable.addColumn(new ColumnDescription(STSA_SATZ, lTable, false, Prozentsatz.class));
		lTable.addColumn(new ColumnDescription(STSA_GUELTIG_VON, lTable, false, DanDate.class));
		lTable.addColumn(new ColumnDescription(STSA_GUELTIG_BIS, lTable, true, DanDate.class));
		return lTable;
	}

	public Umsatzsteuer getUmsatzsteuer() {
		return (Umsatzsteuer) getValue(STSA_UMSA_ID);
	}

	public Prozentsatz getSteuersatz() {
		return (Prozentsatz) getValue(STSA_SATZ);
	}

	public DanDate getGueltigVon() {
		return (DanDate) getValue(STSA_GUELTIG_VON);
	}

	public DanDate getGueltigBis() {
		return (DanDate) getValue(STSA_GUELTIG_BIS);
	}

	/** Die nicht stornierten Saetze der Umsatzsteuer, nach Beginn sortiert */
	public static ArrayList<Steuersatz> querySteuersaetzeNichtStorniert(Umsatzsteuer pUmsatzsteuer) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Steuersatz.class);
		// WhereBedingung chains an equality on the tax with a literal condition on
		// STSA_STORNIERT_KZ and writes both into the query; under SQL comparison rules, a row
		// whose flag is NULL does not satisfy = FALSE and is left out.
		new WhereBedingung().addGleich(STSA_UMSA_ID, pUmsatzsteuer).add("STSA_STORNIERT_KZ = ?", Boolean.FALSE).setzeIn(lQuery);
		// Sorted ascending by start date; rates with the same start date have no defined order
		// among them.
		lQuery.setOrderByClause(" ORDER BY " + STSA_GUELTIG_VON);
		// Runs on the connection that executeQuery uses when called without an argument, not on
		// one passed in.
		return lQuery.executeQuery();
	}
}
