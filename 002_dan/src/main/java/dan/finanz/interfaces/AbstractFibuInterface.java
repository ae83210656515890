/*
 * Exports invoices, payments, deposit-money positions and cash-book positions into a
 * finance-accounting file, and leaves the record layout to subclasses through abstract and
 * overridable schreibe… hooks. The invoice, payment, deposit-money and cash-book export methods
 * each open their output through initiateInterface (one file per Pflegeart when the Mandant splits
 * by Pflegeart), walk their objects, and flush and close through finishInterface. Invoices are
 * first split into parts (per resident, month, sign, tax rate), and the parts are counted per
 * original id so the invoice record is written after the last part. Hooks and message builders
 * read the shared current… fields. Booking dates are moved out of a closed fiscal period,
 * optionally onto a period-foreign account, and many problems are collected as texts in
 * exportErrors.
 */
package dan.finanz.interfaces;

import dan.controlling.DanFactory;
import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.controlling.systemproperties.customids.CustomID21912;
import dan.controlling.systemproperties.customids.CustomID232755;
import dan.controlling.systemproperties.customids.CustomID272910;
import dan.controlling.systemproperties.customids.CustomID274159;
import dan.controlling.systemproperties.customids.CustomID309046;
import dan.controlling.systemproperties.customids.CustomID5182;
import dan.controlling.systemproperties.customids.CustomID86318;
import dan.controlling.systemproperties.customids.CustomID92061;
import dan.controlling.systemproperties.customids.CustomID94092;
import dan.database.ColumnNames;
import dan.database.DanConnection;
import dan.database.FibuOracleConnection;
import dan.database.StammdatenQueryHandler;
import dan.database.batch.abrechnung.Abrechnung;
import dan.database.batch.abrechnung.Leistungsplanung;
import dan.database.batch.abrechnung.LeistungsplanungsCache;
import dan.database.implementation.TulipanSQLKeyWords;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.finanz.interfaces.OnlineFactoring.OnlineFactoringFibu;
import dan.finanz.interfaces.datev.DatevFibu;
import dan.finanz.interfaces.metadata.FibuMetadata;
import dan.finanz.interfaces.sap_HSDomizile.SAP_HSDomizileFibu;
import dan.finanz.interfaces.sap_ecc60.SAP_ECC60_Fibu;
import dan.finanz.interfaces.sap_r3.SAP_R3_Fibu;
import dan.finanz.interfaces.util.FibuInterfacesUtils;
import dan.finanz.interfaces.util.SummenBuchenHandler;
import dan.framework.DanNewFrameworkReference;
import dan.project.ambulant.DanAmbulant;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.AngehoerigenBeziehung;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bank;
import dan.stammdaten.businessObjects.BetreuerBeziehung;
import dan.stammdaten.businessObjects.Bettenbelegung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Bezugsperson;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.FibuUebergabe;
import dan.stammdaten.businessObjects.KassenbuchPosition;
import dan.stammdaten.businessObjects.KostenstellenAufteilung;
import dan.stammdaten.businessObjects.KrankenPflegeKasse;
import dan.stammdaten.businessObjects.KrankenkassenBeziehung;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.MandantenBank;
import dan.stammdaten.businessObjects.NatuerlichePerson;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.RechnungsSteuer;
import dan.stammdaten.businessObjects.Rentenstelle;
import dan.stammdaten.businessObjects.RentenstellenBeziehung;
import dan.stammdaten.businessObjects.Sachkonto;
import dan.stammdaten.businessObjects.Sozialamt;
import dan.stammdaten.businessObjects.SozialamtBeziehung;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.stammdaten.businessObjects.VerwahrgeldkassePosition;
import dan.stammdaten.businessObjects.Wohneinheit;
import dan.stammdaten.businessObjects.Zahlung;
import dan.util.Buchungsdatum;
import dan.util.DanDate;
import dan.util.DanFile;
import dan.util.DanFilePath;
import dan.util.DanNumberFormat;
import dan.util.DanString;
import dan.util.DanUtil;
import dan.util.Einheit;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.Monat;
import dan.util.Money;
import dan.util.Prozentsatz;
import dan.util.Uhr;
import dan.util.ZeitPeriode;
import dan.util.lastschrift.LastschriftTyp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Abstract. A concrete format implements schreibeCurrentRechnungsPosition,
 * schreibeCurrentRechnung, loescheCurrentRechnung, schreibeCurrentZahlung and canExportZahlungen.
 * It may override hooks such as schreibeSteuerPosition, canExportSteuerPositionen,
 * splitSteuerRechnungenProSteuersatz, getCharsetWriter or getExportDateiPfad. One instance carries
 * the mutable state of a run in its fields, and each export method resets only part of that state,
 * through initiateInterface and finishInterface.
 */
public abstract class AbstractFibuInterface implements ColumnNames {
    public static final int TYPE_CLASSIC_LINE = 1;

    public static final int TYPE_OFFICE_LINE = 2;

    /**
     * Accepted values of the parameter named by FIBU_KHK_OP_NUMMER. setOPBuchungstextKHKType
     * compares them with equals, so the stored text, umlaut included, must match exactly; each
     * value maps to one of the OP_NUMMER_TYPE_ codes below.
     */
    public static final String OP_NUMMER_RECHNUNGSNUMMER = "Rechnungsnummer";

    public static final String OP_NUMMER_RECHNUNGSNUMMER_BEWOHNERNUMMER = "Rechnungsnummer-Bewohnernummer";

    public static final String OP_NUMMER_NAME = "Empfänger Name";

    public static final String OP_NUMMER_RECHNUNGSNUMMER_BEWOHNERNAME = "Rechnungsnummer Bewohnername";

    /**
     * Codes stored in lKHKOPBuchungstextType and switched on by getOPBuchungstextKHK. The initial
     * value 0 matches none of them and falls to the default branch, which returns the plain
     * invoice number.
     */
    public static final int OP_NUMMER_TYPE_RECHNUNGSNUMMER = 1;

    public static final int OP_NUMMER_TYPE_RECHNUNGSNUMMER_BEWOHNERNUMMER = 2;

    public static final int OP_NUMMER_TYPE_NAME = 3;

    public static final int OP_NUMMER_TYPE_NAME_BEWOHNERNAME = 4;

    public static final int OP_NUMMER_TYPE_RECHNUNGSNUMMER_BEWOHNERNAME = 5;

    /**
     * Value key written on every part created by createEinzelRechnungenFromRechungsPositionen. It
     * holds the part's 1-based sequence number within its original invoice, e.g. 1 and 2 for a
     * collective invoice split for two residents.
     */
    protected final String SAMMELRECHNUNG_LFD_NR_RECHNUNG = "SR_RECG_LFD_NR";

    /**
     * Grouping criteria for createEinzelRechnungenFromRechungsPositionen, resolved in
     * getGruppenKeyObject: 1 groups positions by resident id (collective invoices), 2 by the month
     * of the position's start date (split per month).
     */
    private final int RECH_POS_GRUPPEN_KRITERIUM_BEWOHNER_ID = 1;

    private final int RECH_POS_GRUPPEN_KRITERIUM_ABRECH_MONAT = 2;

    /**
     * Bed occupancies per resident, read when a position takes its cost centre or cost type from
     * the room. The field is never replaced, so every lookup of this instance goes through the
     * same cache object.
     */
    private BettenbelegungCache iBettenCache = new BettenbelegungCache();

    /**
     * Names of the parameters read by setOPBuchungstextKHKType. They stay null unless a subclass
     * assigns them; while null, the lookup finds nothing and the OP text type keeps its value.
     */
    protected String FIBU_KHK_OP_NUMMER;

    protected String FIBU_KHK_OP_NUMMER_BEWOHNER;

    /**
     * Chosen OP text variant, one of the OP_NUMMER_TYPE_ codes; only setOPBuchungstextKHKType
     * changes it.
     */
    protected int lKHKOPBuchungstextType = 0;

    // Properties
    protected ResourceBundle resources = DanProgram.getActivatedProgram().getResourceHandler().getResource("dan.resources.finanzbuchhaltung");

    /**
     * Path of the main export file, set from getExportDateiPfad during construction.
     * initiateInterface opens it, and getValidFile and emptyBaseDirectory take its parent
     * directory as the base directory.
     */
    private String filename = null;

    /**
     * Path of the separate person-account file. It must be set with setNameOfPersKontoExportFile
     * before initiatePersonenkontenInterface opens it.
     */
    private String filenamePersKonto = null;

    /**
     * In Pflegeart mode outputFile, outputStream and outputBuffer are switched to the current
     * Pflegeart's entries for every position or payment. Text appended to outputBuffer during a
     * write hook therefore goes to the file of that Pflegeart.
     */
    protected File outputFile = null;

    /**
     * Passed to every FileOutputStream opened by oeffne: false truncates an existing file, true
     * appends to it.
     */
    protected boolean append = false;

    protected FileOutputStream outputStream = null;

    /**
     * Used instead of raw bytes when writeOEM is set. In Pflegeart mode finishInterface builds its
     * own writer per stream and does not use this field.
     */
    protected OutputStreamWriter dosWriter = null;

    /**
     * Persons collected during a person-account export; saveExportiertePersonenUndZeitpunkt saves
     * all its values together in one call.
     */
    protected Hashtable exportiertePersonen = null;

    public boolean personenkontenExported = false;

    /**
     * Connection whose current Mandant is refreshed in the constructor; recalculateRechnungssummen
     * reads the home currency through it.
     */
    protected DanConnection danConnection = null;

    protected StammdatenQueryHandler stammdatenQuery = null;

    protected Mandant mandant = null;

    /**
     * The export loops, isPersonenkontenUpdateNeeded and detectDoppeltVerwendeteDebitorenNummern
     * all overwrite it, so after any of them it holds the last invoice they touched.
     */
    public Rechnung currentRechnung = null;

    protected Zahlung currentZahlung = null;

    /**
     * Positions of the invoice being processed. getDebitorNummer replaces the list whenever its
     * FibuKontoNrHandler returns positions.
     */
    protected ArrayList<RechnungsPosition> positionen = null;

    protected RechnungsPosition currentPosition = null;

    protected Person currentEmpfaenger = null;

    /**
     * Debitor number of the current invoice or payment. It is reset to null at the start of each
     * invoice part and set by getDebitorNummer; a null value blocks writing.
     */
    protected Long currentDebitorNummer = null;

    protected Long currentBankkontoFibuNummer = null;

    /**
     * Person accounts keyed by Long, shared by reference with every FibuKontoNrHandler created
     * here. intitiateListen and detectDoppeltVerwendeteDebitorenNummern replace it.
     */
    protected Hashtable<Long, Personenkonto> personen = null;

    /**
     * Text gathered for the current output file. finishInterface converts it to bytes once at the
     * end and writes it, so with buffering nothing reaches the file before the run finishes.
     */
    protected StringBuffer outputBuffer = null;

    // Wird fuer die Personenkontenschnittstellen benutzt
    protected StringBuffer persKontoOutputBuffer = null;

    protected FileOutputStream persKontoOutputStream = null;

    protected OutputStreamWriter persDosWriter = null;

    /**
     * Consulted only in the Pflegeart branch of finishInterface: when false, the per-Pflegeart
     * buffers are not written there.
     */
    protected boolean useBuffer = true;

    /**
     * When true, text goes through an OutputStreamWriter using getCharsetWriter (Cp850 unless
     * overridden). When false, finishInterface encodes with the charset from CustomID309046 or,
     * without one, with the platform default.
     */
    protected boolean writeOEM = false;

    private FibuUebergabe iFibuUebergabe = null;

    /**
     * Pflegeart list, loaded by the export methods only when the Mandant splits by Pflegeart.
     * Together with that Mandant flag it decides between one file and one file per Pflegeart.
     */
    protected ArrayList pflegearten = null;

    protected Pflegeart currentPflegeart = null;

    /**
     * Pflegeart id mapped to its stream and its buffer. initiateInterface fills both maps; they
     * are read back when output is switched per position or payment, and in finishInterface.
     */
    protected Hashtable pflegeartenOutputStreams = null;

    protected Hashtable pflegeartenOutputBuffer = null;

    /**
     * Messages of the current run. addExportErrorMessage adds only texts that are not yet present,
     * while getDebitorNummer appends handler errors without that check.
     */
    protected ArrayList exportErrors = null;

    /**
     * Messages queued by addExportErrorMessageBefore. intitiateListen copies them to the start of
     * the next run's exportErrors and then replaces the queue with an empty list.
     */
    protected ArrayList exportErrorsBefore = null;

    /**
     * Static, so one map is shared by every instance, and intitiateListen and
     * detectDoppeltVerwendeteDebitorenNummern replace it for all of them. Its values are lists of
     * Fibu accounts per debitor number, as getVerwendeteFibuKonten reads them; every
     * FibuKontoNrHandler created here receives it.
     */
    protected static HashMap iDebitorenNummerPersonenkonten = new HashMap();

    /**
     * Es wird als key der ParameterName eingetragen
     */
    protected HashMap<String, FibuParameter> parameters = null;

    /**
     * Resident id carried from one getDebitorNummer call to the next: the handler receives the old
     * value and its result replaces it.
     */
    protected Long currentBewohnerId = null;

    protected boolean isNewBewohner = false;

    /**
     * True at the start of each invoice part; set to false once the part's first position was
     * written successfully.
     */
    protected boolean isNewRechnung = true;

    /**
     * Kind of export, compared in this class against "R", "F" and "K". getBuchungstextCutMessage
     * names the position only for "R" and otherwise names the payment.
     */
    protected String uebergabeTyp = null;

    /**
     * Objects handed back after a run: for invoices the unsplit clones from iOriginalRechnungen,
     * for payments and cash positions the objects themselves. The lists are never cleared here, so
     * they grow across runs of one instance.
     */
    protected ArrayList exportedObjects = new ArrayList();

    protected ArrayList notExportedObjects = new ArrayList();

    /**
     * Side effect of getBuchungsdatum: true when a booking leaves a closed period and a
     * period-foreign account is configured. getErloeskonto and
     * getBuchungInAbgeschlossenesGJMessage read it right after that call.
     */
    protected boolean isPeriodenfremdesKontoBebuchen = false;

    /**
     * Last closed fiscal year of the Mandant, read once in init. Null means no closed year, and
     * getBuchungsdatum then shifts no dates.
     */
    public Long iAbgeschlossenesGJ;

    public boolean iAbgeschlossenesGJAngegeben = false;

    /**
     * Last closed month within iAbgeschlossenesGJ, loaded only when customizing 4299 is active.
     * When it is set, periods are compared by year and month instead of by year alone.
     */
    protected Monat iAbgeschlossenesGM;

    /**
     * Account that replaces the revenue account for bookings moved out of a closed period. The
     * Gutschriften variant serves negative position sums and is loaded only when CustomID272910 is
     * active.
     */
    protected Long iPeriodenfremdesKonto;

    protected Long iPeriodenfremdesKontoGutschriften;

    protected boolean iPeriodenfremdesKontoAngegeben = false;

    /**
     * When true, positions whose Leistungstyp passes Leistungstyp.isNichtPeriodenfremderTyp keep
     * their date and revenue account. Loaded only when a period-foreign account exists.
     */
    protected boolean iPeriodenfremdAusserVerwahrgeld = false;

    /**
     * Set by getBuchungsdatum. The Rechnung flag means the position date is closed but the invoice
     * date is open; the System flag means both are closed and the run's time is used instead. They
     * pick the message text and are reset for each invoice part that is still OK.
     */
    public boolean iBuchungInAbgeschlossenesGJRechnung = false;

    public boolean iBuchungInAbgeschlossenesGJSystem = false;

    /**
     * Keeps the closed-period message to one per invoice part; reset together with the two flags
     * above.
     */
    protected boolean iBuchungInAbgeschlossenesGJMessagePrinted = false;

    /**
     * Time taken once when the instance is created; every fallback booking date of the instance
     * uses this same value.
     */
    protected DanDate iNow = Uhr.getTime();

    /**
     * Defaults to true, so splitNullRechnungen splits invoices with a zero total into a negative
     * part and a non-negative part.
     */
    protected boolean iSplitSummeNullRechnungen = true;

    /**
     * Ids of collective invoices that were split per resident. getOPBuchungstextKHK uses it to
     * name the resident instead of the recipient; finishInterface clears it.
     */
    protected ArrayList<Long> iSammelrechnungenIDs = new ArrayList<Long>();

    /**
     * Maps an original invoice id to the number of parts created from it, and each split step
     * updates it. E.g. a collective invoice for two residents starts at 2, and each part split
     * into two months adds 1, ending at 4. The export loop writes the invoice record only when its
     * running part index equals this number.
     */
    protected HashMap iAnzahlEinzelRechnungenProRechnung = new HashMap();

    /**
     * Maps an original invoice id to a clone taken before any splitting. These clones, not the
     * parts, go into exportedObjects and notExportedObjects, once per original invoice.
     */
    protected HashMap iOriginalRechnungen = new HashMap(); // Richtige Rechnungsdaten

    // mit evtl. nicht gruppierten Positionen

    private boolean iRechnungssummeNeuBerechnen = false;

    /**
     * Whether the current invoice has tax rows; set for each invoice part in exportiereRechnungen.
     */
    public boolean iRechnungHatSteuern = false;

    /**
     * Passed to FibuInterfacesUtils whenever a booking text is built; created empty in init and
     * never cleared here.
     */
    private HashMap<String, String> iVersicherungsNrAktenzeichenMap;

    private boolean iDeleteBeforeExport = false;

    private boolean iIsFibuOnlineExportInDatenbank = false;

    /**
     * Copied from FibuKontoNrHandler after each debitor lookup. When it is set,
     * getMissingDebitorNumberMessage reports the missing resident of a payment instead of a
     * missing debitor number.
     */
    private boolean iDebitorNrUndBewohnerMissing;

    /**
     * Maps a month start to the KostenstellenAufteilung list valid then. It is created on first
     * need and filled once per month, so later positions of the same month reuse the list; an
     * empty list is cached too and means no distribution.
     */
    private HashMap<DanDate, ArrayList<KostenstellenAufteilung>> iKostenstellenAufteilungenCache;

    /**
     * Created lazily by getQueryCache unless a caller installs one with setQueryCache. All
     * resident lookups and every FibuKontoNrHandler created here go through it.
     */
    private FibuQueryCache iQueryCache;

    /** Die in diesem Export zum Schreiben geoeffneten Dateien (absoluter Pfad) */
    private final HashMap<String, FileOutputStream> iGeoeffneteDateien = new HashMap<String, FileOutputStream>();

    /**
     * Every Bank by id, loaded in one query on the first getBankFromCache call and kept for the
     * instance.
     */
    private Map<Long, Bank> iBankCache;

    /**
     * The Mandant is refreshed before it is read, because init takes the export path, the closed
     * periods and the period-foreign accounts from it. Construction fails when the export path is
     * missing, when a necessary parameter is unset, or when DatevFibu meets a closed month.
     */
    protected AbstractFibuInterface(DanConnection danConnection, String pUebergabeTyp) throws Exception {
        this.danConnection = danConnection;

        // braucht einen frischen Mandant
        danConnection.refreshMandant();
        mandant = danConnection.getCurrentMandant();
        this.uebergabeTyp = pUebergabeTyp;

        init();
    }

    /**
     * initParameters must run before setFibuMandantParameters, because the latter only fills
     * values into the parameters the former registered.
     */
    private void init() throws Exception {
        exportiertePersonen = new Hashtable();
        initParameters();
        setFibuMandantParameters();
        stammdatenQuery = DanFactory.getStammdatenQueryHandler(danConnection);

        initExportdateiBuchungen();

        iAbgeschlossenesGJ = mandant.getAbgeschlossenesGJ();
        iAbgeschlossenesGJAngegeben = iAbgeschlossenesGJ != null;
        // A closed month is honoured only with customizing 4299, and DatevFibu throws as soon as
        // such a month is set.
        if (SystemPropertiesHandler.getInstance().getIsCustomizingId4299().isAktive()) {
            Long lAbgeschlossenesGMLong = mandant.getAbgeschlossenesGM();
            if (lAbgeschlossenesGMLong != null) {
                iAbgeschlossenesGM = Monat.createMonat(lAbgeschlossenesGMLong.intValue());

                if (this instanceof DatevFibu) {
                    throw new DanException("Für Datev ist der Abschluss des Geschäftsmonats nicht programmiert.");
                }
            }
        }

        iPeriodenfremdesKonto = mandant.getPeriodenfremdesKonto();

        // Without CustomID272910 the Gutschriften account stays null, so negative sums use the
        // normal period-foreign account.
        if (CustomID272910.isAktive()) {
            iPeriodenfremdesKontoGutschriften = mandant.getPeriodenfremdesKontoGutschriften();
        }
        iPeriodenfremdesKontoAngegeben = iPeriodenfremdesKonto != null;

        if (iPeriodenfremdesKontoAngegeben) {
            iPeriodenfremdAusserVerwahrgeld = mandant.isPeriodenfremdAusserVerwahrgeld();
        }

        FibuInterfacesUtils.initAnreden();

        iVersicherungsNrAktenzeichenMap = new HashMap<String, String>();
    }

    /**
     * Overridable step of construction. By default it checks the export path, creates its
     * directory, and stores the path as the export file name.
     */
    protected void initExportdateiBuchungen() throws Exception {
        createFileAndDirectoryIfNecessary();
        setNameOfExportFile(getExportDateiPfad());
    }

    /**
     * Opens the file in the current append mode and records the stream by absolute path, so
     * recursiveDeleteContent leaves alone the files this run still writes. The map is never
     * pruned; a stream that has been closed simply stops protecting its file.
     */
    private FileOutputStream oeffne(File pDatei) throws IOException {
        FileOutputStream lStream = new FileOutputStream(pDatei, append);
        iGeoeffneteDateien.put(pDatei.getAbsolutePath(), lStream);
        return lStream;
    }

    protected String getZahlungsDateiZusatz() {
        return null;
    }

    /**
     * Returns an underscore followed by the current time formatted as yyyyMMdd_HHmmss, but only
     * when MANDANT_FIBU_DATEI_LOESCHEN is "1", the same value that makes emptyBaseDirectory keep
     * old files. Otherwise, or when parameters is null, it returns the empty string.
     */
    protected String createDatumFileName() {
        if (parameters != null) {
            FibuParameter lFibuParameter = parameters.get("MANDANT_FIBU_DATEI_LOESCHEN");
            if (lFibuParameter != null && "1".equals(lFibuParameter.getParameterValue())) {
                return "_" + Uhr.getTime().toFreeFormatString("yyyyMMdd_HHmmss");
            }
        }
        return "";
    }

    /**
     * @return String with the path of the file that shall contain the FiBu-Data.
     */
    protected String getExportDateiPfad() {
        // Default source of the export path. createFileAndDirectoryIfNecessary,
        // initExportdateiBuchungen and getFibuDateiPfad use any override, while the two extension
        // helpers below read the Mandant's path directly.
        return mandant.getFibuDateiPfad();
    }

    /**
     * Creates the directory of the export file given by the current mandant if necessary.
     * 
     * @throws Exception
     */
    protected File createFileAndDirectoryIfNecessary() throws Exception {
        // A Mandant without export path raises a validation message. When the file does not exist,
        // its parent directory is created with mkdirs, and the boolean result is not checked. A
        // NullPointerException while building either DanFile is reported as a missing directory.
        String fibudatei = getExportDateiPfad();
        File file = null;
        if (fibudatei == null) {
            throw new DanValidationException(resources.getString("messagebox.error.exportVerzeichnisFehlt"));
        }
        // create Directory if necessary
        try {
            file = new DanFile(new DanFilePath(fibudatei));
        } catch (java.lang.NullPointerException ex) {
            throw new DanValidationException(
                    resources.getString("messagebox.error.FIBU_DIRTECTORY_NOT_FOUND.1") + fibudatei + resources.getString("messagebox.error.FIBU_DIRTECTORY_NOT_FOUND.2"));
        }
        if (!file.exists()) {
            try {
                File directory = new DanFile(new DanFilePath(file.getParent()));
                if (!directory.exists()) {
                    directory.mkdirs();
                }
            } catch (java.lang.NullPointerException ex) {
                throw new DanException(
                        resources.getString("messagebox.error.FIBU_DIRTECTORY_NOT_FOUND.1") + fibudatei + resources.getString("messagebox.error.FIBU_DIRTECTORY_NOT_FOUND.2"));
            }
        }
        return file;
    }

    /**
     * Returns "" when there is no Mandant or no path. Otherwise it makes sure the path ends in a
     * backslash, e.g. C:\fibu becomes C:\fibu\, and creates the directory if it is missing.
     */
    protected String getOrCreatePfad(String pPfad) {
        if (mandant == null) {
            return "";
        }
        String pfad = pPfad;

        if (pfad == null) {
            return "";
        }

        // sicher stellen, dass am Ende ein Backslash steht
        if (pfad.charAt(pfad.length() - 1) != '\\') {
            pfad = pfad + "\\";
        }

        File dir = new DanFile(new DanFilePath(pfad));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return pfad;
    }

    public String getFibuDateiPfad() {
        return getOrCreatePfad(getExportDateiPfad());
    }

    /**
     * A name registered during init is answered from parameters, even when its value is null
     * because the Mandant has no setting for it. Only unregistered names reach the metadata
     * search: found there, they raise a validation error naming the parameter label; otherwise a
     * plain DanException names the raw parameter name.
     */
    public String getFiBuParameterValue(String pParameter) throws Exception {
        FibuParameter para = (FibuParameter) parameters.get(pParameter);
        if (para != null) {
            return para.getParameterValue();
        }

        // wenn parameter == null ist mandantenwert nicht gesetzt oder Parameter
        // alt in der DB
        FibuParameter[] lParameterList = FibuMetadata.getFibuMetadata(getFibuProgramm()).getParameterList();
        for (int i = 0; i < lParameterList.length; i++) {
            if (pParameter.equals(lParameterList[i].getParameterName())) {
                para = lParameterList[i];
                break;
            }
        }

        if (para == null) {
            throw new DanException(getFehlertextFehlenderParameter(pParameter));
        } else {
            throw new DanValidationException(getFehlertextFehlenderParameter(para));
        }
    }

    protected String getNameOfExportFileExtension() {
        String lNameMitDatum = mandant.getFibuDateiPfad();
        int index = lNameMitDatum.lastIndexOf(".");

        // Dateierweiterungen nur aufgrund des '.' zu erkennen reicht bei directories nicht.
        // Es wird vorher geprueft, ob nach dem '.' ein File Separator kommt.
        int indexSeparator = lNameMitDatum.lastIndexOf(File.separator);
        // E.g. \exp\fibu.csv gives .csv, while \exp.2\fibu gives "" because its last dot lies
        // before the last separator.
        if (index != -1 && index > indexSeparator) {
            return lNameMitDatum.substring(lNameMitDatum.lastIndexOf("."), lNameMitDatum.length());
        }
        return "";
    }

    protected String getNameOfExportFileWithoutExtension() {
        String lPfadWithName = mandant.getFibuDateiPfad();
        int index = lPfadWithName.lastIndexOf(".");

        // Dateierweiterungen nur aufgrund des '.' zu erkennen reicht bei directories nicht.
        // Es wird vorher geprueft, ob nach dem '.' ein File Separator kommt.
        int indexSeparator = lPfadWithName.lastIndexOf(File.separator);
        // Same dot rule as the extension helper: \exp\fibu.csv becomes \exp\fibu, and a path
        // without extension is returned unchanged.
        if (index != -1 && index > indexSeparator) {
            lPfadWithName = lPfadWithName.substring(0, index);
        }
        return lPfadWithName;
    }

    protected void setNameOfExportFile(String name) {
        filename = name;
    }

    public String getNameOfExportFile() throws Exception {
        return filename;
    }

    public Rechnung getCurrentRechnung() {
        return currentRechnung;
    }

    public RechnungsPosition getCurrentRechnungsPosition() {
        return currentPosition;
    }

    public Long getCurrentDebitorenNr() {
        return currentDebitorNummer;
    }

    public Zahlung getCurrentZahlung() {
        return currentZahlung;
    }

    public Person getCurrentEmpfaenger() {
        return currentEmpfaenger;
    }

    protected void setNameOfPersKontoExportFile(String name) {
        filenamePersKonto = name;
    }

    public String getNameOfPersKontoExportFile() {
        return filenamePersKonto;
    }

    /**
     * Only streams opened afterwards through oeffne use the new mode.
     */
    protected void aktiviereAnhaengendSchreiben(boolean flag) {
        append = flag;
    }

    protected boolean isAnhaengendSchreibenAktiv() {
        return append;
    }

    public ArrayList getExportedObjects() {
        return exportedObjects;
    }

    public ArrayList getNotExportedObjects() {
        return notExportedObjects;
    }

    public String getUebergabeTyp() {
        return uebergabeTyp;
    }

    public void setUebergabeTyp(String pUebergabeTyp) {
        uebergabeTyp = pUebergabeTyp;
    }

    public HashMap<String, String> getVersicherungsNrAktenzeichenMap() {
        return iVersicherungsNrAktenzeichenMap;
    }

    // Template Muster
    protected void intitiateListen() {
        // Messages queued with addExportErrorMessageBefore move to the front of the new list and
        // the queue is emptied. Person accounts and the shared debitor map also start empty for
        // the run.
        exportErrors = new ArrayList();
        if (exportErrorsBefore != null) {
            exportErrors.addAll(exportErrorsBefore);
        }
        exportErrorsBefore = new ArrayList();
        personen = new Hashtable();
        iDebitorenNummerPersonenkonten = new HashMap();
    }

    /**
     * Empty hook that exportiereZahlungen calls right after initiateInterface, with the output
     * already open.
     */
    protected void initiateInterfaceZahlungen() throws Exception {
    }

    /**
     * Opens the run's output after resetting the error and person lists. In Pflegeart mode it
     * opens one stream and buffer per Pflegeart at the path from getValidFile, stores them by
     * Pflegeart id, and leaves the fields on the last one; otherwise it opens the single export
     * file.
     */
    protected void initiateInterface() throws Exception {
        intitiateListen();

        if (mandant.getAufteilungKennzeichen() && pflegearten != null) {
            pflegeartenOutputStreams = new Hashtable();
            pflegeartenOutputBuffer = new Hashtable();

            for (int lauf = 0; lauf < pflegearten.size(); lauf++) {
                currentPflegeart = (Pflegeart) pflegearten.get(lauf);
                // getValidFile throws for a Pflegeart without a Fibu short name, after closing the
                // streams this loop has opened so far.
                outputFile = getValidFile(currentPflegeart);
                outputStream = oeffne(outputFile);
                outputBuffer = new StringBuffer();
                if (writeOEM) {
                    dosWriter = new OutputStreamWriter(outputStream, getCharsetWriter());
                }
                pflegeartenOutputStreams.put(currentPflegeart.getId(), outputStream);
                pflegeartenOutputBuffer.put(currentPflegeart.getId(), outputBuffer);
            }
        } else {
            outputFile = new DanFile(new DanFilePath(getNameOfExportFile()));
            outputStream = oeffne(outputFile);

            outputBuffer = new StringBuffer();
            if (writeOEM) {
                dosWriter = new OutputStreamWriter(outputStream, getCharsetWriter());
            }
        }
    }

    /**
     * Finishes a run. The export directory is emptied first while this run's files are still open,
     * so they survive; then every buffer is written and its stream closed. In Pflegeart mode
     * buffers are written only when useBuffer is set, and files left empty are deleted. Finally
     * the per-run invoice maps are cleared, while exportErrors and the exported lists stay
     * readable.
     */
    protected void finishInterface() throws Exception {
        emptyBaseDirectory();
        if (mandant.getAufteilungKennzeichen() && pflegearten != null) {
            for (int lauf = 0; lauf < pflegearten.size(); lauf++) {
                currentPflegeart = (Pflegeart) pflegearten.get(lauf);
                outputStream = (FileOutputStream) pflegeartenOutputStreams.get(currentPflegeart.getId());
                outputBuffer = (StringBuffer) pflegeartenOutputBuffer.get(currentPflegeart.getId());
                if (outputStream != null && useBuffer) {
                    if (writeOEM) {
                        // A new writer per stream, because the single dosWriter field only holds
                        // the writer of the last Pflegeart. Closing an OutputStreamWriter also
                        // closes the underlying stream.
                        OutputStreamWriter dosWriter = new OutputStreamWriter(outputStream, getCharsetWriter());
                        dosWriter.write(outputBuffer.toString());
                        dosWriter.close();
                    } else {
                        outputStream.write(outputBuffer.toString().getBytes());
                        outputStream.close();
                    }
                }

                // leere Exportdateien loeschen
                outputFile = getValidFile(currentPflegeart);
                // A Pflegeart without any positions leaves a zero-length file, which is removed
                // here.
                if (outputFile.length() == 0) {
                    outputFile.delete();
                }
            }
        } else {

            if (outputStream != null) {
                if (writeOEM) {
                    dosWriter.write(outputBuffer.toString());
                    dosWriter.close();
                } else {
                    // Uses the charset from CustomID309046 when one is configured, otherwise
                    // String.getBytes with the platform default.
                    Charset lCharset = CustomID309046.getCharset();
                    byte[] lBytesToWrite;
                    if (lCharset != null) {
                        lBytesToWrite = outputBuffer.toString().getBytes(lCharset);
                    } else {
                        lBytesToWrite = outputBuffer.toString().getBytes();
                    }
                    outputStream.write(lBytesToWrite);
                    outputStream.close();
                }
            }
        }

        iSammelrechnungenIDs.clear();
        iAnzahlEinzelRechnungenProRechnung.clear();
        iOriginalRechnungen.clear();
    }

    /**
     * Exports one batch of invoices and returns a journal entry for each written position and tax
     * row. Invoices are split into parts first. Each part's positions get a debitor number and are
     * written, and any failure marks the invoice not OK. The invoice record follows once the last
     * part is reached, while failed invoices go to notExportedObjects after
     * loescheCurrentRechnung.
     */
    public ArrayList<BuchungsJournalInfo> exportiereRechnungen(ArrayList<Rechnung> rechnungen) throws Exception {
        if (mandant.getAufteilungKennzeichen()) {
            pflegearten = queryPflegearten();
        }
        initiateInterface();

        ArrayList<BuchungsJournalInfo> positionInfos = new ArrayList<BuchungsJournalInfo>();
        ArrayList<BuchungsJournalInfo> positionInfosRechnung = new ArrayList<BuchungsJournalInfo>();

        boolean rechnungSummeNull = false;
        // Running part index of the current original invoice and its expected part count. The
        // index resets to 0 after an invoice is written or dropped, and whenever a part has no
        // count entry.
        int lAnzahlRechnungenIndex = 0;
        Long lAnzahlEinzelRechnungenProRechnung = new Long(1);
        // Must run first: it loads the positions, assigns cost centres, and creates the count and
        // clone entries that the later split steps update.
        rechnungen = splitSammelrechnungen(rechnungen);
        // The month split applies only to the two subclasses checked by instanceof here, and only
        // when the booking date comes from the positions rather than from the invoice date.
        boolean lSplitRechnungen = (this instanceof SAP_R3_Fibu || this instanceof SAP_ECC60_Fibu) && !useRechungsdatumFuerBuchungsdatum();
        if (lSplitRechnungen) {
            rechnungen = splitRechnungenToRechnungenProMonat(rechnungen);
        }

        if (iSplitSummeNullRechnungen) {
            rechnungen = splitNullRechnungen(rechnungen);
        }

        if (splitSteuerRechnungenProSteuersatz()) {
            rechnungen = splitSteuerRechnungen(rechnungen);
        }

        // Parts inherit the totals of their original, so their net and gross sums are rebuilt from
        // their own positions once any step has produced more than one part.
        if (iRechnungssummeNeuBerechnen) {
            recalculateRechnungssummen(rechnungen);
        }

        // Under CustomID274159 the invoices are ordered by invoice number.
        if (CustomID274159.isAktive()) {
            ArrayList lSortierspalten = new ArrayList();
            lSortierspalten.add("RECG_NUMMER");
            FibuInterfacesUtils.sortiereRechnungen(rechnungen, lSortierspalten);
        }

        // In test mode the order is fixed by type, number, date, total and client id, and each
        // invoice's positions are sorted as well, so the output order repeats from run to run.
        if ("true".equals(DanFactory.getSystemProperty("tests.testbetrieb"))) {
            ArrayList lSortierspalten = new ArrayList();
            lSortierspalten.add("RECG_ART");
            lSortierspalten.add("RECG_NUMMER");
            lSortierspalten.add("RECG_DATUM");
            lSortierspalten.add("RECG_GESAMT_SUMME");
            lSortierspalten.add("RECG_PERSCLIENT_ID");
            FibuInterfacesUtils.sortiereRechnungen(rechnungen, lSortierspalten);
            for (Rechnung lRechnung : rechnungen) {
                lRechnung.sortierePositionen();
            }
        }

        ArrayList<RechnungsSteuer> sapSteuerPositionen = null;
        SummenBuchenHandler summenHandler = new SummenBuchenHandler(mandant, this);

        for (int lauf1 = 0; lauf1 < rechnungen.size(); lauf1++) {
            isNewRechnung = true;
            currentDebitorNummer = null;
            currentRechnung = rechnungen.get(lauf1);
            positionen = currentRechnung.getRechnungsPositionen();
            lAnzahlRechnungenIndex++;

            // A part whose original id has no count entry is skipped and the index reset; this
            // happens after an earlier part of the same original failed and its entry was removed.
            lAnzahlEinzelRechnungenProRechnung = (Long) iAnzahlEinzelRechnungenProRechnung.get(currentRechnung.getId());
            if (lAnzahlEinzelRechnungenProRechnung == null) {
                lAnzahlRechnungenIndex = 0;
            } else {
                // A zero-total part is reported. Its positions are still walked for debitor
                // numbers, but none is written and none is reported as a zero position.
                if (currentRechnung.getGesamtSumme().isNull()) {
                    rechnungSummeNull = true;
                    addExportErrorMessage(getRechnungNullMessage());
                } else {
                    rechnungSummeNull = false;
                }

                // An invoice with tax rows needs a format that splits per tax rate or writes tax
                // rows. Otherwise it is marked not OK, after which its positions get no debitor
                // number and are not written.
                iRechnungHatSteuern = RechnungsSteuer.existsRechnungsSteuernForRechnung(currentRechnung);
                if (iRechnungHatSteuern && !checkFibuKannRechnungMitSteuernExportieren()) {
                    addExportErrorMessage(getFibuKeineMwstRechnungenMessage());
                    currentRechnung.setFibuOK(false);
                } else if (currentRechnung.isFibuOK()) {
                    // For a part that is still OK the closed-period flags are reset, so one
                    // message per part can be added when a position lands in a closed period.
                    iBuchungInAbgeschlossenesGJMessagePrinted = false;
                    iBuchungInAbgeschlossenesGJRechnung = false;
                    iBuchungInAbgeschlossenesGJSystem = false;
                }

                // False only in the ambulant case when a position cannot get a Sachkonto; its
                // positions are then skipped and the invoice is already marked not OK.
                if (setGgfSachkontoAmbulant(positionen, currentRechnung)) {
                    // The handler may return a different list; the position loop and the tax step
                    // below both use the returned list.
                    positionen = summenHandler.summiere(positionen, currentRechnung);

                    for (int lauf2 = 0; lauf2 < positionen.size(); lauf2++) {
                        currentPosition = (RechnungsPosition) positionen.get(lauf2);
                        // In Pflegeart mode, output switches to the file of the resident's
                        // Pflegeart at the position's start date. A position without such a
                        // Pflegeart is reported and skipped without marking the invoice.
                        if (mandant.getAufteilungKennzeichen() && pflegearten != null) {
                            Aufnahmehistorie currentAufnahmehistorie = Aufnahmehistorie.getAufnahmehistorieMitPflegeartVon(currentPosition.getBewohnerId(),
                                    currentPosition.getGueltigVon(), false);

                            if (currentAufnahmehistorie == null || currentAufnahmehistorie.getPflegeart() == null) {
                                addExportErrorMessage(getNoPflegeartForPositionMessage());
                                continue;
                            }

                            currentPflegeart = currentAufnahmehistorie.getPflegeart();
                            if (pflegeartenOutputStreams != null) {
                                outputStream = (FileOutputStream) pflegeartenOutputStreams.get(currentPflegeart.getId());
                            }
                            if (pflegeartenOutputBuffer != null) {
                                outputBuffer = (StringBuffer) pflegeartenOutputBuffer.get(currentPflegeart.getId());
                            }
                        }
                        // The debitor number is looked up only while the invoice is still OK;
                        // otherwise the value from the previous position is kept.
                        if (currentRechnung.isFibuOK()) {
                            currentDebitorNummer = getDebitorNummer(true);
                        }

                        // A missing number marks the invoice not OK, and the message is added only
                        // when the invoice was still OK, so each failed invoice is reported once
                        // here.
                        if (currentDebitorNummer == null) {
                            if (currentRechnung.isFibuOK()) {
                                addExportErrorMessage(getMissingDebitorNumberMessage());
                            }
                            currentRechnung.setFibuOK(false);
                        } else if (!currentPosition.getGesamtSumme().isNull() && !rechnungSummeNull) {

                            // Zero positions and positions of a zero invoice are not written, and
                            // a zero position of a non-zero invoice is only reported. A false
                            // result from the hook marks the invoice not OK.
                            if (schreibeCurrentRechnungsPosition()) {
                                isNewRechnung = false;

                                // Journal entries are held per invoice and join the result only
                                // after the whole original invoice has been written.
                                positionInfosRechnung.add(new BuchungsJournalInfo(currentPosition, currentRechnung, null, currentDebitorNummer));
                                // The flags are set by getBuchungsdatum while the position is
                                // written; the message is added only once per invoice part.
                                if ((iBuchungInAbgeschlossenesGJRechnung || iBuchungInAbgeschlossenesGJSystem) && !iBuchungInAbgeschlossenesGJMessagePrinted) {
                                    addExportErrorMessage(getBuchungInAbgeschlossenesGJMessage());
                                    iBuchungInAbgeschlossenesGJMessagePrinted = true;
                                }
                            } else {
                                currentRechnung.setFibuOK(false);
                            }
                        } else if (!rechnungSummeNull) {
                            addExportErrorMessage(getPositionNullMessage());
                        }
                    }

                }

                // Tax rows are written only for formats that export them and only while the
                // invoice is OK. Month-split parts rebuild their taxes from the part's own
                // positions; otherwise the invoice's stored taxes are queried and attached to the
                // invoice.
                if (iRechnungHatSteuern && currentRechnung.isFibuOK() && canExportSteuerPositionen()) {
                    HashMap lSteuerPositionenMap = new HashMap();
                    final ArrayList<RechnungsSteuer> lSteuerPositionen;
                    if (lSplitRechnungen) {
                        for (RechnungsPosition lRechnungsPosition : positionen) {
                            Abrechnung.addGgfUmsatzsteuern(lRechnungsPosition, lSteuerPositionenMap, true);
                        }
                        lSteuerPositionen = new ArrayList(lSteuerPositionenMap.values());
                    } else {
                        lSteuerPositionen = RechnungsSteuer.querySteuernMitUmsatzsteuernUndSachkonten(currentRechnung);
                        currentRechnung.setRechnungsSteuern(lSteuerPositionen);

                    }
                    for (RechnungsSteuer rechSteuer : lSteuerPositionen) {
                        schreibeSteuerPosition(rechSteuer, currentRechnung, positionInfosRechnung);
                    }
                }

                if (currentRechnung.isFibuOK()) {
                    // The invoice record is written only when the part index reaches the expected
                    // count, e.g. at the third of three parts; earlier parts only contribute
                    // positions.
                    if (lAnzahlRechnungenIndex == lAnzahlEinzelRechnungenProRechnung.intValue()) {
                        schreibeCurrentRechnung();
                        positionInfos.addAll(positionInfosRechnung);

                        // The unsplit clone is reported once per original invoice, never per part.
                        exportedObjects.add(iOriginalRechnungen.get(currentRechnung.getId()));

                        // Arrayliste zuruecksetzen
                        lAnzahlRechnungenIndex = 0;
                        positionInfosRechnung = new ArrayList();
                        sapSteuerPositionen = null;
                    }
                } else {
                    // A failed part drops the whole original: the hook discards it, the collected
                    // journal entries are thrown away, and removing the count entry makes its
                    // later parts skip.
                    addExportErrorMessage(getRechnungNichtInExportDefinition());
                    notExportedObjects.add(iOriginalRechnungen.get(currentRechnung.getId()));

                    // Arrayliste zuruecksetzen
                    loescheCurrentRechnung();
                    lAnzahlRechnungenIndex = 0;
                    positionInfosRechnung = new ArrayList();

                    iAnzahlEinzelRechnungenProRechnung.remove(currentRechnung.getId());
                }
            }
        }

        // Writes the buffers, closes the files and clears the part bookkeeping.
        finishInterface();
        return positionInfos;
    }

    /**
     * Abrechnung in Ambulant. Anteile von Verguetungsgruppen auf Konten setzen auf dessen Basis die Anteile berechnet wurden.
     */
    private boolean setGgfSachkontoAmbulant(ArrayList<RechnungsPosition> pPositionen, Rechnung pRechnung) throws Exception {
        // Nothing to do without an ambulant billing licence or for Uebergabetyp "F"; returning
        // true lets the positions be written unchanged.
        if (!DanAmbulant.isLicenceAmbulantAbrechnungValid() || "F".equals(getUebergabeTyp())) {
            return true;
        }
        for (RechnungsPosition lPosition : pPositionen) {
            // The bridge sets Sachkonto and Kostentraeger per position. A non-empty return text is
            // an error: it is reported with the invoice number in place of <Nr>, and processing of
            // this invoice stops.
            String lSetSachkontoUndKostentraeger = DanNewFrameworkReference.getInstance().getAmAbrBridge().setSachkontoUndKostentraeger(lPosition, exportErrors);
            if (!DanUtil.isEmpty(lSetSachkontoUndKostentraeger)) {
                addExportErrorMessage(lSetSachkontoUndKostentraeger.replace("<Nr>", pRechnung.getNummer().toString()));
                currentRechnung.setFibuOK(false);
                return false;
            }
        }

        // Positions with a REPO_REGE_ID are grouped by that value; positions without one are left
        // untouched by the spreading below.
        Map<Object, List<RechnungsPosition>> lMapVerguetungsgruppe = pPositionen.stream().filter((pPosition) -> pPosition.getValue("REPO_REGE_ID") != null)
                .collect(Collectors.groupingBy((pPosition) -> pPosition.getValue("REPO_REGE_ID")));

        for (List<RechnungsPosition> lPositionenEinerVerguetungsgruppeList : lMapVerguetungsgruppe.values()) {
            // Within one group, the positions without REPO_PERSKOST_ANTEIL_ID are keyed by
            // Sachkonto#Kostenstelle#Kostenart#Kostentraeger. The share positions are spread only
            // when more than one such key exists.
            Map<String, List<RechnungsPosition>> lPositionenOhneAnteileProSachkontoMap = lPositionenEinerVerguetungsgruppeList.stream().filter((pPosition) -> pPosition.getValue("REPO_PERSKOST_ANTEIL_ID") == null)
                    .collect(Collectors.groupingBy((pPosition) -> pPosition.getLeistung().getSachkonto().getSachkontoNr() + "#" + (pPosition.getKostenstelle() != null ? pPosition.getKostenstelle().toString() : "") + "#" + pPosition.getKostenart() + "#" + pPosition.getLeistung().getKostentraegerNummer()));

            if (lPositionenOhneAnteileProSachkontoMap.keySet().size() > 1) {
                List<RechnungsPosition> lAnteileList = lPositionenEinerVerguetungsgruppeList.stream().filter((pPosition) -> pPosition.getValue("REPO_PERSKOST_ANTEIL_ID") != null).collect(Collectors.toList());
                if (!lAnteileList.isEmpty()) {
                    // A zero sum of the non-share positions leaves the shares unchanged, so the
                    // ratio below never divides by zero.
                    Money lGesamtSummeVerguetungsgruppeOhneAnteile = lPositionenEinerVerguetungsgruppeList.stream().filter((pPosition) -> pPosition.getValue("REPO_PERSKOST_ANTEIL_ID") == null).map(RechnungsPosition::getGesamtSumme).reduce(Money.createMoneyMitBetragNull(), (pMoney1, pMoney2) -> pMoney1.add(pMoney2));

                    if (!lGesamtSummeVerguetungsgruppeOhneAnteile.isNull()) {
                        // Each share is removed from the list and replaced by one clone per
                        // account key, weighted by that key's part of the non-share sum. E.g. keys
                        // summing 60.00 and 40.00 turn a share of 10.00 into 6.00 and 4.00. Each
                        // clone carries the accounts, cost centre and cost type of its key's first
                        // position.
                        for (RechnungsPosition lAnteil : lAnteileList) {
                            pPositionen.remove(lAnteil);
                            RechnungsPosition lLast = null;
                            Money lAnteilSumme = Money.createMoneyMitBetragNull();
                            for (List<RechnungsPosition> lKontoPositionList : lPositionenOhneAnteileProSachkontoMap.values()) {
                                Money lGesamtSummeKonto = lKontoPositionList.stream().map(RechnungsPosition::getGesamtSumme).reduce(Money.createMoneyMitBetragNull(), (pMoney1, pMoney2) -> pMoney1.add(pMoney2));

                                // The ratio is computed to 10 decimals before the multiplication;
                                // Money then handles the rounding of the product.
                                Money lAnteilKonto = lAnteil.getGesamtSumme().multiply(DanNumberFormat.getDivision(lGesamtSummeKonto.getWert(), lGesamtSummeVerguetungsgruppeOhneAnteile.getWert(), 10));

                                lAnteilSumme = lAnteilSumme.add(lAnteilKonto);

                                RechnungsPosition lClone = (RechnungsPosition) lAnteil.clone();
                                lClone.setTransactionIdentification(null);

                                lClone.setGesamtSumme(lAnteilKonto);
                                lClone.setBetrag(lAnteilKonto);
                                lClone.setKostenstelle(lKontoPositionList.get(0).getKostenstelle());
                                lClone.setKostenart(lKontoPositionList.get(0).getKostenart());
                                Leistung lCloneLeistung = (Leistung) lClone.getLeistung().clone();
                                lCloneLeistung.setKostentraegerNummer(lKontoPositionList.get(0).getLeistung().getKostentraegerNummer());
                                lCloneLeistung.setSachkonto(lKontoPositionList.get(0).getLeistung().getSachkonto());
                                lClone.setLeistung(lCloneLeistung);
                                pPositionen.add(lClone);
                                lLast = lClone;
                            }

                            // Whatever the clones fall short of the share, e.g. through rounding,
                            // is added to the last clone created, so the clones sum exactly to the
                            // share. Which clone comes last depends on the iteration order of the
                            // map.
                            Money lRest = lAnteil.getGesamtSumme().subtract(lAnteilSumme);
                            if (!lRest.isNull() && lLast != null) {
                                lLast.setGesamtSumme(lLast.getGesamtSumme().add(lRest));
                                lLast.setBetrag(lLast.getGesamtSumme());
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    private void schreibeSAPSteuerPositionen(ArrayList<RechnungsSteuer> pSteuerPositionen, Rechnung pRechnung, ArrayList<BuchungsJournalInfo> pPositionenInfos) throws Exception {
        if (pSteuerPositionen == null) {
            return;
        }

        for (RechnungsSteuer rechSteuer : pSteuerPositionen) {
            schreibeSteuerPosition(rechSteuer, pRechnung, pPositionenInfos);
        }
    }

    /**
     * Adds a journal entry for a written tax row, or marks the current invoice not OK when the
     * hook refuses the row.
     */
    private void schreibeSteuerPosition(RechnungsSteuer pRechSteuer, Rechnung pRechnung, ArrayList<BuchungsJournalInfo> pPositionenInfos) throws Exception {
        if (schreibeSteuerPosition(pRechSteuer)) {
            pPositionenInfos.add(new BuchungsJournalInfo(pRechSteuer, pRechnung, null, currentDebitorNummer));
        } else {
            currentRechnung.setFibuOK(false);
        }
    }

    /**
     * An invoice with taxes can be exported only if the format splits per tax rate or writes tax
     * rows.
     */
    private boolean checkFibuKannRechnungMitSteuernExportieren() {
        return splitSteuerRechnungenProSteuersatz() || canExportSteuerPositionen();
    }

    /**
     * Empty hook, called in splitSammelrechnungen right after the positions are loaded and before
     * cost centres are set.
     */
    protected void sortierePositionen(ArrayList<RechnungsPosition> pPositionen) {
        // kann von den jeweiligen Klassen ueberschrieben werden
    }

    /**
     * First split step. It loads each invoice's positions, sorts them via the hook and assigns
     * cost centres. A collective invoice becomes one part per resident, e.g. positions for
     * residents A, B, A give two parts and count 2; other invoices keep their positions with count
     * 1. OnlineFactoringFibu keeps collective invoices whole, and every original is cloned into
     * iOriginalRechnungen.
     */
    private ArrayList splitSammelrechnungen(ArrayList pRechnungen) throws Exception {
        ArrayList lResultRechnungen = null;
        if (pRechnungen != null) {
            lResultRechnungen = new ArrayList();
            FibuKontoNrHandler lFibuKontoNrHandler = new FibuKontoNrHandler(getQueryCache(), iDebitorenNummerPersonenkonten, personen);

            ArrayList lPositionen = null;
            ArrayList lRechnungenFromPositionen = null;
            Rechnung lRechnung = null;
            for (int i = 0; i < pRechnungen.size(); i++) {
                lRechnung = (Rechnung) pRechnungen.get(i);
                lPositionen = lFibuKontoNrHandler.queryRechnungspositionenVonRechnung(lRechnung);
                sortierePositionen(lPositionen);
                // The result can hold more positions than were loaded, since positions may be
                // split by time span, room or cost-centre distribution.
                lPositionen = setKostenstellenUndArten(lPositionen);
                if (lRechnung.isSammelrechnung() && !(this instanceof OnlineFactoringFibu)) {
                    iSammelrechnungenIDs.add(lRechnung.getId());
                    lRechnungenFromPositionen = createEinzelRechnungenFromRechungsPositionen(lRechnung, lPositionen, RECH_POS_GRUPPEN_KRITERIUM_BEWOHNER_ID);
                    lResultRechnungen.addAll(lRechnungenFromPositionen);
                    iAnzahlEinzelRechnungenProRechnung.put(lRechnung.getId(), new Long(lRechnungenFromPositionen.size()));
                    // Parts carry the collective total, so their sums are recomputed later in the
                    // run.
                    iRechnungssummeNeuBerechnen = true;
                } else {
                    lRechnung.setRechnungsPositionen(lPositionen);
                    lResultRechnungen.add(lRechnung);
                    iAnzahlEinzelRechnungenProRechnung.put(lRechnung.getId(), new Long(1));
                }
                iOriginalRechnungen.put(lRechnung.getId(), lRechnung.clone());
            }
        }
        return lResultRechnungen;
    }

    /*
     * AUSLESEN DER KOSTENSTELLEN UND KOSTENARTEN PRO POSITION VON PM WIRD SOWEIT MOEGLICH direkt zu Anfang durchgeführt, einmalig und mit allen spaeteren
     * Besonderheiten. AUSNAHME: wenn Leistungsplanungen bei mehreren Zimmern existieren, werden die Einzel-Leistungen nach Zeitabschnitten aufgebrochen, damit
     * jeder Abschnitt zu dem jeweiligen Zimmer passt, das fuer diesen Zeitabschnitt gilt...
     */
    protected ArrayList setKostenstellenUndArten(ArrayList pPositionen) throws Exception {
        // With an ambulant billing licence the bridge assigns cost centres and cost types for all
        // positions, and none of the logic below runs.
        if (DanAmbulant.isLicenceAmbulantAbrechnungValid()) {
            return DanNewFrameworkReference.getInstance().getAmAbrBridge().setKostenstellenUndArten(pPositionen, exportErrors);
        }

        ArrayList lPositionen = new ArrayList(pPositionen.size());
        for (int i = 0; i < pPositionen.size(); i++) {
            RechnungsPosition position = (RechnungsPosition) pPositionen.get(i);
            Leistung leistung = position.getLeistung();
            
            // Under CustomID92061, investment positions are distributed over the
            // KostenstellenAufteilung valid at their start month.
            if (Leistungstyp.createTypInvestition().equals(leistung.getLeistungstyp()) && CustomID92061.isAktive()) {
                if (iKostenstellenAufteilungenCache == null) {
                    iKostenstellenAufteilungenCache = new HashMap<>();
                }

                DanDate lVon = position.getGueltigVon().getMonatsanfang();
                if (iKostenstellenAufteilungenCache.get(lVon) == null) {
                    iKostenstellenAufteilungenCache.put(lVon, KostenstellenAufteilung.queryKostenstellenAufteilungen(lVon));
                }

                ArrayList<KostenstellenAufteilung> lAufteilungen = iKostenstellenAufteilungenCache.get(lVon);
                if (!lAufteilungen.isEmpty()) {
                    Money lBetragLetztePosition = position.getGesamtSumme();

                    // One copy per distribution entry. Every copy but the last gets sum times key,
                    // and the last gets the remainder, so the copies add up to the original: e.g.
                    // 100.00 with keys 0.3, 0.3 and 0.4 gives 30.00, 30.00 and 40.00.
                    for (int j = 0; j < lAufteilungen.size(); j++) {
                        KostenstellenAufteilung lAufteilung = lAufteilungen.get(j);
                        RechnungsPosition lCopy = (RechnungsPosition) position.clone();
                        lCopy.setBezeichnung(lAufteilung.getBezeichnung());
                        lCopy.setTransactionIdentification(null);
                        Money lAnteil = position.getGesamtSumme().multiply(lAufteilung.getSchluessel());

                        if (j < lAufteilungen.size() - 1) {
                            lCopy.setGesamtSumme(lAnteil);
                            lBetragLetztePosition = lBetragLetztePosition.subtract(lAnteil);
                        } else {
                            lCopy.setGesamtSumme(lBetragLetztePosition);
                        }

                        lCopy.setKostenstelle(lAufteilung.getKostenstelle());
                        // If the cost type comes from the room, the copy goes through the
                        // time-span split. That split keeps the distributed cost centre, because
                        // its room rule excludes investments with a non-empty distribution.
                        if (!leistung.getKostenartAusZimmerNehmen()) {// KART ist fest in der Leistung eingetragen
                            lCopy.setKostenart(leistung.getKostenstelleArt());
                            lPositionen.add(lCopy);
                        } else {
                            lPositionen.addAll(setKostenstellenUndArten(lCopy));
                        }
                    }

                    // The original investment position itself is dropped; only its copies remain.
                    continue;
                }
            }
            
            // Fixed values from the Leistung are applied first; values taken from the room are
            // filled in below, per time span.
            if (!leistung.getKostenstelleAusZimmerNehmen()) {// KST ist fest in der Leistung eingetragen
                position.setKostenstelle(leistung.getKostenstelle());
            }
            if (!leistung.getKostenartAusZimmerNehmen()) {// KART ist fest in der Leistung eingetragen
                position.setKostenart(leistung.getKostenstelleArt());
            }
            if (leistung.getKostenstelleAusZimmerNehmen() || leistung.getKostenartAusZimmerNehmen()) { // WENN KOSTENSTELLE oder KOSTENART AUS ZIMMER GENOMMEN!

                // Quarter and year units are not split by time span; they take the values of the
                // resident's last room instead.
                if (!Einheit.QUARTAL.equals(position.getEinheit()) && !Einheit.JAHR.equals(position.getEinheit())) {
                    lPositionen.addAll(setKostenstellenUndArten(position));
                } else {
                    setKostenstellenArtFromLastZimmer(position);
                    lPositionen.add(position);
                }
            } else {// KOSTENSTELLE und KOSTENART AUF JEDEN FALL FEST VORGEGEBEN
                lPositionen.add(position);
            }
        }
        return lPositionen;
    }

    /**
     * Sets the cost centre and cost type, as far as the Leistung takes them from the room, from
     * the room of the last entry in the resident's full occupancy list. Without any occupancy only
     * an error is recorded and the position keeps its values; missing values on the room are
     * reported.
     */
    private void setKostenstellenArtFromLastZimmer(RechnungsPosition pPosition) throws Exception {
        ArrayList<Bettenbelegung> belegungen = iBettenCache.getBettenbelegung(pPosition.getBewohner(), null, null);

        if (belegungen.isEmpty()) {
            addFehlendeBettenbelegungFehlermeldung(pPosition);
            return;
        }

        Bettenbelegung lastBelegung = (Bettenbelegung) belegungen.get(belegungen.size() - 1);
        Wohneinheit lastZimmer = lastBelegung.getBett().getWohneinheit();
        // The room's cost centre is not taken for investment positions that a
        // KostenstellenAufteilung has already distributed.
        if (pPosition.getLeistung().getKostenstelleAusZimmerNehmen()
                && (!CustomID92061.isAktive() || !Leistungstyp.createTypInvestition().equals(pPosition.getLeistung().getLeistungstyp()) || iKostenstellenAufteilungenCache.get(pPosition.getGueltigVon().getMonatsanfang()).isEmpty())) {
            pPosition.setKostenstelle(lastZimmer.getKostenstelle());
            if (lastZimmer.getKostenstelle() == null) {
                addFehlendeKostenstelleFehlermeldung(pPosition, lastZimmer);
            }
        }
        if (pPosition.getLeistung().getKostenartAusZimmerNehmen()) {
            pPosition.setKostenart(lastZimmer.getKostenart());
            if (lastZimmer.getKostenart() == null) {
                addFehlendeKostenartFehlermeldung(pPosition, lastZimmer);
            }
        }
    }

    /**
     * Splits one position at the room changes within its months. Each resulting span is a clone
     * with that room's cost centre and cost type, its own count, price and co-payment, and a
     * recomputed sum. For the units listed further down, the last span absorbs the remainder so
     * the parts add up to the original.
     */
    private ArrayList setKostenstellenUndArten(RechnungsPosition pPosition) throws Exception {
        // wenn Positionen fuer Krankenkasse, Pflegekasse, Sozialamt
        // bzw. wenn Anteil angegeben wurde(z.B. Angehoerigersatz)
        if (pPosition.getAnteilEmpfaenger() != null && !Einheit.MONAT.equals(pPosition.getEinheit())) {
            // Share positions become one month at count 1, priced at their sum, so their amount is
            // spread over the spans like a monthly price.
            pPosition.setEinheit(Einheit.MONAT);
            pPosition.setAnzahl(1d);
            pPosition.setBetrag((Money) pPosition.getGesamtSumme().clone());
        }

        ArrayList lPositionen = new ArrayList(3);

        // Extra key under which each span map carries its room.
        String WOHNEINHEIT = "WOHNEINHEIT";

        // befuellt die Splitlisten mit den Auswertungsmerkmalen
        ArrayList bewohnerListe = new ArrayList(1);
        Bewohner bewohner = pPosition.getBewohner();
        bewohnerListe.add(bewohner);

        ArrayList baseListe = new ArrayList(1);
        HashMap baseHashMap = new HashMap(4);
        baseHashMap.put(ZeitPeriode.BEWOHNER_ID, bewohner.getId());
        baseHashMap.put(ZeitPeriode.VON, pPosition.getGueltigVon());
        baseHashMap.put(ZeitPeriode.BIS, pPosition.getGueltigBis());
        baseListe.add(baseHashMap);

        // Length in days taken from day-of-month values, e.g. day 5 to day 20 gives 16.
        Integer dauerLeistung = new Integer(pPosition.getGueltigBis().getDay() - pPosition.getGueltigVon().getDay() + 1);
        DanDate monatsanfang = pPosition.getGueltigVon().getMonatsanfang();
        DanDate monatsende = pPosition.getGueltigBis().getMonatsende();

        // Only occupancies within the months the position touches are considered.
        ArrayList<Bettenbelegung> belegungen = iBettenCache.getBettenbelegung(pPosition.getBewohner(), monatsanfang, monatsende);
        ArrayList splitListe = new ArrayList(belegungen.size());
        for (int i = 0; i < belegungen.size(); i++) {
            Bettenbelegung belegung = belegungen.get(i);
            Wohneinheit zimmer = belegung.getBett().getWohneinheit();

            HashMap splitHashMap = new HashMap(4);
            splitHashMap.put(ZeitPeriode.BEWOHNER_ID, bewohner.getId());
            splitHashMap.put(ZeitPeriode.VON, belegung.getBelegtVon());
            splitHashMap.put(ZeitPeriode.BIS, belegung.getBelegtBis());
            splitHashMap.put(WOHNEINHEIT, zimmer);
            splitListe.add(splitHashMap);
        }

        // After this call the loop reads every baseListe entry as one span with its own VON and
        // BIS, plus a WOHNEINHEIT where a room applies.
        ZeitPeriode.split(bewohnerListe, baseListe, splitListe);
        // True when a FAKTOR position covers one whole month and was split. Counts are then
        // prorated by days, and the last span takes what remains.
        boolean isFaktorLeistungUeberGesamtenMonatKonstant = baseListe.size() > 1 && Einheit.FAKTOR.equals(pPosition.getEinheit()) && monatsanfang.equals(pPosition.getGueltigVon())
                && monatsende.equals(pPosition.getGueltigBis());

        // Betrag und Anzahl suchen, ggf. mit Zerlegung der Leistung
        Money restBetrag = Leistungsplanung.getGesamtBetrag(pPosition.getAnzahl(), pPosition.getBetrag());
        // Remaining amount and co-payment. Each span that is not final reduces them, and the last
        // span receives them whole for the units listed below.
        Money restZuzahlung = pPosition.getZuzahlung();
        BigDecimal restAnzahl = null;
        // In the factor case counts are rounded to the decimals of the REPO_ANZAHL column;
        // otherwise the value 4 stays unused.
        int decimalen = 4;
        if (isFaktorLeistungUeberGesamtenMonatKonstant) {
            decimalen = BusinessObject.getTableDescription(RechnungsPosition.class).getColumn("REPO_ANZAHL").getNumberOfDecimals();
            restAnzahl = DanNumberFormat.round(new BigDecimal(pPosition.getAnzahl().doubleValue()), decimalen);
        }
        for (int i = 0; i < baseListe.size(); i++) {
            HashMap pruefObject = (HashMap) baseListe.get(i);
            DanDate gueltigVon = (DanDate) pruefObject.get(ZeitPeriode.VON);
            DanDate gueltigBis = (DanDate) pruefObject.get(ZeitPeriode.BIS);
            Wohneinheit zimmer = (Wohneinheit) pruefObject.get(WOHNEINHEIT);
            Long kostenstelle = null;
            Long kostenart = null;
            if (zimmer != null) {
                kostenstelle = zimmer.getKostenstelle();
                kostenart = zimmer.getKostenart();
            }

            RechnungsPosition lPosition = (RechnungsPosition) pPosition.clone();
            lPosition.setGueltigVon(gueltigVon);
            lPosition.setGueltigBis(gueltigBis);
            // The room's cost centre is taken only when the Leistung asks for it and the position
            // is not an investment already distributed by a KostenstellenAufteilung.
            if (lPosition.getLeistung().getKostenstelleAusZimmerNehmen()
                    && (!CustomID92061.isAktive() || !Leistungstyp.createTypInvestition().equals(pPosition.getLeistung().getLeistungstyp()) || iKostenstellenAufteilungenCache.get(pPosition.getGueltigVon().getMonatsanfang()).isEmpty())) {
                lPosition.setKostenstelle(kostenstelle);
            }
            if (lPosition.getLeistung().getKostenartAusZimmerNehmen()) {
                lPosition.setKostenart(kostenart);
            }
            // Anzahl bestimmen
            if (isFaktorLeistungUeberGesamtenMonatKonstant) {
                // The last span gets whatever remains of the count, so the split counts add up
                // exactly.
                if (i == baseListe.size() - 1) {
                    // da gesamter Monat kommt Anzahl direkt
                    // als Differenz
                    // raus, wegen Rundungsfehler kleine
                    // Ungenauigkeiten auf der letzten
                    // Position
                    lPosition.setAnzahl(new Double(restAnzahl.doubleValue()));
                } else {
                    // Prorates the count by days, HALF_UP to the column's decimals. E.g. count 2
                    // in a 30-day month: a 10-day span gets 10 × 2 / 30 = 0.6667 with 4 decimals,
                    // and the remaining span gets 1.3333.
                    BigDecimal anzahlTagePosition = new BigDecimal(gueltigBis.getDay() - gueltigVon.getDay() + 1);
                    BigDecimal anzahlTageMonat = new BigDecimal(monatsende.getDay() - monatsanfang.getDay() + 1);
                    BigDecimal newAnzahl = anzahlTagePosition.multiply(new BigDecimal(pPosition.getAnzahl().toString())).divide(anzahlTageMonat, decimalen, BigDecimal.ROUND_HALF_UP);
                    restAnzahl = restAnzahl.subtract(newAnzahl);
                    lPosition.setAnzahl(new Double(newAnzahl.doubleValue()));
                }
            } else {
                VereinbarteLeistung vLeistung = lPosition.getVereinbarteLeistung();
                // Info positions hold their agreement in a separate field, so that one feeds the
                // count calculation.
                if (lPosition.getIsInfoPosition()) { // Bei Infopositionen z.B. bei Pflegestufenwechsel wird die
                                                     // VereinbarteLeistung der Position nicht gesetzt
                    vLeistung = lPosition.getVereinbarteLeistungOriginalFuerInfoPosition();
                }
                // Leistungsplanung recomputes the count per span, except for FAKTOR positions with
                // a fractional count, which keep the cloned count.
                if (!Einheit.FAKTOR.equals(lPosition.getEinheit()) || isInteger(lPosition.getAnzahl())) {
                    lPosition.setAnzahl(Leistungsplanung.getAnzahl(lPosition.getEinheit(), gueltigVon, gueltigBis, monatsanfang, monatsende, null, pPosition.getAnzahl(), dauerLeistung, false,
                            lPosition.getLeistung(), vLeistung, new LeistungsplanungsCache(lPosition.getBewohner(), false, lPosition.getGueltigVon(), lPosition.getGueltigBis(), null),
                            danConnection));
                }
            }
            // pruefen, ob Einzelpreisberechnung
            // anwendbar
            Money newBetrag = Leistungsplanung.berechnePreisMitAltemZeitraum(lPosition.getEinheit(), pPosition.getBetrag(), gueltigVon, gueltigBis, pPosition.getGueltigVon(), pPosition.getGueltigBis(),
                    monatsanfang, monatsende);

            // wenn Betrag nicht mehr berechnet werden
            // darf oder Leistung ueber gesamte Zeit
            // konstant bleibt, gesamten restBetrag,
            // restZuzahlung auf der letzten Position
            // eintragen
            Einheit einheit = pPosition.getEinheit();
            // For these units the last span receives the whole remaining amount at count 1, plus
            // the remaining co-payment, so rounding in earlier spans cannot change the total. E.g.
            // 3000.00 with an earlier span priced at 1000.00 leaves 2000.00 for the last span.
            if (i == baseListe.size() - 1
                    && (Einheit.MONAT.equals(einheit) || Einheit.FAKTOR.equals(einheit) || Einheit.KILOGRAMM.equals(einheit) || Einheit.KILOMETER.equals(einheit) || Einheit.KILOWATTSTUNDE.equals(einheit)
                            || Einheit.KUBIKMETER.equals(einheit) || Einheit.LITER.equals(einheit) || Einheit.MINUTE.equals(einheit) || Einheit.PAKET.equals(einheit) || Einheit.STUNDE.equals(einheit)
                            || Einheit.STUECK.equals(einheit) || Einheit.TELEFONEINHEIT.equals(einheit))) {
                lPosition.setBetrag(restBetrag);
                lPosition.setAnzahl(new Double(1));
                lPosition.setZuzahlung(restZuzahlung);
            } else {
                // Spans that are not final, and every span of the other units, are priced per
                // span, and their amount is subtracted from the remainder.
                restBetrag = restBetrag.subtract(Leistungsplanung.getGesamtBetrag(lPosition.getAnzahl(), newBetrag));
                lPosition.setBetrag(newBetrag);
                if (pPosition.getZuzahlung() != null) {
                    // The co-payment is scaled by the ratio of new price to original price, e.g. a
                    // co-payment of 20.00 with the price halved gives 10.00.
                    Money newZuzahlung = pPosition.getZuzahlung().multiply(newBetrag.getWert().doubleValue() / pPosition.getBetrag().getWert().doubleValue());
                    restZuzahlung = restZuzahlung.subtract(newZuzahlung);
                    lPosition.setZuzahlung(newZuzahlung);
                }
            }
            lPosition.setGesamtSumme(Leistungsplanung.getRechnungsPositionGesamtBetrag(lPosition));
            // Clears the transaction identification that clone copied from the source position.
            lPosition.setTransactionIdentification(null);
            lPositionen.add(lPosition);

            // A span without a room falls back to the last room; a span whose room lacks a cost
            // centre or cost type is reported.
            if (zimmer == null && (lPosition.getLeistung().getKostenstelleAusZimmerNehmen() || lPosition.getLeistung().getKostenartAusZimmerNehmen())) {
                setKostenstellenArtFromLastZimmer(lPosition);
            } else {
                if (lPosition.getLeistung().getKostenstelleAusZimmerNehmen() && kostenstelle == null) {
                    addFehlendeKostenstelleFehlermeldung(lPosition, zimmer);
                }
                if (lPosition.getLeistung().getKostenartAusZimmerNehmen() && kostenart == null) {
                    addFehlendeKostenartFehlermeldung(lPosition, zimmer);
                }
            }
        }
        return lPositionen;
    }

    /**
     * Null counts as whole. A fractional part below 0.0001 is accepted, e.g. 3.00005 counts as
     * whole while 3.5 does not.
     */
    private boolean isInteger(Double pZahl) {
        if (pZahl == null) {
            return true;
        }

        return pZahl - pZahl.intValue() < 0.0001;
    }

    private void addFehlendeBettenbelegungFehlermeldung(RechnungsPosition pPosition) {
        // Fills the placeholders <Leistung> and <BEWOHNER>. The two messages below follow the same
        // pattern, and their room placeholder stays as written when no room is known.
        String text = resources.getString("error.missingBettenbelegung");
        text = text.replace("<Leistung>", pPosition.getLeistung().getNummer() + " " + pPosition.getLeistung().getBezeichnung());
        text = text.replace("<BEWOHNER>", pPosition.getBewohner().toString());
        addExportErrorMessage(text);
    }

    private void addFehlendeKostenartFehlermeldung(RechnungsPosition pPosition, Wohneinheit pZimmer) {
        String text = resources.getString("error.missingKostenart");
        text = text.replace("<Leistung>", pPosition.getLeistung().getNummer() + " " + pPosition.getLeistung().getBezeichnung());
        text = text.replace("<BEWOHNER>", pPosition.getBewohner().toString());
        if (pZimmer != null) {
            text = text.replace("<Zimmer fehlt>", pZimmer.toString());
        }
        addExportErrorMessage(text);
    }

    private void addFehlendeKostenstelleFehlermeldung(RechnungsPosition pPosition, Wohneinheit pZimmer) {
        String text = resources.getString("error.missingKostenstelle");
        text = text.replace("<Leistung>", pPosition.getLeistung().getNummer() + " " + pPosition.getLeistung().getBezeichnung());
        text = text.replace("<BEWOHNER>", pPosition.getBewohner().toString());
        if (pZimmer != null) {
            text = text.replace("<Zimmer fehlt>", pZimmer.toString());
        }
        addExportErrorMessage(text);
    }

    /**
     * Second split step, used for the month split. Each invoice becomes one part per month of its
     * positions' start dates, and the count grows by parts − 1, e.g. count 2 becomes 3 when one of
     * its parts spans two months. putIfAbsent keeps the clone taken before the first split.
     */
    private ArrayList splitRechnungenToRechnungenProMonat(ArrayList pRechnungen) throws Exception {
        ArrayList lResultRechnungen = null;
        if (pRechnungen != null) {
            lResultRechnungen = new ArrayList();

            Rechnung lRechnung = null;
            ArrayList lPositionen = null;
            ArrayList lRechnungenFromPositionen = null;
            for (int i = 0; i < pRechnungen.size(); i++) {
                lRechnung = (Rechnung) pRechnungen.get(i);
                lPositionen = lRechnung.getRechnungsPositionen();
                lRechnungenFromPositionen = createEinzelRechnungenFromRechungsPositionen(lRechnung, lPositionen, RECH_POS_GRUPPEN_KRITERIUM_ABRECH_MONAT);
                lResultRechnungen.addAll(lRechnungenFromPositionen);
                Long lAnzahl = (Long) iAnzahlEinzelRechnungenProRechnung.get(lRechnung.getId());
                if (lAnzahl == null) {
                    lAnzahl = new Long(1);
                }
                iAnzahlEinzelRechnungenProRechnung.put(lRechnung.getId(), new Long(lAnzahl.longValue() + lRechnungenFromPositionen.size() - 1));
                // Only an actual split makes the sums stale, so a single part leaves the flag
                // unchanged.
                if (lRechnungenFromPositionen.size() > 1) {
                    iRechnungssummeNeuBerechnen = true;
                }
                iOriginalRechnungen.putIfAbsent(lRechnung.getId(), lRechnung.clone());
            }
        }
        return lResultRechnungen;
    }

    /**
     * Groups the positions by the given criterion, keeps the order in which each key first
     * appears, and makes one cloned invoice per group. The clones carry SR_RECG_LFD_NR 1, 2, … and
     * the resident of their first position.
     */
    private ArrayList createEinzelRechnungenFromRechungsPositionen(Rechnung pRechnung, ArrayList pPositionen, int pGruppenkriterium) {
        ArrayList lCreatedRechnungen = new ArrayList();
        HashMap lPositionsHashMap = new HashMap();
        ArrayList lSortedKeyList = new ArrayList();

        for (int i = 0; i < pPositionen.size(); i++) {
            RechnungsPosition lActualRechnungsPosition = (RechnungsPosition) pPositionen.get(i);
            Object lKey = getGruppenKeyObject(lActualRechnungsPosition, pGruppenkriterium);
            ArrayList lGruppenPositionen = (ArrayList) lPositionsHashMap.get(lKey);

            if (lGruppenPositionen == null) {
                lGruppenPositionen = new ArrayList();
                lPositionsHashMap.put(lKey, lGruppenPositionen);
                lSortedKeyList.add(lKey);
            }

            lGruppenPositionen.add(lActualRechnungsPosition);
        }

        int i = 1;
        for (Object lLoopKey : lSortedKeyList) {
            ArrayList lGruppenPositionen = (ArrayList) lPositionsHashMap.get(lLoopKey);
            Rechnung lCreatedRechnung = getClonedRechnung(pRechnung, lGruppenPositionen);
            lCreatedRechnung.setValue(SAMMELRECHNUNG_LFD_NR_RECHNUNG, new Integer(i++));
            lCreatedRechnungen.add(lCreatedRechnung);
        }

        return lCreatedRechnungen;
    }

    private Object getGruppenKeyObject(RechnungsPosition pPosition, int pGruppenkriterium) {
        Object lKey = null;
        if (pPosition != null) {
            switch (pGruppenkriterium) {
            case RECH_POS_GRUPPEN_KRITERIUM_BEWOHNER_ID:
                lKey = pPosition.getBewohnerId();
                break;
            case RECH_POS_GRUPPEN_KRITERIUM_ABRECH_MONAT:
                lKey = new Integer(pPosition.getGueltigVon().getMonth());
                break;
            // An unknown criterion gives a null key, so all positions end up in a single group.
            default:
            }
        }

        return lKey;
    }

    /**
     * Splits each zero-total invoice into a part with its negative positions and a part with the
     * rest, zero positions included; invoices with a non-zero total pass through unchanged.
     */
    private ArrayList splitNullRechnungen(ArrayList pRechnungen) {
        ArrayList lNoNullRechnungen = new ArrayList();

        Rechnung lCreatedRechnung = null;
        Rechnung lActualRechnung = null;
        ArrayList lRechnungsPositionen = null;
        ArrayList lRechnungsPositionenNegativ = null;
        ArrayList lRechnungsPositionenPositiv = null;
        RechnungsPosition lActualRechnungsPosition = null;
        for (int i = 0; i < pRechnungen.size(); i++) {
            lActualRechnung = (Rechnung) pRechnungen.get(i);
            if (lActualRechnung.getGesamtSumme().isNull()) {
                lRechnungsPositionen = lActualRechnung.getRechnungsPositionen();
                lRechnungsPositionenNegativ = new ArrayList();
                lRechnungsPositionenPositiv = new ArrayList();
                for (int y = 0; y < lRechnungsPositionen.size(); y++) {
                    lActualRechnungsPosition = (RechnungsPosition) lRechnungsPositionen.get(y);

                    if (lActualRechnungsPosition.getGesamtSumme().isNegativ()) {
                        lRechnungsPositionenNegativ.add(lActualRechnungsPosition);
                    } else {
                        lRechnungsPositionenPositiv.add(lActualRechnungsPosition);
                    }
                }

                if (lRechnungsPositionenNegativ.size() > 0) {
                    lCreatedRechnung = getClonedRechnung(lActualRechnung, lRechnungsPositionenNegativ);
                    lNoNullRechnungen.add(lCreatedRechnung);
                }

                if (lRechnungsPositionenPositiv.size() > 0) {
                    lCreatedRechnung = getClonedRechnung(lActualRechnung, lRechnungsPositionenPositiv);
                    if (!(this instanceof SAP_HSDomizileFibu)) { // positive Teilrechnung erhaelt eine Dummy-Id
                        lCreatedRechnung.setId(new Long(-1));
                    }
                    lNoNullRechnungen.add(lCreatedRechnung);
                }

                // The count of the original grows by one, e.g. from 1 to 2.
                long lAnzahl = (Long) iAnzahlEinzelRechnungenProRechnung.get(lActualRechnung.getId());
                iAnzahlEinzelRechnungenProRechnung.put(lActualRechnung.getId(), new Long(lAnzahl + 1));
                iRechnungssummeNeuBerechnen = true;
            } else {
                lNoNullRechnungen.add(lActualRechnung);
            }
        }

        return lNoNullRechnungen;
    }

    /**
     * Splits every invoice into one part per tax rate of its positions, and the count grows by
     * groups − 1, e.g. positions at two rates turn count 1 into 2.
     */
    private ArrayList splitSteuerRechnungen(ArrayList pRechnungen) throws Exception {
        ArrayList lSteuerRechnungen = new ArrayList();

        Rechnung lCreatedRechnung = null;
        Rechnung lActualRechnung = null;
        ArrayList lRechnungsSteuern = null;
        HashMap lRechPositionenGruppen = null;
        ArrayList lRechnungsPositionen = null;
        for (int i = 0; i < pRechnungen.size(); i++) {
            lActualRechnung = (Rechnung) pRechnungen.get(i);
            lRechnungsSteuern = RechnungsSteuer.querySteuernMitUmsatzsteuernUndSachkonten(lActualRechnung);
            lRechPositionenGruppen = createRechPositionenGruppenFromRechnungsSteuern(lRechnungsSteuern, lActualRechnung);

            Collection lCollection = lRechPositionenGruppen.values();

            for (Iterator lIterator = lCollection.iterator(); lIterator.hasNext();) {
                lRechnungsPositionen = (ArrayList) lIterator.next();
                lCreatedRechnung = getClonedRechnung(lActualRechnung, lRechnungsPositionen);
                lSteuerRechnungen.add(lCreatedRechnung);
            }

            long lAnzahl = (Long) iAnzahlEinzelRechnungenProRechnung.get(lActualRechnung.getId());
            iAnzahlEinzelRechnungenProRechnung.put(lActualRechnung.getId(), new Long(lAnzahl + lCollection.size() - 1));
        }

        return lSteuerRechnungen;
    }

    /**
     * Maps each position to the rate of the tax row found for it by id in the queried list, and
     * attaches that tax object to the position. Positions without a tax row or without a match
     * fall into the 0 % group.
     */
    private HashMap createRechPositionenGruppenFromRechnungsSteuern(ArrayList pRechnungsSteuern, Rechnung pRechnung) {
        HashMap lRechPositionenGruppen = new HashMap();

        Prozentsatz lSteuersatz = null;
        Prozentsatz lProzentsatzNull = new Prozentsatz(new Double(0.0D));
        RechnungsSteuer lRechnungsSteuer = null;
        ArrayList lAllRechPositionen = pRechnung.getRechnungsPositionen();
        ArrayList lRechPositionen = null;
        RechnungsPosition lRechnungsPosition = null;
        boolean lSteuersatzFound = false;
        for (int i = 0; i < lAllRechPositionen.size(); i++) {
            lRechnungsPosition = (RechnungsPosition) lAllRechPositionen.get(i);
            lSteuersatz = lProzentsatzNull;
            lSteuersatzFound = false;
            if (lRechnungsPosition.getRechnungsSteuer() != null) {
                for (int j = 0; j < pRechnungsSteuern.size() && !lSteuersatzFound; j++) {
                    lRechnungsSteuer = (RechnungsSteuer) pRechnungsSteuern.get(j);
                    if (lRechnungsSteuer.getId().equals(lRechnungsPosition.getRechnungsSteuer().getId())) {
                        lSteuersatz = lRechnungsSteuer.getSteuersatz();
                        lRechnungsPosition.setRechnungsSteuer(lRechnungsSteuer);
                        lSteuersatzFound = true;
                    }
                }
            }

            lRechPositionen = (ArrayList) lRechPositionenGruppen.get(lSteuersatz);

            if (lRechPositionen == null) {
                lRechPositionen = new ArrayList();
                lRechPositionenGruppen.put(lSteuersatz, lRechPositionen);
            }

            lRechPositionen.add(lRechnungsPosition);
        }

        // More than one rate means the parts need new sums.
        if (lRechPositionenGruppen.size() > 1) {
            iRechnungssummeNeuBerechnen = true;
        }

        return lRechPositionenGruppen;
    }

    /**
     * Recomputes each invoice's sums from its non-info positions: net is their sum, and gross adds
     * each distinct tax row once. E.g. positions of 100.00 and 50.00 sharing one tax row of 28.50
     * give net 150.00 and gross 178.50.
     */
    private void recalculateRechnungssummen(ArrayList pRechnungen) {
        Rechnung lRechnung = null;
        HashMap lRechnungSteuern = new HashMap();
        for (int r = 0; r < pRechnungen.size(); r++) {
            lRechnung = (Rechnung) pRechnungen.get(r);
            Money lPositionssummeNetto = new Money(Money.BD_NULL, danConnection.getCurrentMandant().getHauswaehrung());
            Money lRechnungSteuerbetrag = new Money(Money.BD_NULL, danConnection.getCurrentMandant().getHauswaehrung());

            ArrayList lRechnungsPositionen = lRechnung.getRechnungsPositionen();
            lRechnungSteuern.clear();
            for (int p = 0; p < lRechnungsPositionen.size(); p++) {
                RechnungsPosition position = (RechnungsPosition) lRechnungsPositionen.get(p);
                if (!position.getIsInfoPosition()) { // InfoPositionen (z.B. BIFI) werden hier bewusst nicht
                                                     // berücksichtigt
                    lPositionssummeNetto = lPositionssummeNetto.add(position.getGesamtSumme());
                    RechnungsSteuer lRechnungsSteuer = position.getRechnungsSteuer();

                    if (lRechnungsSteuer != null) {
                        // Keyed by id, so a tax row shared by several positions is counted once.
                        lRechnungSteuern.put(lRechnungsSteuer.getId(), lRechnungsSteuer);
                    }
                }
            }

            if (lRechnungSteuern.size() > 0) {
                Collection lCollection = lRechnungSteuern.values();
                for (Iterator lIterator = lCollection.iterator(); lIterator.hasNext();) {
                    RechnungsSteuer lRechnungsSteuer = (RechnungsSteuer) lIterator.next();
                    lRechnungSteuerbetrag = lRechnungSteuerbetrag.add(lRechnungsSteuer.getGesamtSumme());
                }
            }

            lRechnung.setNettoSumme(lPositionssummeNetto);
            lPositionssummeNetto = lPositionssummeNetto.add(lRechnungSteuerbetrag);
            lRechnung.setGesamtSumme(lPositionssummeNetto);
        }
    }

    /**
     * Clone of the invoice carrying the given positions and the resident of the first one; the
     * callers only pass non-empty lists.
     */
    private Rechnung getClonedRechnung(Rechnung pOriginalRechnung, ArrayList pPositionen) {
        Rechnung lClonedRechnung = null;
        if (pOriginalRechnung != null) {
            lClonedRechnung = (Rechnung) pOriginalRechnung.clone();
            lClonedRechnung.setBewohner(((RechnungsPosition) pPositionen.get(0)).getBewohner());
            lClonedRechnung.setRechnungsPositionen(pPositionen);
        }
        return lClonedRechnung;
    }

    // ----------> EXPORTIERUNG ZAHLUNGEN <-----------------------
    public ArrayList exportiereZahlungen(ArrayList pZahlungen) throws Exception {
        // Test mode orders the payments by invoice id and then by Beleg number, so the output
        // order repeats.
        if ("true".equals(DanFactory.getSystemProperty("tests.testbetrieb"))) {
            Collections.sort(pZahlungen, new Comparator<Zahlung>() {

                @Override
                public int compare(Zahlung pZ1, Zahlung pZ2) {
                    int rechIdVergleich = pZ1.getRechnung().getId().compareTo(pZ2.getRechnung().getId());
                    if (rechIdVergleich != 0) {
                        return rechIdVergleich;
                    }
                    return pZ1.getBelegNummer().compareTo(pZ2.getBelegNummer());
                }
            });
        }

        if (mandant.getAufteilungKennzeichen()) {
            pflegearten = queryPflegearten();
        }
        initiateInterface();
        initiateInterfaceZahlungen();

        ArrayList<BuchungsJournalInfo> zahlungInfos = new ArrayList<BuchungsJournalInfo>();
        Long bewohnerId = null;
        for (int lauf1 = 0; lauf1 < pZahlungen.size(); lauf1++) {
            currentZahlung = (Zahlung) pZahlungen.get(lauf1);
            // A zero payment is only reported; it is still processed below.
            if (currentZahlung.getBetrag().isNull()) {
                addExportErrorMessage(getZahlungNullMessage());
            }

            // In Pflegeart mode, a payment without resident, or whose resident has no Pflegeart at
            // the invoice's start date, is reported and skipped without entering either result
            // list.
            if (mandant.getAufteilungKennzeichen() && pflegearten != null) {
                bewohnerId = currentZahlung.getBewohnerId();
                if (bewohnerId == null) {
                    addExportErrorMessage(resources.getString("exportErrorMessage.missingBewohnerBeiZahlung").replace("<RECHNUNGSNR>", currentZahlung.getRechnung().getNummer().toString()));
                    continue;
                }
                Aufnahmehistorie currentAufnahmehistorie = Aufnahmehistorie.getAufnahmehistorieMitPflegeartVon(bewohnerId, currentZahlung.getRechnung().getGueltigVon(), false);
                if (currentAufnahmehistorie == null || currentAufnahmehistorie.getPflegeart() == null) {
                    addExportErrorMessage(getNoPflegeartForPositionMessage());
                    continue;
                }

                currentPflegeart = currentAufnahmehistorie.getPflegeart();
                outputStream = (FileOutputStream) pflegeartenOutputStreams.get(currentPflegeart.getId());
                outputBuffer = (StringBuffer) pflegeartenOutputBuffer.get(currentPflegeart.getId());
            }

            // Resolved through the payment; this loop does not set currentRechnung itself.
            currentDebitorNummer = getDebitorNummer(true); // Ueber die Position bzw. Rechnung ermitteln
            // Throws ExportException for a payment without Mandant bank, which ends the whole
            // export.
            currentBankkontoFibuNummer = getBankkontoFibuNummer();

            if (currentDebitorNummer == null) {
                addExportErrorMessage(getMissingDebitorNumberMessage());
                addExportErrorMessage(getZahlungNichtInExportDefinition());
                // A payment that is not exported has its Uebergabe id cleared before it is listed.
                currentZahlung.setUebergabeId(null);
                notExportedObjects.add(currentZahlung);
            } else if (currentBankkontoFibuNummer == null) {
                addExportErrorMessage(getMissingBankkontoFibuNumberMessage());
                addExportErrorMessage(getZahlungNichtInExportDefinition());
                currentZahlung.setUebergabeId(null);
                notExportedObjects.add(currentZahlung);
            } else {
                if (schreibeCurrentZahlung()) {
                    zahlungInfos.add(new BuchungsJournalInfo(currentZahlung, null, null, currentDebitorNummer));
                    exportedObjects.add(currentZahlung);

                } else {
                    addExportErrorMessage(getZahlungNichtInExportDefinition());
                    currentZahlung.setUebergabeId(null);
                    notExportedObjects.add(currentZahlung);
                }
            }
        }

        finishInterface();
        return zahlungInfos;
    }

    /**
     * Writes each deposit-money position through schreibeVerwahrgeldposition and adds a journal
     * entry with its creditor number and the Leistung's Sachkonto as counter account. finally runs
     * finishInterface even when writing throws, and the base hook throws, so a format without its
     * own hook fails here.
     */
    public ArrayList<BuchungsJournalInfo> exportiereVerwahrgeldPositionen(ArrayList<VerwahrgeldkassePosition> pPositionen) throws Exception {
        ArrayList<BuchungsJournalInfo> buchungsInfos = new ArrayList<BuchungsJournalInfo>();
        try {
            initiateInterface();
            VerwahrgeldCache lCache = new VerwahrgeldCache();
            for (VerwahrgeldkassePosition position : pPositionen) {
                if (schreibeVerwahrgeldposition(position, lCache)) {
                    Long lKreditorenNummer = lCache.getKreditorenNummernCache().findKreditorenNummer(position, this);
                    BuchungsJournalInfo info = new BuchungsJournalInfo(position, null, null, lKreditorenNummer);
                    Leistung fullLeistung = lCache.getLeistungenCache().findLeistung(position.getLeistung());
                    info.setGegenkontoNr(fullLeistung.getSachkonto().getSachkontoNr());

                    buchungsInfos.add(info);
                    exportedObjects.add(position);
                } else {
                    String message = resources.getString("exportErrorMessage.verwahrgeld.nicht.exportdefinition");
                    message = DanUtil.replaceAll(message, "<position>", position.toStringMeldung());
                    addExportErrorMessage(message);
                    position.setFibuUebergabe(null);
                    notExportedObjects.add(position);
                }
            }

        } finally {
            finishInterface();
        }
        return buchungsInfos;
    }

    /**
     * Works like the deposit-money export, but the journal entry takes the cash book's Fibu
     * account and the position's Sachkonto, and failures use the deposit-money message text.
     */
    public ArrayList<BuchungsJournalInfo> exportiereKassenbuchpositionen(ArrayList<KassenbuchPosition> pPositionen) throws Exception {
        ArrayList<BuchungsJournalInfo> buchungsInfos = new ArrayList<BuchungsJournalInfo>();
        try {
            initiateInterface();
            for (KassenbuchPosition position : pPositionen) {
                if (schreibeKassenbuchungsposition(position)) {
                    BuchungsJournalInfo info = new BuchungsJournalInfo(position, null, null, position.getKassenbuch().getFibuKontoNr());
                    info.setGegenkontoNr(position.getSachkonto().getSachkontoNr());

                    buchungsInfos.add(info);
                    exportedObjects.add(position);
                } else {
                    String message = resources.getString("exportErrorMessage.verwahrgeld.nicht.exportdefinition");
                    message = DanUtil.replaceAll(message, "<position>", position.toStringMeldung());
                    addExportErrorMessage(message);
                    position.setFibuUebergabe(null);
                    notExportedObjects.add(position);
                }
            }

        } finally {
            finishInterface();
        }
        return buchungsInfos;
    }

    // einzelne Steuerposition schreiben
    protected boolean schreibeSteuerPosition(RechnungsSteuer pSteuerposition) throws Exception {
        // Writes nothing and reports success.
        return true;
    }

    /**
     * Hooks called by exportiereRechnungen: this one once per position, schreibeCurrentRechnung
     * after an invoice's last part, loescheCurrentRechnung when a part fails. A false return marks
     * the invoice not OK.
     */
    protected abstract boolean schreibeCurrentRechnungsPosition() throws Exception;

    // zur Rechnung gehoerige Daten schreiben
    protected abstract boolean schreibeCurrentRechnung() throws Exception;

    /**
     * Called after a part is marked not OK, possibly after some of its positions were already
     * written.
     */
    protected abstract boolean loescheCurrentRechnung() throws Exception;

    // konkrete Schnittstelle die einzelne Zahlungen schreibt
    protected abstract boolean schreibeCurrentZahlung() throws Exception;


    public boolean schreibeVerwahrgeldposition(VerwahrgeldkassePosition pPosition, VerwahrgeldCache pCache) throws Exception {
        // Formats that export deposit-money or cash-book positions must provide these; the base
        // versions throw with the program name.
        throw new DanException("Noch nicht implementiert für " + getFibuProgramm());
    }


    public boolean schreibeKassenbuchungsposition(KassenbuchPosition pPosition) throws Exception {
        throw new DanException("Noch nicht implementiert für " + getFibuProgramm());
    }

    /**
     * Empty by default; nothing in this class calls it.
     */
    public void exportierePersonenkonten() throws Exception {
    }

    // gibt an, ob die Fibu Zahlungen exportieren kann
    public abstract boolean canExportZahlungen() throws Exception;

    // gibt ein Feedback, ob die MWST-Zeilen exportiert werden koennen
    public boolean canExportSteuerPositionen() {
        // Together with splitSteuerRechnungenProSteuersatz this decides
        // checkFibuKannRechnungMitSteuernExportieren: if both stay false, every invoice with tax
        // rows is refused.
        return false; // standardmaessig nicht
    }

    // gibt ein Feedback, ob die Steuerpositionen aufgesplittet werden muessen
    public boolean splitSteuerRechnungenProSteuersatz() {
        // Returning true makes exportiereRechnungen split invoices into one part per tax rate.
        return false; // standardmaessig nicht
    }

    // Datei öffenen, die FileOutputStreams initalisieren usw. und statt
    // OutputStream einen OutputBuffer dafür verwenden
    protected void initiatePersonenkontenInterface() throws Exception {
        // Opens the file only when the Mandant exports person accounts or the format forces it.
        // The file name must be set beforehand, since new File(null) throws NullPointerException.
        if (mandant.getPersonenkontenExportieren() || exportierePersonenKontenImmer()) {
            persKontoOutputBuffer = new StringBuffer();
            persKontoOutputStream = oeffne(new File(getNameOfPersKontoExportFile()));
            if (writeOEM) {
                persDosWriter = new OutputStreamWriter(persKontoOutputStream, getCharsetWriter());
            }
        }
    }

    protected String getCharsetWriter() {
        // Charset of the OEM writers unless a format overrides it.
        return "Cp850";
    }

    // unvollstaendigen Buffer schreiben, Datei schliessen usw.
    protected void finishPersonenkontenInterface() throws Exception {
        // The variant without argument behaves as outside test mode, so the persons and the export
        // time are saved.
        finishPersonenkontenInterface(false);
    }

    protected void finishPersonenkontenInterface(boolean pTestbetriebAktiv) throws Exception {
        try {
            // The buffer is written only when it holds text, followed by saving the exported
            // persons and the export time; the stream is closed in finally either way, through the
            // writer when writeOEM is set.
            if (persKontoOutputBuffer != null && persKontoOutputBuffer.length() > 0) {
                if (writeOEM) {
                    persDosWriter.write(persKontoOutputBuffer.toString());
                } else {
                    Charset lCharset = CustomID309046.getCharset();
                    byte[] lBytesToWrite;
                    if (lCharset != null) {
                        lBytesToWrite = persKontoOutputBuffer.toString().getBytes(lCharset);
                    } else {
                        lBytesToWrite = persKontoOutputBuffer.toString().getBytes();
                    }
                    persKontoOutputStream.write(lBytesToWrite);
                }
                saveExportiertePersonenUndZeitpunkt(pTestbetriebAktiv);
            }
        } finally {
            if (persKontoOutputStream != null) {
                if (writeOEM) {
                    persDosWriter.close();
                } else {
                    persKontoOutputStream.close();
                }
            }
        }
    }

    protected void saveExportiertePersonenUndZeitpunkt(boolean pTestbetriebAktiv) throws Exception {
        // In test mode nothing is saved, so the Mandant's last export time stays and
        // isChangedPersonenkonto treats the same persons as changed next time.
        if (pTestbetriebAktiv) {
            addExportErrorMessage("Da sich die Schnittstelle im TESTBETRIEB befindet, wurde der Export-Zeitstempel des Mandanten \"" + mandant + "\" nicht geändert!");
        } else {
            TransactionHandler.save(new ArrayList(exportiertePersonen.values()));
            // The stored time becomes the reference for isChangedPersonenkonto in later runs.
            mandant.setLastFibuExport(Uhr.getTime());
            TransactionHandler.save(mandant);
        }
    }

    // liefert den Inhalt fuer das Textfeld "Buchungstext" fuer Rechnungen
    public String getBuchungstextRechnung() throws Exception {
        // Reads the current invoice and recipient, so it gives meaningful text only while a loop
        // has set them.
        return FibuInterfacesUtils.getBuchungstextRechnung(mandant, currentRechnung, currentEmpfaenger, iVersicherungsNrAktenzeichenMap, getQueryCache());
    }

    public String getBuchungstextRechnungSteuerKonto(Sachkonto pSteuerkonto) throws Exception {
        return FibuInterfacesUtils.getBuchungstextRechnungSteuerKonto(pSteuerkonto);
    }

    // liefert den Inhalt fuer das Textfeld "Buchungstext" fuer
    // Rechungspositionen
    public String getBuchungstextPosition() throws Exception {
        return FibuInterfacesUtils.getBuchungstextPosition(mandant, currentPosition, currentEmpfaenger, currentRechnung, null, iVersicherungsNrAktenzeichenMap, this);
    }

    // wie oben; aber fuer Steuerpositionen
    public String getBuchungstextSteuerPosition(RechnungsSteuer pRechnungsSteuer) throws Exception {
        // Same helper as the position text, with the tax row passed so the text can describe the
        // tax line.
        return FibuInterfacesUtils.getBuchungstextPosition(mandant, currentPosition, currentEmpfaenger, currentRechnung, pRechnungsSteuer, iVersicherungsNrAktenzeichenMap, this);
    }

    /**
     * Maps the parameter named by FIBU_KHK_OP_NUMMER to a type code. For the name variant a second
     * parameter is read, where "1" selects the variant with the resident's name; unknown values
     * keep the previous code.
     */
    protected void setOPBuchungstextKHKType() {
        FibuParameter fibuParameter = parameters.get(FIBU_KHK_OP_NUMMER);

        if (fibuParameter != null) {
            if (OP_NUMMER_RECHNUNGSNUMMER.equals(fibuParameter.getParameterValue())) {
                lKHKOPBuchungstextType = OP_NUMMER_TYPE_RECHNUNGSNUMMER;
            } else if (OP_NUMMER_RECHNUNGSNUMMER_BEWOHNERNUMMER.equals(fibuParameter.getParameterValue())) {
                lKHKOPBuchungstextType = OP_NUMMER_TYPE_RECHNUNGSNUMMER_BEWOHNERNUMMER;
            } else if (OP_NUMMER_NAME.equals(fibuParameter.getParameterValue())) {
                fibuParameter = parameters.get(FIBU_KHK_OP_NUMMER_BEWOHNER);
                // "Ja"
                if (fibuParameter != null && "1".equals(fibuParameter.getParameterValue())) {
                    lKHKOPBuchungstextType = OP_NUMMER_TYPE_NAME_BEWOHNERNAME;
                }
                // "Nein"
                else {
                    lKHKOPBuchungstextType = OP_NUMMER_TYPE_NAME;
                }
            } else if (OP_NUMMER_RECHNUNGSNUMMER_BEWOHNERNAME.equals(fibuParameter.getParameterValue())) {
                lKHKOPBuchungstextType = OP_NUMMER_TYPE_RECHNUNGSNUMMER_BEWOHNERNAME;
            }

        }
    }

    protected String getOPBuchungstextKHK() {
        switch (lKHKOPBuchungstextType) {
        case OP_NUMMER_TYPE_RECHNUNGSNUMMER:
            return currentRechnung.getNummer().toString();
        case OP_NUMMER_TYPE_RECHNUNGSNUMMER_BEWOHNERNUMMER:
            // E.g. invoice 4711 and resident Fibu number 12345 give 4711-12345; a missing number
            // leaves 4711-.
            return currentRechnung.getNummer() + "-" + DanString.getEmptyStringForNull(currentPosition.getBewohner().getFibuKontoNr());
        case OP_NUMMER_TYPE_NAME:
            return currentEmpfaenger.toString();
        case OP_NUMMER_TYPE_NAME_BEWOHNERNAME:
            // Collective invoices split per resident name the resident, all others the recipient.
            if (iSammelrechnungenIDs.contains(currentRechnung.getId())) {
                return currentPosition.getBewohner().toString();
            }
            return currentEmpfaenger.toString();
        case OP_NUMMER_TYPE_RECHNUNGSNUMMER_BEWOHNERNAME:
            // Number and surname are joined without any separator.
            return currentRechnung.getNummer() + currentPosition.getBewohner().getNachname();
        default:
            return currentRechnung.getNummer().toString();
        }
    }

    public Sachkonto getSachkonto() throws Exception {
        return getSachkonto(currentPosition);
    }

    public Sachkonto getSachkonto(RechnungsPosition pPosition) throws Exception {
        Sachkonto lSachkonto = null;
        if (pPosition != null) {

            lSachkonto = pPosition.getLeistung().getSachkonto();

            // A Sachkonto without number is reloaded by id, so incompletely loaded references
            // still yield their number; a null position returns null.
            if (lSachkonto.getSachkontoNr() == null) {
                lSachkonto = (Sachkonto) BusinessObjectUtil.getBusinessObject(lSachkonto.getId(), Sachkonto.class);
            }
        }

        return lSachkonto;
    }

    // liefert standardmaessig keine Kostenstelle
    public Long getKostenstelle() throws Exception {
        // The base class supplies no cost centre.
        Long lKostenstelle = null;
        return lKostenstelle;
    }

    public Long getKostentraegerNummer() {
        Leistung lLeistung = currentPosition.getLeistung();
        return lLeistung.getKostentraegerNummer();
    }

    // gibt Errofliste die Exceptions bzw. Erfolgsnachrichten, die bei der
    // Ausfuehrung entstanden sind
    public ArrayList getExportErrorMessages() {
        return exportErrors;
    }

    public ArrayList getVerwendeteFibuKonten() {
        ArrayList lAlleFibuKonten = new ArrayList();
        // Flattens the Fibu-account lists of all debitor numbers in the shared static map,
        // skipping empty and null lists.
        Collection lVerwendeteDebNummern = iDebitorenNummerPersonenkonten.values();
        ArrayList lFibuKontenProDebitorenNummer;

        Iterator lIterator = lVerwendeteDebNummern.iterator();
        while (lIterator.hasNext()) {
            lFibuKontenProDebitorenNummer = (ArrayList) lIterator.next();
            if (lFibuKontenProDebitorenNummer != null && lFibuKontenProDebitorenNummer.size() > 0) {
                lAlleFibuKonten.addAll(lFibuKontenProDebitorenNummer);
            }
        }

        return lAlleFibuKonten;
    }

    // fuegt eine Nachricht hinzu, sofern sie noch nicht vorhanden ist
    public void addExportErrorMessage(String message) {
        if (exportErrors == null) {
            exportErrors = new ArrayList();
        }
        // Duplicates are detected with equals, so a problem repeated on many positions is listed
        // once.
        if (-1 == exportErrors.indexOf(message)) {
            exportErrors.add(message);
        }
    }

    // wie oben, nur dass diese Nachricht beim naechsten Export
    // an erster Stelle des Fehlerarrays steht:
    public void addExportErrorMessageBefore(String message) {
        if (exportErrorsBefore == null) {
            exportErrorsBefore = new ArrayList();
        }
        // No duplicate check here, and intitiateListen copies the queue unchanged.
        exportErrorsBefore.add(message);
    }

    // kann von den einzelnen Fibus ueberschrieben werden
    protected Long getNummerOfForderungskonto() {
        // Base value 0.
        return new Long(0L);
    }

    /**
     * Uses the Mandant's DTAUS collective account when one exists and the payment is flagged for
     * it, and marks the payment. Otherwise it takes the Fibu number of the payment's Mandant bank.
     * A payment without bank throws, a bank without number gives null for the caller to report,
     * and with no current payment the result is null.
     */
    protected Long getBankkontoFibuNummer() throws Exception {
        Long bankkontoFibuNummer = null;
        if (currentZahlung != null) {

            if (mandant.getDtausSammelkonto() != null && currentZahlung.getDtausKz()) {
                bankkontoFibuNummer = mandant.getDtausSammelkonto();
                currentZahlung.setDtausSammelKz(Boolean.TRUE);
            }

            if (bankkontoFibuNummer == null) {
                MandantenBank bank = currentZahlung.getMandantenBank();
                if (bank == null) {
                    throw new ExportException(getNoFibuNummerVerrechnungskontoMessage(currentZahlung));
                } else {
                    bankkontoFibuNummer = bank.getFibunummer();
                }
            }

        }
        return bankkontoFibuNummer;
    }

    protected Long getDebitorNummer(boolean pCheckMehrfachverwendungFuerExport) throws Exception {
        // A new handler per call shares the debitor map and the person accounts and receives all
        // current… fields. Its results flow back into currentBewohnerId, currentEmpfaenger,
        // isNewBewohner, positionen and the error list.
        FibuKontoNrHandler lFibuKontoNrHandler = new FibuKontoNrHandler(getQueryCache(), iDebitorenNummerPersonenkonten, personen);
        lFibuKontoNrHandler.setCurrentFibu(this);
        lFibuKontoNrHandler.setCurrentZahlung(currentZahlung);
        lFibuKontoNrHandler.setCurrentRechnung(currentRechnung);
        lFibuKontoNrHandler.setCurrentPosition(currentPosition);
        lFibuKontoNrHandler.setCurrentBewohnerId(currentBewohnerId);
        lFibuKontoNrHandler.setStammdatenQuery(stammdatenQuery);

        Long lFibuNummer = lFibuKontoNrHandler.getDebitorNummer(pCheckMehrfachverwendungFuerExport);

        // Kept so getMissingDebitorNumberMessage can name a missing resident.
        iDebitorNrUndBewohnerMissing = lFibuKontoNrHandler.isDebitorNrUndBewohnerMissing();

        currentBewohnerId = lFibuKontoNrHandler.getCurrentBewohnerId();
        currentEmpfaenger = lFibuKontoNrHandler.getCurrentEmpfaenger();
        isNewBewohner = lFibuKontoNrHandler.isNewBewohner();

        if (lFibuKontoNrHandler.getPositionen() != null) {
            positionen = lFibuKontoNrHandler.getPositionen();
        }

        if (lFibuKontoNrHandler.getExportErrors() != null) {
            if (exportErrors == null) {
                exportErrors = new ArrayList();
            }
            // Appended without duplicate check, unlike addExportErrorMessage.
            exportErrors.addAll(lFibuKontoNrHandler.getExportErrors());
        }
        return lFibuNummer;
    }

    public Bankverbindung getBankverbindung(Personenkonto pPersKonto) throws Exception {
        return getBankverbindung(pPersKonto.getPerson(), pPersKonto.getBewohnerId(), this);
    }

    /**
     * For a Bewohner the bank comes from RECHNUNG_BANK_ID. It is reloaded from the interface's
     * bank cache, or by id when no interface is given, and written back to the resident; no bank
     * gives null. Other persons need a resident id and take the Bezugsperson route. Direct debit
     * is allowed only when PERS_LASTSCHR_KZ is true.
     */
    public static Bankverbindung getBankverbindung(Person pPerson, Long pBewohnerId, AbstractFibuInterface pFibuInterface) throws Exception {
        if (pPerson instanceof Bewohner) {
            Bewohner bewohner = (Bewohner) pPerson;
            boolean lastschriftErlaubt = false;
            if (pPerson.getValue("PERS_LASTSCHR_KZ") != null) {
                if ((Boolean) pPerson.getValue("PERS_LASTSCHR_KZ")) {
                    lastschriftErlaubt = true;
                }
            }

            Bank bank = (Bank) bewohner.getValue("RECHNUNG_BANK_ID");
            if (bank != null) {
                if (pFibuInterface != null) {
                    bank = pFibuInterface.getBankFromCache(bank);
                } else {
                    bank = (Bank) BusinessObjectUtil.getBusinessObject(bank.getId(), Bank.class);
                }
                bewohner.setValue("RECHNUNG_BANK_ID", bank);
                return new Bankverbindung((Bank) bewohner.getValue("RECHNUNG_BANK_ID"), bewohner.getKontoinhaber(), lastschriftErlaubt, bewohner.getBankIban(), bewohner.getSepaMandatsReferenz(),
                        bewohner.getSepaMandatsDatum(), bewohner.getLastschriftTyp());
            } else {
                return null;
            }
        } else if (pBewohnerId != null && pPerson != null) {
            return getBankverbindungBezugsperson(pPerson.getId(), pBewohnerId);
        }
        return null;
    }

    /**
     * Starts from the person's own bank data, then replaces all of it with a Betreuer relation to
     * the resident that has a bank, or else with such an Angehoerigen relation. Direct debit is
     * allowed only through a relation, and no bank at the end gives null.
     */
    protected static Bankverbindung getBankverbindungBezugsperson(Long pPersId, Long pBewohnerId) throws Exception {
        Bankverbindung bankverbindung = null;
        // Bankdaten in Person
        Bezugsperson inhaber = Bezugsperson.getBezugspersonKomplett(pPersId);
        Bank bank = inhaber.getBankverbindung();
        String kontoinhaber = inhaber.getKontoinhaber();
        String lBankIban = inhaber.getBankIban();
        String lMandatsreferenz = inhaber.getSepaMandatsReferenz();
        DanDate lMandatsDatum = inhaber.getSepaMandatsDatum();
        LastschriftTyp lLastschriftTyp = inhaber.getLastschriftTyp();
        boolean lastschriftErlaubt = false;

        BetreuerBeziehung beziehung = BetreuerBeziehung.getBetreuerBeziehungMitBank(pBewohnerId, inhaber.getId());
        if (beziehung != null) {
            bank = beziehung.getBank();
            kontoinhaber = beziehung.getKontoinhaber();
            lastschriftErlaubt = beziehung.getLastschrifteinzugErlaubt();
            lBankIban = beziehung.getBankIban();
            lMandatsreferenz = beziehung.getSepaMandatsReferenz();
            lMandatsDatum = beziehung.getSepaMandatsDatum();
            lLastschriftTyp = beziehung.getLastschriftTyp();
        } else {
            AngehoerigenBeziehung angeBeziehung = AngehoerigenBeziehung.getAngehoerigenBeziehungMitBank(pBewohnerId, inhaber.getId());
            if (angeBeziehung != null) {
                bank = angeBeziehung.getBank();
                kontoinhaber = angeBeziehung.getKontoinhaber();
                lastschriftErlaubt = angeBeziehung.getLastschrifteinzugErlaubt();
                lBankIban = angeBeziehung.getBankIban();
                lMandatsreferenz = angeBeziehung.getSepaMandatsReferenz();
                lMandatsDatum = angeBeziehung.getSepaMandatsDatum();
                lLastschriftTyp = angeBeziehung.getLastschriftTyp();
            }
        }

        if (bank != null) {
            bankverbindung = new Bankverbindung(bank, kontoinhaber, lastschriftErlaubt, lBankIban, lMandatsreferenz, lMandatsDatum, lLastschriftTyp);
        }
        return bankverbindung;
    }

    /*
     * Damit wird herausgefunden, ob mindestens ein Personenkonto neu ist oder geaendert wurde.
     */
    protected boolean isPersonenkontenUpdateNeeded(ArrayList pExportObjects, String pTyp) throws Exception {
        Long lBewohnerId = null;
        Person lEmpfaenger = null;
        KostentraegerArt lKostentraegerArt = null;

        // Walks the objects until the first position whose recipient needs a person-account
        // update. "Z" takes each payment's invoice and "R" the invoice itself, and the current…
        // fields stay on the last object checked.
        boolean lUpdateNeeded = false;
        if (pExportObjects != null) {
            FibuKontoNrHandler lFibuKontoNrHandler = new FibuKontoNrHandler(getQueryCache(), iDebitorenNummerPersonenkonten, personen);
            for (int lauf1 = 0; lauf1 < pExportObjects.size() && !lUpdateNeeded; lauf1++) {
                if ("Z".equals(pTyp)) {

                    currentZahlung = (Zahlung) pExportObjects.get(lauf1);
                    currentRechnung = currentZahlung.getRechnung();
                } else if ("R".equals(pTyp)) {
                    currentRechnung = (Rechnung) pExportObjects.get(lauf1);
                }
                positionen = lFibuKontoNrHandler.queryRechnungspositionenVonRechnung(currentRechnung);
                for (int lauf2 = 0; lauf2 < positionen.size() && !lUpdateNeeded; lauf2++) {
                    currentPosition = (RechnungsPosition) positionen.get(lauf2);
                    lBewohnerId = currentPosition.getBewohnerId();
                    lEmpfaenger = currentRechnung.getEmpfaenger();
                    lKostentraegerArt = currentPosition.getKostentraegerArt();

                    lUpdateNeeded = isPersonenkontenUpdateNeededIntern(lBewohnerId, lEmpfaenger, lKostentraegerArt);
                }
            }
        }

        // With customizing 4302 the result is always true, so all person accounts are processed.
        return lUpdateNeeded || SystemPropertiesHandler.getInstance().getIsCustomizingId4302().isAktive(); // Personenkonten werden immer alle Verarbeitet
    }

    public boolean isChangedPersonenkonto(Person pPerson) {
        DanDate mandantLastFibuExport = mandant.getLastFibuExport();

        // Without a previous export the reference is DanDate(0L).
        if (mandantLastFibuExport == null) {
            mandantLastFibuExport = new DanDate(0L);
        }

        DanDate personFibuTimestamp = pPerson.getFibuTimestamp();
        // Changed means already exported, and either without timestamp or with one later than the
        // last export; new persons do not count as changed here.
        return Person.EXPORT_STATUS_EXPORTIERT.equals(pPerson.getFibuExportStatus()) && (personFibuTimestamp == null || personFibuTimestamp.isGreaterThan(mandantLastFibuExport));
    }

    /**
     * Finds the account the recipient uses, following the Mandant's recipient settings in order:
     * self-payer, Krankenkasse, Pflegekasse or Beihilfe, Sozialamt, Rentenstelle, relative or
     * carer, else the resident. Each branch takes the Fibu number from the relation to the
     * resident, else from the entity. The result is true only if person-account export is on, the
     * account is new or changed, and the number is not used several times.
     */
    private boolean isPersonenkontenUpdateNeededIntern(Long pBewohnerId, Person pEmpfaenger, KostentraegerArt pKostentraegerArt) throws Exception {
        Long fibunummer = null;
        boolean lIsNewPersonenkonto = false;
        boolean lIsChangedPersonenkonto = false;
        boolean lPersonenkontenUbergeben = mandant.getPersonenkontenExportieren();
        FibuKontoNrHandler lFibuKontoNrHandler = new FibuKontoNrHandler(getQueryCache(), iDebitorenNummerPersonenkonten, personen);

        if (pEmpfaenger == null) {
            // keine Info vorhanden, wird sich beim Erzeugen der Schnittstelle
            // schon beschweren
            return false;
        }
        lIsNewPersonenkonto = Person.EXPORT_STATUS_NEU.equals(pEmpfaenger.getFibuExportStatus());
        lIsChangedPersonenkonto = isChangedPersonenkonto(pEmpfaenger);

        // When the self-payer is the only recipient, the resident's account is checked whoever the
        // recipient is.
        if (mandant.getSelbstzahlerIsEinzigerRechnungsempfaenger()) {
            Bewohner bewohner = getBewohner(pBewohnerId);

            lIsNewPersonenkonto = Person.EXPORT_STATUS_NEU.equals(bewohner.getFibuExportStatus());
            lIsChangedPersonenkonto = isChangedPersonenkonto(bewohner);

            fibunummer = bewohner.getFibuKontoNr();

            return lPersonenkontenUbergeben && (lIsNewPersonenkonto || lIsChangedPersonenkonto)
                    && !lFibuKontoNrHandler.istDebitorenNummerMehrfachVerwendet(iDebitorenNummerPersonenkonten, fibunummer);
        }

        if (mandant.getKrankenkasseIsRechnungsempfaenger() && (pEmpfaenger instanceof KrankenPflegeKasse) && pKostentraegerArt.equals(KostentraegerArt.createKrankenkasseKostentraegerArt())) {
            KrankenPflegeKasse krankenkasse = (KrankenPflegeKasse) pEmpfaenger;

            KrankenkassenBeziehung lKrankBez = stammdatenQuery.getKrankenkassenBeziehung(pBewohnerId, krankenkasse.getId());
            fibunummer = lKrankBez != null ? lKrankBez.getBewohnerbeziehungFibuNummer() : null;
            if (fibunummer == null) {
                fibunummer = krankenkasse.getFibuKontoNr();
            }

            return lPersonenkontenUbergeben && (lIsNewPersonenkonto || lIsChangedPersonenkonto)
                    && !lFibuKontoNrHandler.istDebitorenNummerMehrfachVerwendet(iDebitorenNummerPersonenkonten, fibunummer);
        }

        if (mandant.getPflegekasseIsRechnungsempfaenger() && (pEmpfaenger instanceof KrankenPflegeKasse)
                && (pKostentraegerArt.equals(KostentraegerArt.createPflegekasseKostentraegerArt()) || pKostentraegerArt.equals(KostentraegerArt.createBeihilfeKostentraegerArt()))) {
            KrankenPflegeKasse pflegekasse = (KrankenPflegeKasse) pEmpfaenger;

            // Pflegekasse number: first the relation, then the Pflegekasse's abweichende Fibu
            // number, then its own number.
            PflegekassenBeziehung lPflegeBez = stammdatenQuery.getPflegekassenBeziehung(pBewohnerId, pflegekasse.getId());
            fibunummer = lPflegeBez != null ? lPflegeBez.getBewohnerbeziehungFibuNummer() : null;
            if (fibunummer == null) {
                fibunummer = stammdatenQuery.getPflegekasse(pflegekasse.getId()).getAbweichendeFibuNr();
            }
            if (fibunummer == null) {
                fibunummer = pflegekasse.getFibuKontoNr();
            }

            return lPersonenkontenUbergeben && (lIsNewPersonenkonto || lIsChangedPersonenkonto)
                    && !lFibuKontoNrHandler.istDebitorenNummerMehrfachVerwendet(iDebitorenNummerPersonenkonten, fibunummer);
        }

        if (mandant.getSozialamtIsRechnungsempfaenger() && pEmpfaenger instanceof Sozialamt) {
            Sozialamt sozialamt = (Sozialamt) pEmpfaenger;

            SozialamtBeziehung lSozBez = stammdatenQuery.getSozialamtBeziehung(pBewohnerId, sozialamt.getId());
            fibunummer = lSozBez != null ? lSozBez.getBewohnerbeziehungFibuNummer() : null;
            if (fibunummer == null) {
                fibunummer = sozialamt.getFibuKontoNr();
            }

            return lPersonenkontenUbergeben && (lIsNewPersonenkonto || lIsChangedPersonenkonto)
                    && !lFibuKontoNrHandler.istDebitorenNummerMehrfachVerwendet(iDebitorenNummerPersonenkonten, fibunummer);
        }

        if (mandant.getSonstigesIsRechnungsempfaenger() && (pEmpfaenger instanceof Rentenstelle)) {
            Rentenstelle sonstiges = (Rentenstelle) pEmpfaenger;

            RentenstellenBeziehung lRentBez = RentenstellenBeziehung.getRentenstellenBeziehung(pBewohnerId, sonstiges.getId());
            fibunummer = lRentBez != null ? lRentBez.getBewohnerbeziehungFibuNummer() : null;
            if (fibunummer == null) {
                fibunummer = sonstiges.getFibuKontoNr();
            }

            return lPersonenkontenUbergeben && (lIsNewPersonenkonto || lIsChangedPersonenkonto)
                    && !lFibuKontoNrHandler.istDebitorenNummerMehrfachVerwendet(iDebitorenNummerPersonenkonten, fibunummer);
        }

        // Applies only to natural persons other than the resident; an Angehoerigen relation takes
        // precedence over a Betreuer relation.
        if (mandant.getAngehoerigerIsRechnungsempfaenger() && pEmpfaenger instanceof NatuerlichePerson && !pEmpfaenger.getId().equals(pBewohnerId)) {
            NatuerlichePerson angehoerige = (NatuerlichePerson) pEmpfaenger;

            Bewohner bewohner = getBewohner(pBewohnerId);

            AngehoerigenBeziehung beziehung = AngehoerigenBeziehung.getAngehoerigenBeziehung(bewohner, angehoerige.getId());
            if (beziehung == null) {
                NatuerlichePerson betreuer = (NatuerlichePerson) pEmpfaenger;
                BetreuerBeziehung betBeziehung = BetreuerBeziehung.getBetreuerBeziehung(bewohner, betreuer.getId());
                if (betBeziehung != null) {
                    fibunummer = betBeziehung.getBewohnerbeziehungFibuNummer();
                }
            } else {
                fibunummer = beziehung.getBewohnerbeziehungFibuNummer();
            }
            if (fibunummer == null) {
                fibunummer = angehoerige.getFibuKontoNr();
            }

            return lPersonenkontenUbergeben && (lIsNewPersonenkonto || lIsChangedPersonenkonto)
                    && !lFibuKontoNrHandler.istDebitorenNummerMehrfachVerwendet(iDebitorenNummerPersonenkonten, fibunummer);
        }

        Bewohner bewohner = getBewohner(pBewohnerId);

        lIsNewPersonenkonto = Person.EXPORT_STATUS_NEU.equals(bewohner.getFibuExportStatus());
        lIsChangedPersonenkonto = isChangedPersonenkonto(bewohner);

        fibunummer = bewohner.getFibuKontoNr();

        return lPersonenkontenUbergeben && (lIsNewPersonenkonto || lIsChangedPersonenkonto)
                && !lFibuKontoNrHandler.istDebitorenNummerMehrfachVerwendet(iDebitorenNummerPersonenkonten, fibunummer);
    }

    /**
     * Rebuilds the shared debitor map and the person accounts by resolving a debitor number for
     * each position without the multiple-use check; the numbers themselves are discarded. "F" is
     * handled like "R", and the current… fields stay on the last position.
     */
    public void detectDoppeltVerwendeteDebitorenNummern(ArrayList pExportObjects, String pTyp) throws Exception {
        iDebitorenNummerPersonenkonten = new HashMap();
        personen = new Hashtable();
        if (pExportObjects != null) {
            FibuKontoNrHandler lFibuKontoNrHandler = new FibuKontoNrHandler(getQueryCache(), iDebitorenNummerPersonenkonten, personen);
            for (int lauf1 = 0; lauf1 < pExportObjects.size(); lauf1++) {
                if ("R".equals(pTyp) || "F".equals(pTyp)) {
                    currentRechnung = (Rechnung) pExportObjects.get(lauf1);
                } else if ("Z".equals(pTyp)) {
                    currentZahlung = (Zahlung) pExportObjects.get(lauf1);
                    currentRechnung = currentZahlung.getRechnung();
                }
                positionen = lFibuKontoNrHandler.queryRechnungspositionenVonRechnung(currentRechnung);
                for (int lauf2 = 0; lauf2 < positionen.size(); lauf2++) {
                    currentPosition = (RechnungsPosition) positionen.get(lauf2);

                    getDebitorNummer(false);
                }
            }
        }
    }

    protected ArrayList queryPflegearten() throws Exception {
        return stammdatenQuery.queryBusinessObjects(Pflegeart.class);
    }

    protected File getValidFile(Pflegeart pflegeart) throws Exception {
        // Builds <export directory>\<Fibu short name>\<export file name> and creates the
        // subdirectory, e.g. export file \exp\fibu.txt with short name A/B gives
        // \exp\A_B\fibu.txt.
        String baseDir = new DanFile(new DanFilePath(getNameOfExportFile())).getParent();
        String fibuKurzname = pflegeart.getFibuKurzName();
        // Without a short name, all Pflegeart streams are closed, the export directory is emptied,
        // and ExportException ends the run.
        if (fibuKurzname == null) {
            // alle geoeffneten Dateien schliessen
            Iterator iter = pflegeartenOutputStreams.values().iterator();
            while (iter.hasNext()) {
                outputStream = (FileOutputStream) iter.next();
                if (outputStream != null) {
                    outputStream.close();
                }
            }
            // erzeugte Verzeichnisse und Dateien loeschen
            emptyBaseDirectory();
            throw new ExportException(getNoFibuKurznameMessage(pflegeart));
        }
        String pflegeartString = replaceUnallowedCharsWithUnderscore(pflegeart.getFibuKurzName());
        String pfad = baseDir + "\\" + pflegeartString;

        File dir = new DanFile(new DanFilePath(pfad));
        if (dir.exists() == false) {
            dir.mkdirs();
        }
        String lFilename = new DanFile(new DanFilePath(getNameOfExportFile())).getName();
        pfad += "\\" + lFilename;

        return new DanFile(new DanFilePath(pfad));
    }

    /**
     * Replaces \ / : ? " < > | with an underscore, e.g. A/B:C becomes A_B_C.
     */
    protected String replaceUnallowedCharsWithUnderscore(String string) {
        string = string.replace('\\', '_');
        string = string.replace('/', '_');
        string = string.replace(':', '_');
        string = string.replace('?', '_');
        string = string.replace('\"', '_');
        string = string.replace('<', '_');
        string = string.replace('>', '_');
        string = string.replace('|', '_');
        return string;
    }

    // alle im Basisverzeichnis erzeugten Dateien und Verzeichnisse loeschen
    public void emptyBaseDirectory() throws Exception {
        String lFibuParameter = null;
        FibuMetadata lMetadata = FibuMetadata.getFibuMetadata(mandant.getFibuProgramm());
        // Deletion is skipped only when the metadata allows keeping files, the format is not
        // OnlineFactoringFibu, and MANDANT_FIBU_DATEI_LOESCHEN is "1".
        if (!(this instanceof OnlineFactoringFibu) && lMetadata != null && lMetadata.isExportDateiNichtLoeschen()) {
            lFibuParameter = getFiBuParameterValue("MANDANT_FIBU_DATEI_LOESCHEN");
        }

        if (lFibuParameter != null && "1".equals(lFibuParameter)) {
            return;
        }
        // Everything in the parent directory of the export file is deleted, not only files this
        // class created, except what this run still holds open.
        String baseDir = new DanFile(new DanFilePath(getNameOfExportFile())).getParent();
        File stuffToDelete = new DanFile(new DanFilePath(baseDir));
        File[] stuffInside = stuffToDelete.listFiles();
        // listFiles gives null when the directory is missing or cannot be read, and then nothing
        // is deleted.
        if (stuffInside == null) {
            return;
        }
        for (int lauf = 0; lauf < stuffInside.length; lauf++) {
            // loescht die einzelnen Dateien
            recursiveDeleteContent(stuffInside[lauf]);
        }
    }

    // loescht den Inhalt eines Files, wenns ein Datei ist wird sie direkt
    // geloescht
    // ist es ein Verzeichnis wird der Inhalt nach dem gleichen Prinzip
    // angegangen
    // ansonsten kein Vorgang. Am Schluss wird auch das Verzeichnis gekillt.
    protected void recursiveDeleteContent(File toDelete) {
        // Eine Datei, die dieser Export noch schreibt, bleibt stehen (unter Windows ist sie gesperrt).
        FileOutputStream lOffen = iGeoeffneteDateien.get(toDelete.getAbsolutePath());
        // A stream this run has already closed no longer protects its file, since its channel
        // reports closed.
        if (lOffen != null && lOffen.getChannel().isOpen()) {
            return;
        }
        if (toDelete.isDirectory()) {
            File[] inhalt = toDelete.listFiles();
            for (int lauf = 0; lauf < inhalt.length; lauf++) {
                // loescht die einzelnen Inhalte
                recursiveDeleteContent(inhalt[lauf]);
            }
            // File.delete fails on a directory that still has content, so a directory holding an
            // open file stays.
            toDelete.delete();
        } else {
            toDelete.delete();
        }
    }

    protected String getBewohnername(Long bewohnerId) throws Exception {
        Bewohner b = getBewohner(bewohnerId);

        // Gives "Vorname Nachname", or only the surname when there is no first name.
        if (b.getVorname() != null) {
            return b.getVorname() + " " + b.getNachname();
        }
        return b.getNachname();
    }

    protected String getMandantname(Long pMandantId) throws Exception {
        Mandant lMandant = (Mandant) BusinessObjectUtil.getBusinessObject(pMandantId, Mandant.class);
        return lMandant.getBezeichnung();
    }

    protected boolean useRechungsdatumFuerBuchungsdatum() {
        return mandant.getBuchungsdatumIstRechungsdatum();
    }

    private boolean isBuchungInOffenerPeriode(DanDate pBuchungsdatum) {
        // Callers call this only when a closed year exists. Without a closed month only years are
        // compared: with closed year Y, a date in Y+1 is open and a date in Y is closed. With
        // closed month M, the date must lie after month M of Y.
        if (iAbgeschlossenesGM == null && iAbgeschlossenesGJAngegeben) {
            return iAbgeschlossenesGJ.intValue() < pBuchungsdatum.getYear(); // nur das Jahr wird betrachtet
        }

        DanDate lAbgeschlosseneDatum = new DanDate(1, iAbgeschlossenesGM.getNummer(), iAbgeschlossenesGJ.intValue());
        return lAbgeschlosseneDatum.compareToJahrMonat(pBuchungsdatum) < 0;
    }

    public DanDate getBuchungsdatum(DanDate pRechnungsdatum, DanDate pPositionsdatum) throws Exception {
        // Chooses the booking date and, as side effects, whether the period-foreign account
        // applies and which closed-period flag is set. Without an invoice date the run's time is
        // returned. In position-date mode the month start or end of the position date is used
        // while that date is open; in invoice-date mode the invoice date is used while it is open.
        if (pRechnungsdatum != null) {
            if (!useRechungsdatumFuerBuchungsdatum()) {
                if (pPositionsdatum != null) {
                    if (iAbgeschlossenesGJAngegeben) {
                        if (isBuchungInOffenerPeriode(pPositionsdatum)) {
                            isPeriodenfremdesKontoBebuchen = false;
                            if (mandant.getBuchungsdatum().equals(Buchungsdatum.createBuchungsdatumPositionErsterDesMonats())) {
                                return pPositionsdatum.getMonatsanfang();
                            }
                            return pPositionsdatum.getMonatsende();
                        } else if (iPeriodenfremdesKontoAngegeben && iPeriodenfremdAusserVerwahrgeld && currentPosition != null
                                && Leistungstyp.isNichtPeriodenfremderTyp(currentPosition.getLeistung().getLeistungstyp())) {
                            isPeriodenfremdesKontoBebuchen = false;
                            if (CustomID232755.isAktive()) {
                                return getggfNaechsteOffeneMonat(iNow, true);
                            } else if (mandant.getBuchungsdatum().equals(Buchungsdatum.createBuchungsdatumPositionErsterDesMonats())) {
                                return pPositionsdatum.getMonatsanfang();
                            }
                            return pPositionsdatum.getMonatsende();
                        } else if (isBuchungInOffenerPeriode(pRechnungsdatum)) {
                            isPeriodenfremdesKontoBebuchen = iPeriodenfremdesKontoAngegeben;
                            iBuchungInAbgeschlossenesGJRechnung = true;
                            return getggfNaechsteOffeneMonat(pRechnungsdatum, false);
                        } else {
                            // Both dates closed: the same, except that the run's time is the
                            // fallback date.
                            isPeriodenfremdesKontoBebuchen = iPeriodenfremdesKontoAngegeben;
                            iBuchungInAbgeschlossenesGJSystem = true;
                            return getggfNaechsteOffeneMonat(iNow, false);
                        }
                    } else {
                        isPeriodenfremdesKontoBebuchen = false;

                        if (mandant.getBuchungsdatum().equals(Buchungsdatum.createBuchungsdatumPositionErsterDesMonats())) {
                            return pPositionsdatum.getMonatsanfang();
                        }
                        return pPositionsdatum.getMonatsende();
                    }
                } else {
                    // A missing position date is fatal for the run: two messages are added and
                    // ExportException is thrown.
                    String lMessage = "Es ist kein Buchungspositionsdatum angegeben!. " + getPositionsDescriptionSatz();
                    addExportErrorMessage(lMessage);
                    addExportErrorMessage(resources.getString("exportErrorMessage.fibuEinstellungBuchungsdatum"));
                    throw new ExportException(lMessage);
                }
            } else {
                if (iAbgeschlossenesGJAngegeben) {
                    if (isBuchungInOffenerPeriode(pRechnungsdatum)) {
                        isPeriodenfremdesKontoBebuchen = false;
                        return pRechnungsdatum;
                    }

                    // prüfen, ob nicht periodenfremdes Konto
                    if (iPeriodenfremdesKontoAngegeben && iPeriodenfremdAusserVerwahrgeld && currentPosition != null
                            && Leistungstyp.isNichtPeriodenfremderTyp(currentPosition.getLeistung().getLeistungstyp())) {
                        // Types that are never period-foreign keep the invoice date even when it
                        // is closed.
                        isPeriodenfremdesKontoBebuchen = false;
                        return pRechnungsdatum;
                    }

                    // Closed invoice date: the period-foreign account applies if configured, and
                    // the date becomes the first open month or the run's time.
                    isPeriodenfremdesKontoBebuchen = iPeriodenfremdesKontoAngegeben;
                    iBuchungInAbgeschlossenesGJSystem = true;
                    return getggfNaechsteOffeneMonat(iNow, false);
                }

                isPeriodenfremdesKontoBebuchen = false;

                return pRechnungsdatum;
            }
        }

        return iNow;
    }

    private DanDate getggfNaechsteOffeneMonat(DanDate pDefaultDatum, boolean pImmer) {
        // Returns the first date after the closed period when CustomID5182, CustomID94092 or
        // CustomID21912 is active or pImmer is set, and a closed year exists; otherwise the
        // default. With closed month M that is month M+1 via getNextMonth, and without a month
        // January of the next year via getNextYear. The Mandant setting then picks month end or
        // month start.
        if ((CustomID5182.isAktive() || CustomID94092.isAktive() || CustomID21912.isAktive() || pImmer) && iAbgeschlossenesGJ != null) {
            int lMonat = iAbgeschlossenesGM == null ? 1 : iAbgeschlossenesGM.getNummer();
            DanDate lAbgeschlossenesDatum = new DanDate(1, lMonat, iAbgeschlossenesGJ.intValue());
            DanDate lBuchungsdatum = null;
            if (iAbgeschlossenesGM == null) {
                lBuchungsdatum = lAbgeschlossenesDatum.getNextYear();
            } else {
                lBuchungsdatum = lAbgeschlossenesDatum.getNextMonth();
            }

            if (mandant.getBuchungsdatum().equals(Buchungsdatum.createBuchungsdatumPositionLetzterDesMonats())) {
                return lBuchungsdatum.getMonatsende();
            }
            return lBuchungsdatum.getMonatsanfang();

        }

        return pDefaultDatum;
    }

    public Long getErloeskonto(Long pErloeskonto) throws Exception {
        // getBuchungsdatum is called below only for its side effects; a null account returns
        // unchanged without that call.
        if (pErloeskonto != null) {
            getBuchungsdatum(currentRechnung.getDatum(), currentPosition.getGueltigVon()); // isPeriodenfremdesKontoBebuchen
                                                                                           // muss gefuellt sein

            if (CustomID21912.isAktive() && isPeriodenfremdesKontoBebuchen && iAbgeschlossenesGM != null && iAbgeschlossenesGJ.intValue() == currentPosition.getGueltigVon().getYear()
                    && iAbgeschlossenesGM.getNummer() != 12 && iAbgeschlossenesGM.getNummer() >= currentPosition.getGueltigVon().getMonth()) {
                // Under CustomID21912, a position in the closed year, in or before the closed
                // month, keeps its own revenue account unless December is the closed month, e.g.
                // closed month 9 and position month 5.
                isPeriodenfremdesKontoBebuchen = false;
                iBuchungInAbgeschlossenesGJRechnung = false;
                iBuchungInAbgeschlossenesGJSystem = false;
            }

            // Sachkonten listed by CustomID86318 keep their revenue account. Other positions move
            // to the period-foreign account, or to its Gutschriften variant for negative sums.
            if (isPeriodenfremdesKontoBebuchen && iPeriodenfremdesKontoAngegeben
                    && (CustomID86318.getSachkontenList() == null || CustomID86318.getSachkontenList().isEmpty() || !CustomID86318.getSachkontenList().contains(currentPosition.getLeistung().getSachkonto().toString()))) {
                if (iPeriodenfremdesKontoGutschriften != null && currentPosition.getGesamtSumme().isNegativ()) {
                    return iPeriodenfremdesKontoGutschriften;
                }

                return iPeriodenfremdesKonto;
            }
            return pErloeskonto;
        } else {
            return pErloeskonto;
        }
    }

    protected String getFibuProgramm() {
        return mandant.getFibuProgramm();
    }

    private void initParameters() {
        // Registers every parameter declared in the format's metadata by name; an empty list
        // leaves parameters null.
        FibuParameter[] lParameterList = FibuMetadata.getFibuMetadata(getFibuProgramm()).getParameterList();
        if (lParameterList != null && lParameterList.length > 0) {
            parameters = new HashMap<String, FibuParameter>();
            for (int i = 0; i < lParameterList.length; i++) {
                FibuParameter lParameter = lParameterList[i];
                parameters.put(lParameter.getParameterName(), lParameter);
            }
        }
    }

    /**
     * Fills each registered parameter from the current Mandant's SystemParameter. A necessary
     * parameter without entry or with an empty value raises a validation error, and an optional
     * missing one is set to null. DanExceptions are rethrown with their message, anything else as
     * the generic parameter error.
     */
    protected void setFibuMandantParameters() throws DanException {
        try {
            if (parameters != null) {
                for (Iterator iterator = parameters.values().iterator(); iterator.hasNext();) {
                    FibuParameter fibuParameter = (FibuParameter) iterator.next();
                    SystemParameter systemParameter = SystemParameter.getParameterForCurrentMand(fibuParameter.getParameterName());
                    if (systemParameter != null) {
                        fibuParameter.setParameterValue(systemParameter.getWert());
                        if (fibuParameter.getParameterValue().equals("") && fibuParameter.isParameterNecessary()) {
                            throw new DanValidationException(getFehlertextFehlenderParameter(fibuParameter));
                        }
                    } else {
                        if (fibuParameter.isParameterNecessary()) {
                            throw new DanValidationException(getFehlertextFehlenderParameter(fibuParameter));
                        }
                        fibuParameter.setParameterValue(null);
                    }
                }
            }
        } catch (DanException ex) {
            throw new DanException(ex.getMessage());
        } catch (Exception ex) {
            throw new DanException(resources.getString("exportErrorMessage.FehlerParameter"));
        }
    }

    protected String getFehlertextFehlenderParameter(FibuParameter pFibuParameter) {
        return getFehlertextFehlenderParameter(pFibuParameter.getParameterLabel());
    }

    public String getFehlertextFehlenderParameter(String pParameterName) {
        String label = pParameterName;
        // A null label becomes "unbekannt"; the message names the Fibu program and the label.
        if (label == null) {
            label = "unbekannt";
        }

        String lFehlenderParamter = resources.getString("exportErrorMessage.FehlenderParameter.part1") + " " + getFibuProgramm() + " "
                + resources.getString("exportErrorMessage.FehlenderParameter.part2").replace("<PARAMETER>", label);

        return lFehlenderParamter;
    }

    // FEHLERMELDUNGEN - MESSAGES :
    public String getMissingDebitorNumberMessage() throws Exception {

        // Builds the missing-debitor text for the current position or payment. Each recipient-type
        // check may override the previous one, so the last matching check names the type. The
        // resident and a not-exported note follow, and a payment whose resident is missing as well
        // gets its own message.
        String werTeil = "";
        Rechnung rechnung = currentRechnung;

        if (rechnung == null && currentZahlung != null) {
            rechnung = currentZahlung.getRechnung();

            if (iDebitorNrUndBewohnerMissing) {
                return resources.getString("exportErrorMessage.missingBewohnerBeiZahlung").replace("<RECHNUNGSNR>", rechnung.getNummer().toString());
            }
        }

        Person empfaenger = rechnung.getEmpfaenger();
        KostentraegerArt kostentraegerArt = null;
        if (currentPosition == null) {
            kostentraegerArt = rechnung.getKostentraegerArt();
        } else {
            kostentraegerArt = currentPosition.getKostentraegerArt();
        }

        // The default wording names a resident.
        werTeil = resources.getString("exportErrorMessage.werTeilBewohner") + " '" + empfaenger.toString() + "'";

        if (mandant.getKrankenkasseIsRechnungsempfaenger() && (empfaenger instanceof KrankenPflegeKasse)
                && kostentraegerArt.equals(KostentraegerArt.createKrankenkasseKostentraegerArt())) {
            werTeil = resources.getString("exportErrorMessage.werTeilKrankenkasse") + " '" + empfaenger.toString() + "'";
        }

        if (mandant.getPflegekasseIsRechnungsempfaenger() && (empfaenger instanceof KrankenPflegeKasse)
                && kostentraegerArt.equals(KostentraegerArt.createPflegekasseKostentraegerArt())) {
            werTeil = resources.getString("exportErrorMessage.werTeilPflegekasse") + " '" + empfaenger.toString() + "'";
        }

        if (mandant.getSozialamtIsRechnungsempfaenger() && (empfaenger instanceof Sozialamt)) {
            werTeil = resources.getString("exportErrorMessage.werTeilSozialamt") + " '" + empfaenger.toString() + "'";
        }

        if (mandant.getSonstigesIsRechnungsempfaenger() && (empfaenger instanceof Rentenstelle)) {
            werTeil = resources.getString("exportErrorMessage.werTeilSonstigerRechungsempfaenger") + " '" + empfaenger.toString() + "'";
        }

        // Relatives or carers are named only when the recipient is not the resident of the payment
        // or position.
        if ((mandant.getAngehoerigerIsRechnungsempfaenger() || mandant.getBetreuerIsRechnungsempfaenger()) && (empfaenger instanceof NatuerlichePerson)
                && ((currentZahlung != null && !empfaenger.getId().equals(currentZahlung.getBewohnerId())) || (currentPosition != null && !empfaenger.getId().equals(currentPosition.getBewohnerId())))) {
            werTeil = resources.getString("exportErrorMessage.werTeilAngehoerigerBetreuer") + " '" + empfaenger.toString() + "'";
        }

        // Außerdem wird gleich der Bewohner angegeben
        if (currentZahlung != null) {
            if (currentZahlung.getBewohnerId() != null) {
                werTeil += " " + resources.getString("exportErrorMessage.werTeilBeiBewohner").replace("<BEWOHNER>", getBewohnername(currentZahlung.getBewohnerId()));
            }
            werTeil += ". " + getZahlungNoExportMessage();
        } else if (currentPosition != null) {
            werTeil += " " + resources.getString("exportErrorMessage.werTeilBeiBewohner").replace("<BEWOHNER>", getBewohnername(currentPosition.getBewohnerId()));
            werTeil += "." + getRechnungNoExportMessage();
        }

        return resources.getString("exportErrorMessage.missingDebitorNumber") + " " + werTeil;
    }

    public String getFibuKeineMwstRechnungenMessage() throws Exception {
        String lMessage = resources.getString("exportErrorMessage.fibu.keine.mwst.export.part1") + currentRechnung.getNummer()
                + resources.getString("exportErrorMessage.fibu.keine.mwst.export.part2");
        return lMessage;
    }

    public String getMissingBankkontoFibuNumberMessage() throws Exception {
        // This and the messages below join resource parts with the current invoice, position or
        // payment, so they depend on those fields being set by the running loop.
        return resources.getString("exportErrorMessage.missingBankkontoFibuNumber") + ". " + getZahlungDescriptionSatz();
    }

    public String getDebitorNumberTooLongMessage() throws Exception {
        return resources.getString("exportErrorMessage.debitorNumberTooLong.part1") + " " + getBewohnername(currentPosition.getBewohnerId()) + " "
                + resources.getString("exportErrorMessage.debitorNumberTooLong.part2") + ". " + getPositionsDescriptionSatz();
    }

    public String getPositionNullMessage() throws Exception {
        return resources.getString("exportErrorMessage.position.null") + ". " + getPositionsDescriptionSatz();
    }

    public String getRechnungNullMessage() throws Exception {
        return resources.getString("exportErrorMessage.rechnung.null.part1") + currentRechnung.getNummer() + resources.getString("exportErrorMessage.rechnung.null.part2");
    }

    public String getZahlungNullMessage() throws Exception {
        return resources.getString("exportErrorMessage.zahlung.null.part1") + currentZahlung.getBelegNummer() + resources.getString("exportErrorMessage.zahlung.null.part2");
    }

    private String getRechnungNoExportMessage() throws Exception {
        return resources.getString("exportErrorMessage.rechnung.nicht.exportiert.part1") + currentRechnung.getNummer() + resources.getString("exportErrorMessage.rechnung.nicht.exportiert.part2");
    }

    private String getZahlungNoExportMessage() throws Exception {
        return resources.getString("exportErrorMessage.zahlung.nicht.exportiert.part1") + currentZahlung.getBelegNummer() + resources.getString("exportErrorMessage.zahlung.nicht.exportiert.part2");
    }

    public String getMissingSachkontoNumberMessage() throws Exception {
        return resources.getString("exportErrorMessage.missingSachkontoNumber.part1") + " " + getSachkonto() + "."

                + resources.getString("exportErrorMessage.missingSachkontoNumber.part2") + " " + currentPosition.getBezeichnung() + resources.getString("exportErrorMessage.missingSachkontoNumber.part3") + " "
                + currentRechnung.getNummer() + " " + resources.getString("exportErrorMessage.missingSachkontoNumber.part4") + ".";
    }

    public String getBelegNumberTooLongMessage() throws Exception {
        return resources.getString("exportErrorMessage.belegNumberTooLong.part1") + " " + currentRechnung.getNummer() + " "
                + resources.getString("exportErrorMessage.belegNumberTooLong.part2") + ". " + getPositionsDescriptionSatz();
    }

    public String getBelegNumberTooLongMessageZahlungen() throws Exception {
        return resources.getString("exportErrorMessage.belegNumberTooLong.part1") + " " + currentRechnung.getNummer() + " "
                + resources.getString("exportErrorMessage.belegNumberTooLong.part2") + ". " + getZahlungDescriptionSatz();
    }

    public String getMandantNumberTooLongMessage(String pMandantennummer) throws Exception {
        return resources.getString("exportErrorMessage.mandantNumberTooLong.part1") + " " + pMandantennummer + " " + resources.getString("exportErrorMessage.mandantNumberTooLong.part2") + ". "
                + getPositionsDescriptionSatz();
    }

    public String getMandantBankleitzahlNumberTooLongMessage(String pBankleitzahl) throws Exception {
        return resources.getString("exportErrorMessage.bankleitzahlNumberTooLong.part1") + " " + pBankleitzahl + " " + resources.getString("exportErrorMessage.bankleitzahlNumberTooLong.part2") + ". "
                + getPositionsDescriptionSatz();
    }

    public String getKontoNumberTooLongMessage(Object pKontonummer) throws Exception {
        return resources.getString("exportErrorMessage.kontoNumberTooLong.part1") + " " + pKontonummer + " " + resources.getString("exportErrorMessage.kontoNumberTooLong.part2") + ". "
                + getPositionsDescriptionSatz();
    }

    public String getKontoNumberTooLongMessageZahlungen(Object pKontonummer) throws Exception {
        return resources.getString("exportErrorMessage.kontoNumberTooLong.part1") + " " + pKontonummer + " " + resources.getString("exportErrorMessage.kontoNumberTooLong.part2") + ". "
                + getZahlungDescriptionSatz();
    }

    public String getKostenstelleNumberTooLongMessage() throws Exception {
        return resources.getString("exportErrorMessage.kostenstelleNumberTooLong.part1") + " " + currentPosition.getKostenstelle() + " "
                + resources.getString("exportErrorMessage.kostenstelleNumberTooLong.part2") + ". " + getPositionsDescriptionSatz();
    }

    public String getKostenartNumberTooLongMessage() throws Exception {
        return resources.getString("exportErrorMessage.kostenartNumberTooLong.part1") + " " + currentPosition.getKostenart() + " "
                + resources.getString("exportErrorMessage.kostenartNumberTooLong.part2") + ". " + getPositionsDescriptionSatz();
    }

    /**
     * Uses ? for a missing position or invoice, so the text can still be built outside a loop.
     */
    private String getPositionsDescriptionSatz() {
        String positionsBezeichnung = "?";
        if (currentPosition != null) {
            positionsBezeichnung = currentPosition.getBezeichnung();
        }

        String rechnungsNummer = "?";
        if (currentRechnung != null) {
            rechnungsNummer = currentRechnung.getNummer().toString();
        }

        return resources.getString("exportErrorMessage.general.part1") + positionsBezeichnung
                + resources.getString("exportErrorMessage.general.part2") + " " + rechnungsNummer + " " + resources.getString("exportErrorMessage.general.part3") + ".";
    }

    /**
     * Needs a current payment; a missing invoice shows as ?.
     */
    public String getZahlungDescriptionSatz() {
        String rechnungsNummer = " ? ";
        if (currentRechnung != null) {
            rechnungsNummer = currentRechnung.getNummer().toString();
        }

        return resources.getString("exportErrorMessage.general.zahlung.part1") + currentZahlung.getBelegNummer() + resources.getString("exportErrorMessage.general.zahlung.part2") + rechnungsNummer
                + resources.getString("exportErrorMessage.general.zahlung.part3") + ".";
    }

    public String getBuchungstextCutMessage() {
        String message = resources.getString("exportErrorMessage.buchungstextCut.part1");
        // Type "R" names the position, every other type the payment's booking text.
        if ("R".equals(uebergabeTyp)) {
            message += currentPosition.getBezeichnung();
        } else { // fuer andere Typen als Rechnungen (Zahlungen)
            message += currentZahlung.getBuchungsText();
        }
        message += resources.getString("exportErrorMessage.buchungstextCut.part2");
        return message;
    }

    public String getNoPflegeartForPositionMessage() {
        return resources.getString("exportErrorMessage.noPflegeartForPosition.part1") + currentPosition.getBezeichnung() + resources.getString("exportErrorMessage.noPflegeartForPosition.part2");
    }

    public String getNoFibuKurznameMessage(Pflegeart pflegeart) {
        return resources.getString("exportErrorMessage.noFibuKurzname.part1") + pflegeart.getBezeichnung() + resources.getString("exportErrorMessage.noFibuKurzname.part2");
    }

    public String getTextCutMessage(String pText) {
        return resources.getString("exportErrorMessage.textCut.part1") + pText + resources.getString("exportErrorMessage.textCut.part2");
    }

    public String getNoFibuNummerVerrechnungskontoMessage(Zahlung pZahlung) {
        return resources.getString("exportErrorMessage.noFibuNummerVerrechnungskonto.part1") + pZahlung.getBelegNummer() + resources.getString("exportErrorMessage.noFibuNummerVerrechnungskonto.part2");
    }

    private String getRechnungNichtInExportDefinition() {
        return resources.getString("exportErrorMessage.rechnung.nicht.exportdefinition.part1") + currentRechnung.getNummer() + resources.getString("exportErrorMessage.rechnung.nicht.exportdefinition.part2");
    }

    public String getZahlungNichtInExportDefinition() {
        return resources.getString("exportErrorMessage.zahlung.nicht.exportdefinition.part1") + currentZahlung.getBelegNummer() + resources.getString("exportErrorMessage.zahlung.nicht.exportdefinition.part2");
    }

    public String getBuchungInAbgeschlossenesGJMessage() throws Exception {
        String lMessage = "";

        // Picks the invoice or system text from the flags; under CustomID5182 or CustomID94092 the
        // invoice case also uses the system wording. <DATUM> receives the date from
        // getggfNaechsteOffeneMonat, and <GJ> the closed year, prefixed by the closed month when
        // one is set.
        if (iBuchungInAbgeschlossenesGJRechnung) {
            if (CustomID5182.isAktive() || CustomID94092.isAktive()) {
                lMessage = resources.getString("exportErrorMessage.buchung.gj.system");
            } else {
                lMessage = resources.getString("exportErrorMessage.buchung.gj.rechnung");
            }
            lMessage = lMessage.replace("<DATUM>", getggfNaechsteOffeneMonat(currentRechnung.getDatum(), false).toString());
        } else if (iBuchungInAbgeschlossenesGJSystem) {
            lMessage = resources.getString("exportErrorMessage.buchung.gj.system");
            lMessage = lMessage.replace("<DATUM>", getggfNaechsteOffeneMonat(iNow, false).toString());
        }
        lMessage = lMessage.replace("<RECH_NR>", currentRechnung.getNummer().toString());

        String lGM = "";
        if (iAbgeschlossenesGM != null) {
            lGM = "bzw. der Geschäftsmonat " + iAbgeschlossenesGM.toString() + " ";
        }

        lMessage = lMessage.replace("<GJ>", lGM + iAbgeschlossenesGJ.toString());
        // Each account text is appended before its replace runs, so each <KONTO> receives its own
        // account.
        if (isPeriodenfremdesKontoBebuchen && iPeriodenfremdesKontoAngegeben) {
            lMessage += " " + resources.getString("exportErrorMessage.buchung.gj.konto");
            lMessage = lMessage.replace("<KONTO>", iPeriodenfremdesKonto.toString());

            if (iPeriodenfremdesKontoGutschriften != null) {
                lMessage += " " + resources.getString("exportErrorMessage.buchung.gj.konto.gutschr");
                lMessage = lMessage.replace("<KONTO>", iPeriodenfremdesKontoGutschriften.toString());
            }

        }

        return lMessage;
    }

    /**
     * Returning true forces the person-account file even when the Mandant does not export person
     * accounts.
     */
    public boolean exportierePersonenKontenImmer() {
        return false;
    }

    public void setCurrentFibuUebergage(FibuUebergabe pFibuUebergabe) {
        iFibuUebergabe = pFibuUebergabe;
    }

    /**
     * Throws a validation error until setCurrentFibuUebergage has been called.
     */
    public FibuUebergabe getCurrentFibuUebergage() throws Exception {
        if (iFibuUebergabe != null) {
            return iFibuUebergabe;
        }
        throw new DanValidationException(resources.getString("error.missingFibuUebergabe"));
    }

    public void setDeleteBeforeExport(boolean pDelete) {
        iDeleteBeforeExport = pDelete;
    }

    public boolean getDeleteBeforeExport() {
        return iDeleteBeforeExport;
    }

    public FibuOracleConnection getFibuOracleOnlineConnection() throws Exception {
        // The base class has no online connection and always throws.
        throw new DanValidationException(resources.getString("error.missingFibuOnlineConnection"));
    }

    public boolean isFibuOnlineExportInDatenbank() {
        return iIsFibuOnlineExportInDatenbank;
    }

    public void setFibuOnlineExportInDatenbank(boolean pIsFibuOnlineExportInDatenbank) {
        iIsFibuOnlineExportInDatenbank = pIsFibuOnlineExportInDatenbank;
    }

    public Long getCurrentBankkontoFibuNummer() {
        return currentBankkontoFibuNummer;
    }

    /**
     * Fills the person's name and the missing field into the message.
     */
    public String getPersonenkontoMessageFehlt(Personenkonto pPersKonto, String pPflichtFeld) {
        String lText = resources.getString("exportErrorMessage.nexus.keine.eingabe");
        lText = lText.replace("<PERSONENKONTO>", pPersKonto.getPerson().getNachnameVorname());
        lText = lText.replace("<PFLICHTFELD>", pPflichtFeld);
        return lText;
    }

    /**
     * For residents direct debit comes from PERS_LASTSCHR_KZ, for other natural persons from the
     * bank data of their relation; other recipients are never direct debit.
     */
    protected boolean isLastschrift(Person pEmpfaenger, Long pBewohnerId) throws Exception {
        boolean lIsLastschrift = false;
        if (pEmpfaenger instanceof NatuerlichePerson) {
            if (pEmpfaenger instanceof Bewohner) {
                if (pEmpfaenger.getValue("PERS_LASTSCHR_KZ") != null) {
                    if ((Boolean) pEmpfaenger.getValue("PERS_LASTSCHR_KZ")) {
                        lIsLastschrift = true;
                    }
                }
            } else { // Empfaenger ist eine Bezugsperson
                Bankverbindung lBankverbindung = getBankverbindungBezugsperson(pEmpfaenger.getId(), pBewohnerId);
                if (lBankverbindung != null) {
                    lIsLastschrift = lBankverbindung.isLastschriftErlaubt();
                }
            }
        }

        return lIsLastschrift;
    }

    /**
     * When the parameter equals the SQL true value and the invoice is a credit note for another
     * invoice, that original is returned; it is reloaded by id first if its number or date is
     * missing and stored back on the credit note. Otherwise the invoice itself is returned.
     */
    public Rechnung getPassendeRechnung(Rechnung pRechnung, String pSonderBehandlungStorno) throws Exception {
        // wenn bei den Fibuuebergabeeinstellungen die Angabe "Sonderbehandlung Storno = true"
        // dann wird die Originalrechnung der Gutschrift geliefert
        String lIsSonderbehandlung = getFiBuParameterValue(pSonderBehandlungStorno);
        if (TulipanSQLKeyWords.getSQL_TRUE().equals(lIsSonderbehandlung)) {
            Rechnung originalRechnung = pRechnung.getGutschriftFuerRechnung();
            if (originalRechnung != null) {
                // unvollstaendig geladene Originalrechnung nachladen
                if (originalRechnung.getNummer() == null || originalRechnung.getDatum() == null) {
                    originalRechnung = (Rechnung) BusinessObjectUtil.getBusinessObject(originalRechnung.getId(), Rechnung.class);
                    pRechnung.setGutschriftFuerRechnung(originalRechnung);
                }
                return originalRechnung;
            }
        }
        return pRechnung;
    }

    /**
     * Closes the current main stream and the person-account stream; in Pflegeart mode outputStream
     * holds only the stream of the last Pflegeart used.
     */
    public void closeAllFiles() {
        try {
            if (outputStream != null) {
                outputStream.close();
            }
            if (persKontoOutputStream != null) {
                persKontoOutputStream.close();
            }
        } catch (IOException lEx) {
            throw new DanWrappedRunTimeException(lEx);
        }
    }

    /**
     * Same as the parameter variant, but driven by a boolean, and it reloads only when the number
     * is missing.
     */
    public Rechnung getPassendeRechnung(Rechnung pRechnung, boolean pSonderbehandlungStorno) throws Exception {
        if (pSonderbehandlungStorno) {
            Rechnung lOriginalRechnung = pRechnung.getGutschriftFuerRechnung();
            if (lOriginalRechnung != null) {
                if (lOriginalRechnung.getNummer() == null) {
                    lOriginalRechnung = (Rechnung) BusinessObjectUtil.getBusinessObject(lOriginalRechnung.getId(), Rechnung.class);
                    pRechnung.setGutschriftFuerRechnung(lOriginalRechnung);
                }
                return lOriginalRechnung;
            }
        }
        return pRechnung;
    }

    public Bewohner getBewohner(Long pBewohnerId) throws Exception {
        // Resolved through the shared query cache.
        return getQueryCache().getBewohner(pBewohnerId);
    }

    public void finishInterfaceManually() throws Exception {
    }

    public void setQueryCache(FibuQueryCache pQueryCache) {
        iQueryCache = pQueryCache;
    }

    public FibuQueryCache getQueryCache() {
        // Created on first use, so a cache meant to be shared must be installed with setQueryCache
        // before that.
        if (iQueryCache == null) {
            iQueryCache = new FibuQueryCache();
        }

        return iQueryCache;
    }

    private Bank getBankFromCache(Bank pBank) throws Exception {
        if (iBankCache == null) {
            // The first call loads all banks and maps them by id; ids not among them give null.
            iBankCache = (Map) BusinessObjectUtil.queryAll(Bank.class).stream().collect(Collectors.toMap(BusinessObject::getId, Function.identity()));
        }
        return iBankCache.get(pBank.getId());
    }

    protected HashMap<Long, Rechnung> getOriginalRechnungen() {
        return iOriginalRechnungen;
    }

    protected boolean isKassenbuchExport() {
        // "K" marks a cash-book export.
        return ("K").equals(getUebergabeTyp());
    }
}
