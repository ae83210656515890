/*
 * Maps the RECHNUNGS_INFORMATIONEN table, where each row holds a text and an amount attached to
 * one invoice and one resident, with a validity range and a flag for the nursing-care fund share.
 * getTableDescription registers the columns under the alias REIN. The getters read those columns
 * back through getValue and cast them to the declared column types.
 * queryInformationenFuerRechnungsReport loads every row of one invoice, sorted by the start of
 * validity, for the invoice report.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;
import dan.util.Money;

import java.util.ArrayList;

/** Eine Information zu einer Rechnung (z.B. die Investitionskosten, die die Pflegekasse traegt), die auf der Rechnung gedruckt wird. */
public class RechnungsInformation extends BusinessObject {

	public static final String RECHNUNGS_INFORMATIONEN = "RECHNUNGS_INFORMATIONEN";
	public static final String REIN_RECG_ID = "REIN_RECG_ID";
	public static final String REIN_PERSCLIENT_ID = "REIN_PERSCLIENT_ID";
	public static final String REIN_BEZEICHNUNG = "REIN_BEZEICHNUNG";
	public static final String REIN_BETRAG = "REIN_BETRAG";
	public static final String REIN_WAEH_ID = "REIN_WAEH_ID";
	public static final String REIN_GUELTIG_VON = "REIN_GUELTIG_VON";
	public static final String REIN_GUELTIG_BIS = "REIN_GUELTIG_BIS";
	public static final String REIN_ANTEIL_PK43_KZ = "REIN_ANTEIL_PK43_KZ";

	public RechnungsInformation() {
	}

	public RechnungsInformation(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(RECHNUNGS_INFORMATIONEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.rechnungsInformation");
		lTable.setAlias("REIN");
		lTable.setCorrespondingClass(RechnungsInformation.class);
		// The reference columns are declared with the business-object class they point to, and the
		// getters cast to exactly these classes, so the two must be kept in step.
		lTable.addColumn(new ColumnDescription(REIN_RECG_ID, lTable, true, 15, Rechnung.class));
		lTable.addColumn(new ColumnDescription(REIN_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(REIN_BEZEICHNUNG, lTable, true, 100, String.class));
		lTable.addColumn(new ColumnDescription(REIN_BETRAG, lTable, true, Money.class));
		lTable.addColumn(new ColumnDescription(REIN_WAEH_ID, lTable, true, 15, Waehrung.class));
		lTable.addColumn(new ColumnDescription(REIN_GUELTIG_VON, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(REIN_GUELTIG_BIS, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(REIN_ANTEIL_PK43_KZ, lTable, true, Boolean.class));
		return lTable;
	}

	public Rechnung getRechnung() {
		return (Rechnung) getValue(REIN_RECG_ID);
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(REIN_PERSCLIENT_ID);
	}

	public String getBezeichnung() {
		return (String) getValue(REIN_BEZEICHNUNG);
	}

	public Money getBetrag() {
		return (Money) getValue(REIN_BETRAG);
	}

	public DanDate getGueltigVon() {
		return (DanDate) getValue(REIN_GUELTIG_VON);
	}

	public DanDate getGueltigBis() {
		return (DanDate) getValue(REIN_GUELTIG_BIS);
	}

	/** Ob die Information den Anteil der Pflegekasse nach 43 SGB XI nennt: 0, sonst 1 (so stehen diese vorn) */
	public Integer getTypAnteilPK43() {
		// Null and FALSE both give 1; only an explicit TRUE gives 0, so an ascending sort on this
		// value puts the fund-share rows first.
		return Boolean.TRUE.equals(getValue(REIN_ANTEIL_PK43_KZ)) ? 0 : 1;
	}

	public static ArrayList<RechnungsInformation> queryInformationenFuerRechnungsReport(Long pRechnungId) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(RechnungsInformation.class);
		lQuery.setWhereClause(REIN_RECG_ID + " = ?", pRechnungId);
		// Only the start date is ordered, so rows with the same start date have no fixed relative
		// order, and where null start dates land depends on the database.
		lQuery.setOrderByClause(" ORDER BY " + REIN_GUELTIG_VON);
		return lQuery.executeQuery();
	}
}
