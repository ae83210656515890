package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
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
		lTable.addColumn(new ColumnDescription(BEBE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(BEBE_BETT_ID, lTable, false, 15, Bett.class));
		lTable.addColumn(new ColumnDescription(BEBE_BELEGT_VON, lTable, false, DanDate.class));
		lTable.addColumn(new ColumnDescription(BEBE_BELEGT_BIS, lTable, true, DanDate.class));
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
		return getGueltigVon() + " - " + (getGueltigBis() == null ? "" : getGueltigBis().toString());
	}

	@Override
	public String getHistorieStornogrund() {
		return "Durch neuen Eintrag ab " + getGueltigVon() + " ersetzt";
	}

	@Override
	public String getExtraTextFuerStorno(ArrayList pAlteHistorien) {
		return null;
	}

	/** Die Wohngruppe des Betts, wenn sie mitgelesen wurde */
	public Wohngruppe getGgfWohngruppe() {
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
	private static String getWhere(DatabaseFormatter pFormat, DanDate pVon, DanDate pBis) throws Exception {
		return pFormat.formatWhereBoolean("BEBE_STORNIERT_KZ", Boolean.FALSE, "BEBE") + " AND "
				+ pFormat.formatWhereDateTimeBetween(Bettenbelegung.class, "BEBE." + BEBE_BELEGT_VON, "BEBE." + BEBE_BELEGT_BIS, pVon, pBis, false, false);
	}

	/** Die Belegungen der Bewohner pBewohnerListe in [pVon, pBis] mit Bett bis Wohnbereich, nach Beginn */
	public static ArrayList<Bettenbelegung> queryBettenbelegungenKomplett(ArrayList<? extends BusinessObject> pBewohnerListe, DanDate pVon, DanDate pBis) throws Exception {
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = buildQueryKomplett();
		lQuery.setWhereClause(getWhere(lFormat, pVon, pBis) + " AND " + lFormat.formatWhereInLong(BEBE_PERSCLIENT_ID, pBewohnerListe, "BEBE"));
		lQuery.setOrderByClause(" ORDER BY BEBE." + BEBE_PERSCLIENT_ID + ", BEBE." + BEBE_BELEGT_VON);
		return lQuery.executeQuery();
	}

	/** Die Belegungen der Bewohner am Tag pTag mit Bett bis Wohnbereich; pNurAktuelle: nur aktuelle Bewohner */
	public static ArrayList<Bettenbelegung> queryBettenbelegungenMitWohneinheiten(ArrayList<? extends BusinessObject> pBewohnerListe, DanDate pTag, boolean pNurAktuelle)
			throws Exception {
		ArrayList<Bettenbelegung> lListe = queryBettenbelegungenKomplett(pBewohnerListe, pTag, pTag);
		if (pNurAktuelle) {
			lListe.removeIf(pBelegung -> pBelegung.getBelegtBis() != null && pTag.getStartOfDay().isGreaterThan(pBelegung.getBelegtBis()));
		}
		return lListe;
	}

	/** Alle Belegungen des Bewohners mit Bett bis Wohnbereich */
	public static ArrayList<Bettenbelegung> queryBettenbelegungenMitWohneinheiten(Bewohner pBewohner) throws Exception {
		ArrayList<Bewohner> lListe = new ArrayList<>();
		lListe.add(pBewohner);
		return queryBettenbelegungenKomplett(lListe, null, null);
	}

	/** Die Belegungen der Betten der Wohngruppe in [pVon, pBis] */
	public static ArrayList<Bettenbelegung> queryBettenbelegungen(Wohngruppe pWohngruppe, DanDate pVon, DanDate pBis) throws Exception {
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = buildQueryKomplett();
		lQuery.setWhereClause(getWhere(lFormat, pVon, pBis) + " AND BEBE." + BEBE_BETT_ID + " IN (SELECT BETT_ID FROM " + Bett.BETTEN + " WHERE BETT_WOEI_ID IN (SELECT WOEI_ID FROM "
				+ Wohneinheit.WOHNEINHEITEN + " WHERE " + lFormat.formatWhereLong(Wohneinheit.WOEI_WOGR_ID, pWohngruppe) + "))");
		return lQuery.executeQuery();
	}

	/** Die Belegungen der Betten des Wohnbereichs in [pVon, pBis] */
	public static ArrayList<Bettenbelegung> queryBettenbelegungen(Wohnbereich pWohnbereich, DanDate pVon, DanDate pBis) throws Exception {
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = buildQueryKomplett();
		lQuery.setWhereClause(getWhere(lFormat, pVon, pBis) + " AND BEBE." + BEBE_BETT_ID + " IN (" + getSelectBetten(lFormat, pWohnbereich, null) + ")");
		return lQuery.executeQuery();
	}

	private static String getSelectBetten(DatabaseFormatter pFormat, Wohnbereich pWohnbereich, Wohngruppe pWohngruppe) {
		String lWohngruppen = pWohngruppe != null ? pFormat.formatWhereLong(Wohneinheit.WOEI_WOGR_ID, pWohngruppe)
				: Wohneinheit.WOEI_WOGR_ID + " IN (SELECT WOGR_ID FROM " + Wohngruppe.WOHNGRUPPEN + " WHERE " + pFormat.formatWhereLong(Wohngruppe.WOGR_WOBE_ID, pWohnbereich) + ")";
		return "SELECT BETT_ID FROM " + Bett.BETTEN + " WHERE BETT_WOEI_ID IN (SELECT WOEI_ID FROM " + Wohneinheit.WOHNEINHEITEN + " WHERE " + lWohngruppen + ")";
	}

	/** SELECT der Bewohner, die in [pVon, pBis] ein Bett der Wohngruppe (ohne sie: des Wohnbereichs) belegen */
	public static String getSelectBewohner(DanConnection pDanConnection, Wohnbereich pWohnbereich, Wohngruppe pWohngruppe, DanDate pVon, DanDate pBis) throws Exception {
		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
		return "SELECT " + BEBE_PERSCLIENT_ID + " FROM " + BETTENBELEGUNGEN + " WHERE " + lFormat.formatWhereBoolean("BEBE_STORNIERT_KZ", Boolean.FALSE) + " AND "
				+ lFormat.formatWhereDateTimeBetween(Bettenbelegung.class, BEBE_BELEGT_VON, BEBE_BELEGT_BIS, pVon, pBis, false, false) + " AND " + BEBE_BETT_ID + " IN ("
				+ getSelectBetten(lFormat, pWohnbereich, pWohngruppe) + ")";
	}

	/** Die naechste Belegung des Bewohners, die nach heute beginnt, sonst null */
	public static Bettenbelegung getZukuenftigeBettenbelegung(Bewohner pBewohner) throws Exception {
		DanDate lHeute = Uhr.getTime();
		for (Bettenbelegung lBelegung : queryBettenbelegungenMitWohneinheiten(pBewohner)) {
			if (lBelegung.getBelegtVon().isGreaterThan(lHeute.getEndOfDay())) {
				return lBelegung;
			}
		}
		return null;
	}
}
