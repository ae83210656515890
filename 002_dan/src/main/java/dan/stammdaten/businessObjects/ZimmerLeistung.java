/*
 * Maps the ZIMMER_LEISTUNGEN table, which links a Wohneinheit to a Leistung for a validity period
 * with a start date and an end date. Two flags tell whether the charge is computed by Pflegeart or
 * by Leistungstraeger; both getters treat null as false. queryZimmerLeistungen returns the entries
 * of one unit for a period, ordered by start date, with the Leistung joined.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

import java.util.ArrayList;

/** Eine Leistung, die fuer eine Wohneinheit (Zimmer) berechnet wird. */
public class ZimmerLeistung extends BusinessObject {

	public static final String ZIMMER_LEISTUNGEN = "ZIMMER_LEISTUNGEN";
	public static final String ZILE_WOEI_ID = "ZILE_WOEI_ID";
	public static final String ZILE_LEIS_ID = "ZILE_LEIS_ID";
	public static final String ZILE_GUELTIG_VON = "ZILE_GUELTIG_VON";
	public static final String ZILE_GUELTIG_BIS = "ZILE_GUELTIG_BIS";
	public static final String ZILE_NACH_PFLEGEART_KZ = "ZILE_NACH_PFLEGEART_KZ";
	public static final String ZILE_NACH_LEISTUNGSTRAEGER_KZ = "ZILE_NACH_LEISTUNGSTRAEGER_KZ";

	public ZimmerLeistung() {
	}

	public ZimmerLeistung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ZIMMER_LEISTUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.zimmerLeistung");
		lTable.setAlias("ZILE");
		lTable.setCorrespondingClass(ZimmerLeistung.class);
		lTable.addColumn(new ColumnDescription(ZILE_WOEI_ID, lTable, false, 15, Wohneinheit.class));
		lTable.addColumn(new ColumnDescription(ZILE_LEIS_ID, lTable, false, 15, Leistung.class));
		lTable.addColumn(new ColumnDescription(ZILE_GUELTIG_VON, lTable, false, DanDate.class));
		lTable.addColumn(new ColumnDescription(ZILE_GUELTIG_BIS, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(ZILE_NACH_PFLEGEART_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(ZILE_NACH_LEISTUNGSTRAEGER_KZ, lTable, true, Boolean.class));
		return lTable;
	}

	public Wohneinheit getWohneinheit() {
		return (Wohneinheit) getValue(ZILE_WOEI_ID);
	}

	public Leistung getLeistung() {
		return (Leistung) getValue(ZILE_LEIS_ID);
	}

	public DanDate getGueltigVon() {
		return (DanDate) getValue(ZILE_GUELTIG_VON);
	}

	public DanDate getGueltigBis() {
		return (DanDate) getValue(ZILE_GUELTIG_BIS);
	}

	public boolean isBerechnungNachLeistungstraeger() {
		// A null flag counts as false, both here and in getBerechnungNachPflegeart.
		return Boolean.TRUE.equals(getValue(ZILE_NACH_LEISTUNGSTRAEGER_KZ));
	}

	public boolean getBerechnungNachPflegeart() {
		return Boolean.TRUE.equals(getValue(ZILE_NACH_PFLEGEART_KZ));
	}

	/** Die Leistungen der Wohneinheit in [pVon, pBis] mit der Leistung */
	public static ArrayList<ZimmerLeistung> queryZimmerLeistungen(Long pWohneinheitId, DanDate pVon, DanDate pBis) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(ZimmerLeistung.class);
		lQuery.addJoinQuery(ZILE_LEIS_ID, new QueryDefinition(Leistung.class));
		// Restricts the rows to the unit's id, then lets addZeitraum relate ZILE_GUELTIG_VON and
		// ZILE_GUELTIG_BIS to pVon and pBis. setzeIn at the end of the chain hands the conditions
		// to the query.
		new WhereBedingung().add(ZILE_WOEI_ID + " = ?", pWohneinheitId).addZeitraum(ZILE_GUELTIG_VON, ZILE_GUELTIG_BIS, pVon, pBis).setzeIn(lQuery);
		// Ordered by validity start, so the periods of the unit come back in time order.
		lQuery.setOrderByClause(" ORDER BY " + ZILE_GUELTIG_VON);
		return lQuery.executeQuery();
	}
}
