/*
 * Maps the PREISE table to time-bounded prices of a Leistung and exposes them as ranges through
 * getVon and getBis for BereichHandler. queryPreise builds a WhereBedingung for the Leistung that
 * excludes cancelled rows, and it adds a validity-range condition only when a bound is given.
 * getPreis reuses it with the same day as both bounds. iMaximalerBerechnungstag is held only in
 * memory and is not among the declared columns.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;
import dan.util.bereiche.BereichHandler;
import dan.util.Money;

import java.util.ArrayList;

/** Der Preis einer Leistung in einem Zeitraum (mit dem Anteil der Pflegekasse). */
public class Preis extends BusinessObject implements Stornierbar, BereichHandler.Bereich<DanDate> {

	public static final String PREISE = "PREISE";
	public static final String PREI_LEIS_ID = "PREI_LEIS_ID";
	public static final String PREI_BETRAG = "PREI_BETRAG";
	public static final String PREI_BETRAG_PK = "PREI_BETRAG_PK";
	public static final String PREI_GUELTIG_VON = "PREI_GUELTIG_VON";
	public static final String PREI_GUELTIG_BIS = "PREI_GUELTIG_BIS";

	/** Letzter Tag, bis zu dem der fuer einen Zeitraum zugeschnittene Preis berechnet wird (nur in der Abrechnung) */
	private DanDate iMaximalerBerechnungstag;

	public Preis() {
	}

	public Preis(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(PREISE, (DanUserAuthorization) null, "stammdaten", "onlyItem.preis");
		lTable.setAlias("PREI");
		lTable.setCorrespondingClass(Preis.class);
		lTable.addColumn(new ColumnDescription(PREI_LEIS_ID, lTable, false, 15, Leistung.class));
		lTable.addColumn(new ColumnDescription(PREI_BETRAG, lTable, false, Money.class));
		lTable.addColumn(new ColumnDescription(PREI_BETRAG_PK, lTable, true, Money.class));
		lTable.addColumn(new ColumnDescription(PREI_GUELTIG_VON, lTable, false, DanDate.class));
		lTable.addColumn(new ColumnDescription(PREI_GUELTIG_BIS, lTable, true, DanDate.class));
		return lTable;
	}

	public Leistung getLeistung() {
		return (Leistung) getValue(PREI_LEIS_ID);
	}

	public Money getBetrag() {
		return (Money) getValue(PREI_BETRAG);
	}

	public Money getBetragPflegekasse() {
		return (Money) getValue(PREI_BETRAG_PK);
	}

	public DanDate getGueltigVon() {
		return (DanDate) getValue(PREI_GUELTIG_VON);
	}

	public DanDate getGueltigBis() {
		return (DanDate) getValue(PREI_GUELTIG_BIS);
	}

	public void setLeistung(Leistung pWert) {
		setValue(PREI_LEIS_ID, pWert);
	}

	public void setGueltigVon(DanDate pWert) {
		setValue(PREI_GUELTIG_VON, pWert);
	}

	public void setGueltigBis(DanDate pWert) {
		setValue(PREI_GUELTIG_BIS, pWert);
	}

	public DanDate getMaximalerBerechnungstag() {
		return iMaximalerBerechnungstag;
	}

	public void setMaximalerBerechnungstag(DanDate pTag) {
		iMaximalerBerechnungstag = pTag;
	}

	/** Kopie ohne Leistung (die Kopie einer Leistung setzt sich selbst ein) */
	public Preis cloneWithoutLeistung() {
		Preis lClone = (Preis) clone();
		// Only PREI_LEIS_ID is cleared on the copy; amounts and validity stay as they were.
		lClone.setValue(PREI_LEIS_ID, null);
		return lClone;
	}

	/** Die nicht stornierten Preise der Leistung in [pVon, pBis] (offen: ohne Grenze), nach Beginn */
	public static ArrayList<Preis> queryPreise(Long pLeistungId, DanDate pVon, DanDate pBis) throws Exception {
		// PREI_STORNIERT_KZ is compared with FALSE, so cancelled prices are left out even when no
		// range is given.
		WhereBedingung lWhere = new WhereBedingung().add(PREI_LEIS_ID + " = ?", pLeistungId).add("PREI_STORNIERT_KZ = ?", Boolean.FALSE);
		// With both bounds null, as in the one-argument overload, no range condition is added and
		// every non-cancelled price of the Leistung is returned.
		if (pVon != null || pBis != null) {
			lWhere.addZeitraum(PREI_GUELTIG_VON, PREI_GUELTIG_BIS, pVon, pBis);
		}
		QueryDefinition lQuery = new QueryDefinition(Preis.class);
		lWhere.setzeIn(lQuery);
		// Ordering by start is what lets getPreis take the last element as the latest-starting
		// price.
		lQuery.setOrderByClause(" ORDER BY " + PREI_GUELTIG_VON);
		return lQuery.executeQuery();
	}

	public static ArrayList<Preis> queryPreise(Long pLeistungId) throws Exception {
		return queryPreise(pLeistungId, null, null);
	}

	/** Der Preis der Leistung am Tag pStichtag, sonst null */
	public static Preis getPreis(Long pLeistungId, DanDate pStichtag) throws Exception {
		ArrayList<Preis> lPreise = queryPreise(pLeistungId, pStichtag, pStichtag);
		// If several prices match the day, the one with the latest start wins: e.g. if prices
		// starting on the 1st and on the 15th both match the 20th, the one from the 15th is
		// returned.
		return lPreise.isEmpty() ? null : lPreise.get(lPreise.size() - 1);
	}

	@Override
	public DanDate getVon() {
		return getGueltigVon();
	}

	@Override
	public DanDate getBis() {
		return getGueltigBis();
	}
}
