package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DMLCommand;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.Validation;
import dan.database.metaData.PreCommitValidator;
import dan.database.metaData.PreTransactionZustandCache;
import dan.gui.GUIFactory;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.util.AerztlicheVerordnungBedarfTyp;
import dan.stammdaten.businessObjects.util.AerztlicheVerordnungKennzeichnenTyp;
import dan.stammdaten.businessObjects.utilAEVO.AerztlicheVerordnungComparator;
import dan.util.DanDate;
import dan.util.Uhr;
import dan.util.UtilTypeHandler;
import dan.zippzapp.transparanz.logik.TransparanzSchaltflaeche;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Ärztliche Verordnung
 *
 */
public class AerztlicheVerordnung extends BusinessObject implements
        Stornierbar, RIAGesamt, TransparanzSchaltflaeche, BusinessObject.StornoMassnahmeBeziehung, ErfasstAmVon 
{
    

    /**
     * Prüfe oder setze das Signal für die Verordnung
     * @param pAevoStorno true, wenn die Verordnung storniert wird
     * @throws Exception
     */
    private void checkAEVOSignal(boolean pAevoStorno) throws Exception
    {
        // Stornierte AEVO nicht mit ins Signal einbeziehen
        if (pAevoStorno) setValue("AEVO_IN_SIGNAL_KZ", Boolean.FALSE);
        
        // wenn die AEVO inkl. des Medikaments der alten Version entspricht,
        // muss das Signal für die Verordnung nicht neu gesetzt werden
        Bewohner lBewohner = getBewohner();
        // Loads this resident's prescriptions as currently stored, so the stored copy of this
        // prescription still has its old values and can be compared with the new ones.
        ArrayList<AerztlicheVerordnung> lAlteVerordnungen = queryVerordnungen(lBewohner, false, false, null, null);
        for (AerztlicheVerordnung lAEVO : lAlteVerordnungen)
        {
            // Exits early only if the stored copy has the same ID, the same medication text and
            // the same signal flag, and neither the stored nor the new version is discontinued.
            // Any other change rebuilds the signal.
            if (lAEVO.getId().equals(getId()) && 
                    lAEVO.getValue("AEVO_MEDIKAMENT").equals(getValue("AEVO_MEDIKAMENT")) && 
                        lAEVO.getValue("AEVO_IN_SIGNAL_KZ").equals(getValue("AEVO_IN_SIGNAL_KZ")) && 
                            lAEVO.getValue("AEVO_ABS_DATUM") == null &&
                                getValue("AEVO_ABS_DATUM") == null) 
            {
                return;
            }
        }
        
        
        ArrayList<AerztlicheVerordnung> lAEVOForSignal = new ArrayList<>();
        
        // wenn die Verordnung selbst signalisiert, muss sie in die Liste für das Signal mit aufgenommen werden
        if (Boolean.TRUE.equals(getValue("AEVO_IN_SIGNAL_KZ")))
        {
            // Adds this instance with its new values. Its stored copy is skipped in the loop
            // below, so the prescription appears only once.
            lAEVOForSignal.add(this);
        }
        
        // alle anderen AEVO mit ins Signal nehmen, die signalisieren
        for (AerztlicheVerordnung lAEVO : lAlteVerordnungen)
        {
            // Every other stored prescription counts only if its flag is TRUE. A null flag is
            // treated like FALSE.
            if (lAEVO.getId().equals(getId()) == false && Boolean.TRUE.equals(lAEVO.getValue("AEVO_IN_SIGNAL_KZ")))
            {
                lAEVOForSignal.add(lAEVO);
            }
        }
        
        // AEVO sortieren
        Collections.sort(lAEVOForSignal, new AerztlicheVerordnungComparator());
        
        // Liste mit den Medikamenten, die für das Signal gebraucht werden
        ArrayList<String> lText = new ArrayList<>();
            
        for (AerztlicheVerordnung lAEVO : lAEVOForSignal)
        {
                // Bezeichnung des Medikaments, nur bis zum ersten Zeilenumbruch
                String lBezeichnung = (String) lAEVO.getValue("AEVO_MEDIKAMENT");

                // Only the first line of the medication text is shown. For example, "Ibu
                // 400\nmorgens" becomes "Ibu 400" plus the marker. A newline at index 0 gives
                // posCr 0, so the text stays unchanged.
                int posCr = lBezeichnung.indexOf('\n');
                if (posCr > 0)
                {
                    lBezeichnung = lBezeichnung.substring(0, posCr) + GUIFactory.getCanNotDisplayFullString();
                }
                
                // Datum mit anhängen
                if (lAEVO.isAbgesetzt())
                {
                    // A discontinued prescription shows its discontinuation time. All others show
                    // the prescription time.
                    lText.add(lBezeichnung + " (" + lAEVO.getAbsetzdatum().toDateHourMinuteString() + " abgesetzt)");
                }
                else
                {
                    lText.add(lBezeichnung + " (" + lAEVO.getVerordnungsdatum().toDateHourMinuteString() + ")");
                }
                
        }
        
        // The finished texts are sorted alphabetically. The order from the comparator therefore
        // does not decide the order in the signal text.
        Collections.sort(lText);
        
        // Bemerkung für das Signal aus den Texten bilden
        String lSollText = BewohnerSignal.adjustBemerkung(lText);
        
        // noch signalisieren oder wieder löschen?
        boolean lSollAktiv = lSollText != null && !"".equals(lSollText);
        
        // Signal setzen bzw. löschen
        TransactionParameter<String, Object> lSignalTP = new TransactionParameter<>(1);
        // Passes this prescription, keyed by the class name, to the signal refresh in the
        // transaction parameters.
        lSignalTP.put(AerztlicheVerordnung.class.getName(), this);
        BewohnerSignal.refreshBewohnerSignal(
                lSignalTP, 
                lBewohner, 
                UtilTypeHandler.getInstance().getSignalTyp().getAERZTLICHE_VERORDNUNG(), 
                lSollAktiv, 
                lSollText,
                Application.getInstance().getDanConnection(),
                Application.getInstance().getDanConnection().getCurrentUser().getHandzeichen());     
    }
    
    
    
    
    
    @Override
    public PreCommitValidator<?>[] getPreCommitValidatoren(DanConnection pDanConnection, PreTransactionZustandCache pCache, TransactionParameter pTransPara) 
    {
        // Validator, der beim Einfügen einer Verordnung ausgeführt wird
        PreCommitValidator<AerztlicheVerordnung> lPreCommitValidatorInsert = new PreCommitValidator<AerztlicheVerordnung>(
                this, 
                new DMLCommand.CMD[] { DMLCommand.CMD.INSERT },
                pCache, 
                pDanConnection,
                pTransPara)
        {
            @Override
            public void execute() throws Exception 
            {
            }
        };
        return new PreCommitValidator[]{ lPreCommitValidatorInsert };
    }
    
    
    /**
     * Liefert, ob eine Tageszeit ausgefüllt ist.
     *
     * @return true wenn ja
     */
    public boolean isTageszeitFiled() 
    {
        // True as soon as any time-of-day column has a value. If all of them are null, the result
        // is false.
        for (String lTageszeit : getTageszeitenColumnNames()) 
        {
            if (getValue(lTageszeit) != null) 
            {
                return true;
            }
        }
        return false;
    }    
    

    /**
     * Ruft eine AerztlicheVerordnung über die Standard-Connection aus der Datenbank ab.
     *
     * @param pId
     *            die ID der Verordnung
     *
     * @return die Verordnung oder null, wenn es keine gibt
     *
     * @throws Exception
     */
    public static AerztlicheVerordnung getAerztlicheVerordnung(Long pId) throws Exception 
    {
        // Uses the connection of the running application.
        return getAerztlicheVerordnung(Application.getDanConnectionWhenInstance(), pId);
    }
    
    
    /**
     * Ruft eine AerztlicheVerordnung aus der Datenbank ab.
     *
     * @param pDanConnection
     *            Connection für die DB-Zugriffe
     * @param pId
     *            die ID, welche im WHERE Statement verwendet wird
     *
     * @return Eine AerztlicheVerordnung mit gefüllten Parametern oder null, wenn es keine gibt
     *
     * @throws Exception
     */
    public static AerztlicheVerordnung getAerztlicheVerordnung(DanConnection pDanConnection, Long pId) throws Exception 
    {
        QueryDefinition lVerordnungen = new QueryDefinition(AerztlicheVerordnung.class);
        QueryDefinition lVerabreichung = new QueryDefinition(VerabreichungsForm.class);
        QueryDefinition lApplikation = new QueryDefinition(Applikationsform.class);

        String lWhere = "AEVO_ID" + " = "
                + pDanConnection.getDatabaseFormatter().formatLong(pId);

        lVerordnungen.addJoinQuery("AEVO_VAFO_ID",
                lVerabreichung);
        lVerordnungen.addJoinQuery("AEVO_APFO_ID",
                lApplikation);

        lVerordnungen.setWhereClause(lWhere);

        ArrayList lList = lVerordnungen.executeQuery(pDanConnection);
        // No row for this ID gives null and not an exception.
        if (lList.isEmpty()) 
        {
            return null;
        }

        AerztlicheVerordnung verordnung = (AerztlicheVerordnung) lList.get(0);

        // The joined doctor is replaced by a full record from the master data query. The same
        // applies to the discontinuing doctor below.
        if (verordnung.getValue("AEVO_VER_ARZT_ID") != null) 
        {
            Arzt arzt = pDanConnection.getStammdatenQuery().getArzt(
                    ((Arzt) verordnung.getValue("AEVO_VER_ARZT_ID")).getId());
            verordnung.setVerordnungsarzt(arzt);
        }

        if (verordnung.getValue("AEVO_ABS_ARZT_ID") != null) 
        {
            Arzt arzt = pDanConnection.getStammdatenQuery().getArzt(
                    ((Arzt) verordnung.getValue("AEVO_ABS_ARZT_ID")).getId());
            verordnung.setAbsetzarzt(arzt);
        }

        return verordnung;
    }

    /**
     * Abfrage aller AerztlichenVerordnungen
     *
     * @param pBewohner
     * Bewohner, dessen Verordnungen angezeigt werden sollen
     * @return Liste aller AerztlichenVerordnung des Bewohners
     *
     * @throws Exception
     */
    public static ArrayList<AerztlicheVerordnung> queryVerordnungen(Bewohner pBewohner) throws Exception 
    {
        String lWhereClause = BusinessObjectUtil.getFormat().formatWhereLong("AEVO_PERSCLIENT_ID", pBewohner.getId());
        // Sorts by prescription date, oldest first.
        String lOrderByClause = " ORDER BY " + "AEVO_VER_DATUM";
        
        return queryVerordnungen(lWhereClause, lOrderByClause);
    }

    
    /**
     * Gibt alle Verordnungen zurück, für welche ein Medikamentenbestellung sinnvoll ist
     * 
     * @param pArzt Wenn nicht null, werden nur die Verordnungen zurück gegeben, die zum übergebenem Verordnungsarzt gehören. 
     * Wird null übergeben, so werden von allen ausgewählten Ärzten Verordnungen zurück gegeben.
     * @param pBewohner Bewohnerauswahl
     * @param pStichTag Stichtag; es werden alle nicht stornierten Verordnungen zurück gegeben, deren Gültigkeitszeitraum
     * sich mit dem Zeitraum bis zum Ende des Stichtags schneidet
     * @return Liste von Ärztlichen Verordnungen
     * @throws Exception
     */
    public static ArrayList<AerztlicheVerordnung> queryVerordnungenMedikamentBestellung(Arzt pArzt, ArrayList<Bewohner> pBewohner, DanDate pStichTag) throws Exception
    {
        DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
        
        // liegt der Stichtag nach dem heutigen Tag, beginnt der Zeitraum "jetzt",
        // sonst am Anfang des Stichtags
        DanDate lNow = DanProgram.getActivatedProgram().getUhrHandler().getTime();
        // For a key date after today, the period starts now rather than at midnight. For today or
        // an earlier date, it starts at the beginning of the key date. The period always ends at
        // the end of the key date.
        DanDate lStartDate = pStichTag.isGreaterThanOhneZeit(lNow) ? lNow : pStichTag.getStartOfDay();        
        
        DanDate lEndDate = pStichTag.getEndOfDay();
        
        // A null AEVO_KENNZEICHNEN_FUER must be allowed explicitly, because a "not equal"
        // comparison does not match NULL in SQL.
        String lWhereClause = 
                " ( " + 
                    lFormat.formatWhereNotLong("AEVO_KENNZEICHNEN_FUER", AerztlicheVerordnungKennzeichnenTyp.VERBLISTERUNG.getDatabaseTag()) + 
                    " OR " + 
                    "AEVO_KENNZEICHNEN_FUER" + " IS NULL " + 
                " ) " +
                " AND " +
                
                lFormat.formatWhereBoolean("AEVO_STORNIERT_KZ", false) + 
                " AND " +
                
                Validation.getWhereFuerUeberschneidungsPruefung(
                        AerztlicheVerordnung.class, 
                        "AEVO_VER_DATUM", 
                        "AEVO_ABS_DATUM", 
                        lStartDate, 
                        lEndDate, 
                        lFormat, true, true);
        
        
        // Nach Arzt einschränken
        if (pArzt != null)
        {
            // The doctor filter is put in front and joined with AND. Without a doctor,
            // prescriptions from all doctors are returned.
            lWhereClause = BusinessObjectUtil.getFormat().formatWhereLong("AEVO_VER_ARZT_ID", pArzt.getId()) + " AND " + lWhereClause;
        }
        
        QueryDefinition lVerordnungen = new QueryDefinition(AerztlicheVerordnung.class);
        
        QueryDefinition lVerArzt = new QueryDefinition(Arzt.class);
        lVerArzt.addJoinQuery("PERS_TITE_ID", new QueryDefinition(Titel.class));
        lVerordnungen.addJoinQuery("AEVO_VER_ARZT_ID", lVerArzt);
        
        QueryDefinition lBewohner = new QueryDefinition(Bewohner.class);
        lBewohner.addWantedColumn("PERS_VORNAME");
        lBewohner.addWantedColumn("PERS_NACHNAME");
        // The resident join gets its own alias so that its PERS_ columns do not clash with those
        // of the joined doctor.
        lBewohner.setAlternativeAlias('A');
        lVerordnungen.addJoinQuery("AEVO_PERSCLIENT_ID", lBewohner);
        
        QueryDefinition lDarreichungsform = new QueryDefinition(VerabreichungsForm.class);
        lVerordnungen.addJoinQuery("AEVO_VAFO_ID", lDarreichungsform);
        
        lVerordnungen.setWhereClause(lWhereClause);
        
        // Restricts the result to the residents passed in, through AEVO_PERSCLIENT_ID.
        ArrayList<AerztlicheVerordnung> lExecuteQuery = lVerordnungen.executeQuery("AEVO_PERSCLIENT_ID", pBewohner);
        
        // Loads the appointments and attaches them to the prescriptions already found, using the
        // default connection.
        AerztlicheVerordnungTermin.queryAndSetTermine(lExecuteQuery, Application.getDanConnectionWhenInstance());

        return lExecuteQuery;
    }
    
    
    /**
     * Liefert die Anzahl der ärztlichen Verordnungen für den übergebenen Bewohner
     *
     * @param pBewohner
     * @return
     * @throws Exception
     */
    public static Long queryVerordnungenCount(Bewohner pBewohner) throws Exception 
    {
        String lWhereClause = BusinessObjectUtil.getFormat().formatWhereLong("AEVO_PERSCLIENT_ID", pBewohner.getId());
        QueryDefinition lVerordnungen = new QueryDefinition(AerztlicheVerordnung.class);
        lVerordnungen.setWhereClause(lWhereClause);

        return lVerordnungen.executeQueryCount();
    }    
    
    
    /**
     * Liefert die Anzahl der Verordnungen, die als Dauer gelten.
     * 
     * (Dauer = keine Bedarfsmedikation und Verabreichungsform ist medikamentös)
     * @param pBewohner
     * @return
     * @throws Exception
     */
    public static int queryVerordnungenCountDauermedikament(Bewohner pBewohner) throws Exception {
        
	DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
        // A missing discontinuation date is replaced by tomorrow, so an open prescription counts
        // as active. For example, if now is 10:00 on the 5th and AEVO_ABS_DATUM is NULL, the
        // replacement value is the 6th, and the 6th is later than now.
        String lNow = lFormat.formatTimestamp(Uhr.getTime());
        String lTomorrow = lFormat.formatTimestamp(Uhr.getTime().getNextDay());
        // Prescriptions starting later today still count. Those starting from tomorrow on do not.
        String lTodayEndOfDay = lFormat.formatTimestamp(Uhr.getTime().getEndOfDay());
        
        // Parameter:
        // nicht stornierte
        // für Bewohner
        // Tages-/Dauermedikamente
        // aktuelle Abgesetzte 
        
        String lWhereClause = lFormat.formatWhereCurrentMandant(AerztlicheVerordnung.class) +
                " AND " + 
                lFormat.formatWhereLong("AEVO_PERSCLIENT_ID", pBewohner.getId()) +
                " AND " +
                lFormat.formatWhereNotLong("AEVO_BEDARF", AerztlicheVerordnungBedarfTyp.BEDARFSMEDIKATION.getDatabaseTag()) +
                " AND " +
                lFormat.formatWhereBoolean("AEVO_STORNIERT_KZ", false) +
                " AND " +
                lFormat.ersatzwertFallsNull("AEVO_ABS_DATUM", lTomorrow) + " > " + lNow +
                " AND " +
                lFormat.formatWhereBoolean("VAFO_MEDIKAMENTOES_KZ", true) +
                " AND " +
                "AEVO_VER_DATUM" + " <= " + lTodayEndOfDay;
        
        
        QueryDefinition lVerordnungen = new QueryDefinition(AerztlicheVerordnung.class);
        QueryDefinition lVerabForm = new QueryDefinition(VerabreichungsForm.class);
        lVerordnungen.addJoinQuery("AEVO_VAFO_ID", lVerabForm);
        lVerordnungen.setWhereClause(lWhereClause);
        
        // The count comes from the size of the loaded result, not from a COUNT query.
        return lVerordnungen.executeQuery().size();
        
    }
    
    
    
    
    /**
     * Liefert alle ärztlichen Verordnungen, die mit einer Maßnahme verknüpft sind
     * @param pMassnahme
     * @return
     * @throws Exception
     */
    public static ArrayList<AerztlicheVerordnung> queryVerordnungen(Massnahme pMassnahme) throws Exception
    {
        ArrayList<AerztlicheVerordnung> lVerordnungen = new ArrayList<>();
        
        for (MassnahmenVerordnung lMassVerordnung : MassnahmenVerordnung.queryVerknuepfungen(pMassnahme))
        {
            lVerordnungen.add(lMassVerordnung.getAerztlicheVerordnung());
        }
        
        // Verordnungen aus den Terminen nur einbeziehen, wenn Touch-Basis nicht erlaubt ist
        if (DanProgram.getActivatedProgram().getPflege().isTouchBasisAllowed() == false)
        {        
            for (MassnahmenTermin lMassnahmenTermin : MassnahmenTermin.queryTermineKomplett(pMassnahme))
            {
                AerztlicheVerordnung lVerordnung = lMassnahmenTermin.getAerztlicheVerordnung();
                
                // Skips appointments without a prescription, and skips prescriptions that are
                // already in the list because of a link.
                if (lVerordnung != null && lVerordnungen.contains(lVerordnung) == false)
                {
                    lVerordnungen.add(lVerordnung);
                }
            }
        }
        
        return lVerordnungen;
    }
    

    /**
     * Gibt alle Verordnungen zum Filter mit Verordnungsarzt, Absetzarzt und
     * Verabreichungsform zurück.
     *
     * @param pAEVOFilter Gefüllter Filter
     *
     * @return Liste der Verordnungen, sortiert mit dem AerztlicheVerordnungComparator
     *
     * @throws Exception
     */
    public static ArrayList<AerztlicheVerordnung> queryVerordnungenMitArt(AEVOFilter pAEVOFilter) throws Exception 
    {
        String lOrderByClause = " ORDER BY " + "AEVO_STORNIERT_KZ" + ", " + "AEVO_VER_DATUM";
      

        //Bilde diverse Abfrageobjekte
        QueryDefinition lVerordnungen = new QueryDefinition(AerztlicheVerordnung.class);

        QueryDefinition lVerArzt = new QueryDefinition(Arzt.class);
        QueryDefinition lAbsArzt = new QueryDefinition(Arzt.class);

        // Both doctor joins use the same class. The alternative alias keeps the discontinuing
        // doctor apart from the prescribing doctor.
        lAbsArzt.setAlternativeAlias('A');

        QueryDefinition lArt = new QueryDefinition(VerabreichungsForm.class);

        //Verbinde sie miteinander
        lVerordnungen.addJoinQuery("AEVO_VER_ARZT_ID", lVerArzt);
        lVerordnungen.addJoinQuery("AEVO_ABS_ARZT_ID", lAbsArzt);

        lVerordnungen.addJoinQuery("AEVO_VAFO_ID", lArt);

        //Filtere Sachen weg, die nicht gebraucht werden
        lVerordnungen.setWhereClause(pAEVOFilter.buildWhere());

        //Sortiere
        lVerordnungen.setOrderByClause(lOrderByClause);

        //Hole alles ab

        ArrayList<AerztlicheVerordnung> lResult = lVerordnungen.executeQuery(
                    pAEVOFilter.getDanConnection(),
                    "AEVO_PERSCLIENT_ID", pAEVOFilter.getBewohnerListe());
        // The in-memory sort with the comparator decides the final order. The ORDER BY above only
        // sets the order in which the rows are read.
        Collections.sort(lResult, new AerztlicheVerordnungComparator());

        return lResult;
    }
    
    
    /**
     * Prüft ob zum übergebenen Zeitpunkt eine aktuelle Verordnung existiert
     * @param pBewohner
     * @param pHeute
     * @return
     */
    public static boolean existiertAktuelleVerordnung(Bewohner pBewohner, DanDate pHeute) throws Exception
    {
        // Uses formatDate and not a timestamp, unlike the long-term medication count.
        String lNow = BusinessObjectUtil.getFormat().formatDate(pHeute);
        String lTomorrow = BusinessObjectUtil.getFormat().formatDate(pHeute.getNextDay());
        
        String lWhereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(AerztlicheVerordnung.class) +
                " AND " +
                BusinessObjectUtil.getFormat().formatWhereLong("AEVO_PERSCLIENT_ID", pBewohner.getId()) +
                " AND " +
                BusinessObjectUtil.getFormat().formatWhereBoolean("AEVO_STORNIERT_KZ", false) +
                " AND " +
                BusinessObjectUtil.getFormat().ersatzwertFallsNull("AEVO_ABS_DATUM", lTomorrow) + " > " + lNow;
        
        return Validation.rowExists("AERZ_VERORDNUNGEN", lWhereClause);    
    }

    /**
     * Zentrale Methode zum Abrufen aller Verordnungen.
     *
     * @param pWhereClause
     *            Where Klausel
     * @param pOrderByClause
     *            Order by Klausel
     *
     * @return Liste aller AerztlichenVerordnungen
     *
     * @throws Exception
     */
    public static ArrayList queryVerordnungen(String pWhereClause,
            String pOrderByClause) throws Exception 
    {

        QueryDefinition lVerordnungen = new QueryDefinition(AerztlicheVerordnung.class);

        QueryDefinition lVerArzt = new QueryDefinition(Arzt.class);
        QueryDefinition lAbsArzt = new QueryDefinition(Arzt.class);

        // A second alias for the discontinuing doctor, because Arzt is joined twice.
        lAbsArzt.setAlternativeAlias('A');

        lVerordnungen.addJoinQuery("AEVO_VER_ARZT_ID", lVerArzt);
        lVerordnungen.addJoinQuery("AEVO_ABS_ARZT_ID", lAbsArzt);

        lVerordnungen.setWhereClause(pWhereClause);
        lVerordnungen.setOrderByClause(pOrderByClause);

        return lVerordnungen.executeQuery();

    }
    
    

    /**
     * Abfrage der ärztlichen Verordnungen für den Report der Pflegekennzahlen
     *
     * @param pWundVerhaeltnis Liste der Wundverhältnisse
     * @return Liste der Verordnungen
     *
     * @throws Exception
     */
    public static ArrayList<AerztlicheVerordnung> queryVerordnungenPflegekennzahlen(ArrayList<WundVerhaeltnis> pWundVerhaeltnis) throws Exception 
    {
        QueryDefinition lVerordnungen = new QueryDefinition(AerztlicheVerordnung.class);
        
        // Loads only the wound-relation and resident columns that the report needs.
        lVerordnungen.addWantedColumn("AEVO_WDVH_ID");
        lVerordnungen.addWantedColumn("AEVO_PERSCLIENT_ID");
        
        lVerordnungen.setWhereClause(BusinessObjectUtil.getFormat().formatWhereBoolean("AEVO_STORNIERT_KZ", false));

        return lVerordnungen.executeQuery(
                "AEVO_WDVH_ID", pWundVerhaeltnis);

    }
    
    

    /**
     * Abfrage der ärztlichen Verordnungen der BtM-Medikamente für den Report der Pflegekennzahlen
     *
     * @param pBewohnerList
     * @param pVon
     * @param pBis
     * 
     * @return Liste der Verordnungen
     *
     * @throws Exception
     */
    public static ArrayList<AerztlicheVerordnung> queryPflegekennzahlenBTM(ArrayList<Bewohner> pBewohnerList, DanDate pVon, DanDate pBis) throws Exception 
    {
        QueryDefinition lVerordnungen = new QueryDefinition(AerztlicheVerordnung.class);

        // Loads only the columns that the narcotics report evaluates.
        lVerordnungen.addWantedColumn("AEVO_PERSCLIENT_ID");
        lVerordnungen.addWantedColumn("AEVO_VER_DATUM");
        lVerordnungen.addWantedColumn("AEVO_ABS_DATUM");
        lVerordnungen.addWantedColumn("AEVO_BETAEUBMIT_KZ");
        lVerordnungen.addWantedColumn("AEVO_MEDIKAMENT");
        
        DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
        
        lVerordnungen.setWhereClause(
                lFormat.formatWhereBoolean("AEVO_STORNIERT_KZ", false) + " AND " + 
                lFormat.formatWhereBoolean("AEVO_BETAEUBMIT_KZ", true) + " AND " + 
                "AEVO_VER_DATUM" + " >= " + lFormat.formatDate(pVon) +
                " AND " + 
                " ( " + 
                    "AEVO_ABS_DATUM" + " IS NULL " + 
                    " OR " + 
                    "AEVO_ABS_DATUM" + " < " +  lFormat.formatDate(pBis) + 
                " ) ");

        return lVerordnungen.executeQuery(
                "AEVO_PERSCLIENT_ID", pBewohnerList);
        

    }    
 
    
    /**
     * Abfrage der ärztlichen Verordnungen für den Report der Pflegekennzahlen
     * beim "Verband"-Zähler.
     *
     * @param pWundVerhaeltnis Liste der Wundverhältnisse
     * @return Liste der Verordnungen
     *
     * @throws Exception
     */
    public static ArrayList<AerztlicheVerordnung> queryVerordnungenPflegekennzahlenVerband(ArrayList<WundVerhaeltnis> pWundVerhaeltnis) throws Exception 
    {
        QueryDefinition lVerordnungen = new QueryDefinition(AerztlicheVerordnung.class);
        
        QueryDefinition lVerabForm = new QueryDefinition(VerabreichungsForm.class);
        lVerordnungen.addJoinQuery("AEVO_VAFO_ID", lVerabForm);
        
        lVerordnungen.addWantedColumn("AEVO_WDVH_ID");
        lVerordnungen.addWantedColumn("AEVO_PERSCLIENT_ID");
        lVerabForm.addWantedColumn("VAFO_BEZEICHNUNG");
        
        DatabaseFormatter format = BusinessObjectUtil.getFormat();

        lVerordnungen.setWhereClause(
                format.formatWhereBoolean("AEVO_STORNIERT_KZ", false) + 
                " AND " + 
                " ( " +
                    format.formatWhereString(lVerabForm.getColumnDescription("VAFO_BEZEICHNUNG"), "Verb\u00e4nde") +
                    " OR " +
                    format.formatWhereString(lVerabForm.getColumnDescription("VAFO_BEZEICHNUNG"), "Verband") +
                " ) " );


        return lVerordnungen.executeQuery("AEVO_WDVH_ID", pWundVerhaeltnis);
    }    
 
    
    
}
