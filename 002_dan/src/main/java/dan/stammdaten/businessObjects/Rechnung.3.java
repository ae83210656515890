package dan.stammdaten.businessObjects;
import dan.controlling.DanFactory;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.StammdatenQueryHandler;
import dan.database.UpdateDefinition;
import dan.database.implementation.DMLCommand;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.TulipanSQLKeyWords;
import dan.database.implementation.Validation;
import dan.database.metaData.PreCommitValidator;
import dan.database.metaData.PreTransactionZustandCache;
import dan.database.metaData.archivierung.PDFInArchiv;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.finanz.offenePosten.OffenePosten;
import dan.project.ambulant.DanAmbulant;
import dan.stammdaten.businessObjects.util.Mahnbar;
import dan.util.DanDate;
import dan.util.Uhr;
import dan.util.lastschrift.LastschriftTyp;
import java.util.ArrayList;

public class Rechnung extends BusinessObject implements Stornierbar, Mahnbar, ErfasstAmVon, PDFInArchiv {

    public Long getStandardZahlungsziel() throws Exception {
        return getZahlungsziel();
    }

    public PreCommitValidator<?>[] getPreCommitValidatoren(
            DanConnection pDanConnection,
            PreTransactionZustandCache pCache,
            TransactionParameter pTransPara) {

        PreCommitValidator<?>[] lValidatorSaldoNull = OffenePosten.getSaldoPreCommitValidators(
                this,
                pDanConnection,
                pCache,
                pTransPara);

        // When the ambulant billing licence is valid and the invoice has no number yet, the
        // number-uniqueness check is skipped and only the two saldo validators are returned. This
        // assumes getSaldoPreCommitValidators returns at least two entries.
        if (DanAmbulant.isLicenceAmbulantAbrechnungValid() && getNummer() == null) {
            return new PreCommitValidator[]{lValidatorSaldoNull[0], lValidatorSaldoNull[1]};
        }

        PreCommitValidator<Rechnung> lValidatorNummerMandant = new PreCommitValidator<Rechnung>(this,
                new DMLCommand.CMD[]{DMLCommand.CMD.INSERT, DMLCommand.CMD.UPDATE},
                pCache,
                pDanConnection,
                pTransPara) {

            public String buildId(DanConnection pDanConnection) {
                // The id combines the current Mandant with the year of getGueltigBis. This matches
                // the year range that validateInternal checks, so one id stands for one uniqueness
                // scope.
                return Rechnung.class + "#NummerEindeutig#" + pDanConnection.getCurrentMandant().getId() + "#"
                        + ((Rechnung) iBusinessObject).getGueltigBis().getYear();
            }

            protected void validateInternal(DanConnection pDanConnection) throws Exception {

                DatabaseFormatter lDatabaseFormatter = pDanConnection.getDatabaseFormatter();

                // The scope is invoices of the current Mandant whose RECG_GUELTIG_BIS falls in the
                // same calendar year as this invoice and which carry a number. Rows from version 4
                // onward always count. Older rows count only if RECG_GUELTIG_VON also lies in that
                // year.
                String lWhereClause = lDatabaseFormatter.formatWhereCurrentMandant(Rechnung.class, pDanConnection)
                        + " AND "
                        + lDatabaseFormatter.formatWhereDateTimeBetween(
                        "RECG_GUELTIG_BIS",
                        ((Rechnung) iBusinessObject).getGueltigBis().getJahresanfang(),
                        ((Rechnung) iBusinessObject).getGueltigBis().getJahresende(),
                        false,
                        true)
                        + " AND "
                        + "RECG_NUMMER"
                        + " IS NOT NULL "
                        + " AND "
                        + " ( " + "RECG_VERSION"
                        + " >= " + RechnungsVersion.VERSION_4.getDatabaseTag()
                        + " OR " + lDatabaseFormatter.formatWhereDateTimeBetween(
                        "RECG_GUELTIG_VON",
                        ((Rechnung) iBusinessObject).getGueltigBis().getJahresanfang(),
                        ((Rechnung) iBusinessObject).getGueltigBis().getJahresende(),
                        false,
                        true)
                        + " ) ";

                // Uniqueness is checked per pair of number and Art, so the same number may appear
                // once for each RECG_ART.
                String lGroupByClause = "RECG_NUMMER, RECG_ART";

                boolean lNichtEindeutig = Validation.checkNotUnique(
                        pDanConnection,
                        "RECHNUNGEN",
                        lWhereClause,
                        lGroupByClause);

                if (lNichtEindeutig) {

                    QueryDefinition lQueryDefinition = new QueryDefinition(Rechnung.class);

                    // The query reloads only rows whose number occurs more than once within the
                    // same scope, so the row attached to the exception is one of the duplicates.
                    lQueryDefinition.setWhereClause(
                            "RECG_NUMMER" + " IN "
                                    + " ( "
                                    + " SELECT "
                                    + "RECG_NUMMER"
                                    + " FROM " + "RECHNUNGEN"
                                    + " WHERE " + lWhereClause
                                    + " GROUP BY " + lGroupByClause
                                    + " HAVING "
                                    + " COUNT" + "(*) > 1 ) "
                                    + " AND "
                                    + lWhereClause
                    );

                    // Ordering by timestamp descending with one row read picks the most recently
                    // written duplicate for the error.
                    lQueryDefinition.setOrderByClause(
                            " ORDER BY "
                                    + "RECG_TIMESTAMP"
                                    + " DESC "
                    );

                    lQueryDefinition.setMaxRowReading(1);

                    ArrayList<Rechnung> lResult
                            = lQueryDefinition.executeQuery(pDanConnection);

                    // lResult.get(0) relies on the reload finding at least one row, which holds as
                    // long as checkNotUnique and this query use the same where clause.
                    throw new DanRowValidationException(41,
                            lResult.get(0));
                }
            }
        };

        // The number check is placed before the two saldo validators.
        return new PreCommitValidator[]{lValidatorNummerMandant, lValidatorSaldoNull[0], lValidatorSaldoNull[1]};
    }

    /**
     * Methode: Updated den Lastschrifttyp der Zahler in den Rechnungen und speichert auch den Lastschrifttyp
     * in der Betreuer bzw. Angehoerigenbeziehung am Zahler.
     *
     * @param pRechnungen :         ArrayList mit Rechnungen, die den Lastschrifttype upgedated bekommen
     * @param pDanConnection
     * @param pLastschriftTyp : neu zu setzender Lastschrfttyp
     * @throws Exception
     */
    public static void updateLastschriftTyp(
            ArrayList pRechnungen,
            DanConnection pDanConnection,
            LastschriftTyp pLastschriftTyp) throws Exception {

        StringBuilder lWhereBedingungBewohner = new StringBuilder();
        StringBuilder lWhereBetreuerBeziehung = new StringBuilder();
        StringBuilder lWhereBedingungAngehoerigenBeziehung = new StringBuilder();
        LastschriftTyp lLastschriftTyp = pLastschriftTyp;

        //Betreuerbeziehung AngehoerigeBeziehung in der Rechnungen anpassen
        for (int ii = 0; ii < pRechnungen.size(); ii++) {
            // aktuelle Rechnung
            Rechnung lRechnung = (Rechnung) pRechnungen.get(ii);
            // For a Sammelrechnung bewohnerId stays null, and that null is passed on to the
            // relation lookups.
            Long bewohnerId = null;

            // The Lastschrifttyp is written directly on the payer only when the payer is a
            // Bewohner. Other payers get it only through a Betreuer or Angehoerigen relation
            // below.
            Person lPerson = lRechnung.getAbbuchenVon();

            // LS - Typ wird am eigenen Zahler auch angepasst
            if (lPerson instanceof Bewohner) {
                Bewohner lBewohner = (Bewohner) lPerson.readFallsSpalteNull();
                lBewohner.setLastschriftTyp(pLastschriftTyp);
                lBewohner.save(null);
            }

            if (lRechnung.getBewohnerNICHTSammelrechnung() != null) {
                bewohnerId = lRechnung.getBewohnerNICHTSammelrechnung().getId();
            }

            //IN-Liste der Betreuerbeziehungen aufbauen - > Syntax: "CLBT_ID IN ( xxx , xxx ) "
            BetreuerBeziehung beziehung = BetreuerBeziehung.getBetreuerBeziehungMitBank(bewohnerId, lRechnung.getAbbuchenVon().getId());
            // A Betreuer relation takes priority. The Angehoerigen relation is looked up only when
            // no Betreuer relation with a bank is found for this Bewohner and payer pair.
            if (beziehung != null) {
                String ID = beziehung.getId().toString();
                // The first id opens the IN list and later ids are appended with a comma. For
                // example, ids 5 and 9 give "CLBT_ID IN  ( 5 ,9" and then ") " is appended below.
                if (lWhereBetreuerBeziehung.length() == 0) {
                    //Initiieren des WhereClause Betreuer
                    lWhereBetreuerBeziehung.append("CLBT_ID IN  ( " + ID);
                } else {
                    lWhereBetreuerBeziehung.append(" ," + ID);
                }
            } else {
                //Daten aus Angehoerigenbeziehung ziehen falls Betreuerbeziehung keinen Eintrag getroffen hat
                AngehoerigenBeziehung angeBeziehung = AngehoerigenBeziehung
                        .getAngehoerigenBeziehungMitBank(bewohnerId, lRechnung.getAbbuchenVon().getId());
                if (angeBeziehung != null) {
                    //IN-Liste der Angehoerigenbeziehungen aufbauen - > Syntax: "CLAN_ID IN ( xxx , xxx ) "
                    String ID = angeBeziehung.getId().toString();
                    if (lWhereBedingungAngehoerigenBeziehung.length() == 0) {
                        //Initiieren des WhereClause Angehoerigen
                        lWhereBedingungAngehoerigenBeziehung.append("CLAN_ID IN  ( " + ID);
                    } else {
                        lWhereBedingungAngehoerigenBeziehung.append(" ," + ID);
                    }
                }
            }
        }

        //Schließende Klammerung der WhereClause
        if (lWhereBedingungBewohner.length() > 0) {
            lWhereBedingungBewohner.append(" ) ");
        }

        if (lWhereBetreuerBeziehung.length() > 0) {
            lWhereBetreuerBeziehung.append(" ) ");
        }
        if (lWhereBedingungAngehoerigenBeziehung.length() > 0) {
            lWhereBedingungAngehoerigenBeziehung.append(" ) ");
        }

        // An update is issued only if at least one id was collected, because an empty IN list
        // would not be valid SQL.
        if (lWhereBetreuerBeziehung.length() > 0) {
            UpdateDefinition update = new UpdateDefinition(BetreuerBeziehung.class);
            update.setValue("CLBT_LASTSCHRIFTTYP", lLastschriftTyp);
            update.setWhereClause(lWhereBetreuerBeziehung.toString());
            update.executeUpdate(pDanConnection);

        }
        if (lWhereBedingungAngehoerigenBeziehung.length() > 0) {

            UpdateDefinition update = new UpdateDefinition(AngehoerigenBeziehung.class);
            update.setValue("CLAN_LASTSCHRIFTTYP", lLastschriftTyp);
            update.setWhereClause(lWhereBedingungAngehoerigenBeziehung.toString());
            update.executeUpdate(pDanConnection);
        }
    }

    /**
     * Speichert den aktuellen Zeitpunkt als Dtaus-Datum an allen uebergebenen Rechnungen.
     *
     * @param rechnungen   Liste von Rechnungen
     * @param danConnection
     * @throws Exception
     */
    public static void updateRechnungDtausDatum(ArrayList rechnungen, DanConnection danConnection)
            throws Exception {

        // Returning early on an empty list matters, because the IN list below is started with
        // element 0.
        if (rechnungen.size() == 0) {
            return;  // Nichts zu tun
        }

        // The same timestamp is used for the database row and the in-memory objects, so both stay
        // consistent without reloading.
        DanDate timestamp = Uhr.getTime();
        StringBuffer whereClause = new StringBuffer("RECG_ID"
                + " IN  ( " + ((Rechnung) rechnungen.get(0)).getId());
        for (int i = 1; i < rechnungen.size(); i++) {
            whereClause.append(" , " + ((Rechnung) rechnungen.get(i)).getId());
        }
        whereClause.append(" ) ");

        // Update initiieren
        UpdateDefinition update = new UpdateDefinition(Rechnung.class);
        update.setValue("RECG_DTAUS_DATUM", timestamp);
        update.setWhereClause(whereClause.toString());

        // This call is made without danConnection, unlike updateLastschriftTyp.
        update.executeUpdate();

        // Rechnungen lokal aktualisieren statt neu zu laden
        String user = danConnection.getCurrentUser().getHandzeichen();
        // The objects are updated in place to mirror the update just written, instead of reading
        // them back from the database.
        for (int i = 0; i < rechnungen.size(); i++) {
            Rechnung lRechnung = (Rechnung) rechnungen.get(i);
            lRechnung.setTimestamp(timestamp);
            lRechnung.setLastUser(user);
            lRechnung.setDtausDatum(timestamp);
        }
    }

    /**
     * Methode zum Suchen der Rechnungen, welche fuer einen DTAUS-Satz in Frage kommen.
     *
     * @param pAbrechnungVon   Beginn des Abrechnungszeitraums.
     * @param pAbrechnungBis   Ende des Abrechnungszeitraums.
     * @param pRechnungFilter  Zeitraum, fuer den gesucht wird.
     * @param pKzLastschrift   Angabe, ob eingezogen werden sollen.
     * @param pKzOffen         Angabe, ob noch offene Buchungen in den Abrechnungen enthalten sein sollen.
     * @param pKzErledigt      Angabe, ob Daten, die schon einmal eingezogen wurden, in den Abrechnungen enthalten sein sollen.
     * @param danConnection
     * @return ArrayList Liste von Rechnungen.
     * @throws Exception
     */
    public static ArrayList<Rechnung> queryRechnungDtaus(DanDate pAbrechnungVon,
                                               DanDate pAbrechnungBis,
                                               RECHNUNG_FILTER pRechnungFilter,
                                               boolean pKzLastschrift,
                                               boolean pKzOffen,
                                               boolean pKzErledigt,
                                               DanConnection danConnection) throws Exception {

        StammdatenQueryHandler queryHandler = DanFactory.getStammdatenQueryHandler(danConnection);

        String whereClause = "RECG.RECG_MAND_ID" + " = "
                + BusinessObjectUtil.getFormat().formatLong(danConnection.getCurrentMandant().getId())
                + " AND " + "RECG_STORNIERT_KZ"
                + " = " + TulipanSQLKeyWords.getSQL_FALSE()
                + buildWhereFilterZeitraum(pAbrechnungVon, pAbrechnungBis, pRechnungFilter);

        // Lastschrift selects positive totals and Ruecklastschrift selects negative totals. Offen
        // means no DTAUS date yet and Erledigt means a DTAUS date is set. With both flags set, the
        // DTAUS date is not filtered at all.
        if (pKzLastschrift) {   // Lastschrift
            if (pKzOffen && pKzErledigt) {  // Selektion aller Abrechnungen
                whereClause = whereClause
                        + " AND (" + "RECG_GESAMT_SUMME"
                        + " > 0 )";
            } else if (pKzOffen && !pKzErledigt) {  // Selektion aller offenen Abrechnungen
                whereClause = whereClause
                        + " AND (" + "RECG_GESAMT_SUMME" + " > 0 "
                        + " AND " + "RECG_DTAUS_DATUM" + " IS NULL " + " )";
            } else if (!pKzOffen && pKzErledigt) {  // Selektion aller erledigten Abrechnungen
                whereClause = whereClause
                        + " AND (" + "RECG_GESAMT_SUMME" + " > 0 "
                        + " AND " + "RECG_DTAUS_DATUM" + " IS NOT NULL " + " )";
            } else {  // Selektiere keine Abrechnungen
                // With neither pKzOffen nor pKzErledigt set, RECG_DTAUS_DATUM is required to be
                // both NULL and NOT NULL, so the query always returns an empty list. The same
                // holds in the Ruecklastschrift branch below.
                whereClause = whereClause
                        + " AND (" + "RECG_DTAUS_DATUM" + " IS NULL ) AND"
                        + " (" + "RECG_DTAUS_DATUM" + " IS NOT NULL )";
            }
        } else {   // Ruecklastschrift
            if (pKzOffen && pKzErledigt) {  // Selektion aller Abrechnungen
                whereClause = whereClause
                        + " AND (" + "RECG_GESAMT_SUMME"
                        + " < 0 )";
            } else if (pKzOffen && !pKzErledigt) {  // Selektion aller offenen Abrechnungen
                whereClause = whereClause
                        + " AND (" + "RECG_GESAMT_SUMME" + " < 0 "
                        + " AND " + "RECG_DTAUS_DATUM" + " IS NULL " + " )";
            } else if (!pKzOffen && pKzErledigt) {  // Selektion aller erledigten Abrechnungen
                whereClause = whereClause
                        + " AND (" + "RECG_GESAMT_SUMME" + " < 0 "
                        + " AND " + "RECG_DTAUS_DATUM" + " IS NOT NULL " + " )";
            } else {  // Selektiere keine Abrechnungen
                whereClause = whereClause
                        + " AND (" + "RECG_DTAUS_DATUM" + " IS NULL ) AND"
                        + " (" + "RECG_DTAUS_DATUM" + " IS NOT NULL )";
            }
        }

        // Only numbered invoices are considered.
        whereClause = whereClause + " AND RECG_NUMMER IS NOT NULL ";
        QueryDefinition rechnungenQuery = new QueryDefinition(Rechnung.class);
        QueryDefinition empfaengerQuery = new QueryDefinition(Person.class);
        QueryDefinition empfaengerQuery2 = new QueryDefinition(Person.class);
        QueryDefinition bankenQuery = new QueryDefinition(Bank.class);
        QueryDefinition bewoQuery = new QueryDefinition(Bewohner.class);

        // The second Person join needs its own alias so it does not clash with the payer join on
        // the same table.
        empfaengerQuery2.setAlternativeAlias('E');    // eigener Alias, damit sich die Joins nicht ueberschneiden
        bewoQuery.setAlternativeAlias('B');    // eigener Alias, damit sich die Joins nicht ueberschneiden

        // The payer and Bewohner joins are added with the extra true argument, while the recipient
        // and bank joins are not.
        rechnungenQuery.addJoinQuery("RECG_ABBUCHEN_ID",
                empfaengerQuery, true);
        rechnungenQuery.addJoinQuery("RECG_EMPFAENGER_ID",
                empfaengerQuery2);
        empfaengerQuery.addJoinQuery("RECHNUNG_BANK_ID",
                bankenQuery);
        rechnungenQuery.addJoinQuery("RECG_PERSCLIENT_ID",
                bewoQuery, true);
        rechnungenQuery.setWhereClause(whereClause);
        rechnungenQuery.setOrderByClause(" ORDER BY RECG_NUMMER");
        // Suche die gewuenschten Rechnungen zusammen mit den n joinQueries
        ArrayList<Rechnung> rechnungen = queryHandler.queryAllgemein(rechnungenQuery);

        // Gutschriften entfernen, deren stornierte Rechnung noch nicht eingezogen wurde
        for (int i = 0; i < rechnungen.size(); i++) {
            Rechnung rechnung = (Rechnung) rechnungen.get(i);
            // A credit note for a cancelled invoice is removed only if that invoice has a payer
            // but was never collected. Credit notes for invoices without a payer are kept.
            if (rechnung.getGutschriftFuerRechnung() != null) {
                Rechnung stornierteRechnung =
                        (Rechnung) queryHandler.getBusinessObject(rechnung.getGutschriftFuerRechnung().getId(),
                                Rechnung.class);
                if (stornierteRechnung.getDtausDatum() == null
                        && stornierteRechnung.getAbbuchenVon() != null) {
                    // Removing at index i shifts the following elements left, so i is stepped back
                    // to look at the element that moved into this slot. Without i-- every second
                    // consecutive match would be skipped.
                    rechnungen.remove(i);
                    i--;
                }
            }
        }

        // ueberladen der Bankdaten, falls der Zahler nicht mit dem Bewohner uebereinstimmt
        for (int i = 0; i < rechnungen.size(); i++) {
            Rechnung rechnung = (Rechnung) rechnungen.get(i);
            // This loop calls getBewohnerNICHTSammelrechnung() and getAbbuchenVon() without null
            // checks, so every remaining invoice is expected to have both set.
            Long bewohnerId = rechnung.getBewohnerNICHTSammelrechnung().getId();
            Long zahlerId = rechnung.getAbbuchenVon().getId();
            // When the payer is someone other than the Bewohner, the bank and SEPA data on the
            // loaded payer Person are overwritten from the relation. This changes only the
            // in-memory objects returned to the caller, and nothing is saved here.
            if (!zahlerId.equals(bewohnerId)) {
                BetreuerBeziehung beziehung = BetreuerBeziehung.getBetreuerBeziehungMitBank(bewohnerId, zahlerId);
                Person zahler = rechnung.getAbbuchenVon();
                if (beziehung != null) {    // Betreuer vorhanden
                    zahler.setBankverbindung(beziehung.getBank());
                    zahler.setKontoinhaber(beziehung.getKontoinhaber());
                    zahler.setBankIban(beziehung.getBankIban());      // CLBT_IBAN mit Person weiterreichen
                    zahler.setSepaMandatsReferenz(beziehung.getSepaMandatsReferenz());
                    zahler.setSepaMandatsDatum(beziehung.getSepaMandatsDatum());
                    zahler.setLastschriftTyp(beziehung.getLastschriftTyp());
                    zahler.setLastschrifteinzugErlaubt(beziehung.getLastschrifteinzugErlaubt());

                } else {
                    // Angehoerigenbeziehung nur pruefen, wenn keine Betreuerbeziehung gefunden wurde.

                    AngehoerigenBeziehung angeBeziehung =
                            AngehoerigenBeziehung.getAngehoerigenBeziehungMitBank(bewohnerId, rechnung.getAbbuchenVon().getId());
                    if (angeBeziehung != null) { // Angehoeriger vorhanden
                        zahler.setBankverbindung(angeBeziehung.getBank());
                        zahler.setKontoinhaber(angeBeziehung.getKontoinhaber());
                        zahler.setBankIban(angeBeziehung.getBankIban());      // CLAN_IBAN mit Person weiterreichen
                        zahler.setSepaMandatsReferenz(angeBeziehung.getSepaMandatsReferenz());
                        zahler.setSepaMandatsDatum(angeBeziehung.getSepaMandatsDatum());
                        zahler.setLastschriftTyp(angeBeziehung.getLastschriftTyp());
                        zahler.setLastschrifteinzugErlaubt(angeBeziehung.getLastschrifteinzugErlaubt());
                    }
                }
            }
        }

        return rechnungen;
    }

    /**
     * Sucht die Rechnungen des aktuellen Mandanten mit Rechnungsdatum zwischen pVon und pBis,
     * die beim Onlinefactoring berücksichtigt werden, sortiert nach Art und Nummer.
     *
     * @param pVon
     * @param pBis
     * @return Liste der gefundenen Rechnungen.
     * @throws Exception
     */
    public static ArrayList<Rechnung> queryRechnungenFuerOnlineFactoring(DanDate pVon, DanDate pBis) throws Exception {

        QueryDefinition recgQuery = new QueryDefinition(Rechnung.class);
        QueryDefinition bewoQuery = new QueryDefinition(Bewohner.class);
        QueryDefinition empfQuery = new QueryDefinition(Person.class);
        QueryDefinition onlfQuery = new QueryDefinition(FibuUebergabe.class);

        recgQuery.addJoinQuery("RECG_PERSCLIENT_ID", bewoQuery);
        recgQuery.addJoinQuery("RECG_EMPFAENGER_ID", empfQuery);
        recgQuery.addJoinQuery("RECG_ONLINEF_ID", onlfQuery);

        bewoQuery.addWantedColumn("PERS_VORNAME");
        bewoQuery.addWantedColumn("PERS_NACHNAME");

        empfQuery.addWantedColumn("PERS_VORNAME");
        empfQuery.addWantedColumn("PERS_NACHNAME");

        // The recipient join gets alias E so it does not clash with the Bewohner join, which reads
        // the same name columns.
        empfQuery.setAlternativeAlias('E');    // eigener Alias, damit sich die Joins nicht ueberschneiden

        // Both bounds are inclusive, so invoices dated exactly on pVon or pBis are included.
        String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandantWithAlias(Rechnung.class)
                + " AND " + "RECG_DATUM" + " <= "
                + BusinessObjectUtil.getFormat().formatDate(pBis)
                + " AND " + "RECG_DATUM" + " >= "
                + BusinessObjectUtil.getFormat().formatDate(pVon);

        String recgAlias = recgQuery.getTableDescription().getAlias();

        recgQuery.setWhereClause(whereClause);
        // The sort columns are qualified with the invoice alias because the joined tables might
        // otherwise make RECG columns ambiguous.
        recgQuery.setOrderByClause(" ORDER BY " + recgAlias + "."
                + "RECG_ART"
                + ", " + recgAlias + "."
                + "RECG_NUMMER");

        return recgQuery.executeQuery();
    }

}
