/*
 * Represents the occupancy of one bed by one resident over a date range and reads occupancies
 * together with bed, Wohneinheit, Wohngruppe and Wohnbereich in one joined query. The
 * StornierbareHistorie methods reuse BELEGT_VON and BELEGT_BIS as the validity range, so history
 * handling and occupancy dates are the same values. All reading queries start from
 * buildQueryKomplett and getWhere, which drop cancelled rows and restrict to a period.
 * addWhereBewohner reuses the bed subqueries to filter a different query by residents who occupy a
 * bed in a Wohngruppe or Wohnbereich.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;
import dan.util.Uhr;

import java.util.ArrayList;

/** Die Belegung eines Betts durch einen Bewohner von - bis. */
public class Bettenbelegung extends BusinessObject implements StornierbareHistorie {

	public static final String BETTENBELEGUNGEN = "BETTENBELEGUNGEN";
	public static final String BEBE_PERSCLIENT_ID = "BEBE_PERSCLIENT_ID";
	public static final String BEBE_BETT_ID = "BEBE_BETT_ID";
	public static final String BEBE_BELEGT_VON = "BEBE_BELEGT_VON";
	public static final String BEBE_BELEGT_BIS = "BEBE_BELEGT_BIS";

	public Bettenbelegung() {
	}

	public Bettenbelegung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BETTENBELEGUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.bettenbelegung");
		lTable.setAlias("BEBE");
		lTable.setCorrespondingClass(Bettenbelegung.class);
		// Gives the table, its id and three columns an additional name through setGeoconName;
		// these names are separate from the database column names.
		lTable.setGeoconName("bettenbelegung");
		lTable.setGeoconNameForId("bebeID");
		lTable.addColumn(new ColumnDescription(BEBE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.getColumn(BEBE_PERSCLIENT_ID).setGeoconName("bewoID");
		lTable.addColumn(new ColumnDescription(BEBE_BETT_ID, lTable, false, 15, Bett.class));
		lTable.addColumn(new ColumnDescription(BEBE_BELEGT_VON, lTable, false, DanDate.class));
		lTable.getColumn(BEBE_BELEGT_VON).setGeoconName("begin");
		lTable.addColumn(new ColumnDescription(BEBE_BELEGT_BIS, lTable, true, DanDate.class));
		lTable.getColumn(BEBE_BELEGT_BIS).setGeoconName("end");
		return lTable;
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(BEBE_PERSCLIENT_ID);
	}

	public Bett getBett() {
		return (Bett) getValue(BEBE_BETT_ID);
	}

	public DanDate getBelegtVon() {
		return (DanDate) getValue(BEBE_BELEGT_VON);
	}

	public DanDate getBelegtBis() {
		return (DanDate) getValue(BEBE_BELEGT_BIS);
	}

	/**
	 * The Gueltig accessors read and write the same columns as getBelegtVon and getBelegtBis, so
	 * setting the validity range moves the occupancy itself.
	 */
	public DanDate getGueltigVon() {
		return (DanDate) getValue(BEBE_BELEGT_VON);
	}

	public DanDate getGueltigBis() {
		return (DanDate) getValue(BEBE_BELEGT_BIS);
	}

	public void setGueltigVon(DanDate pWert) {
		setValue(BEBE_BELEGT_VON, pWert);
	}

	public void setGueltigBis(DanDate pWert) {
		setValue(BEBE_BELEGT_BIS, pWert);
	}

	@Override
	public String toGueltigkeitsString() {
		// An open end prints as nothing after the dash, e.g. a start on the 3rd with no end gives
		// the start followed by " - ".
		return getGueltigVon() + " - " + (getGueltigBis() == null ? "" : getGueltigBis().toString());
	}

	@Override
	public String getHistorieStornogrund() {
		return "Durch neuen Eintrag ab " + getGueltigVon() + " ersetzt";
	}

	@Override
	public String getExtraTextFuerStorno(ArrayList pAlteHistorien) {
		// Returning null adds no extra text to a cancellation, whatever the old history entries
		// are.
		return null;
	}

	/** Die Wohngruppe des Betts, wenn sie mitgelesen wurde */
	public Wohngruppe getGgfWohngruppe() {
		// Both links are checked because the bed and its Wohneinheit are only present when the
		// query joined them.
		if (getBett() == null || getBett().getWohneinheit() == null) {
			return null;
		}
		return getBett().getWohneinheit().getWohngruppe();
	}

	/** Der Wohnbereich des Betts, wenn er mitgelesen wurde */
	public Wohnbereich getGgfWohnbereich() {
		Wohngruppe lWohngruppe = getGgfWohngruppe();
		return lWohngruppe == null ? null : lWohngruppe.getWohnbereich();
	}

	/** Abfrage mit Bett, Wohneinheit, Wohngruppe und Wohnbereich */
	private static QueryDefinition buildQueryKomplett() throws Exception {
		// The joins are nested from the top down: Wohnbereich into Wohngruppe, that into
		// Wohneinheit, that into Bett, and Bett into the occupancy via BEBE_BETT_ID; every call
		// builds a new tree.
		QueryDefinition lWohngruppe = new QueryDefinition(Wohngruppe.class);
		lWohngruppe.addJoinQuery(Wohngruppe.WOGR_WOBE_ID, new QueryDefinition(Wohnbereich.class));
		QueryDefinition lWohneinheit = new QueryDefinition(Wohneinheit.class);
		lWohneinheit.addJoinQuery(Wohneinheit.WOEI_WOGR_ID, lWohngruppe);
		QueryDefinition lBett = new QueryDefinition(Bett.class);
		lBett.addJoinQuery(Bett.BETT_WOEI_ID, lWohneinheit);
		QueryDefinition lQuery = new QueryDefinition(Bettenbelegung.class);
		lQuery.addJoinQuery(BEBE_BETT_ID, lBett);
		return lQuery;
	}

	/** Nicht storniert, im Zeitraum [pVon, pBis] */
	private static WhereBedingung getWhere(DanDate pVon, DanDate pBis) {
		// Columns carry the BEBE alias because the joined tables are read in the same query.
		return new WhereBedingung().add("BEBE.BEBE_STORNIERT_KZ = ?", Boolean.FALSE).addZeitraum("BEBE." + BEBE_BELEGT_VON, "BEBE." + BEBE_BELEGT_BIS, pVon, pBis);
	}

	/** Die Belegungen der Bewohner pBewohnerListe in [pVon, pBis] mit Bett bis Wohnbereich, nach Beginn */
	public static ArrayList<Bettenbelegung> queryBettenbelegungenKomplett(ArrayList<? extends BusinessObject> pBewohnerListe, DanDate pVon, DanDate pBis) throws Exception {
		QueryDefinition lQuery = buildQueryKomplett();
		getWhere(pVon, pBis).addIn("BEBE." + BEBE_PERSCLIENT_ID, pBewohnerListe).setzeIn(lQuery);
		// Sorting by resident first and start second keeps each resident's occupancies together
		// and in chronological order.
		lQuery.setOrderByClause(" ORDER BY BEBE." + BEBE_PERSCLIENT_ID + ", BEBE." + BEBE_BELEGT_VON);
		return lQuery.executeQuery();
	}

	/** Die Belegungen der Bewohner am Tag pTag mit Bett bis Wohnbereich; pNurAktuelle: nur aktuelle Bewohner */
	public static ArrayList<Bettenbelegung> queryBettenbelegungenMitWohneinheiten(ArrayList<? extends BusinessObject> pBewohnerListe, DanDate pTag, boolean pNurAktuelle)
			throws Exception {
		ArrayList<Bettenbelegung> lListe = queryBettenbelegungenKomplett(pBewohnerListe, pTag, pTag);
		if (pNurAktuelle) {
			// Drops occupancies that ended before pTag began; an open end is kept. Example: pTag
			// the 5th, end on the 4th is removed, end on the 5th stays. pTag is only dereferenced
			// here for entries with an end.
			lListe.removeIf(pBelegung -> pBelegung.getBelegtBis() != null && pTag.getStartOfDay().isGreaterThan(pBelegung.getBelegtBis()));
		}
		return lListe;
	}

	/** Alle Belegungen des Bewohners mit Bett bis Wohnbereich */
	public static ArrayList<Bettenbelegung> queryBettenbelegungenMitWohneinheiten(Bewohner pBewohner) throws Exception {
		ArrayList<Bewohner> lListe = new ArrayList<>();
		lListe.add(pBewohner);
		// Passes null for both bounds of the period, for all occupancies of one resident.
		return queryBettenbelegungenKomplett(lListe, null, null);
	}

	/** Die Belegungen der Betten der Wohngruppe in [pVon, pBis] */
	public static ArrayList<Bettenbelegung> queryBettenbelegungen(Wohngruppe pWohngruppe, DanDate pVon, DanDate pBis) throws Exception {
		QueryDefinition lQuery = buildQueryKomplett();
		// The placeholder in the subquery is bound to the Wohngruppe's id; this query sets no
		// ORDER BY, so the result order is not fixed here.
		getWhere(pVon, pBis).add("BEBE." + BEBE_BETT_ID + " IN (" + SELECT_BETTEN_WOHNGRUPPE + ")", pWohngruppe.getId()).setzeIn(lQuery);
		return lQuery.executeQuery();
	}

	/** Die Belegungen der Betten des Wohnbereichs in [pVon, pBis] */
	public static ArrayList<Bettenbelegung> queryBettenbelegungen(Wohnbereich pWohnbereich, DanDate pVon, DanDate pBis) throws Exception {
		QueryDefinition lQuery = buildQueryKomplett();
		// Same as for the Wohngruppe, but the subquery goes one level further through the
		// Wohngruppen of the Wohnbereich.
		getWhere(pVon, pBis).add("BEBE." + BEBE_BETT_ID + " IN (" + SELECT_BETTEN_WOHNBEREICH + ")", pWohnbereich.getId()).setzeIn(lQuery);
		return lQuery.executeQuery();
	}

	/** Die Betten einer Wohngruppe (Platzhalter: ihre ID) */
	private static final String SELECT_BETTEN_WOHNGRUPPE = "SELECT BETT_ID FROM " + Bett.BETTEN + " WHERE BETT_WOEI_ID IN (SELECT WOEI_ID FROM "
			+ Wohneinheit.WOHNEINHEITEN + " WHERE " + Wohneinheit.WOEI_WOGR_ID + " = ?)";
	/** Die Betten eines Wohnbereichs (Platzhalter: seine ID) */
	private static final String SELECT_BETTEN_WOHNBEREICH = "SELECT BETT_ID FROM " + Bett.BETTEN + " WHERE BETT_WOEI_ID IN (SELECT WOEI_ID FROM "
			+ Wohneinheit.WOHNEINHEITEN + " WHERE " + Wohneinheit.WOEI_WOGR_ID + " IN (SELECT WOGR_ID FROM " + Wohngruppe.WOHNGRUPPEN + " WHERE "
			+ Wohngruppe.WOGR_WOBE_ID + " = ?))";

	/** Ergaenzt pWhere: der Bewohner in pSpalte belegt in [pVon, pBis] ein Bett der Wohngruppe (ohne sie: des Wohnbereichs) */
	public static void addWhereBewohner(WhereBedingung pWhere, String pSpalte, Wohnbereich pWohnbereich, Wohngruppe pWohngruppe, DanDate pVon, DanDate pBis) {
		// Columns stay unqualified because the subquery reads BETTENBELEGUNGEN alone. A non-null
		// pWohngruppe wins; only when it is null is the Wohnbereich used, and then pWohnbereich
		// must not be null. Example: pWohngruppe null and Wohnbereich id 7 binds 7 into the
		// Wohnbereich subquery.
		WhereBedingung lBelegung = new WhereBedingung().add("BEBE_STORNIERT_KZ = ?", Boolean.FALSE).addZeitraum(BEBE_BELEGT_VON, BEBE_BELEGT_BIS, pVon, pBis)
				.add(BEBE_BETT_ID + " IN (" + (pWohngruppe != null ? SELECT_BETTEN_WOHNGRUPPE : SELECT_BETTEN_WOHNBEREICH) + ")",
						pWohngruppe != null ? pWohngruppe.getId() : pWohnbereich.getId());
		// Text and values of the inner condition are passed together so the placeholders keep
		// their order: not cancelled, the period values, then the group or area id.
		pWhere.add(pSpalte + " IN (SELECT " + BEBE_PERSCLIENT_ID + " FROM " + BETTENBELEGUNGEN + " WHERE " + lBelegung.getText() + ")", lBelegung.getWerte());
	}

	/** Die naechste Belegung des Bewohners, die nach heute beginnt, sonst null */
	public static Bettenbelegung getZukuenftigeBettenbelegung(Bewohner pBewohner) throws Exception {
		DanDate lHeute = Uhr.getTime();
		for (Bettenbelegung lBelegung : queryBettenbelegungenMitWohneinheiten(pBewohner)) {
			// Occupancies arrive ordered by start, so the first one starting after the end of
			// today is the earliest future one. Example: today the 5th and starts on the 1st, 6th
			// and 10th return the 6th; one starting later today is not returned.
			if (lBelegung.getBelegtVon().isGreaterThan(lHeute.getEndOfDay())) {
				return lBelegung;
			}
		}
		return null;
	}
}
