package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.controlling.AbstractController;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.Validation;
import dan.database.metaData.ColumnDescription;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.shared.DanModule;
import dan.shared.DanModuleRegister;
import dan.shared.DanProgram;
import dan.shared.WBModuleAmbulantTransparanzBridge;
import dan.stammdaten.businessObjects.util.DanAmbOfflineSperrenAllowedInterface;
import dan.stammdaten.businessObjects.util.Schmerz_Frage_Key;
import dan.stammdaten.businessObjects.util.VitalSchwellBerichtTextHandlerBasis;
import dan.touch.bo.TJournal;
import dan.util.ApplicationServerDBConnectionMode;
import dan.util.DanDate;
import dan.util.DanNumberFormat;
import dan.util.DanUtil;
import dan.util.DurchfuehrungsStatus;
import dan.util.MassnahmeArt;
import dan.util.MassnahmenTerminTyp;
import dan.util.Schichten;
import dan.util.Uhr;
import dan.zippzapp.transparanz.logik.TransparanzSchaltflaeche;
import de.danprodukte.amboff.database.types.DurchfuehrungsFeldTyp;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

/** Durchführung einer Maßnahme
 */
public class MassnahmenDurchfuehrung
        extends BusinessObject
        implements StornierbarExtraText, Schichten, BewohnerAbhaengig, TJournal, RIAGesamt, DanAmbOfflineSperrenAllowedInterface, TransparanzSchaltflaeche
{
    private static final ResourceBundle iResources = DanProgram.getActivatedProgram().getResourceHandler()
            .getResource("dan.resources.pflegedok");
    private boolean isVonPDA = false;

    /**
     * @param pErledigtAmUm Erledigt-Am-Um-Zeitpunkt
     * @param pDanConnection Datenbank-Zugang
     */
    private void setSekundenForAerztlicheVerordnungBestand(DanDate pErledigtAmUm, DanConnection pDanConnection)
            throws Exception
    {
        // Seconds are only stored when the measure type allows medical prescriptions and at least
        // one linked prescription keeps a stock, so that stock bookings can be distinguished
        // within the same minute.
        if ((getMassnahmeArt().isAerztlicheVerordnungAllowed()) && (getMassnahme() != null) &&
             (MassnahmenVerordnung.isKennzeichenGesetzt(MassnahmenVerordnung.queryVerknuepfungen(getMassnahme(), pDanConnection), v -> v.getAerztlicheVerordnung().isMitBestandsfuehrung())))
        {
            loadGgfDruchfuehrungsFelder(pDanConnection);
            // Only the seconds part of the completion time is stored, e.g. 10:15:42 gives 42.
            setDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.AEVO_SEKUNDEN_FUER_BESTAND, (long)pErledigtAmUm.getSecond());
        }
    }

    /** Bei Erledigung, Nicht-Durchführung oder Verschiebung einer geplanten Durchführung werden die Werte
     * auf die Durchführungen der eventuellen 2ten Pflegeperson übertragen.
     */
    private void updateNteDurchfuehrung(TransactionParameter transPara, MassnahmenDurchfuehrung oldDurchfuehrung)
            throws Exception
    {
        DanConnection lDanConnection = null;

        // On the application server the transaction's connection must be used so that the child
        // query runs in the same transaction as the update.
        if (ApplicationServerDBConnectionMode.getInstance().isActive())
        {
            lDanConnection = (DanConnection)transPara.getDanConnection();
        }
        else
        {
            lDanConnection = Application.getInstance().getDanConnection();
        }

        DanDate geplantUm = getGeplantAmUm();
        DurchfuehrungsStatus newStatus = getStatus();
        Massnahme massnahme = getMassnahme();
        boolean isErledigt = DurchfuehrungsStatus.ERLEDIGT.equals(newStatus);
        boolean isNichtDurchgefuehrt = DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals(newStatus);
        // A rescheduling is only detected when a new planned time exists and differs from the
        // stored one; a cleared planned time is not treated as a move.
        boolean isVerschoben = (geplantUm != null) && (DanUtil.hasValueChanged(geplantUm,
                                                                               oldDurchfuehrung.getGeplantAmUm()));

        // Values are only propagated when the old state was planned and the change is a
        // completion, a non-execution or a rescheduling; later edits of an already finished
        // execution do not reach the children.
        if ((DurchfuehrungsStatus.GEPLANT.equals(oldDurchfuehrung.getStatus())) &&
             (isErledigt || isNichtDurchgefuehrt || isVerschoben) && isManipulate2PflegepersonNotwendig(massnahme, newStatus, transPara))
        {
            ArrayList<ColumnDescription> columns = getMyTableDescription().getColumnsWithoutStandardColumns();

            for (MassnahmenDurchfuehrung durchf : queryKinder(lDanConnection))
            {
                for (ColumnDescription column: columns)
                {
                    String columnName = column.getName();

                    // Columns that legitimately differ between the first and the second care
                    // person are left untouched so that the child keeps its own identity and
                    // assignment.
                    if (!isDiffFeld2tePflegeperson(columnName))
                    {
                        durchf.setValue(columnName, getValue(columnName));
                    }
                }

                // Completion time and status are always copied, also for non-execution and
                // rescheduling, so that the children never diverge from the first person's state.
                durchf.setErledigtAmUm(getErledigtAmUm());
                durchf.setStatus(newStatus);

                if (isErledigt)
                {
                    durchf.setAufwand(getAufwand());

                    // The handwriting sign is only taken over for entries coming from the mobile
                    // device; otherwise each child keeps its own sign.
                    if (isVonPDA())
                    {
                        durchf.setHandzeichen(getHandzeichen());
                        durchf.setVonPDA(true);
                    }
                }

                loadGgfDruchfuehrungsFelder();

                if (!getFeldMap().isEmpty())
                {
                    // Only a child that already exists in the database has stored fields to load;
                    // an unsaved child keeps its empty map and receives only the copied values.
                    if (durchf.getId() != null)
                    {
                        durchf.loadGgfDruchfuehrungsFelder();
                    }

                    // Every field of this first-person execution is copied to the child; a key the
                    // child does not yet hold is created by the setter.
                    for (DurchfuehrungsFeldTyp lKey : getFeldMap().keySet()) // Werte kopieren oder neu Anlegen
                    {
                        durchf.setDurchfuehrungsFeldWert(lKey, getDurchfuehrungsFeldWert(lKey));
                    }

                    // This loop iterates the keys of this object's own field map and tests them
                    // against the same map, so the inner condition is never true and no field is
                    // cleared on the child.
                    for (DurchfuehrungsFeldTyp lKey : getFeldMap().keySet())
                    {
                        if (!getFeldMap().containsKey(lKey))
                        {
                            durchf.setDurchfuehrungsFeldWert(lKey, null);
                        }
                    }
                }

                durchf.update(transPara);
            }
        }
    }

    /** Bei Status "nicht durchgeführt" werden konfliktbehaftete Verweise im ZMTE
     * über die Transparenz-Bridge des VSoft-Moduls aufgelöst.
     */
    private void solveGGfReferencesInZMTE()
    {
        if (!DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals(getStatus()))
        {
            return;
        }

        // The module handler must return the VSoft module; a different or missing module leads to
        // a cast or null failure here.
        WBModuleAmbulantTransparanzBridge lBridge = ((DanModuleRegister.WBModuleVSoft)(Object)DanModule.getHandler().find("MODULE_VSOFT")).getAmbulantTransparanzBridge();
        lBridge.solveConflictingReferencesInZMTE(this);
    }

    /** Ermittlung der 2ten Durchführungen
     */
    private ArrayList<MassnahmenDurchfuehrung> queryKinder(DanConnection lDanConnection)
            throws Exception
    {
        DatabaseFormatter lFormatter = lDanConnection.getDatabaseFormatter();
        QueryDefinition queryMsdu = new QueryDefinition(MassnahmenDurchfuehrung.class);
        QueryDefinition queryMste = new QueryDefinition(MassnahmenTermin.class);

        queryMsdu.addJoinQuery("MSDU_MSTE_ID", queryMste);

        // Children are found by their reference to this execution's id and must belong to the same
        // measure; the join on the appointment restricts the result to rows that have one.
        String whereClause = lFormatter.formatWhereLong("MSDU_ERSTE_PPERSON_MSDU_ID", getId()) +
                             " AND " + lFormatter.formatWhereLong("MSDU_MASS_ID", getMassnahme());

        queryMsdu.setWhereClause(whereClause);

        return queryMsdu.executeQuery(lDanConnection);
    }

    /** Sonderbehandlung für Termine der Arbeitsliste vom Typ {@link MassnahmenTerminTyp#DIABETES_BLUTZUCKER}.
     */
    private void validateBlutzucker() throws Exception
    {
        if ((getMassnahmenTermin() != null) && (MassnahmenTerminTyp.DIABETES_BLUTZUCKER.equals(getMassnahmenTermin().getTyp())) &&
             (DurchfuehrungsStatus.ERLEDIGT.equals(getStatus())))
        {
            Vitalwert vitalwert = getVitalwert();

            // The vital value reference must be set before its blood sugar fields are checked; the
            // check raises a field validation error otherwise.
            Validation.checkNotNull(this, "MSDU_VITA_ID");

            if (vitalwert.getBlutzuckerMG() == null)
            {
                throw new DanFieldValidationException(1, "VITA_BLUTZ_MG", getVitalwert());
            }

            if (vitalwert.getBlutzuckerMMol() == null)
            {
                throw new DanFieldValidationException(1, "VITA_BLUTZ_MMOL", getVitalwert());
            }

            String besonderheit = MassnahmenDurchfuehrung.iResources.getString("diabetes.durchfuehrung.blutzuckermessung");

            // The placeholder <bz1> receives the mg value unchanged, <bz2> the mmol value with one
            // decimal, e.g. 5.55 becomes 5.6 depending on rounding of the format.
            besonderheit = besonderheit.replace("<bz1>", vitalwert.getBlutzuckerMG().toString());
            besonderheit = besonderheit.replace("<bz2>", DanNumberFormat.decimalFormat("#0.0", vitalwert.getBlutzuckerMMol()));

            // The special note is overwritten on each validation, so earlier text in it is
            // replaced.
            setBesonderheit(besonderheit);
        }
    }

    /**
     * Speichert den Engel der Durchführung per Insert.
     * @param pTransPara Das TransaktionParameterObjekt
     * @param pStatus Status der Durchführung
     */
    private void insertEngel (TransactionParameter pTransPara, DurchfuehrungsStatus pStatus, DanConnection pDanConnection)
    throws Exception
    {
        // Only the first care person stores the assessment; second-person executions skip it
        // entirely.
        if (!isErstePflegeperson())
        {
            return;
        }

        Engel lEngel = getEngel(pDanConnection);
        MassnahmeArt lArt = getMassnahmenArt();
        if (lEngel != null)
        {
            // A missing type is taken from the measure's stored assessment, which is read fresh
            // from the database because the measure's reference may carry only the id.
            if (lEngel.getEngelType() == null)
            {
                // Engeltyp von der Maßnahme übernehmen
                if (getMassnahme() != null && getMassnahme().getEngel() != null && getMassnahme().getEngel().getId() != null)
                {
                    Engel lEngelWithType = (Engel)BusinessObjectUtil.getBusinessObject(pDanConnection, getMassnahme().getEngel().getId(), Engel.class);
                    lEngel.setEngelType(lEngelWithType.getEngelType());
                }
            }
            lEngel.setBewohner(getBewohner());

            if (DanProgram.BasisAppServer.isActive())
            {
                // LastUser und Timestamp der Durchführung übernehmen
                lEngel.setLastUser(getLastUser());
                lEngel.setTimestamp(getTimestamp());
            }

            // The insert may return no identification, in which case the assessment keeps its
            // previous id.
            TransactionIdentification lInsert = lEngel.insert(pTransPara);

            if (lInsert != null)
            {
                lEngel.setId(lInsert.getId());
            }

            setEngel(lEngel);
        }
        else if ((lArt == MassnahmeArt.SCHMERZ || lArt == MassnahmeArt.T_SCHMERZ) &&
                 DurchfuehrungsStatus.ERLEDIGT.equals(pStatus) && !getStorniert() &&
                 isErstePflegeperson() && getBESD() == null)
        {
            throw new DanValidationException(iResources.getString("dialog.durchfuehrung.engel.kein.bereich.getestet"));
        }
    }

    /**
     * Hier wird der Text aus dem Engel übernommen und bei Bedarf in einer Eintragung oder einem neuen Bericht gespeichert.
     */
    private void setEngelBericht(DanConnection pDanConnection) throws Exception
    {
        Engel lEngel = getEngel(pDanConnection);

        // Bericht vorhanden, PositiverFingertestText auch vorhanden
        if (getBericht() != null && lEngel != null && lEngel.getPositiverFingertestText() != null && !lEngel.getPositiverFingertestText().equals(""))
        {
            // The stored report is read completely first so that its existing entry is extended
            // and not replaced by an empty value.
            Bericht lSaveBericht = (Bericht) getBericht().readFallsSpalteNull(pDanConnection);
            lSaveBericht.setValue("BERI_UEBERGABE_KZ", Boolean.TRUE); // als Übergabebericht markieren
            
            // Gibt es die Engeldaten schon im Text?
            if (DanUtil.isEmpty(lSaveBericht.getEintragung()) 
                || lSaveBericht.getEintragung().indexOf(lEngel.getPositiverFingertestText()) == -1)
            {
                // An empty entry yields the text "null" at the start, since the concatenation uses
                // the value as it is.
                String lText = lSaveBericht.getEintragung() +
                               "\n\n" + Application.getInstance().getDanConnection().getCurrentUser().getHandzeichen() +
                               ", " + Uhr.getTime().toDateHourMinuteString() + ":" +
                               "\n" + lEngel.getPositiverFingertestText();

                lSaveBericht.setValue("BERI_EINTRAGUNG", lText);
            }

            lSaveBericht.setValueChanged(true);
            setBericht(lSaveBericht);
        }
        // kein Bericht vorhanden, PositiverFingertestText vorhanden
        else if (lEngel != null && lEngel.getPositiverFingertestText() != null && !"".equals(lEngel.getPositiverFingertestText()))
        {
            // Wenn Bericht schon mit den Engel Daten gesetzt ist, dann nicht noch einmal setzen
            if (getBericht() != null && getBericht().getEintragung().contains(lEngel.getPositiverFingertestText()))
            {
                return;
            }

            Uhr.checkGetTimeDanRed();

            DanDate lNow = Uhr.getTime();

            Bericht lSaveBericht = new Bericht();
            lSaveBericht.setValue("BERI_PERSCLIENT_ID", getBewohner());
            lSaveBericht.setValue("BERI_DATUM", lNow);
            lSaveBericht.setValue("BERI_EREIGNISDATUM", lNow);
            lSaveBericht.setValue("BERI_FIRST_USER", Application.getInstance().getDanConnection().getCurrentUser().getHandzeichen());
            MassnahmeArt lMassArt = getMassnahmenArtMitMassnahme();
            lSaveBericht.setValue("BERI_MASSNAHMEART", lMassArt);
            lSaveBericht.setValue("BERI_UEBERGABE_KZ", Boolean.TRUE);// als Übergabebericht markieren
            if (getMassnahme() != null)
            {
                lSaveBericht.setValue("BERI_ANAMNESE_PKT", getMassnahme().getAnamnesePunkt());
                lSaveBericht.setValue("BERI_PROBLEM_NR", getMassnahme().getProblemNummer());
                lSaveBericht.setValue("BERI_VARIANTEN_NR", getMassnahme().getVariantenNummer());
            }
            lSaveBericht.setValue("BERI_EINTRAGUNG", lEngel.getPositiverFingertestText());
            setBericht(lSaveBericht);
        }
    }

    /**
     * Erzeugt einen Übergabebericht, wenn im Fingertest das maximale, akzeptable Schmerzmaß
     * überschritten wurde und noch kein solcher Bericht vorhanden ist.
     */
    private void insertGgfSchmerzBericht(DanConnection pDanConnection) throws Exception
    {
        Engel lEngel = getEngel(pDanConnection);

        // The report is only considered for a saved pain record and an assessment recording pain
        // on the scale from 1 to 10.
        if (getSchmerz() != null && getSchmerz().getId() != null &&
            lEngel != null && lEngel.isMitSchmerzen1bis10() )
        {
            Schmerz_Frage lSchmerzFrage = Schmerz_Frage.queryFrage(getBewohner(), getSchmerz(), Schmerz_Frage_Key.LOKALISATION_MAX_SCHMERZMASS, pDanConnection);
            if (lSchmerzFrage != null && lSchmerzFrage.getLong() != null)
            {
                // maximales akzeptables Schmerzmaß
                int lMaxSchmerzMass = lSchmerzFrage.getLong().intValue();
                // alle Schmerzen, die maximales, akzeptables Schmerzmaß überschreiten
                ArrayList<String> lSchmerzMaxUeberschrittenList = getEngel(pDanConnection).getSchmerzMaxUeberschritten(lMaxSchmerzMass);
                // Einige Schmerzen überschreiten das maximale, akzeptable Schmerzmaß
                if (!DanUtil.isEmpty(lSchmerzMaxUeberschrittenList))
                {
                    String lBerichtText1 = "Maximales, akzeptables Schmerzma\u00df";
                    String lBerichtText2 = "wurde \u00fcberschritten";
                    String lBerichtText3 = "Pr\u00fcfung von nicht-medikament\u00f6sen und medikament\u00f6sen (Bedarfsmedikation) Ma\u00dfnahmen, ggf. \u00c4rztinfo.";
                    String lBerichtMessage = lBerichtText1 + " " + lMaxSchmerzMass + " " + lBerichtText2 + ":" + "\n" +
                                             DanUtil.append("\n", lSchmerzMaxUeberschrittenList) + "\n" +
                                             lBerichtText3;

                    // Ein Bericht mit diesem Text schon existiert, dann wird abgebrochen
                    Bericht lBericht = getBericht();
                    // A report already containing all three fixed text parts counts as the same
                    // report; the overrun list is not compared, so changed values do not produce a
                    // new one.
                    if (lBericht != null && lBericht.getEintragung() != null &&
                        lBericht.getEintragung().indexOf(lBerichtText1) != -1 &&
                        lBericht.getEintragung().indexOf(lBerichtText2) != -1 &&
                        lBericht.getEintragung().indexOf(lBerichtText3) != -1)
                    {
                        return;
                    }
                    else
                    {
                        DanDate lNow = DanProgram.getActivatedProgram().getUhrHandler().getTime();

                        Bericht lBericht1 = new Bericht();
                        lBericht1.setValue("BERI_PERSCLIENT_ID", getBewohner());
                        lBericht1.setValue("BERI_DATUM", lNow);
                        lBericht1.setValue("BERI_EREIGNISDATUM", lNow);
                        lBericht1.setValue("BERI_FIRST_USER", pDanConnection.getCurrentUser().getHandzeichen());

                        MassnahmeArt lMassArt = getMassnahmenArtMitMassnahme();
                        lBericht1.setValue("BERI_MASSNAHMEART", lMassArt);
                        lBericht1.setValue("BERI_UEBERGABE_KZ", Boolean.TRUE);// als Übergabebericht markieren

                        if (getMassnahme() != null)
                        {
                            lBericht1.setValue("BERI_ANAMNESE_PKT", getMassnahme().getAnamnesePunkt());
                            lBericht1.setValue("BERI_PROBLEM_NR", getMassnahme().getProblemNummer());
                            lBericht1.setValue("BERI_VARIANTEN_NR", getMassnahme().getVariantenNummer());
                        }
                        lBericht1.setValue("BERI_EINTRAGUNG", lBerichtMessage);
                        setBericht(lBericht1);

                        // Meldung Schmerzmaß überschritten
                        if (Application.isInstance())
                        {
                            String lMeldungText = "Maximales, akzeptables Schmerzma\u00df " + lMaxSchmerzMass +
                                                  " wurde \u00fcberschritten " +
                                                  DanUtil.append("\n", lSchmerzMaxUeberschrittenList) +
                                                  ".\nEin automatischer Bericht mit \u00dcbergabeinfo wurde erzeugt.\nBitte pr\u00fcfen Sie nicht-medikament\u00f6se und medikament\u00f6se Ma\u00dfnahmen (Bedarfsmedikation), informieren Sie ggf. den behandelten Arzt.";

                            AbstractController.showInformationMessageBox("Schmerzma\u00df \u00fcberschritten", lMeldungText, Application.getInstance().getOwner());
                        }
                    }
                }
            }
        }
    }

    /** Setzt den Bericht für Vitalwert-Schwellenüberschreitungen an der Durchführung.
     */
    private void setVitalwertBericht() throws Exception
    {
        if (getVitalwert() != null)
        {
            getVitalwert().setBewohner(getBewohner());
            setBericht(buildVitalwertSchwellBericht(getVitalwert(), getBericht(), getMassnahmenArtMitMassnahme(), getMassnahme()));
        }
    }

    /** Baut den Bericht für Vitalwert-Schwellenüberschreitungen. <br>
     * Bei einem gespeicherten Bericht wird der Text an die vorhandene Eintragung angehängt,
     * sonst wird ein neuer Bericht erzeugt.
     *
     * @param pVitalwert ungespeicherter Wert
     * @param pCurrentBericht vorhandener Bericht (gespeichert oder nicht, oder null falls keiner vorhanden)
     * @param pMassnahmeart Maßnahmeart des Berichts
     * @param pMassnahme Maßnahme der Durchführung
     *
     * @return (neuer) Bericht, oder der übergebene Bericht
     */
    public static Bericht buildVitalwertSchwellBericht(Vitalwert pVitalwert, Bericht pCurrentBericht, MassnahmeArt pMassnahmeart, Massnahme pMassnahme)
            throws Exception
    {
        // Auf dem Applikationsserver bleibt der Bericht unverändert
        if (ApplicationServerDBConnectionMode.getInstance().isActive())
        {
            return pCurrentBericht;
        }
        
        if (pVitalwert != null)
        {
            SchwellenParameter lSchwellenParameter = SchwellenParameter.getSchwellenParameters(pVitalwert.getBewohner());
            String lEintragung = new VitalSchwellBerichtTextHandlerBasis().buildSchwellwertBerichtText(SchwellenParameter.VITA_SCHWELL_LIST,
                                                                                pVitalwert,
                                                                                lSchwellenParameter,
                                                                               Locale.getDefault(Locale.Category.FORMAT));

            Bericht lBericht = pCurrentBericht;
            // A saved report without loaded entry text is read again so that the contains check
            // below works on the stored text.
            if (lBericht != null && lBericht.getId() != null && DanUtil.isEmpty(lBericht.getEintragung()))
            {
                lBericht = (Bericht) lBericht.readFallsSpalteNull();
            }

            // Nothing is changed when no threshold is exceeded or the report already contains
            // exactly this text.
            if (DanUtil.isEmpty(lEintragung) || (lBericht != null && lBericht.getEintragung().contains(lEintragung)))
            {
                return pCurrentBericht;
            }

            // es handelt sich um einen gespeicherten Bericht
            if (lBericht != null && lBericht.getId() != null)
            {
                String lEintragungNeu = lBericht.getEintragung();
                Uhr.checkGetTimeDanRed();

                // The new text is appended after a blank line with the user's sign and the current
                // time, e.g. entry + "\n\nAB, date time:\nText".
                lEintragungNeu = lEintragungNeu +
                                 "\n\n" + Application.getInstance().getCurrentUser().getHandzeichen() +
                                 ", " + Uhr.getTime().toDateHourMinuteString() + ":" +
                                 "\n" + lEintragung;

                lBericht.setEintragung(lEintragungNeu);
                return lBericht;
            }
            // es handelt sich nicht um einen gespeicherten Bericht
            else
            {
                Uhr.checkGetTimeDanRed();
                DanDate lNow = Uhr.getTime();

                Bericht lSaveBericht = new Bericht();
                lSaveBericht.setValue("BERI_PERSCLIENT_ID", pVitalwert.getBewohner());
                lSaveBericht.setValue("BERI_DATUM", lNow);
                lSaveBericht.setValue("BERI_EREIGNISDATUM", lNow);
                lSaveBericht.setValue("BERI_FIRST_USER", Application.getInstance().getDanConnection().getCurrentUser().getHandzeichen());
                lSaveBericht.setValue("BERI_MASSNAHMEART", pMassnahmeart);
                lSaveBericht.setValue("BERI_UEBERGABE_KZ", Boolean.TRUE);

                if (pMassnahme != null)
                {
                    lSaveBericht.setValue("BERI_ANAMNESE_PKT", pMassnahme.getAnamnesePunkt());
                    lSaveBericht.setValue("BERI_PROBLEM_NR", pMassnahme.getProblemNummer());
                    lSaveBericht.setValue("BERI_VARIANTEN_NR", pMassnahme.getVariantenNummer());
                }
                lSaveBericht.setValue("BERI_EINTRAGUNG", lEintragung);

                return lSaveBericht;
            }
        }
        return pCurrentBericht;
    }

    /** Fügt das Business-Objekt ein, falls es noch keine Id hat, und setzt es in der angegebenen Spalte.
     * Bsp.: MSDU_BERI_ID von BusinessObject Bericht
     * @return true, wenn eingefügt wurde
     */
    private boolean insertGgfBusinessObject(String columnName, BusinessObject pBO, TransactionParameter pTransPara)
    throws Exception
    {
        // Only objects without an id are inserted; an existing object returns false so that the
        // caller can update it instead.
        if (pBO != null && pBO.getId() == null)
        {
            pBO.preInsert();

            pBO.setTransactionIdentification(pBO.insert(pTransPara));

            setValue(columnName, pBO);
            return true;
        }
        return false;
    }

    /** Ob ein Bericht eingefuegt oder upgedated wird, ermittelt sich darüber, ob eine Bericht-Id gesetzt ist.
     * Ein vorhandener Bericht wird nur bei Änderungen upgedated.
     */
    private void insertOrUpdateBericht(TransactionParameter pTransPara)
    throws Exception
    {
        Bericht lBericht = getBericht();

        // On the application server a report without last user and timestamp receives those of the
        // execution, before insert or update.
        if (DanProgram.getActivatedProgram() == DanProgram.BasisAppServer && lBericht != null &&
            lBericht.getLastUser() == null && lBericht.getTimestamp() == null)
        {
            lBericht.setLastUser(getLastUser());
            lBericht.setTimestamp(getTimestamp());
        }

        // A freshly inserted report needs no further update in this transaction.
        if (insertGgfBusinessObject("MSDU_BERI_ID", lBericht, pTransPara))
        {
            return;
        }

        Bericht bericht = getBericht();

        if ((bericht != null) && bericht.isValueChanged())
        {
            bericht.update(pTransPara);
        }
    }

    /**
     * Prüft, ob beim Wechsel auf den Status "nicht durchgeführt" ein Bericht vorhanden ist.
     * @param pOld Alte Version desselben Business-Objekts
     */
    private void checkBerichtNichtDurchfuehren(MassnahmenDurchfuehrung pOld, DanConnection pDanConnection) throws Exception
    {
        DurchfuehrungsStatus lNewStatus = getStatus();
        DurchfuehrungsStatus lOldStatus = pOld == null ? null : pOld.getStatus();
        
        // Neustatus ist nicht Durchgeführt
        if (DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals(lNewStatus)
                // Die alte Version hatte nicht den Status "Nicht durchgeführt"
                && !DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals(lOldStatus)
                // Es ist kein Bericht gesetzt
                && getValue("MSDU_BERI_ID") == null
                // Nur für die erste Pflegeperson
                && isErstePflegeperson())
        {
            // Kennzeichenabfrage nur bei Gruppenarbeit
            if (isGruppenarbeit(pDanConnection))
            {
                // Ist das Verteilen von Gruppenberichten abgeschaltet, entfällt die Prüfung
                SystemParameter lParamGruppenberichtVerteilen = SystemParameter.getParameterForCurrentMand("MANDANT_SOZBET_BERICHT_VERTEILEN_KZ", pDanConnection);

                // Only an explicitly disabled parameter skips the check; a missing parameter or an
                // unset value still requires a report.
                if (lParamGruppenberichtVerteilen != null && Boolean.FALSE.equals(lParamGruppenberichtVerteilen.getWertBoolean()))
                {
                    return;
                }
            }

            // Changing to "not executed" without a report is refused with a field error on the
            // report column.
            throw new DanFieldValidationException(1, "MSDU_BERI_ID", this);
        }
    }
}
