/*
 * Maps one row of AUHI_AUFNAHMEHISTORIE, a resident's stay or application with its period,
 * Pflegeart and reasons, and offers static queries over these rows. Most queries build a
 * WhereBedingung through getWhere, which limits the rows to the current Mandant, rows not
 * cancelled and periods overlapping the requested range. They then add resident or area conditions
 * and hand the result to query, which can join Pflegeart and sorts by resident and start date.
 * Several lookups rely on that sort and take the last matching row as the one that started latest.
 * Inserting or updating first runs the SOLLSTORNO_HISTORIEN handling of the transaction, so
 * overlapped entries are dealt with before this row is written.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.UpdateReturn;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.DanDate;
import dan.util.Money;
import dan.util.Uhr;
import dan.util.ZeitPeriode;

import java.util.ArrayList;

/**
 * Ein Aufenthalt eines Bewohners (oder eine Bewerbung): Zeitraum, Pflegeart, Aufnahme- und
 * Entlassungsgrund.
 */
public class Aufnahmehistorie extends BusinessObject implements StornierbareHistorie, BewohnerDependend {

	/**
	 * Table and column names; the same strings serve as value keys for getValue and setValue and
	 * appear in the SQL built by the query methods below.
	 */
	public static final String AUFNAHMEHISTORIE = "AUFNAHMEHISTORIE";
	public static final String AUHI_PERSCLIENT_ID = "AUHI_PERSCLIENT_ID";
	public static final String AUHI_PFLA_ID = "AUHI_PFLA_ID";
	public static final String AUHI_GUELTIG_VON = "AUHI_GUELTIG_VON";
	public static final String AUHI_GUELTIG_BIS = "AUHI_GUELTIG_BIS";
	public static final String AUHI_BEWERBER_KZ = "AUHI_BEWERBER_KZ";
	public static final String AUHI_BETT_NOTW_KZ = "AUHI_BETT_NOTW_KZ";
	public static final String ANTRAGSTELLER_ID = "ANTRAGSTELLER_ID";
	public static final String AUHI_HERKUNFT_ID = "AUHI_HERKUNFT_ID";
	public static final String AUHI_AUGR_ID = "AUHI_AUGR_ID";
	public static final String AUHI_ENGR_ID = "AUHI_ENGR_ID";
	public static final String AUHI_ENDE_VERM_LEIST = "AUHI_ENDE_VERM_LEIST";
	public static final String AUHI_ENDE_ZUSATZLEIST = "AUHI_ENDE_ZUSATZLEIST";
	public static final String AUHI_KURZZEIT_TAGE = "AUHI_KURZZEIT_TAGE";
	public static final String AUHI_KURZZEIT_BETRAG = "AUHI_KURZZEIT_BETRAG";
	/**
	 * Every query in this class requires this flag to be FALSE, so none of them returns cancelled
	 * rows.
	 */
	public static final String AUHI_STORNIERT_KZ = "AUHI_STORNIERT_KZ";

	/** Auswahl der Auszuege (Aufenthalte, die im Zeitraum enden) */
	public static class AufnahmeFilterAuszugID323110 {
		/**
		 * The bounds are private, but getWhereAuszugID323110 reads them directly, which Java
		 * allows because this class is nested in Aufnahmehistorie; there are no getters.
		 */
		private final DanDate iVon;
		private final DanDate iBis;

		public AufnahmeFilterAuszugID323110(DanDate pVon, DanDate pBis) {
			iVon = pVon;
			iBis = pBis;
		}
	}

	/**
	 * These four fields are not columns in getTableDescription, so they are held only in memory:
	 * an object read from the database starts with false, null and zero here.
	 */
	private boolean iNachEntlassungHistorie;
	private Money iKurzzeitVerbrauchMoney;
	private long iKurzzeitVerbrauchTage;
	private long iKurzzeitTage;

	public Aufnahmehistorie() {
	}

	public Aufnahmehistorie(Long pId) {
		super(pId);
	}

	/**
	 * The getters below cast getValue to the same classes named in these column descriptions, so a
	 * changed column type has to be changed in both places.
	 */
	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(AUFNAHMEHISTORIE, (DanUserAuthorization) null, "stammdaten", "onlyItem.aufnahmehistorie");
		lTable.setAlias("AUHI");
		lTable.setCorrespondingClass(Aufnahmehistorie.class);
		lTable.setGeoconName("aufnahmeHistorie");
		lTable.setGeoconNameForId("auhiID");
		lTable.addColumn(new ColumnDescription(AUHI_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.getColumn(AUHI_PERSCLIENT_ID).setGeoconName("bewoID");
		lTable.addColumn(new ColumnDescription(AUHI_PFLA_ID, lTable, true, 15, Pflegeart.class));
		lTable.addColumn(new ColumnDescription(AUHI_GUELTIG_VON, lTable, false, DanDate.class));
		lTable.getColumn(AUHI_GUELTIG_VON).setGeoconName("begin");
		lTable.addColumn(new ColumnDescription(AUHI_GUELTIG_BIS, lTable, true, DanDate.class));
		lTable.getColumn(AUHI_GUELTIG_BIS).setGeoconName("end");
		// A new row counts as a stay, not an application, unless AUHI_BEWERBER_KZ is set
		// otherwise.
		ColumnDescription lBewerber = new ColumnDescription(AUHI_BEWERBER_KZ, lTable, false, Boolean.class);
		lBewerber.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lBewerber);
		lTable.addColumn(new ColumnDescription(AUHI_BETT_NOTW_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(ANTRAGSTELLER_ID, lTable, true, 15, NatuerlichePerson.class));
		lTable.addColumn(new ColumnDescription(AUHI_HERKUNFT_ID, lTable, true, 15, Person.class));
		lTable.addColumn(new ColumnDescription(AUHI_AUGR_ID, lTable, true, 15, Aufnahmegrund.class));
		lTable.addColumn(new ColumnDescription(AUHI_ENGR_ID, lTable, true, 15, Entlassungsgrund.class));
		lTable.addColumn(new ColumnDescription(AUHI_ENDE_VERM_LEIST, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(AUHI_ENDE_ZUSATZLEIST, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(AUHI_KURZZEIT_TAGE, lTable, true, 5, Long.class));
		lTable.addColumn(new ColumnDescription(AUHI_KURZZEIT_BETRAG, lTable, true, Money.class));
		return lTable;
	}

	///////////////////////////////////////////
	// Abfragen
	///////////////////////////////////////////

	/** Bedingung: aktueller Mandant, nicht storniert, Bewerbung oder Aufenthalt (null: beides), Zeitraum ueberschneidet [pVon, pBis] */
	private static WhereBedingung getWhere(Boolean pBewerber, DanDate pVon, DanDate pBis) {
		WhereBedingung lWhere = new WhereBedingung().addAktuellerMandant("AUHI").add(AUHI_STORNIERT_KZ + " = ?", Boolean.FALSE);
		// A null pBewerber would let stays and applications both match, but every caller in this
		// class passes a non-null value, so each of their queries is limited to one of the two.
		if (pBewerber != null) {
			lWhere.add(AUHI_BEWERBER_KZ + " = ?", pBewerber);
		}
		return lWhere.addZeitraum(AUHI_GUELTIG_VON, AUHI_GUELTIG_BIS, pVon, pBis);
	}

	/**
	 * pMitPflegeart joins Pflegeart on AUHI_PFLA_ID so that the Pflegeart is read by the same
	 * query; isAufgenommenEnde, which tests getPflegeart().getTyp(), goes through a caller that
	 * passes true.
	 */
	private static ArrayList<Aufnahmehistorie> query(DanConnection pDanConnection, WhereBedingung pWhere, boolean pMitPflegeart, boolean pAufsteigend) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Aufnahmehistorie.class);
		if (pMitPflegeart) {
			lQuery.addJoinQuery(AUHI_PFLA_ID, new QueryDefinition(Pflegeart.class));
		}
		pWhere.setzeIn(lQuery);
		// Sorting by resident first keeps each resident's rows together. Within one resident the
		// rows run by start date, ascending for every caller here, and
		// getAktuelleAufnahmehistorieMitPflegeart and getAufnahmehistorieMitPflegeartVon depend on
		// this when they take the last row.
		lQuery.setOrderByClause(" ORDER BY " + AUHI_PERSCLIENT_ID + ", " + AUHI_GUELTIG_VON + (pAufsteigend ? "" : " DESC"));
		return lQuery.executeQuery(pDanConnection);
	}

	/** Die Aufenthalte (pBewerber: Bewerbungen) des Bewohners pBewohnerId in [pVon, pBis] */
	public static ArrayList<Aufnahmehistorie> queryAufnahmehistorie(Long pBewohnerId, boolean pBewerber, DanDate pVon, DanDate pBis, boolean pMitPflegeart)
			throws Exception {
		// Uses the connection from BusinessObjectUtil and narrows getWhere to the single resident
		// ID.
		return query(BusinessObjectUtil.getDanConnection(), getWhere(pBewerber, pVon, pBis).add(AUHI_PERSCLIENT_ID + " = ?", pBewohnerId), pMitPflegeart, true);
	}

	public static ArrayList<Aufnahmehistorie> queryAufnahmehistorieMitPflegeartNichtStorniert(DanConnection pDanConnection, Long pBewohnerId, DanDate pVon,
			DanDate pBis, boolean pBewerber) throws Exception {
		return query(pDanConnection, getWhere(pBewerber, pVon, pBis).add(AUHI_PERSCLIENT_ID + " = ?", pBewohnerId), true, true);
	}

	/**
	 * Convenience overload that takes the connection from BusinessObjectUtil and delegates to the
	 * variant with a DanConnection parameter.
	 */
	public static ArrayList<Aufnahmehistorie> queryAufnahmehistorieMitPflegeartNichtStorniert(Long pBewohnerId, DanDate pVon, DanDate pBis, boolean pBewerber)
			throws Exception {
		return queryAufnahmehistorieMitPflegeartNichtStorniert(BusinessObjectUtil.getDanConnection(), pBewohnerId, pVon, pBis, pBewerber);
	}

	/** Alle Aufenthalte (pBewerber: Bewerbungen) des Bewohners mit Pflegeart, aufsteigend */
	public static ArrayList<Aufnahmehistorie> queryAufnahmehistorieKomplettAscending(Bewohner pBewohner, boolean pBewerber) throws Exception {
		// Passing null for both bounds asks for the resident's history without a period limit.
		return queryAufnahmehistorieMitPflegeartNichtStorniert(pBewohner.getId(), null, null, pBewerber);
	}

	/** Die Aufenthalte der Bewohner pBewohnerListe in [pVon, pBis], ohne Pflegeart */
	public static ArrayList<Aufnahmehistorie> queryAufnahmehistorieEinfach(ArrayList<? extends BusinessObject> pBewohnerListe, DanDate pVon, DanDate pBis)
			throws Exception {
		// Restricts AUHI_PERSCLIENT_ID to the given list through addIn instead of to one resident;
		// the fixed Boolean.FALSE leaves out applications, and Pflegeart is not joined.
		return query(BusinessObjectUtil.getDanConnection(), getWhere(Boolean.FALSE, pVon, pBis).addIn(AUHI_PERSCLIENT_ID, pBewohnerListe), false, true);
	}

	/** Die Aufenthalte der Bewohner pBewohnerListe in [pVon, pBis] mit Pflegeart (Tagespflege am Touch) */
	public static ArrayList<Aufnahmehistorie> queryAufnahmehistorieDanTouch(DanConnection pDanConnection, ArrayList<Bewohner> pBewohnerListe, DanDate pVon,
			DanDate pBis) throws Exception {
		// Same selection as queryAufnahmehistorieEinfach, but on the passed connection and with
		// Pflegeart joined.
		return query(pDanConnection, getWhere(Boolean.FALSE, pVon, pBis).addIn(AUHI_PERSCLIENT_ID, pBewohnerListe), true, true);
	}

	/** Die Aufenthalte des Mandanten in [pVon, pBis] in Wohnbereich/Wohngruppe (ueber die Bettenbelegung) */
	public static ArrayList<Aufnahmehistorie> queryAufnahmeHistorien(Mandant pMandant, DanDate pVon, DanDate pBis, Wohnbereich pWohnbereich,
			Wohngruppe pWohngruppe, Pflegeart pPflegeart) throws Exception {
		DanConnection lDanConnection = BusinessObjectUtil.getDanConnection();
		// Unlike getWhere, the Mandant comes from pMandant through AUHI_MAND_ID instead of the
		// current Mandant, so another Mandant than the one in use can be queried; applications are
		// always left out.
		WhereBedingung lWhere = new WhereBedingung().add("AUHI_MAND_ID = ?", pMandant.getId()).add(AUHI_STORNIERT_KZ + " = ?", Boolean.FALSE)
				.add(AUHI_BEWERBER_KZ + " = ?", Boolean.FALSE).addZeitraum(AUHI_GUELTIG_VON, AUHI_GUELTIG_BIS, pVon, pBis);
		if (pPflegeart != null) {
			lWhere.add(AUHI_PFLA_ID + " = ?", pPflegeart.getId());
		}
		// The bed-occupancy condition is added only when a Wohnbereich or Wohngruppe is given;
		// with both null, every resident of the Mandant can match.
		if (pWohnbereich != null || pWohngruppe != null) {
			Bettenbelegung.addWhereBewohner(lWhere, AUHI_PERSCLIENT_ID, pWohnbereich, pWohngruppe, pVon, pBis);
		}
		return query(lDanConnection, lWhere, true, true);
	}

	/**
	 * Die Aufenthalte in der Tagespflege pTagespflegeArt in [pVon, pBis]; pBewohner schraenkt auf
	 * einen Bewohner ein. pMitBewohner: auch Aufenthalte anderer Pflegearten; pNurBezugsPersonen /
	 * pNurCareteam: nur Bewohner, fuer die der angemeldete Mitarbeiter Bezugspflegeperson bzw. im
	 * Careteam ist.
	 */
	public static ArrayList<Aufnahmehistorie> queryAufnahmehistorieMitTagespflege(DanConnection pDanConnection, boolean pBewerber, DanDate pVon, DanDate pBis,
			Pflegeart pTagespflegeArt, boolean pMitBewohner, boolean pNurBezugsPersonen, boolean pNurCareteam, Bewohner pBewohner) throws Exception {
		WhereBedingung lWhere = getWhere(pBewerber, pVon, pBis);
		// Setting pMitBewohner drops the Pflegeart filter, so stays of every Pflegeart are
		// returned; a null pTagespflegeArt drops it as well.
		if (!pMitBewohner && pTagespflegeArt != null) {
			lWhere.add(AUHI_PFLA_ID + " = ?", pTagespflegeArt.getId());
		}
		if (pBewohner != null) {
			lWhere.add(AUHI_PERSCLIENT_ID + " = ?", pBewohner.getId());
		}
		// Each staff flag adds its own IN subquery on the resident, keyed by the ID of the
		// connection's current user, so these flags need a logged-in user; with both set, both
		// conditions are added.
		if (pNurBezugsPersonen) {
			lWhere.add(AUHI_PERSCLIENT_ID + " IN (SELECT CLBP_PERSCLIENT_ID FROM " + BewohnerBezugsPflegePerson.CLIENT_BEZUGSPFLEGEPERSONEN + " WHERE CLBP_PERSMITA_ID = ?)",
					pDanConnection.getCurrentUser().getId());
		}
		if (pNurCareteam) {
			lWhere.add(AUHI_PERSCLIENT_ID + " IN (SELECT CATE_PERSCLIENT_ID FROM CARETEAM WHERE CATE_PERSMITA_ID = ?)", pDanConnection.getCurrentUser().getId());
		}
		return query(pDanConnection, lWhere, true, true);
	}

	/** Der aktuelle Aufenthalt (pBewerber: die aktuelle Bewerbung) des Bewohners mit Pflegeart */
	public static Aufnahmehistorie getAktuelleAufnahmehistorieMitPflegeart(Long pBewohnerId, boolean pBewerber, DanConnection pDanConnection)
			throws Exception {
		// The time is read once, so every row is compared with the same moment.
		DanDate lHeute = Uhr.getTime();
		ArrayList<Aufnahmehistorie> lListe = queryAufnahmehistorieMitPflegeartNichtStorniert(pDanConnection, pBewohnerId, null, null, pBewerber);
		Aufnahmehistorie lAktuelle = null;
		// The rows arrive ascending by start date, so the loop ends on the last one that has begun
		// by now. On the first pass the row is always taken, so when every row lies in the future
		// the earliest one is returned, and an empty list gives null. The end date is not checked.
		// Example: stays starting two months ago, last week and next month give the one from last
		// week.
		for (Aufnahmehistorie lHistorie : lListe) {
			if (!lHistorie.getGueltigVon().isGreaterThan(lHeute) || lAktuelle == null) {
				lAktuelle = lHistorie;
			}
		}
		return lAktuelle;
	}

	/** Der Aufenthalt (mit Pflegeart) des Bewohners am Tag pDatum, sonst null */
	public static Aufnahmehistorie getAufnahmehistorieMitPflegeartVon(Long pBewohnerId, DanDate pDatum, boolean pBewerber) throws Exception {
		ArrayList<Aufnahmehistorie> lListe = queryAufnahmehistorieMitPflegeartNichtStorniert(pBewohnerId, pDatum, pDatum, pBewerber);
		// With pDatum as both bounds, every row overlapping that day matches. Because of the
		// ascending order the last element is the one that started latest; for example, when one
		// stay ends and a new one begins on that day, the new stay is returned.
		return lListe.isEmpty() ? null : lListe.get(lListe.size() - 1);
	}

	/** Ob ein Aufenthalt des Bewohners in einer der Pflegearten pTypen in [pVon, pBis] endet */
	public static boolean isAufgenommenEnde(Bewohner pBewohner, DanDate pVon, DanDate pBis, ArrayList<PflegeartTyp> pTypen) throws Exception {
		// The query returns every stay overlapping the period, including open-ended ones and ones
		// that end after it; the test below keeps only those whose end date lies inside it.
		for (Aufnahmehistorie lHistorie : queryAufnahmehistorie(pBewohner.getId(), false, pVon, pBis, true)) {
			DanDate lBis = lHistorie.getGueltigBis();
			// The bounds are widened to whole days, from the start of pVon's day to the end of
			// pBis's day, both inclusive, so pVon and pBis must not be null. A stay without an end
			// date or without a Pflegeart never counts. Example: for a period covering a whole
			// month, a stay ending mid-month whose type is in pTypen gives true.
			if (lBis != null && !pVon.getStartOfDay().isGreaterThan(lBis) && !lBis.isGreaterThan(pBis.getEndOfDay()) && lHistorie.getPflegeart() != null
					&& pTypen.contains(lHistorie.getPflegeart().getTyp())) {
				return true;
			}
		}
		return false;
	}

	/** Ob einer der Aufenthalte pHistorien in [pVon, pBis] in einer Tagespflege liegt */
	public static boolean isEnthaeltTagespflege(DanDate pVon, DanDate pBis, ArrayList<Aufnahmehistorie> pHistorien) {
		// A null list is treated like an empty one.
		if (pHistorien == null) {
			return false;
		}
		for (Aufnahmehistorie lHistorie : pHistorien) {
			// Only rows whose Pflegeart is flagged as Tagespflege count, and the first overlapping
			// one ends the search.
			if (lHistorie.getPflegeart() != null && lHistorie.getPflegeart().getIstTagespflege()
					&& ZeitPeriode.hatUeberschneidung(pVon, pBis, lHistorie.getGueltigVon(), lHistorie.getGueltigBis())) {
				return true;
			}
		}
		return false;
	}

	/** Bedingung fuer die Aufenthalte, die im Zeitraum des Filters enden (Auszuege) */
	public static String getWhereAuszugID323110(AufnahmeFilterAuszugID323110 pFilter, DanConnection pDanConnection) {
		// Returns SQL text built with the connection's formatter instead of a WhereBedingung, and
		// unlike getWhere it adds no Mandant condition.
		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
		return lFormat.formatWhereBoolean(AUHI_STORNIERT_KZ, Boolean.FALSE) + " AND " + lFormat.formatWhereBoolean(AUHI_BEWERBER_KZ, Boolean.FALSE) + " AND "
				+ lFormat.formatWhereDateTimeBetween(AUHI_GUELTIG_BIS, pFilter.iVon, pFilter.iBis, false, false);
	}

	///////////////////////////////////////////
	// Werte
	///////////////////////////////////////////

	/** Storniert oder kuerzt vor dem Speichern die Aufenthalte, die dieser ueberdeckt (Parameter SOLLSTORNO_HISTORIEN) */
	@Override
	protected TransactionIdentification insert(TransactionParameter pTransPara) throws Exception {
		// Runs before super.insert, so the handling of the listed entries and the insert of this
		// row use the same pTransPara.
		updateSollstornoHistorien(pTransPara);
		return super.insert(pTransPara);
	}

	@Override
	protected UpdateReturn update(TransactionParameter pTransPara) throws Exception {
		// An update goes through the same step, so changing the period of an existing entry also
		// applies the SOLLSTORNO_HISTORIEN handling.
		updateSollstornoHistorien(pTransPara);
		return super.update(pTransPara);
	}

	private void updateSollstornoHistorien(TransactionParameter pTransPara) throws Exception {
		// Without a transaction parameter nothing is done, and other entries stay as they are.
		// With one, the list under the key SOLLSTORNO_HISTORIEN is read as a raw ArrayList.
		if (pTransPara != null) {
			TransactionHandlerUtil.updateSollstornoHistorien((ArrayList) pTransPara.get("SOLLSTORNO_HISTORIEN"), this, pTransPara,
					new WBSollstornoHistorieTransaktionDefault());
		}
	}

	/** Kopie fuer die Kopie pNeu des Bewohners pAlt */
	@Override
	public BusinessObject cloneFuerBewohner(Bewohner pAlt, Bewohner pNeu) {
		// Only the resident reference is replaced; all other values stay as clone() returns them.
		Aufnahmehistorie lClone = (Aufnahmehistorie) clone();
		lClone.setValue(AUHI_PERSCLIENT_ID, pNeu);
		return lClone;
	}

	@Override
	public String toGueltigkeitsString() {
		// An open end gives the start date followed by " - " with nothing after the dash.
		return getGueltigVon() + " - " + (getGueltigBis() == null ? "" : getGueltigBis().toString());
	}

	@Override
	public String getHistorieStornogrund() {
		// The reason text is built from this entry's start date.
		return "Durch neuen Eintrag ab " + getGueltigVon() + " ersetzt";
	}

	@Override
	public String getExtraTextFuerStorno(ArrayList pAlteHistorien) {
		// Cancelling adds no extra text.
		return null;
	}

	@Override
	public Bewohner getBewohner() {
		return (Bewohner) getValue(AUHI_PERSCLIENT_ID);
	}

	public void setBewohner(Bewohner pBewohner) {
		setValue(AUHI_PERSCLIENT_ID, pBewohner);
	}

	public Pflegeart getPflegeart() {
		return (Pflegeart) getValue(AUHI_PFLA_ID);
	}

	public void setPflegeart(Pflegeart pPflegeart) {
		setValue(AUHI_PFLA_ID, pPflegeart);
	}

	public DanDate getGueltigVon() {
		return (DanDate) getValue(AUHI_GUELTIG_VON);
	}

	public void setGueltigVon(DanDate pVon) {
		setValue(AUHI_GUELTIG_VON, pVon);
	}

	public DanDate getGueltigBis() {
		return (DanDate) getValue(AUHI_GUELTIG_BIS);
	}

	public void setGueltigBis(DanDate pBis) {
		setValue(AUHI_GUELTIG_BIS, pBis);
	}

	public NatuerlichePerson getAntragsteller() {
		return (NatuerlichePerson) getValue(ANTRAGSTELLER_ID);
	}

	public void setAntragsteller(NatuerlichePerson pAntragsteller) {
		setValue(ANTRAGSTELLER_ID, pAntragsteller);
	}

	public Person getHerkunft() {
		return (Person) getValue(AUHI_HERKUNFT_ID);
	}

	public void setHerkunft(Person pHerkunft) {
		setValue(AUHI_HERKUNFT_ID, pHerkunft);
	}

	public Aufnahmegrund getAufnahmegrund() {
		return (Aufnahmegrund) getValue(AUHI_AUGR_ID);
	}

	public void setAufnahmegrund(Aufnahmegrund pGrund) {
		setValue(AUHI_AUGR_ID, pGrund);
	}

	public Entlassungsgrund getEntlassungsgrund() {
		return (Entlassungsgrund) getValue(AUHI_ENGR_ID);
	}

	/** Bis hierhin werden nach der Entlassung verminderte Leistungen berechnet (sonst nach dem Grund) */
	public DanDate getEndedatumVerminderteLeistungen() {
		return (DanDate) getValue(AUHI_ENDE_VERM_LEIST);
	}

	public DanDate getEndedatumZusatzleistungen() {
		return (DanDate) getValue(AUHI_ENDE_ZUSATZLEIST);
	}

	/** Vor diesem Aufenthalt schon verbrauchte Tage der Kurzzeitpflege im Jahr */
	public Long getVerbrauchKurzzeitTage() {
		return (Long) getValue(AUHI_KURZZEIT_TAGE);
	}

	public Money getVerbrauchKurzzeitMoney() {
		return (Money) getValue(AUHI_KURZZEIT_BETRAG);
	}

	/** Haelt fuer die Abrechnung fest, was von der Kurzzeitpflege schon verbraucht ist. */
	public void setKurzzeitInfo(Money pVerbrauchMoney, long pVerbrauchTage, long pTage) {
		iKurzzeitVerbrauchMoney = pVerbrauchMoney;
		iKurzzeitVerbrauchTage = pVerbrauchTage;
		iKurzzeitTage = pTage;
	}

	/** Ein nur fuer die Abrechnung gebildeter Zeitraum nach der Entlassung */
	public boolean isNachEntlassungHistorie() {
		// The field is not a column, so it is false on every object read from the database and
		// true only after setIsNachEntlassungHistorie(true).
		return iNachEntlassungHistorie;
	}

	public void setIsNachEntlassungHistorie(boolean pNachEntlassung) {
		iNachEntlassungHistorie = pNachEntlassung;
	}
}
