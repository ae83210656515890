package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Uhr;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public class Bewohner extends NatuerlichePerson implements LongText
{

   /**
     * Liefert eine Liste aller Bewohner / Bewerber, die im übergebenen Zeitraum
     * pAktuellVon - pAktuellBis eine nicht stornierte Aufnahmehistorie haben.
     * 
     * Gibt es keine Aufnahmehistorie, gilt der Bewohner / Bewerber nicht als aufgenommen.
     * 
     * @param pBewerber
     *            <CODE>true</CODE> für Bewerber, <CODE>false</CODE> für Bewohner
     * @param pAktuellVon
     *            Beginn des Aufnahme-Zeitraums
     * @param pAktuellBis
     *            Ende des Aufnahme-Zeitraums
     * @param pWohnbereich
     *            Wohnbereich für den Tagespflege-Filter
     * @param pWohngruppe
     *            Wohngruppe für den Tagespflege-Filter
     * @param pFilterAufPflegeart
     *            wenn <CODE>true</CODE>, werden nur Bewohner / Bewerber geladen, die 
     *            in den übergebenen Pflegearten (Parameter pPflegearten) aufgenommen waren, für
     *            <CODE>false</CODE> wird der Parameter pPflegearten ignoriert
     * @param pPflegearten
     *            Liste mit Pflegearten, nur wichtig, wenn pFilterAufPflegeart gesetzt ist
     * @param pPflegestufeId
     *            Id der Pflegestufe, die die Bewohner im Zeitraum pAktuellVon-pAktuellBis 
     *            gehabt haben sollen, oder <CODE>null</CODE> ohne Pflegestufen-Filter
     * @param pExtraWhere
     *            ein beliebiges Zusatz-Where, das dem Where hinzugefügt wird
     * @param pOrderBy
     *            optional - ArrayList mit den Sortierspalten oder null für keine
     *            Sortierung
     * @param pMandant
     *            optional - Liste von Mandanten, ohne Angabe der aktuelle Mandant
     * @return Bewohner / Bewerber-Liste
     * @throws Exception
     *             bei Datenbank-Zugriffsfehlern
     */

    public static ArrayList queryBewohnerBewerberShortAktuelle ( boolean pBewerber, DanDate pAktuellVon, DanDate pAktuellBis,
            Wohnbereich pWohnbereich, Wohngruppe pWohngruppe, boolean pFilterAufPflegeart, ArrayList pPflegearten,
            String pPflegestufeId, String pExtraWhere, ArrayList pOrderBy, Mandant... pMandant ) throws Exception
    {
        // Called with no Mandant arguments, the varargs array is empty rather than null, so both
        // cases fall back to the connection's current mandant.
        Mandant[] lMandant = pMandant;
        if (lMandant == null  ||  lMandant.length == 0)
        {
            lMandant = new Mandant[1];
            lMandant[0] = Application.getInstance().getDanConnection().getCurrentMandant();
        }

        String lPers;
        String lAufn;
        // The applicant/resident choice filters both the person flag and the admission flag.
        // Because of this, an admission recorded as an applicant admission never qualifies a
        // resident, and a resident admission never qualifies an applicant.
        if (pBewerber) 
        {
            lPers = BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWERBER_KZ", Boolean.TRUE);
            lAufn = BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.TRUE);
        }
        else 
        {
            lPers = BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE);
            lAufn = BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE);
        }
        
        String lPflegearten;
        if (pFilterAufPflegeart)
        {
           // pPflegearten is read only when pFilterAufPflegeart is true. Otherwise it may be null.
           lPflegearten = " AND " + BusinessObjectUtil.getFormat().formatWhereInLong( "AUHI_PFLA_ID", pPflegearten);
        }
        else
        {
            lPflegearten = "";
        }

        // Every condition is joined with AND. The admission subquery must find at least one
        // non-cancelled admission of the matching kind within pAktuellVon to pAktuellBis.
        String lWhere =
                BusinessObjectUtil.getFormat().formatWhereInLong( "PERS_MAND_ID", DanUtil.buildArrayList(lMandant))
            + " AND "
            + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
            + " AND "
            + lPers
            + " AND "
            + " EXISTS " + " ( " + " SELECT " + " 1 " + " FROM " + "AUFNAHMEHISTORIE" + " WHERE "
            + "AUHI_PERSCLIENT_ID" + " = " + "PERS_ID" + " AND "
            
            + BusinessObjectUtil.getFormat().formatWhereBoolean( "AUHI_STORNIERT_KZ", Boolean.FALSE)
            + " AND " + lAufn + " AND "
            + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween( Aufnahmehistorie.class, "AUHI_GUELTIG_VON", "AUHI_GUELTIG_BIS",
                    pAktuellVon, pAktuellBis, false, true
                )
            + lPflegearten
            + " ) ";
        
        // This returns an empty string when no care level is given, so appending it never changes
        // the clause in that case.
        lWhere = lWhere + getWherePflegestufe(pPflegestufeId, pAktuellVon, pAktuellBis);
        
        if (pExtraWhere != null)
        {
            // The extra condition is appended verbatim after the closing parenthesis of the
            // subquery. It therefore has to bring its own leading connector.
            lWhere = lWhere + pExtraWhere;
        }
        
        // The day-care result is passed on as a filter list to queryBewohnerShort. It is computed
        // with the same period and applicant flag as the main query.
        ArrayList<Bewohner> filterBewohner = queryBewohnerMitTagespflege(pWohnbereich, pWohngruppe, pAktuellVon, pAktuellBis, pBewerber);
        
        return queryBewohnerShort(lWhere,pOrderBy, filterBewohner);
    }
    
    /**
     * Liefert die Zusatz-Bedingung auf die Pflegestufenhistorie oder einen Leerstring,
     * wenn keine Pflegestufe angegeben ist.
     * 
     * @param pPflegestufeId
     * @param pVon
     * @param pBis
     * @return
     * @throws Exception
     */
    public static String getWherePflegestufe(String pPflegestufeId, DanDate pVon, DanDate pBis) throws Exception
    {
        // The result stays empty when pPflegestufeId is null, so callers can append it
        // unconditionally.
        String lWhere = "";
        if (pPflegestufeId != null)
        {
             // pPflegestufeId is inserted unquoted into the SQL text, so it has to be the literal
             // id value. The care-level entry must be non-cancelled and valid within pVon to
             // pVon's partner bound pBis.
             lWhere = lWhere + " AND  EXISTS  (  SELECT  1  FROM "+"PFLEGESTUFEN_HIST"+" WHERE "+ 
                 "PFLH_PERSCLIENT_ID"+" = "+"PERS_ID"+
                 " AND "+
                 BusinessObjectUtil.getFormat().formatWhereBoolean("PFLH_STORNIERT_KZ", Boolean.FALSE)+" AND "+ 
                 "PFLH_PFST_ID"+" = "+pPflegestufeId+
                 " AND "+
                 BusinessObjectUtil.getFormat().formatWhereDateTimeBetween( Pflegestufenhistorie.class, "PFLH_GUELTIG_VON", "PFLH_GUELTIG_BIS", pVon, pBis, false, true)+" ) ";
        }
        return lWhere;
    }

    /**
     * Liefert alle Bewohner oder Bewerber des Mandanten, die zum aktuellen Zeitpunkt 
     * aufgenommen sind, mit allen Feldern.
     * 
     * @param pMandant Mandant   
     * @param pBewerber false fuer Bewohner, true fuer Bewerber
     * @return Liste von aktuellen Bewohnern bzw. Bewerbern
     * @throws Exception
     */
    public static ArrayList<Bewohner> queryAktuelleBewohnerBewerber(Mandant pMandant, boolean pBewerber ) throws Exception
    {
        DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
        // The same instant is used as both bounds. The between check then tests validity at a
        // single point in time, namely the current time.
        DanDate lTime = Uhr.getTime();
        String lWhere = 
            lFormat.formatWhereLong( "PERS_MAND_ID", pMandant )
            + " AND "
            + lFormat.formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
            + " AND "
            //         pBewerber true => Personen(satz)bewerberkz true
            //         pBewerber false => Personen(satz)bewohnerkz true
            + lFormat.formatWhereBoolean( pBewerber ? "PERS_BEWERBER_KZ" : "PERS_BEWOHNER_KZ", Boolean.TRUE)
            + " AND "
            + " EXISTS " + " ( " + " SELECT " + " 1 " + " FROM " + "AUFNAHMEHISTORIE" + " WHERE "
            + "AUHI_PERSCLIENT_ID" + " = " + "PERS_ID" + " AND "
            + lFormat.formatWhereBoolean( "AUHI_STORNIERT_KZ", Boolean.FALSE)
            + " AND "
            + lFormat.formatWhereBoolean( "AUHI_BEWERBER_KZ", pBewerber )
            + " AND "
            + lFormat.formatWhereDateTimeBetween( Aufnahmehistorie.class, "AUHI_GUELTIG_VON", "AUHI_GUELTIG_BIS",
                    lTime, lTime, false, true
                )
            + " ) ";

        QueryDefinition lQueryDefinition = new QueryDefinition( Bewohner.class ); 
        lQueryDefinition.setWhereClause( lWhere );

        // This loads full Bewohner objects with all fields, unlike the short queries.
        return lQueryDefinition.executeQuery();
    }
    
      
    /**
     * Liefert alle ehemaligen Bewohner zum aktuellen Zeitpunkt.
     * 
     * Aequivalent zu queryBewohnerShortEhemalige (Uhr.getTime(), pWohnbereich, pWohngruppe);
     *
     * @return Liste von ehemaligen Bewohnern
     * @throws Exception
     */
    public static ArrayList queryBewohnerShortEhemalige ( Wohnbereich pWohnbereich, Wohngruppe pWohngruppe) throws Exception
    {
        // The current time serves as the former-from date.
        return queryBewohnerShortEhemalige (Uhr.getTime(), pWohnbereich, pWohngruppe);
    }
    
    /**
     * Liefert alle Bewohner, die ab pEhemaligAb ehemalig sind, sortiert nach Nachname,
     * Vorname und Geburtsdatum.
     *
     * @param pEhemaligAb Datum, ab dem die Bewohner ehemalig sind
     * @return Liste von ehemaligen Bewohnern
     * @throws Exception
     */

    public static ArrayList queryBewohnerShortEhemalige (DanDate pEhemaligAb, Wohnbereich pWohnbereich, Wohngruppe pWohngruppe) throws Exception
    {
        ArrayList lOrderBy = new ArrayList();
        lOrderBy.add("PERS_NACHNAME");
        lOrderBy.add("PERS_VORNAME");
        lOrderBy.add("PERS_GEBURTSDATUM");

        // Only former residents are queried, with no care-type filter, no care level, no extra
        // columns, no extra condition and the current mandant. Sorting is by last name, first name
        // and birth date.
        return queryBewohnerBewerberShortEhemalige (false, pEhemaligAb, null, pWohnbereich, pWohngruppe, false, null, null, null, null, lOrderBy);
    }

    /**
     * Wie die gleichnamige Funktion mit pAuchOhneHistorie = false.
     * 
     * @param pBewerber
     *            false für Bewohner, true für Bewerber
     * @param pEhemaligAb
     *            Datum, ab dem der Bewerber/Bewohner ehemalig war
     * @param pPflegestufeBis
     *            Datum bis zu dem die angegebene Pflegestufe gilt
     * @param pPflegearten
     *            Liste mit Pflegearten (nur wichtig, wenn pFilterAufPflegeart=true)
     * @param pExtraWhere
     *            ein beliebiges Zusatz-Where, das dem Where hinzugefügt wird
     * @param pOrderBy
     *            optional - ArrayList mit den Sortierspalten oder null für keine
     *            Sortierung
     * @return Bewohner / Bewerber-Liste
     * @throws Exception
     *             bei Datenbank-Zugriffsfehlern
     */
    public static ArrayList queryBewohnerBewerberShortEhemalige ( boolean pBewerber, DanDate pEhemaligAb,
            DanDate pPflegestufeBis, Wohnbereich pWohnbereich, Wohngruppe pWohngruppe, boolean pFilterAufPflegeart, ArrayList pPflegearten, String pPflegestufeId, String[] pExtraWantedColumns,
            String pExtraWhere, ArrayList pOrderBy, Mandant ... pMandant  ) throws Exception
    {
        // Persons without any admission history are left out here.
        return queryBewohnerBewerberShortEhemalige ( pBewerber, pEhemaligAb, pPflegestufeBis, pWohnbereich, pWohngruppe, pFilterAufPflegeart, pPflegearten, pPflegestufeId, pExtraWantedColumns,
            pExtraWhere, pOrderBy, false, pMandant );
    }

    /**
     * Liefert alle Bewohner / Bewerber, die vor pEhemaligAb aufgenommen waren und ab
     * pEhemaligAb keine gültige Aufnahmehistorie mehr haben.
     * 
     * @param pBewerber
     *            false für Bewohner, true für Bewerber
     * @param pEhemaligAb
     *            Datum, ab dem der Bewerber/Bewohner ehemalig war
     * @param pPflegestufeBis
     *            Datum bis zu dem die angegebene Pflegestufe gilt
     * @param pPflegearten
     *            Liste mit Pflegearten (nur wichtig, wenn pFilterAufPflegeart=true)
     * @param pExtraWantedColumns
     *            Liste mit zusätzlichen Selektfeldern
     * @param pExtraWhere
     *            ein beliebiges Zusatz-Where, das dem Where hinzugefügt wird
     * @param pOrderBy
     *            optional - ArrayList mit den Sortierspalten oder null für keine
     *            Sortierung
     * @param pAuchOhneHistorie
     *            true: es werden auch Bewohner ohne Aufnahme-Historie eingelesen
     * 
     * @return Bewohner / Bewerber-Liste
     * 
     * @throws Exception
     *             bei Datenbank-Zugriffsfehlern
     */
    public static ArrayList queryBewohnerBewerberShortEhemalige ( boolean pBewerber, DanDate pEhemaligAb,
            DanDate pPflegestufeBis, Wohnbereich pWohnbereich, Wohngruppe pWohngruppe, boolean pFilterAufPflegeart, ArrayList pPflegearten, String pPflegestufeId, String[] pExtraWantedColumns,
            String pExtraWhere, ArrayList pOrderBy, boolean pAuchOhneHistorie, Mandant ... pMandant  ) throws Exception
    {
        // Erzeuge where-Klausel fuer isEhemalig
        String lEhemaligAb = BusinessObjectUtil.getFormat().formatDate( pEhemaligAb );

        // The date is already formatted as an SQL literal, and it is compared as text inside the
        // built clause.
        String lWhere = buildWhereBewohnerBewerberShortEhemalige( pBewerber, pFilterAufPflegeart, pPflegearten, lEhemaligAb, pAuchOhneHistorie, pMandant);
        
        if (pExtraWhere != null)
        {
            lWhere = lWhere + pExtraWhere;
        }
        
        // The care level must hold between pEhemaligAb and pPflegestufeBis. If pPflegestufeBis is
        // null, no upper date is passed.
        lWhere = lWhere + getWherePflegestufe(pPflegestufeId, pEhemaligAb, pPflegestufeBis);
        
        // The day-care filter has no start date here and ends at pEhemaligAb.
        ArrayList<Bewohner> filterBewohner = queryBewohnerMitTagespflege(pWohnbereich, pWohngruppe, null, pEhemaligAb, pBewerber);
        
        // This variant passes the requested extra columns and the application connection
        // explicitly.
        return queryBewohnerShort (lWhere, pOrderBy, filterBewohner, pExtraWantedColumns, Application.getInstance().getDanConnection());
    }

     /**
     * @param pBewerber
     * @param pFilterAufPflegeart
     * @param pPflegearten
     * @param lEhemaligAb
     * @param pAuchOhneHistorie
     * @param pMandant
     * @return
     * @throws Exception
     */
    private static String buildWhereBewohnerBewerberShortEhemalige( boolean pBewerber, boolean pFilterAufPflegeart, ArrayList pPflegearten, String lEhemaligAb, boolean pAuchOhneHistorie, Mandant... pMandant) throws Exception
    {
        // Gibt es den optionalen Parameter pMandant gesetzt ..?
        String lMandant = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class);

        // The default here is the formatter's current-mandant condition for Bewohner. An explicit
        // mandant list replaces it completely rather than being added to it.
        if( pMandant != null && pMandant.length>0 ){
            lMandant = BusinessObjectUtil.getFormat().formatWhereInLong( "PERS_MAND_ID", new ArrayList( Arrays.asList( pMandant)));
        }

        String lPers;
        String lAufn;
        if (pBewerber) 
        {
            // This is the same applicant/resident flag pairing as in the current query, so both
            // queries select the same kind of admission records.
            lPers = BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWERBER_KZ", Boolean.TRUE);
            lAufn = BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.TRUE);
        }
        else 
        {
            lPers = BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE);
            lAufn = BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE);
        }
        
        String lPflegearten;
        if (pFilterAufPflegeart)
        {
            // pPflegearten is read only when the filter flag is set, and this filter applies only
            // to the positive EXISTS, not to the NOT EXISTS part.
            lPflegearten = " AND " + BusinessObjectUtil.getFormat().formatWhereInLong("AUHI_PFLA_ID", pPflegearten);
        }
        else
        {
            lPflegearten = "";
        }
        
        String lAuchOhneHistorie;
        if (pAuchOhneHistorie)
        {
            // This fragment ends in " OR " and only makes sense placed directly before the EXISTS
            // inside the outer parentheses. It admits persons with no non-cancelled admission of
            // the matching kind at all.
            lAuchOhneHistorie = " NOT  EXISTS  (  SELECT " + "AUHI_ID" + " FROM " + "AUFNAHMEHISTORIE" + " WHERE " + "AUHI_PERSCLIENT_ID" + " = "
                                + "PERS_ID" + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND " + lAufn + " ) " + " OR ";
        }
        else
        {
            lAuchOhneHistorie = "";
        }

        // The former-resident rule has two parts. There must be a non-cancelled admission of the
        // matching kind that started on or before the date, and there must be no such admission
        // that ends on or after the date or has no end. For example, an admission from 2020-01-01
        // to 2023-06-30 makes the person former as of 2023-07-01, but if its end is null the
        // person still counts as current. The optional no-history branch sits inside the outer
        // parentheses, so the mandant, person type and flag filters still apply to it.
        String lWhere = lMandant + " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)

                        + " AND " + lPers + " AND " + " ( " + lAuchOhneHistorie + " EXISTS " + " ( " + " SELECT " + "AUHI_ID" + " FROM " + "AUFNAHMEHISTORIE" + " WHERE "
                        + "AUHI_PERSCLIENT_ID" + " = " + "PERS_ID" + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND " + lAufn
                        + " AND " + lEhemaligAb + " >= " + "AUHI_GUELTIG_VON" + lPflegearten + " ) " + " AND " + " NOT " + " EXISTS " + " ( " + " SELECT " + "AUHI_ID" + " FROM "
                        + "AUFNAHMEHISTORIE" + " WHERE " + "AUHI_PERSCLIENT_ID" + " = " + "PERS_ID" + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE)
                        + " AND " + lAufn + " AND " + " ( " + lEhemaligAb + " <= " + "AUHI_GUELTIG_BIS" + " OR " + "AUHI_GUELTIG_BIS" + " IS NULL " + " )  )  ) ";
        return lWhere;
    }
    
    
    
    /**
     * Liefert alle Bewohner / Bewerber, deren Aufnahme erst nach pZukuenftigeAb beginnt und die
     * im Zeitraum pAktuellVon - pZukuenftigeAb nicht aufgenommen sind.
     * 
     * @param pBewerber false für Bewohner, true für Bewerber
     * @param pAktuellVon Beginn des aktuellen Zeitraums
     * @param pZukuenftigeAb Datum, nach dem die Aufnahme beginnt
     * @param pWohnbereich Wohnbereich für den Tagespflege-Filter
     * @param pWohngruppe Wohngruppe für den Tagespflege-Filter
     * @param pFilterAufPflegeart wenn <CODE>true</CODE>, werden nur Bewohner / Bewerber geladen, die 
     *            in den übergebenen Pflegearten (Parameter pPflegearten) aufgenommen waren, für
     *            <CODE>false</CODE> wird der Parameter pPflegearten ignoriert
     * @param pPflegearten Liste mit den Pflegearten
     * @param pPflegestufeId
     *            Id der Pflegestufe, die die Bewohner nach pZukuenftigeAb haben
     * @param pExtraWhere
     *            ein beliebiges Zusatz-Where, das dem Where hinzugefügt wird
     * @param pOrderBy
     *            optional - ArrayList mit den Sortierspalten oder null für keine
     *            Sortierung
     * @param pMandant
     *            - optional
     * @return Liste aller zukünftigen Bewohner / Bewerber
     * @throws Exception
     */
    public static ArrayList queryBewohnerBewerberShortZukuenftige( boolean pBewerber, DanDate pAktuellVon, DanDate pZukuenftigeAb,
            Wohnbereich pWohnbereich, Wohngruppe pWohngruppe, boolean pFilterAufPflegeart, ArrayList pPflegearten,
            String pPflegestufeId,
            String pExtraWhere, ArrayList pOrderBy, Mandant ... pMandant ) throws Exception
    {
        // Erzeuge where-Klausel fuer isZukünftig
        String lZukuenftigeAb = BusinessObjectUtil.getFormat().formatDate(pZukuenftigeAb);

        String lMandant = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class);
        
        // Gibt es den optionalen Parameter pMandant gesetzt ..?
        if( pMandant != null && pMandant.length>0 ){
            // An explicit mandant list replaces the current-mandant default.
            lMandant = BusinessObjectUtil.getFormat().formatWhereInLong( "PERS_MAND_ID", new ArrayList( Arrays.asList( pMandant)));
        }

        String lPers;
        String lAufn;
        if (pBewerber) 
        {
            lPers = BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWERBER_KZ", Boolean.TRUE);
            lAufn = BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.TRUE);
        }
        else 
        {
            lPers = BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE);
            lAufn = BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE);
        }
        
        String lPflegearten;
        if (pFilterAufPflegeart)
        {
            // The care-type filter restricts only the future admission, not the overlap check.
            lPflegearten = " AND " + BusinessObjectUtil.getFormat().formatWhereInLong( "AUHI_PFLA_ID", pPflegearten );
        }
        else
        {
            lPflegearten = "";
        }

        // A person counts as future when there is a non-cancelled admission starting strictly
        // after pZukuenftigeAb. In addition, no such admission may overlap the span pAktuellVon to
        // pZukuenftigeAb, so someone admitted now who also has a later admission is excluded.
        String lWhere = lMandant
                        + " AND "
                        + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)

                        + " AND " + lPers + " AND " + " EXISTS " + " ( " + " SELECT " + "AUHI_ID" + " FROM " + "AUFNAHMEHISTORIE" + " WHERE "
                        + "AUHI_PERSCLIENT_ID" + " = " + "PERS_ID" + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND " + lAufn
                        + " AND " + "AUHI_GUELTIG_VON" + " > " + lZukuenftigeAb + lPflegearten + " ) " + " AND " + " NOT " + " EXISTS " + " ( " + " SELECT " + "AUHI_ID" + " FROM "
                        + "AUFNAHMEHISTORIE" + " WHERE " + "AUHI_PERSCLIENT_ID" + " = " + "PERS_ID" + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE)
                        + " AND " + lAufn + " AND " + " ( " + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween( Aufnahmehistorie.class, "AUHI_GUELTIG_VON", "AUHI_GUELTIG_BIS", pAktuellVon, pZukuenftigeAb, false, true ) + " )  ) ";
        
        // The extra condition is appended verbatim and must carry its own leading connector.
        if (pExtraWhere != null)
        {
            lWhere = lWhere + pExtraWhere;
        }
        
        // The future period begins the day after pZukuenftigeAb, because the admission must start
        // strictly later. For that reason the care-level check and the day-care filter both start
        // at getNextDay(), and both have no upper bound.
        lWhere = lWhere + getWherePflegestufe( pPflegestufeId, pZukuenftigeAb.getNextDay(), null);
        
        ArrayList<Bewohner> filterBewohner = queryBewohnerMitTagespflege(pWohnbereich, pWohngruppe, pZukuenftigeAb.getNextDay(), null, pBewerber);
        
        return queryBewohnerShort(lWhere,pOrderBy, filterBewohner);
    }

    /**
     * Liefert alle Bewohner der Tagespflege, die am Tag pAktuellVon anwesend sind.
     * 
     * @param pAktuellVon - Datum Beginn
     * @param pAktuellBis - Datum Ende
     * @return Liste von Bewohnern mit TP, die anwesend sind
     * @throws Exception
     */
    public static ArrayList<Bewohner> queryBewohnerTagespflegeHeuteAnwesend(DanDate pAktuellVon, DanDate pAktuellBis) throws Exception
    {
        // Residents are added in the order of the day-care query, and each one is added at most
        // once.
        ArrayList<Bewohner> lReturnList = new ArrayList<Bewohner>();
        
        ArrayList<Bewohner> lBewohnerTagespflege = queryBewohnerTagespflege(pAktuellVon, pAktuellBis);
        // With no day-care residents, the three follow-up queries are skipped and an empty list is
        // returned.
        if (!lBewohnerTagespflege.isEmpty())
        {
            ArrayList<Aufnahmehistorie> lAufnahmeList = Aufnahmehistorie.queryAufnahmehistorieDanTouch(Application.getDanConnectionWhenInstance(), lBewohnerTagespflege, pAktuellVon, pAktuellBis);
            // Lookups in this map use the Bewohner objects from lBewohnerTagespflege. They only
            // find entries when getBewohner returns objects equal to those list elements under
            // equals/hashCode.
            Map<Bewohner, ArrayList<Aufnahmehistorie>> lAufnahmeMap = lAufnahmeList.stream().collect(Collectors.groupingBy(Aufnahmehistorie::getBewohner, Collectors.toCollection(ArrayList<Aufnahmehistorie>::new)));
            
            
            ArrayList<Pflegetag> lPflegetageList = Pflegetag.queryPflegetageGemerget(lBewohnerTagespflege, pAktuellVon, pAktuellBis);
            // Merged care days are grouped per resident in the same way as the admissions.
            Map<Bewohner, ArrayList<Pflegetag>> lPflegetagMap = lPflegetageList.stream().collect(Collectors.groupingBy(Pflegetag::getBewohner, Collectors.toCollection(ArrayList<Pflegetag>::new)));
            
            ArrayList<Abwesenheit> lAbwesenheitenList = Abwesenheit.queryAbwesenheitDateDanTouch(lBewohnerTagespflege, pAktuellVon, pAktuellBis);
            Map<Bewohner, ArrayList<Abwesenheit>> lAbwesenheitMap = lAbwesenheitenList.stream().collect(Collectors.groupingBy(Abwesenheit::getBewohner, Collectors.toCollection(ArrayList<Abwesenheit>::new)));
            
            for (Bewohner lBewohner : lBewohnerTagespflege)
            {
                // A resident without absences gets an empty list rather than null, so isAnwesend
                // always receives a list.
                ArrayList<Abwesenheit> lAbwesenheitenAll = lAbwesenheitMap.get(lBewohner);
                if (lAbwesenheitenAll == null)
                {
                    lAbwesenheitenAll = new ArrayList<Abwesenheit>();
                }
                
                // Pflegetage
                ArrayList<Pflegetag> lArrayList = lPflegetagMap.get(lBewohner);
                // A resident with no care day in the period is never counted as present, and
                // isAnwesend is not called for them.
                if (lArrayList != null)
                {
                    // Presence is checked only on pAktuellVon, even though the data was loaded for
                    // the whole period. The admission list may be null when the resident has no
                    // admission in range.
                    if (MassnahmenTermin.isAnwesend(lBewohner, pAktuellVon, lAbwesenheitenAll, lAufnahmeMap.get(lBewohner), lArrayList, null, null))
                    {
                        lReturnList.add(lBewohner);
                    }
                    
                }
            }
        }
      
        return lReturnList;
    }

    /**
     * Kurzform ohne Zusatzspalten, mit der Verbindung der Anwendung.
     * 
     * @param whereClause
     * @param orderByFields
     * @param pFilterBewohner
     * @return
     * @throws Exception
     */
    private static ArrayList queryBewohnerShort(String whereClause, ArrayList orderByFields, ArrayList<Bewohner> pFilterBewohner) throws Exception
    {
        // No extra columns are selected, and the application's current connection is used.
        return queryBewohnerShort(whereClause, orderByFields, pFilterBewohner, null, Application.getInstance().getDanConnection());
    }
    
}
