/*
 * Records for a Rechnung which Pflegestufe applied and from which date to which date. Rows are
 * attached with setRechnung and read back in start-date order with queryRechnungPflegestufen.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

import java.util.ArrayList;

/** Die Pflegestufen, die fuer den Datentraegeraustausch einer Rechnung galten. */
public class RechnungPflegestufen extends BusinessObject {

	public static final String RECHNUNG_PFLEGESTUFEN = "RECHNUNG_PFLEGESTUFEN";
	public static final String REPF_RECG_ID = "REPF_RECG_ID";
	public static final String REPF_PFST_ID = "REPF_PFST_ID";
	public static final String REPF_GUELTIG_VON = "REPF_GUELTIG_VON";
	public static final String REPF_GUELTIG_BIS = "REPF_GUELTIG_BIS";

	public RechnungPflegestufen() {
	}

	public RechnungPflegestufen(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(RECHNUNG_PFLEGESTUFEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.rechnungPflegestufen");
		lTable.setAlias("REPF");
		lTable.setCorrespondingClass(RechnungPflegestufen.class);
		lTable.addColumn(new ColumnDescription(REPF_RECG_ID, lTable, false, 15, Rechnung.class));
		lTable.addColumn(new ColumnDescription(REPF_PFST_ID, lTable, true, 15, Pflegestufe.class));
		lTable.addColumn(new ColumnDescription(REPF_GUELTIG_VON, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(REPF_GUELTIG_BIS, lTable, true, DanDate.class));
		return lTable;
	}

	public Pflegestufe getPflegestufe() {
		return (Pflegestufe) getValue(REPF_PFST_ID);
	}

	public DanDate getGueltigVon() {
		return (DanDate) getValue(REPF_GUELTIG_VON);
	}

	public DanDate getGueltigBis() {
		return (DanDate) getValue(REPF_GUELTIG_BIS);
	}

	/**
	 * Attaches the row to its invoice; neither constructor sets this link.
	 */
	public void setRechnung(Rechnung pWert) {
		setValue(REPF_RECG_ID, pWert);
	}

	/**
	 * Reads every row of the given invoice id, sorted ascending by REPF_GUELTIG_VON so the periods
	 * come in time order. Rows with an empty start date land wherever the database sorts nulls.
	 * Unlike QualiEinstellung.queryEinstellungen, this uses executeQuery without a connection
	 * argument.
	 */
	public static ArrayList<RechnungPflegestufen> queryRechnungPflegestufen(Long pRechnungId) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(RechnungPflegestufen.class);
		lQuery.setWhereClause(REPF_RECG_ID + " = ?", pRechnungId);
		// The order clause is passed with its own leading ORDER BY keyword.
		lQuery.setOrderByClause(" ORDER BY " + REPF_GUELTIG_VON);
		return lQuery.executeQuery();
	}
}
