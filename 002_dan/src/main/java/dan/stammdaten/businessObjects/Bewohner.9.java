package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.controlling.basic.BasicBewohnerCache;
import dan.controlling.systemproperties.CustomID184493;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.UpdateDefinition;
import dan.database.implementation.DanResultSet;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.TulipanSQLKeyWords;
import dan.database.metaData.ColumnDescription;
import dan.shared.DanProgram;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;
import dan.util.KostentraegerSammel;
import dan.util.Uhr;
import dan.util.comparator.BusinessObjectFieldsComparator;
import dan.util.comparator.BusinessObjectFieldsDefinition;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class Bewohner extends dan.stammdaten.businessObjects.NatuerlichePerson implements dan.stammdaten.businessObjects.LongText{

	/**
	 * Residents with an occupancy of a bed in the given living group during the period; only id
	 * and birth date are filled in.
	 */
	private static ArrayList queryBewohner(Wohngruppe pWohngruppe
			, DanDate pVon, DanDate pBis, boolean pNurBezugsPersonen) throws Exception {
		
		String lQuery =  " SELECT  DISTINCT "+
						"BEBE_PERSCLIENT_ID"+
						", "+"PERS_GEBURTSDATUM"+
						" FROM "+"BETTENBELEGUNGEN"+", "+"BETTEN"+
						", "+"WOHNEINHEITEN"+", "+"PERSONEN"+" WHERE "
						+BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bettenbelegung.class)+" AND "
						+BusinessObjectUtil.getFormat().formatWhereBoolean("BEBE_STORNIERT_KZ", Boolean.FALSE)+" AND "
						+"BEBE_PERSCLIENT_ID"+" = "+"PERS_ID"+" AND "
						+BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE)+" AND "
						+BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)+" AND "
						+"BEBE_BETT_ID"+" = "+"BETT_ID"+" AND "
						+"BETT_WOEI_ID"+" = "+"WOEI_ID"+" AND "
						+BusinessObjectUtil.getFormat().formatWhereLong("WOEI_WOGR_ID", pWohngruppe.getId())+" AND "
						+ BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(Bettenbelegung.class, "BEBE_BELEGT_VON", "BEBE_BELEGT_BIS", pVon, pBis, false, true);

		// Restricts the list to residents for whom the current user is a reference person; the
		// current user must be an employee, or the cast fails.
		if (pNurBezugsPersonen) {
			lQuery += " AND " + " EXISTS "+ " ( "
					+ " SELECT "+ " 1 " + " FROM "
					+ "CLIENT_BEZUG_PERS" + " WHERE "
					+ "CLBP_PERSCLIENT_ID" + " = "
					+ "PERS_ID" + " AND "
					+BusinessObjectUtil.getFormat().formatWhereLong("CLBP_PERSMITA_ID", (Mitarbeiter)Application.getInstance().getCurrentUser())
					+ " )";
		}
		ArrayList lReturn = new ArrayList();
		DanConnection lDanConnection = Application.getInstance().getDanConnection();
		DanResultSet danResultSet = lDanConnection.executeQuery(lQuery);
		try {
			while(danResultSet.next()) {
				Bewohner bewohner = new Bewohner(danResultSet.getLongNotNull("BEBE_PERSCLIENT_ID"));
				bewohner.setGeburtsdatum(danResultSet.getDateNull("PERS_GEBURTSDATUM"));
				lReturn.add(bewohner);
			}
		} catch (SQLException ex) {
			throw lDanConnection.buildDanSqlException(ex, lQuery);
		} finally {
			// The result set is closed even when reading fails, and SQL errors are rethrown with
			// the query text.
			danResultSet.close();
		}
		return lReturn;
	}
	/**
	 * Uses the client of the current connection.
	 */
	public static ArrayList queryBewohnerAbrechnung(
			java.util.ArrayList pPflegearten, DanDate pAbrechnungVon,
			DanDate pAbrechnungBis, dan.util.KostentraegerSammel pKostentraegerSammel,
			Wohnbereich pWohnbereich, Wohngruppe pWohngruppe, boolean pNurPruefBewohner) throws Exception {

		return queryBewohnerAbrechnung(pPflegearten, pAbrechnungVon, pAbrechnungBis, pKostentraegerSammel , pWohnbereich , pWohngruppe, pNurPruefBewohner, Application.getInstance().getDanConnection().getCurrentMandant());
	}
    public static ArrayList queryBewohnerAbrechnung(ArrayList pPflegearten,
            DanDate pAbrechnungVon, DanDate pAbrechnungBis,
            dan.util.KostentraegerSammel pKostentraegerSammel,
            Wohnbereich pWohnbereich, Wohngruppe pWohngruppe,
            boolean pNurPruefBewohner, Mandant pMandant) throws Exception {

        DanConnection danConnection = Application.getInstance().getDanConnection();
        DanResultSet danResultSet = null;
        Bewohner readBewohner = null;
        ArrayList table = new ArrayList();

        HashMap distinctCheck = new HashMap();

        ColumnDescription lClkoArt = BusinessObject.getTableDescription(KostentraegerBeziehung.class).getColumn("CLKO_ART");

        String lAbrechnungVon = null;
        String lAbrechnungBis = null;

        String lExtraField = "";
        String lExtraFrom = "";
        String lExtraWhere = "";
        String lExtraAuhiWhere = "";
        // Without care types no query runs and an empty list is returned, whatever the other
        // arguments are.
        if (pPflegearten != null && !pPflegearten.isEmpty()) {

            // The bounds are formatted only inside this branch; if either date is null its literal
            // stays null and is concatenated into the SQL as text.
            if (pAbrechnungVon != null) {
                lAbrechnungVon = BusinessObjectUtil.getFormat().formatDate(pAbrechnungVon);
            }
            if (pAbrechnungBis != null) {
                lAbrechnungBis = BusinessObjectUtil.getFormat().formatDate(pAbrechnungBis);
            }

            lExtraAuhiWhere = lExtraAuhiWhere + " AND " + BusinessObjectUtil.getFormat().formatWhereInLong("AUHI_PFLA_ID", pPflegearten);
            // The cost-carrier join is added only for a single specific carrier group; for the
            // group selections listed here no CLKO columns are selected, so the branches below
            // that read CLKO_PERSKOST_ID must stay limited to the specific groups.
            if (!KostentraegerSammel.ALLE.equals(pKostentraegerSammel)
                    && !KostentraegerSammel.ALLE_AUSSER_PFLEGEKASSE.equals(pKostentraegerSammel)
                    && !KostentraegerSammel.ALLE_AUSSER_KRANKENKASSE_INKO.equals(pKostentraegerSammel)
                    && !KostentraegerSammel.SELBSTZAHLER_SONST_PERS.equals(pKostentraegerSammel)) {
                
                ColumnDescription veleKArt = BusinessObject.getTableDescription(dan.stammdaten.businessObjects.VereinbarteLeistung.class).getColumn("VELE_KOSTENTRAEGER");
                // Agreed services for the resident that are not cancelled, not for an applicant,
                // overlap the billing period and are billed to the carrier of this relation.
                String veleWhere = " EXISTS " + " ( " + " SELECT "
                        + TulipanSQLKeyWords.getSQL_TRUE() + " FROM "
                        + "VEREINBARTE_LEIST" + " WHERE "
                        + "VELE_PERSCLIENT_ID"
                        + " = " + "PERS_ID" + " AND "
                        + "VELE_STORNIERT_KZ"
                        + " = " + TulipanSQLKeyWords.getSQL_FALSE() + " AND "
                        + "VELE_BEWERBER_KZ"
                        + " = " + TulipanSQLKeyWords.getSQL_FALSE() + " AND "
                        + "VELE_GUELTIG_VON"
                        + " <= " + lAbrechnungBis + " AND "
                        + BusinessObjectUtil.getFormat()
                        .ersatzwertFallsNull(
                        "VELE_GUELTIG_BIS",
                        lAbrechnungVon)
                        + " >= " + lAbrechnungVon
                        + " AND "
                        + BusinessObjectUtil.getFormat().formatWhereInString(veleKArt, pKostentraegerSammel.getDatabaseTagsAsArrayList())
                        + " AND "
                        + "VELE_EMPFAENGER_ID"
                        + " = "
                        + "CLKO_PERSKOST_ID"
                        + " ) ";
                // Stationary cost splits for the resident that overlap the billing period and name
                // the carrier of this relation as recipient.
                String kostenWhere = " EXISTS " + " ( " + " SELECT "
                        + TulipanSQLKeyWords.getSQL_TRUE() + " FROM "
                        + "KOSTENAUFTEILUNGEN_STAT" + " WHERE "
                        + "KOAS_PERSCLIENT_ID"
                        + " = " + "PERS_ID" + " AND "
                        + "KOAS_GUELTIG_VON"
                        + " <= " + lAbrechnungBis + " AND "
                        + BusinessObjectUtil.getFormat()
                        .ersatzwertFallsNull(
                        "KOAS_GUELTIG_BIS",
                        lAbrechnungVon)
                        + " >= "
                        + lAbrechnungVon
                        + " AND "
                        + BusinessObjectUtil.getFormat().formatWhereInString(BusinessObject.getTableDescription(KostenaufteilungStationaer.class).getColumn("KOAS_KOSTENTRAEGER"), pKostentraegerSammel.getDatabaseTagsAsArrayList())
                        + " AND "
                        + "KOAS_PERSEMPF_ID"
                        + " = "
                        + "CLKO_PERSKOST_ID"
                        + " ) ";

                lExtraField = lExtraField + ", "+ "CLKO_PERSKOST_ID";
                lExtraFrom = lExtraFrom + ", "+ "CLIENT_KOSTENTRAEG";
                // A relation whose valid-from is null counts as already valid at the period end,
                // and one whose valid-to is null counts as still valid at the period start, so
                // open-ended relations overlap every period.
                lExtraWhere = lExtraWhere + " AND "
                        + "CLKO_PERSCLIENT_ID"
                        + " = " + "PERS_ID" + " AND "
                        + BusinessObjectUtil.getFormat()
                        .ersatzwertFallsNull(
                        "CLKO_GUELTIG_VON",
                        lAbrechnungBis)
                        + " <= " + lAbrechnungBis + " AND "
                        + BusinessObjectUtil.getFormat()
                        .ersatzwertFallsNull(
                        "CLKO_GUELTIG_BIS",
                        lAbrechnungVon)
                        + " >= "
                        + lAbrechnungVon
                        + " AND "
                        + BusinessObjectUtil.getFormat().formatWhereInString(lClkoArt, pKostentraegerSammel.getDatabaseTagsAsArrayList()) 
                        + " AND "
                        + " ( "
                        + "CLKO_STORNIERT_KZ"
                        + " = " + TulipanSQLKeyWords.getSQL_FALSE() + " OR "
                        + veleWhere + " OR " + kostenWhere + " ) ";

            }
            // Residence or day care in the period, restricted to the given area or group, is a
            // precondition in every case.
            lExtraWhere = lExtraWhere + " AND "
                    + Bewohner.getWhereMitTagespflege(pAbrechnungVon,
                    pAbrechnungBis, pWohnbereich, pWohngruppe, false);
            // The inner join keeps only residents that have entries in RECH_PRUEF_ZEITEN; several
            // entries can repeat a resident, which the key check below removes.
            if (pNurPruefBewohner) {
                lExtraFrom = lExtraFrom + ", " + "RECH_PRUEF_ZEITEN";
                lExtraWhere = lExtraWhere + " AND " + "PERS_ID" + " = " + "REPZ_PERSCLIENT_ID";
            }
            // Admission history overlaps the billing period: it starts on or before the end and
            // ends on or after the start, with an open end taken as the start date.
            String auhiWhereVonBis = " AND " + "AUHI_GUELTIG_VON" + " <= " + lAbrechnungBis + " AND " + BusinessObjectUtil.getFormat().ersatzwertFallsNull("AUHI_GUELTIG_BIS", lAbrechnungVon) + " >= " + lAbrechnungVon;
            // Only residents of the given client, with a non-cancelled, non-applicant admission of
            // one of the care types in the period, are selected.
            String queryString = " SELECT "
                    + "PERS_ID"
                    + " ,"
                    + "PERS_LAST_USER"
                    + " ,"
                    + "PERS_TIMESTAMP"
                    + " ,"
                    + "PERS_VORNAME"
                    + " ,"
                    + "PERS_NACHNAME"
                    + " ,"
                    + "PERS_GEBURTSDATUM"
                    + " ,"
                    + "PERS_LASTSCHR_KZ"
                    + " ,"
                    + "ABRECH_SPERRE_KZ"
                    + " ,"
                    + "PERS_ZIPPZAPP_ID"
                    + lExtraField + " FROM "
                    + "PERSONEN" + lExtraFrom + " WHERE "
                    + "PERS_MAND_ID" + " = "
                    + BusinessObjectUtil.getFormat().formatLong(pMandant.getId())
                    + " AND " + "PERS_PTYP_ID" + " = "
                    + BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER)
                    + " AND " + " EXISTS " + " ( " + " SELECT "
                    + TulipanSQLKeyWords.getSQL_TRUE() + " FROM "
                    + "AUFNAHMEHISTORIE" + " WHERE "
                    + "PERS_ID" + " = "
                    + "AUHI_PERSCLIENT_ID" + " AND "
                    + "AUHI_STORNIERT_KZ" + " = "
                    + TulipanSQLKeyWords.getSQL_FALSE() + " AND "
                    + "AUHI_BEWERBER_KZ" + " = "
                    + TulipanSQLKeyWords.getSQL_FALSE() + auhiWhereVonBis +
                    lExtraAuhiWhere + " ) " + lExtraWhere;
            danResultSet = danConnection.executeQuery(queryString);
            try {
                while (danResultSet.next()) {
                    readBewohner = new Bewohner();
                    readBewohner.setId(danResultSet.getLongNotNull(
                            "PERS_ID"));
                    readBewohner.setLastUser(danResultSet.getStringNotNull(
                            "PERS_LAST_USER"));
                    readBewohner.setTimestamp(danResultSet.getDatetimeNotNull(
                            "PERS_TIMESTAMP"));
                    readBewohner.setVorname(danResultSet.getStringNull(
                            "PERS_VORNAME"));
                    readBewohner.setNachname(danResultSet.getStringNotNull(
                            "PERS_NACHNAME"));
                    readBewohner.setGeburtsdatum(danResultSet.getDateNull(
                            "PERS_GEBURTSDATUM"));
                    readBewohner.setLastschrifteinzugErlaubt(danResultSet.getBooleanNotNull(
                            "PERS_LASTSCHR_KZ"));
                    readBewohner.setAbrechnungsSperre(danResultSet.getBooleanNotNull(
                            "ABRECH_SPERRE_KZ"));
                    readBewohner.setZippZappId(danResultSet.getLongNull(
                            "PERS_ZIPPZAPP_ID"));
                    // one entry per resident, or per resident and cost carrier
                    String distinctChecker = readBewohner.getId().toString();

                    // Each cost-carrier filter adds the carrier id from CLKO_PERSKOST_ID to the
                    // key, so one resident insured with two health funds yields two entries, one
                    // per fund; for any other filter the key is the resident id alone.
                    if (KostentraegerSammel.KRANKENKASSE_INKONTINENZ.equals(pKostentraegerSammel)) {
                        Krankenkasse lObject = new Krankenkasse();
                        lObject.setId(danResultSet.getLongNotNull( "CLKO_PERSKOST_ID"));
                        distinctChecker += ":" + lObject.getId().toString();

                        KrankenkassenBeziehung lBeziehung = new KrankenkassenBeziehung();
                        lBeziehung.setKrankenkasse(lObject);
                        readBewohner.setKrankenkassenBeziehung(lBeziehung);
                    }
                    if (KostentraegerSammel.PFLEGEKASSE.equals(pKostentraegerSammel)) {
                        Pflegekasse lObject = new Pflegekasse();
                        lObject.setId(danResultSet.getLongNotNull( "CLKO_PERSKOST_ID"));
                        distinctChecker += ":" + lObject.getId().toString();

                        PflegekassenBeziehung lBeziehung = new PflegekassenBeziehung();
                        lBeziehung.setPflegekasse(lObject);
                        ArrayList beziehungen = new ArrayList(1);
                        beziehungen.add(lBeziehung);
                        readBewohner.setPflegekassenBeziehungen(beziehungen);
                    }
                    if (KostentraegerSammel.SOZIALHILFE.equals(pKostentraegerSammel)) {
                        Sozialamt lObject = new Sozialamt();
                        lObject.setId(danResultSet.getLongNotNull( "CLKO_PERSKOST_ID"));
                        distinctChecker += ":" + lObject.getId().toString();

                        SozialamtBeziehung lBeziehung = new SozialamtBeziehung();
                        lBeziehung.setSozialamt(lObject);
                        readBewohner.setSozialamtBeziehung(lBeziehung);
                    }
                    if (KostentraegerSammel.RENTENSTELLE_SONSTIGE.equals(pKostentraegerSammel)) {
                        Rentenstelle lObject = new Rentenstelle();
                        lObject.setId(danResultSet.getLongNotNull( "CLKO_PERSKOST_ID"));
                        distinctChecker += ":" + lObject.getId().toString();

                        RentenstellenBeziehung lBeziehung = new RentenstellenBeziehung();
                        lBeziehung.setRentenstelle(lObject);
                        readBewohner.setRentenstellenBeziehung(lBeziehung);
                    }
                    // The join with CLIENT_KOSTENTRAEG can return the same resident and carrier
                    // more than once; only the first row per key is kept, so the list keeps the
                    // order of the query and later duplicates are dropped.
                    if (!distinctCheck.containsKey(distinctChecker)) {
                        table.add(readBewohner);
                        distinctCheck.put(distinctChecker, readBewohner);
                    }
                }
            } catch (SQLException ex) {
                throw danConnection.buildDanSqlException(ex, queryString);
            } finally {
                danResultSet.close();
            }
        }
        return table;
    }
	/**
	 * Residents of the current client whose cost-carrier data is picked out for master data
	 * checking, sorted by last name, first name and birth date.
	 */
	public static ArrayList<Bewohner> queryBewohnerFuerStammdatenPruefung() throws Exception{

		QueryDefinition lQuery = new QueryDefinition(Bewohner.class);

		lQuery.addWantedColumn("PERS_NACHNAME");
		lQuery.addWantedColumn("PERS_VORNAME");
		lQuery.addWantedColumn("PERS_GEBURTSDATUM");
		lQuery.addWantedColumn("PERS_STRASSE");
		lQuery.addWantedColumn("PERS_ORT");
		lQuery.addWantedColumn("PERS_POSTLEITZAHL");

		DanConnection lConnection = Application.getDanConnectionWhenInstance();
		DatabaseFormatter lFormat = lConnection.getDatabaseFormatter();

		String lWhere = lFormat.formatWhereCurrentMandant(Bewohner.class)
			+" AND "
			+lFormat.formatWhereBoolean("PERS_BEWOHNER_KZ",Boolean.TRUE)
			+" AND "
			+KostentraegerBeziehung.getWhereForStammdatenPruefung("PERS_ID");

		lQuery.setWhereClause(lWhere);

		ArrayList<Bewohner> lBewohnerList = lQuery.executeQuery();

    	BusinessObjectFieldsComparator lComparator= new BusinessObjectFieldsComparator();
    	lComparator.addColumn(new BusinessObjectFieldsDefinition("PERS_NACHNAME"));
    	lComparator.addColumn(new BusinessObjectFieldsDefinition("PERS_VORNAME"));
    	lComparator.addColumn(new BusinessObjectFieldsDefinition("PERS_GEBURTSDATUM"));
    	Collections.sort(lBewohnerList,lComparator);

    	return lBewohnerList;
	}
	/**
	 * Both flags false is treated as resident, so a person never ends up as neither resident nor
	 * applicant.
	 */
	public static void updateBewohnerBewerber(final Bewohner pBewohner, boolean pBewohnerKz, boolean pBewerberKz) throws Exception{

		if (!pBewohnerKz &&!pBewerberKz)
			pBewohnerKz = true;

		// The cache entry is rejected before the change so readers do not keep the old flags.
		BasicBewohnerCache.getInstance().rejectCache(pBewohner);

		pBewohner
		.setValue("PERS_ZZ_TIMESTAMP"
				, Uhr.getTime());

		pBewohner.setBewohner(pBewohnerKz);
		pBewohner.setBewerber(pBewerberKz);
		// In the ambulatory program an applicant is set current and all service flags are cleared.
		if (DanProgram.Ambulant.isActive()
				&& pBewerberKz){
			pBewohner.setAktuell(Boolean.TRUE);
			pBewohner.setValue("PERS_SGB_V_KZ", Boolean.FALSE);
			pBewohner.setValue("PERS_SGB_XI_KZ", Boolean.FALSE);
			pBewohner.setValue("PERS_SONSTIGE_LEIST_KZ", Boolean.FALSE);
			pBewohner.setValue("PERS_HAUSWIRTSCHAFT_KZ", Boolean.FALSE);
		}

		pBewohner.save(null);

	}
	public static void updateBewohnerBewerberZZTimestamp(Bewohner pBewohner, boolean pReservierungVorhanden) throws Exception{

		UpdateBewohnerBewerberZZTimestamp update = new UpdateBewohnerBewerberZZTimestamp(pBewohner, pReservierungVorhanden);

		TransactionHandler.save(
				update
		);

	}

	/**
	 * Assigns missing accounting numbers only when the program or the right allows it; returns the
	 * new account number, or null when none was assigned.
	 */
	public static Long updateBewohnerDebNr(final Bewohner pBewohner) throws Exception{
		if (DanProgram.TulZZ2.isActive()
				|| Application.hasReadRights(StatPflegeRechte.EXEC_TULIPAN_FELDER)){
			// The client number is set in its own transaction and only when it is still empty, so
			// an existing number is never replaced.
			if (CustomID184493.isAktive() && pBewohner
					.getValue("PERS_FIBU_KLIENT_NR") == null)
			{
				TransactionHandler.save(

						new Transaction() {

							public Object save() throws Exception {
								UpdateDefinition lBewohner = new UpdateDefinition(Bewohner.class, pBewohner.getId());
								lBewohner.setWhereClause(BusinessObjectUtil
										.getFormat()
										.formatWhereLong(
												"PERS_ID",
												pBewohner.getId()));

								lBewohner
								.setValue(
										"PERS_FIBU_KLIENT_NR",
										Bewohner.getNextFibuKlientenNr(Application
												.getInstance().getDanConnection()));

								lBewohner.executeUpdate();

								return null;
							}
							public void rollback() throws Exception{
							}
						}

				);
			}
			// The account number is assigned only when missing; the next number is fetched inside
			// the transaction that writes it.
			if (pBewohner.getFibuKontoNr() == null){
				return (Long)TransactionHandler.save(

						new Transaction() {

							public Object save() throws Exception {
								UpdateDefinition lBewohner = new UpdateDefinition(Bewohner.class, pBewohner.getId());
								lBewohner.setWhereClause(BusinessObjectUtil
										.getFormat()
										.formatWhereLong(
												"PERS_ID",
												pBewohner.getId()));
								Long lNextFibuKontoNr = Person.getNextFibuKontoNr(Bewohner.class
										,"PERS_FIBU_KONTO_NR"
										,Person.PTYP_BEWOHNER);
								lBewohner
								.setValue(
										"PERS_FIBU_KONTO_NR"
										, lNextFibuKontoNr);

								lBewohner.executeUpdate();

								return lNextFibuKontoNr;
							}
							public void rollback() throws Exception{
							}
						}

				);
			}

		}
		return null;
	}

    /**
     * Without the intensive care limit.
     */
    public static ArrayList queryBewohnerShort(Liste pFilter, boolean pNurBezugsPersonen) throws Exception{
    	return queryBewohnerShort(pFilter, pNurBezugsPersonen, false);
    }

    public static ArrayList queryBewohnerShort(Liste pFilter, boolean pNurBezugsPersonen, boolean pIntensivPflegeLimit) throws Exception{
    	return queryBewohnerBewerberShort(pFilter, false, null, null, pNurBezugsPersonen, pIntensivPflegeLimit, (Mandant[])null);
    }

    /**
     * Residents only, in the period, for any reference person.
     */
    public static ArrayList queryBewohnerShort(Liste pFilter, DanDate pVon, DanDate pBis) throws Exception{
    	return queryBewohnerBewerberShort(pFilter, false, pVon, pBis, false, (Mandant[])null);
    }

}
