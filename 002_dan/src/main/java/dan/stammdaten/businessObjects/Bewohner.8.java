package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DanResultSet;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.TulipanSQLKeyWords;
import dan.database.implementation.Validation;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Personentyp;
import dan.util.Uhr;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Bewohner extends NatuerlichePerson implements LongText {

	private static ArrayList queryBewohner(Wohnbereich pWohnbereich, DanDate pVon, DanDate pBis, boolean pNurBezugsPersonen) throws Exception {
		String lQuery = " SELECT  DISTINCT BEBE_PERSCLIENT_ID, PERS_GEBURTSDATUM FROM BETTENBELEGUNGEN, BETTEN, WOHNEINHEITEN, WOHNGRUPPEN, PERSONEN WHERE "
			+ BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bettenbelegung.class)
			+ " AND "
			+ BusinessObjectUtil.getFormat().formatWhereBoolean("BEBE_STORNIERT_KZ", Boolean.FALSE)
			+ " AND "
			+ "BEBE_PERSCLIENT_ID"
			+ " = "
			+ "PERS_ID"
			+ " AND "
			+ BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE)
			+ " AND "
			+ BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
			+ " AND "
			+ "BEBE_BETT_ID"
			+ " = "
			+ "BETT_ID"
			+ " AND "
			+ "BETT_WOEI_ID"
			+ " = "
			+ "WOEI_ID"
			+ " AND "
			+ "WOEI_WOGR_ID"
			+ " = "
			+ "WOGR_ID"
			+ " AND "
			+ BusinessObjectUtil.getFormat().formatWhereLong("WOGR_WOBE_ID", pWohnbereich.getId())
			+ " AND "
			+ BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(Bettenbelegung.class, "BEBE_BELEGT_VON", "BEBE_BELEGT_BIS", pVon, pBis, false, true);

		
		// The filter casts the current user to Mitarbeiter, so pNurBezugsPersonen may only be true
		// when the logged-in user is a Mitarbeiter, otherwise a ClassCastException is thrown.
		if (pNurBezugsPersonen) {
			lQuery = lQuery + " AND  EXISTS  (  SELECT  1  FROM CLIENT_BEZUG_PERS WHERE CLBP_PERSCLIENT_ID = PERS_ID AND " + BusinessObjectUtil.getFormat().formatWhereLong("CLBP_PERSMITA_ID", (Mitarbeiter) Application.getInstance().getCurrentUser()) + " )";
		}

		/*
		 * hat der Wohnbereich keine Id, sollen auch die Bewohner gefunden werden, 
		 * deren Wohneinheit keiner Wohngruppe zugeordnet ist
		 */
		if (pWohnbereich.getId() == null) {			
			// When the Wohnbereich has no id, this UNION adds residents whose Wohneinheit belongs
			// to no Wohngruppe, so WOGR_WOBE_ID cannot be checked for them. The Bezugsperson
			// EXISTS filter was appended before this point, so it restricts only the first SELECT
			// and not these added rows.
			lQuery += " UNION  SELECT  DISTINCT BEBE_PERSCLIENT_ID, PERS_GEBURTSDATUM FROM BETTENBELEGUNGEN, BETTEN, WOHNEINHEITEN, PERSONEN WHERE "
			+ BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bettenbelegung.class)
			+ " AND "
			+ BusinessObjectUtil.getFormat().formatWhereBoolean("BEBE_STORNIERT_KZ", Boolean.FALSE)
			+ " AND "
			+ "BEBE_PERSCLIENT_ID"
			+ " = "
			+ "PERS_ID"
			+ " AND "
			+ BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE)
			+ " AND "
			+ BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
			+ " AND "
			+ "BEBE_BETT_ID"
			+ " = "
			+ "BETT_ID"
			+ " AND "
			+ "BETT_WOEI_ID"
			+ " = "
			+ "WOEI_ID"
			+ " AND "
			+ "WOEI_WOGR_ID"
			+ " IS NULL "
			+ " AND "
			+ BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(Bettenbelegung.class, "BEBE_BELEGT_VON", "BEBE_BELEGT_BIS", pVon, pBis, false, true);
		}
		
		// DISTINCT in each SELECT and the UNION together yield one row per resident and birth
		// date, even with several occupancies in the period.
		ArrayList lReturn = new ArrayList();
		DanConnection lDanConnection = Application.getInstance().getDanConnection();
		DanResultSet danResultSet = lDanConnection.executeQuery(lQuery);
		try{
			while(danResultSet.next()){
				// Only the id and the birth date are filled in; other fields of these Bewohner
				// objects are not loaded by this query.
				Bewohner bewohner = new Bewohner(danResultSet.getLongNotNull("BEBE_PERSCLIENT_ID"));
				bewohner.setGeburtsdatum(danResultSet.getDateNull("PERS_GEBURTSDATUM"));
				lReturn.add(bewohner);
			}
		} catch (SQLException ex) {
			// The SQLException is rethrown together with the query text, and the finally block
			// closes the result set on every path.
			throw lDanConnection.buildDanSqlException(ex, lQuery);
		} finally {
			danResultSet.close();
		}
		return lReturn;
	}

	/**
	 * @param pMandant
	 * @param pVon
	 * @param pBis
	 * @param pWohnbereich
	 * @param pWohngruppe
	 * @param pSelectedBewohner Bewohner, die nicht in der Liste erscheinen sollen
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<Bewohner> queryBewohner(Mandant pMandant, DanDate pVon, DanDate pBis, Wohnbereich pWohnbereich, Wohngruppe pWohngruppe, ArrayList pSelectedBewohner) throws Exception {
		// The history query returns one entry per admission history, so the same resident can
		// appear more than once before the deduplication below.
		ArrayList historien = Aufnahmehistorie.queryAufnahmeHistorien(pMandant, pVon, pBis, pWohnbereich, pWohngruppe, null);
		ArrayList<Bewohner> bewohnerListe = new ArrayList<Bewohner>(historien.size());
		for(int i = 0; i < historien.size(); i++){
			Bewohner bewohner = ((Aufnahmehistorie)historien.get(i)).getBewohner();
			// contains relies on Bewohner.equals, so a resident with several histories is listed
			// once, in the order first seen. pSelectedBewohner must not be null. The check is
			// linear per element, so the cost is quadratic in the number of histories.
			if(!bewohnerListe.contains(bewohner) && !pSelectedBewohner.contains(bewohner)){
				bewohnerListe.add(bewohner);
			}
		}
		return bewohnerListe;
	}

	/**
	 * liefert die Bewohner für die Offene-Posten-Übersicht zurück.
	 * Ist ein Wohnbereich oder eine Wohngruppe angegeben, werden nur die Bewohner zum aktuellen Zeitpunkt geliefert.
	 * @param pWohnbereich
	 * @param pWohngruppe
	 * @param pSelectedBewohner
	 * @return
	 * @throws Exception
	 */
	public static ArrayList queryBewohnerFuerOffenePostenUebersicht(Wohnbereich pWohnbereich, Wohngruppe pWohngruppe, ArrayList pSelectedBewohner) throws Exception {
		Mandant lMandant = Application.getDanConnectionWhenInstance().getCurrentMandant();
		// Without any area, von and bis are passed as null to the history query, so the period is
		// left to that query. With an area, the same instant is used for both ends, which limits
		// the result to residents admitted right now.
		if(pWohnbereich == null && pWohngruppe == null){
			return Bewohner.queryBewohner(lMandant, null, null, pWohnbereich, pWohngruppe, pSelectedBewohner);
		}else{
			DanDate lSystemdate = Uhr.getTime();
			return Bewohner.queryBewohner(lMandant, lSystemdate, lSystemdate, pWohnbereich, pWohngruppe, pSelectedBewohner);
		}
	}
	
	/**
	 * liefert die aktuellen Bewohner für die Filterung in der Gruppenarbeit zurück.
	 * @param pWohnbereich
	 * @param pWohngruppe
	 * @param pDauersignal
	 * @param pSelectedBewohner
	 * @param pGeplanteBewohnerList
	 * @return
	 * @throws Exception
	 */
	public static ArrayList queryBewohnerFuerGruppenarbeit(Wohnbereich pWohnbereich, Wohngruppe pWohngruppe, Dauersignal pDauersignal, ArrayList pSelectedBewohner, List<Bewohner> pGeplanteBewohnerList) throws Exception {
		QueryDefinition lAUHIQuery = new QueryDefinition(Aufnahmehistorie.class);
		QueryDefinition lBEWOQuery = new QueryDefinition(Bewohner.class);
		if(pDauersignal != null){
			QueryDefinition lCLDSQuery = new QueryDefinition(BewohnerDauersignal.class);
			// The Dauersignal table is joined only when a Dauersignal is given; the CLDA_
			// conditions added later would otherwise refer to a table missing from the FROM
			// clause.
			lBEWOQuery.addExtraTableForFromClause("CLDA_PERSCLIENT_ID", lCLDSQuery);
		}
		lAUHIQuery.addJoinQuery("AUHI_PERSCLIENT_ID", lBEWOQuery);

		DanDate lSystemdate = Uhr.getTime();
		lBEWOQuery.addWantedColumn("PERS_VORNAME");
		lBEWOQuery.addWantedColumn("PERS_NACHNAME");
		String alias = lBEWOQuery.getTableDescription().getAlias();
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		String whereClause = lFormat.formatWhereCurrentMandant(Bewohner.class)
		+ " AND "
		+ lFormat.formatWhereLong("PERS_PTYP_ID", Personentyp.BEWOHNER.getDatabaseTag())
		+ " AND "
		+ "AUHI_STORNIERT_KZ"
		+ " = "
		+ TulipanSQLKeyWords.getSQL_FALSE()
		+ " AND "
		+ "AUHI_BEWERBER_KZ"
		+ " = "
		+ TulipanSQLKeyWords.getSQL_FALSE()
		+ " AND "
		+" ("
		+ "AUHI_GUELTIG_BIS"
		+ " IS NULL "
		+ " OR "
		+ "AUHI_GUELTIG_BIS"
		+ " >= "
		+ lFormat.formatDate(lSystemdate)
		+ ") "
		+ " AND "
		+ getWhereMitTagespflege(lSystemdate, lSystemdate, pWohnbereich, pWohngruppe, false);
		
		
		if(pDauersignal != null){
			// The date is cloned so that lSystemdate, which is still used for the bed occupancy
			// query below, keeps its seconds. Only the Dauersignal overlap check uses the time
			// with seconds set to zero, and it checks a zero-length period at that instant.
			DanDate lDate = lSystemdate.clone();
			lDate.setSecond(0);		
			whereClause += " AND " + lFormat.formatWhereLong("CLDA_DAUERSIGN_ID", pDauersignal.getId())
			+ " AND "
			+ Validation.getWhereFuerUeberschneidungsPruefung(BewohnerDauersignal.class, "CLDA_GUELTIG_VON", "CLDA_GUELTIG_BIS", lDate, lDate, BusinessObjectUtil.getFormat(), true, true);
		}
		lAUHIQuery.setWhereClause(whereClause);
		
		// Sorting uses the alias of the joined Bewohner table, so the list comes out ordered by
		// last name, then first name. The dedup loop below keeps that order.
		lAUHIQuery.setOrderByClause(" ORDER BY " + alias + "." + "PERS_NACHNAME" + ", " + alias + "." + "PERS_VORNAME");
		ArrayList<Aufnahmehistorie> historien = lAUHIQuery.executeQuery();
		ArrayList<Bewohner> bewohnerListe = new ArrayList<Bewohner>(historien.size());
		for(Aufnahmehistorie lAufnahmehistorie: historien){
			Bewohner bewohner = lAufnahmehistorie.getBewohner();
			// pSelectedBewohner must not be null. Residents already selected are skipped, and each
			// resident appears only once even with several admission histories.
			if(!bewohnerListe.contains(bewohner) && !pSelectedBewohner.contains(bewohner)){
				bewohnerListe.add(bewohner);
			}
		}
		// am Ende noch die geplanten Bewohner rausfiltern
		if(pGeplanteBewohnerList != null){
			// A single remove per resident is enough, because the list was already made free of
			// duplicates above.
			for(Bewohner lBewohner: pGeplanteBewohnerList){
				bewohnerListe.remove(lBewohner);
			}
		}
		// Bed occupancies are queried once for the whole list at the current instant, instead of
		// once per resident.
		ArrayList<Bettenbelegung> lBettenbelegungList = Bettenbelegung.queryBettenbelegungenKomplett(bewohnerListe, lSystemdate, lSystemdate);
		for(Bewohner lBewohner: bewohnerListe){
			for(Bettenbelegung lBettenbelegung: lBettenbelegungList){
				// The first matching occupancy sets the Wohneinheit and the search stops. A
				// resident without a current occupancy keeps the Wohneinheit it already had.
				if(lBewohner.equals(lBettenbelegung.getBewohner())){
					lBewohner.setWohneinheit(lBettenbelegung.getBett().getWohneinheit());
					break;
				}
			}
		}
		return bewohnerListe;
	}
	
	/**
	 * Diese Methode liefert ein Where für <i>PERS_ID</i> im Zeitraum (von, bis), das die relevanten Bewohner enthält.
	 * Das Where ist wichtig, damit sie auch nur die Bewohner bekommen, deren die Bettenbelegung dem Wohnbereich und in der angegebenen Zeit zugeordnet worden ist.
	 * 
	 * Wenn Wohnbereich und Wohngruppe null sind, so wird ein "1 = 1" angehängt.
	 * 
	 * @param pVon
	 * @param pBis
	 * @param pWohnbereich
	 * @param pWohngruppe
	 * @return
	 * @throws Exception
	 */
	public static String getWhere(DanDate pVon, DanDate pBis, Wohnbereich pWohnbereich, Wohngruppe pWohngruppe) throws Exception {

		ArrayList bewohnerIds = getBewohnerIds(pVon, pBis, pWohnbereich, pWohngruppe);
		// null means "no area restriction", so an always-true condition is returned. An empty id
		// list is not null and goes to formatWhereInLong, which is a different case from this one.
		if (bewohnerIds == null) {
			return " 1 = 1 ";
		}
		return BusinessObjectUtil.getFormat().formatWhereInLong("PERS_ID", bewohnerIds);
	}
	
	/**
	 * Diese Methode gibt eine Liste von IDs  der relevanten Bewohner zurück.
	 * Das ist wichtig, damit sie auch nur die Bewohner bekommen, deren die Bettenbelegung dem Wohnbereich und in der angegebenen Zeit zugeordnet worden ist.
	 * 
	 * Es wird null zurueckgeliefert, wenn der Wohnbereich und Wohngruppe nicht gefüllt sind.
	 * 
	 * @param pVon
	 * @param pBis
	 * @param pWohnbereich
	 * @param pWohngruppe
	 * @return
	 * @throws Exception
	 */
	private static ArrayList getBewohnerIds(DanDate pVon, DanDate pBis, Wohnbereich pWohnbereich, Wohngruppe pWohngruppe) throws Exception {
		// null, not an empty list, signals that no restriction applies; getWhere relies on this to
		// tell "no filter" from "no residents found".
		if (pWohnbereich == null && pWohngruppe == null){
			return null;
		}

		ArrayList bettenbelegungen = null;
		// A given Wohngruppe takes priority over the Wohnbereich; the Wohnbereich is only used
		// when no Wohngruppe is passed.
		if (pWohngruppe != null) {
			bettenbelegungen = Bettenbelegung.queryBettenbelegungen(pWohngruppe, pVon, pBis);
		} else {
			bettenbelegungen = Bettenbelegung.queryBettenbelegungen(pWohnbereich, pVon, pBis);
		}
		
		ArrayList bewohnerIds = new ArrayList(bettenbelegungen.size());
		for (int i = 0; i < bettenbelegungen.size(); i++) {
			Long bewohnerId = ((Bettenbelegung)bettenbelegungen.get(i)).getBewohner().getId();
			if (!bewohnerIds.contains(bewohnerId)) {
				bewohnerIds.add(bewohnerId);
			}
		}
		return bewohnerIds;
	}

	/**
	 * Diese Methode liefert ein Where für <i>PERS_ID</i> im Zeitraum (von, bis), das die relevanten Bewohner enthält.
	 * 
	 * Wenn Wohnbereich und Wohngruppe null sind, so wird ein "1 = 1" angehängt.
	 * 
	 * Wenn der Wohnbereich eine Tagespflege hat, werden die Bewohner dieser Tagespflege genommen.
	 * 
	 * @param pVon
	 * @param pBis
	 * @param pWohnbereich
	 * @param pWohngruppe
	 * @param pBewerber
	 * @return
	 * @throws Exception
	 */
	public static String getWhereMitTagespflege(DanDate pVon, DanDate pBis, Wohnbereich pWohnbereich, Wohngruppe pWohngruppe, boolean pBewerber) throws Exception {
		// A Wohnbereich with a Tagespflege takes precedence: pWohngruppe is then ignored, and the
		// ids come from the Tagespflege admissions instead of the bed occupancies.
		if (pWohnbereich != null && pWohnbereich.getTagespflege() != null) {
			ArrayList bewohnerIds = queryBewohnerMitTagespflege(pWohnbereich, pVon, pBis, pBewerber, false, false, false);
			return BusinessObjectUtil.getFormat().formatWhereInLong("PERS_ID", bewohnerIds);
		} else {
			return getWhere(pVon, pBis, pWohnbereich, pWohngruppe);
		}
	}
	
	/**
	 * Diese Methode liefert die relevanten Bewohner im Zeitraum (von, bis).
	 * 
	 * Wenn Wohnbereich und Wohngruppe null sind, so wird null zurückgeliefert
	 * 
	 * Wenn der Wohnbereich eine Tagespflege hat, werden die Bewohner dieser Tagespflege geliefert.
	 * 
	 * @param pWohnbereich
	 * @param pWohngruppe
	 * @param pVon
	 * @param pBis
	 * @param pBewerber
	 * @return
	 * @throws Exception
	 */
	private static ArrayList queryBewohnerMitTagespflege(Wohnbereich pWohnbereich, Wohngruppe pWohngruppe, DanDate pVon, DanDate pBis, boolean pBewerber) throws Exception {
		if (pWohnbereich == null && pWohngruppe == null) {
			return null;
		}
		
		if (pWohnbereich != null && pWohnbereich.getTagespflege() != null) {
			return queryBewohnerMitTagespflege(pWohnbereich, pVon, pBis, pBewerber, false, false, false);			
		} else {
			// The branch results differ in element type: with both Wohnbereich and Wohngruppe set,
			// the list holds Long ids; with only one set, it holds Bewohner objects from the
			// single-area overloads. Callers must not rely on a single element type.
			return queryBewohner(pWohnbereich, pWohngruppe, pVon, pBis);
		}
	}

	/**
	 * liefert alle Bewohner im Wohnbereich zurück, die in der Zeit von-bis in einer Tagespflege sind
	 * 
	 * @param pWohnbereich
	 * @param pVon
	 * @param pBis
	 * @param pBewerber
	 * @param pMitBewohner
	 * @param pNurBezugsPersonen
	 * @param pNurCareteam
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<Bewohner> queryBewohnerMitTagespflege(Wohnbereich pWohnbereich, DanDate pVon, DanDate pBis, boolean pBewerber, boolean pMitBewohner, boolean pNurBezugsPersonen, boolean pNurCareteam) throws Exception {
		return queryBewohnerMitTagespflege(pWohnbereich.getTagespflege(), pVon, pBis, pBewerber, pMitBewohner, pNurBezugsPersonen, pNurCareteam);
	}

	/**
	 * liefert alle Bewohner der übergebenen Tagespflege zurück, die in der Zeit von-bis in einer Tagespflege sind
	 * 
	 * @param pTagespflegeArt
	 * @param pVon
	 * @param pBis
	 * @param pBewerber
	 * @param pMitBewohner
	 * @param pNurBezugsPersonen
	 * @param pNurCareteam
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<Bewohner> queryBewohnerMitTagespflege(Pflegeart pTagespflegeArt, DanDate pVon, DanDate pBis, boolean pBewerber, boolean pMitBewohner, boolean pNurBezugsPersonen, boolean pNurCareteam) throws Exception {
		return queryBewohnerMitTagespflege(Application.getDanConnectionWhenInstance(), pTagespflegeArt, pVon, pBis, pBewerber, pMitBewohner, pNurBezugsPersonen, pNurCareteam, null);
	}
	
	/**
	 * liefert alle Bewohner der übergebenen Tagespflege zurück, die in der Zeit von-bis in einer Tagespflege sind
	 * 
	 * @param pDanConnection
	 * @param pTagespflegeArt
	 * @param pVon
	 * @param pBis
	 * @param pBewerber
	 * @param pMitBewohner
	 * @param pNurBezugsPersonen
	 * @param pNurCareteam
	 * @param pBewohner
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<Bewohner> queryBewohnerMitTagespflege(DanConnection pDanConnection, Pflegeart pTagespflegeArt, DanDate pVon, DanDate pBis, boolean pBewerber, boolean pMitBewohner, boolean pNurBezugsPersonen, boolean pNurCareteam, Bewohner pBewohner) throws Exception {
		ArrayList<Aufnahmehistorie> aufnahmehistorien = Aufnahmehistorie.queryAufnahmehistorieMitTagespflege(pDanConnection, pBewerber, pVon, pBis, pTagespflegeArt, pMitBewohner, pNurBezugsPersonen, pNurCareteam, pBewohner);
		// Several admission histories per resident are collapsed by equals, and the order of the
		// histories is kept.
		ArrayList<Bewohner> bewohnerListe = new  ArrayList<Bewohner> (aufnahmehistorien.size());
		for (int i = 0; i < aufnahmehistorien.size(); i++) {
			Aufnahmehistorie historie = aufnahmehistorien.get(i);
			Bewohner bewohner = historie.getBewohner();
			if (!bewohnerListe.contains(bewohner)) {
				bewohnerListe.add(bewohner);
			}
		}
		return bewohnerListe;
	}

	/**
	 * liefert die Bewohner im Wohnbereich bzw. in der Wohngruppe, die in der Zeit von-bis dort belegt sind.
	 * Sind Wohnbereich und Wohngruppe beide angegeben, werden die IDs der Bewohner geliefert.
	 * @param pWohnbereich
	 * @param pWohngruppe
	 * @param pVon
	 * @param pBis
	 * @return
	 * @throws Exception
	 */
	private static ArrayList queryBewohner(Wohnbereich pWohnbereich, Wohngruppe pWohngruppe, DanDate pVon, DanDate pBis) throws Exception {
		// Unlike getBewohnerIds, this returns an empty list rather than null when neither area is
		// given.
		if (pWohnbereich == null && pWohngruppe == null){
			return new ArrayList();
		}
		
		if (pWohnbereich == null){
			return queryBewohner(pWohngruppe, pVon, pBis, false);
		}
		
		if (pWohngruppe == null){
			return queryBewohner(pWohnbereich, pVon, pBis, false);
		}
		
		// With both areas given, the occupancy must lie in that Wohngruppe and the group must
		// belong to that Wohnbereich. Only ids are selected, and they are returned as Long values.
		String lQuery = " SELECT  DISTINCT BEBE_PERSCLIENT_ID FROM BETTENBELEGUNGEN, BETTEN, WOHNEINHEITEN, WOHNGRUPPEN, PERSONEN WHERE "
			+ BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bettenbelegung.class)
			+ " AND "
			+ BusinessObjectUtil.getFormat().formatWhereBoolean("BEBE_STORNIERT_KZ", Boolean.FALSE)
			+ " AND "
			+ "BEBE_PERSCLIENT_ID"
			+ " = "
			+ "PERS_ID"
			+ " AND "
			+ BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE)
			+ " AND "
			+ BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
			+ " AND "
			+ "BEBE_BETT_ID"
			+ " = "
			+ "BETT_ID"
			+ " AND "
			+ "BETT_WOEI_ID"
			+ " = "
			+ "WOEI_ID"
			+ " AND "
			+ "WOEI_WOGR_ID"
			+ " = "
			+ "WOGR_ID"
			+ " AND "
			+ BusinessObjectUtil.getFormat().formatWhereLong("WOEI_WOGR_ID", pWohngruppe.getId())
			+ " AND "
			+ BusinessObjectUtil.getFormat().formatWhereLong("WOGR_WOBE_ID", pWohnbereich.getId())
			+ " AND "
			+ BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(Bettenbelegung.class, "BEBE_BELEGT_VON", "BEBE_BELEGT_BIS", pVon, pBis, false, true);

		ArrayList lReturn = new ArrayList();
		DanConnection lDanConnection = Application.getInstance().getDanConnection();
		DanResultSet danResultSet = lDanConnection.executeQuery(lQuery);
		try{
			while(danResultSet.next()){
				lReturn.add(danResultSet.getLongNotNull("BEBE_PERSCLIENT_ID"));
			}
		} catch (SQLException ex) {
			throw lDanConnection.buildDanSqlException(ex, lQuery);
		} finally {
			danResultSet.close();
		}
		return lReturn;

	}

	public static ArrayList<Bewohner> queryBewohner(ArrayList<Wohnbereich> pWohnbereich, ArrayList<Wohngruppe> pWohngruppe, DanDate pVon, DanDate pBis) throws Exception {
		// If both lists are non-null but empty, no area condition is appended below, so all
		// residents of the current Mandant occupied in the period are returned.
		if (pWohnbereich == null && pWohngruppe == null){
			return new ArrayList<Bewohner>();
		}

		StringBuffer lQuery = new StringBuffer(" SELECT  DISTINCT BEBE_PERSCLIENT_ID FROM BETTENBELEGUNGEN, BETTEN, WOHNEINHEITEN, WOHNGRUPPEN, PERSONEN WHERE "
			+ BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bettenbelegung.class)
			+ " AND "
			+ BusinessObjectUtil.getFormat().formatWhereBoolean("BEBE_STORNIERT_KZ", Boolean.FALSE)
			+ " AND "
			+ "BEBE_PERSCLIENT_ID"
			+ " = "
			+ "PERS_ID"
			+ " AND "
			+ BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE)
			+ " AND "
			+ BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
			+ " AND "
			+ "BEBE_BETT_ID"
			+ " = "
			+ "BETT_ID"
			+ " AND "
			+ "BETT_WOEI_ID"
			+ " = "
			+ "WOEI_ID"
			+ " AND "
			+ "WOEI_WOGR_ID"
			+ " = "
			+ "WOGR_ID"
			+ " AND "
			+ BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(Bettenbelegung.class, "BEBE_BELEGT_VON", "BEBE_BELEGT_BIS", pVon, pBis, false, true)
			);


		// Each area condition is added only for a non-empty list; when both lists are given, a
		// resident must match both of them.
		if (DanUtil.isNotEmpty(pWohnbereich)) {
			lQuery.append(" AND ");
			lQuery.append(BusinessObjectUtil.getFormat().formatWhereInLong("WOGR_WOBE_ID", pWohnbereich));
		}
		
		if (DanUtil.isNotEmpty(pWohngruppe)) {
			lQuery.append(" AND ");
			lQuery.append(BusinessObjectUtil.getFormat().formatWhereInLong("WOEI_WOGR_ID", pWohngruppe));
		}

		ArrayList<Bewohner> lReturn = new ArrayList<Bewohner>();
		DanConnection lDanConnection = Application.getInstance().getDanConnection();
		DanResultSet danResultSet = lDanConnection.executeQuery(lQuery.toString());
		try{
			while(danResultSet.next()){
				Bewohner bewohner = new Bewohner(danResultSet.getLongNotNull("BEBE_PERSCLIENT_ID"));
				lReturn.add(bewohner);
			}
		} catch (SQLException ex) {
			throw lDanConnection.buildDanSqlException(ex, lQuery.toString());
		} finally {
			danResultSet.close();
		}
		return lReturn;
	}

	/**
	 * Passing the same instant as von and bis returns only residents whose bed occupancy includes
	 * the current time.
	 */
	public static ArrayList queryBewohner(Wohngruppe pWohngruppe, boolean pNurBezugsPersonen) throws Exception {
		DanDate lSystemdate = Uhr.getTime();
		return queryBewohner(pWohngruppe, lSystemdate, lSystemdate, pNurBezugsPersonen);
	}

}
