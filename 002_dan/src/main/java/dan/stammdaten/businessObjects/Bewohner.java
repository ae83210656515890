package dan.stammdaten.businessObjects;

import dan.application.appServer.server.TageszeitenSumme;
import dan.danReport.util.BelegungsInfo;
import dan.database.DanConnection;
import dan.project.ambulant.DanAmbulant;
import dan.util.AufnahmeZeit;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Personentyp;
import dan.util.Prozentsatz;
import dan.util.Uhr;
import dan.util.UtilTypeHandler;
import dan.util.versions.PersonVersion;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import dan.stammdaten.businessObjects.util.KeinWiegenTyp;
import dan.util.KostentraegerArt;
import dan.controlling.systemproperties.CustomID184493;
import dan.controlling.systemproperties.customids.CustomID294509;
import dan.controlling.systemproperties.customids.CustomID328288;
import dan.controlling.systemproperties.customids.CustomID87361;
import dan.controlling.systemproperties.customids.CustomID95294;
import dan.danReport.wizard.filter.DanRFilter;
import dan.database.implementation.Validation;
import dan.database.metaData.DependendTableOnDeleteRule;
import dan.database.metaData.TableDescription;
import dan.database.metaData.UniqueKeyDescription;
import dan.database.metaData.Validator;
import dan.database.metaData.archivierung.BewohnerArchivDescription;
import dan.database.metaData.archivierung.columns.ArchivColumnHandlerBuilderIgnore;
import dan.database.metaData.archivierung.columns.ArchivColumnHandlerBuilderImage;
import dan.database.metaData.archivierung.AbstractBuildAfterDeleteRunnable;
import dan.database.metaData.archivierung.columns.ArchivColumnHandlerBuilderDependend;
import dan.database.metaData.archivierung.columns.ArchivColumnHandlerBuilderDependendContext;
import dan.database.metaData.archivierung.columns.ArchivColumnHandlerBuilderReset;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.framework.DanNewFrameworkReference;
import dan.shared.StatPflegeRechte;
import dan.util.FilterTyp;
import java.lang.reflect.InvocationTargetException;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import dan.application.Application;
import dan.bewegungsdaten.bewohner.archivierung.MDBewohnerLoeschHandler;
import dan.controlling.DanFactory;
import dan.controlling.basic.BasicBewohnerCache;
import dan.controlling.errorInfoHandling.ErrorInfoHandling;
import dan.database.StammdatenQueryHandler;
import dan.database.StammdatenUpdateHandler;
import dan.database.batch.zippzappinterface.schnittstelleID87361.SchnittstelleID87361_ZippZapp;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.StammdatenInsert;
import dan.database.implementation.UpdateReturn;
import dan.database.metaData.ColumnDescription;
import dan.exceptionHandling.database.DanFibuException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.gui.GUIFactory;
import dan.project.medical.DanComdoxx;
import dan.shared.DanProgram;
import dan.shared.DanProgramAppServerBildHandler;
import dan.stammdaten.businessObjects.util.AutomatikHistorieTyp;
import dan.stammdaten.businessObjects.util.KostenaufteilungID47370_GueltigVon;
import dan.stammdaten.businessObjects.util.PflegedokuRegister;
import dan.util.ApplicationServerDBConnectionMode;
import dan.util.DanMedicalUtil;
import dan.util.WBAppServerBildUtil;
import java.util.HashSet;
import dan.database.QueryDefinition;
import dan.database.implementation.DanResultSet;
import dan.database.implementation.TulipanSQLKeyWords;
import java.sql.SQLException;
import java.util.Arrays;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.DanHashtable;
import dan.util.comparator.BusinessObjectFieldsComparator;
import dan.util.comparator.BusinessObjectFieldsDefinition;
import java.util.Hashtable;
import dan.database.UpdateDefinition;
import dan.util.KostentraegerSammel;
import dan.exceptionHandling.DanValidationException;
import dan.project.amabr.WBModuleAmAbrBridge;
import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.database.DeleteDefinition;
import dan.database.metaData.DependendTable;
import dan.project.licence.WBModuleLicenceTypes;
import dan.util.CannylineMappeTyp;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.stammdaten.businessObjects.util.WBBeschraenkteAlltagskompetenzHandler;
import dan.util.AnamneseTyp;
import dan.database.DanConnectionInterface;
import dan.shared.DanModule;
import dan.shared.DanModuleRegister;
import dan.util.DanBit;
import dan.util.DanString;

/**
 * Resident record. Plain attributes live in the inherited value store under column keys such as
 * "PERS_GEBURTSNAME". Relations and computed values are held in the fields below. For a plain new
 * resident, init() sets the defaults.
 */
public class Bewohner extends NatuerlichePerson implements LongText
{

    /**
     * Der Felder Bezeichner des einzelnen Diagnosentextes.
     */
    public static final String TEXT_DIAGNOSE = "TEXT_DIAGNOSE";

    /**
     * Der Funktionalfeld Bezeichner.
     */
    public static final String FUNC_COL_PERS_CUSTOMID197839_RZ = "FUNC_COL_PERS_CUSTOMID197839_RZ";

    /**
     * Default-Von-Datum (01.01.1900).
     */
    public static final DanDate DEFAULT_VON = new DanDate(1, 1, 1900);

    /**
     * Reference to of the aktuelle Pflegestufenhistorie of the Bewohner.
     */
    private Pflegestufenhistorie aktuellePflegestufenhistorie = null;

    /**
     * Reference to of the aktuelle Aufnahmehistorie of the Bewohner.
     */
    private Aufnahmehistorie aktuelleAufnahmehistorie = null;

    /**
     * The Wohneinheit, in which the Bewohner wohnt.
     */
    private Wohneinheit wohneinheit = null;

    /**
     * The RechnungsPositionen of the Bewohner.
     */
    private RechnungsPositionen rechnungsPositionen = null;

    /**
     * The Abwesenheit of the Bewohner, that was last valid in it's data.
     */
    private Abwesenheit letzteAbwesenheit = null;

    /**
     * The Referencen to the Angehoerigen of the Bewohner.
     */
    private ArrayList angehoerige = null;

    /**
     * The Referencen to the Betreuer of the Bewohner.
     */
    private ArrayList betreuer = null;

    /**
     * The Referencen to the Vertreter of the Bewohner.
     */
    private ArrayList vertreter = null;

    /**
     * The Referencen to the Aerzte of the Bewohner.
     */
    private ArrayList<ArztBeziehung> aerzte = null;

    /**
     * The Referencen to the Krankenkassenbeziehungen of the Bewohner.
     */
    private KrankenkassenBeziehung krankenkassenbeziehung = null;

    /**
     * The Referencen to the Pflegekassenbeziehungen of the Bewohner.
     */
    private ArrayList pflegekassenbeziehungen = null;

    /**
     * The Referencen to the Sozialamtbeziehungen of the Bewohner.
     */
    private SozialamtBeziehung sozialamtbeziehung = null;

    /**
     * The Referencen to the SonstigeAdressenBeziehungen of the Bewohner.
     */
    private ArrayList sonstigeAdressenBeziehungen = null;

    /**
     * The Referencen to the Rentenstellenbeziehungen of the Bewohner.
     */
    private RentenstellenBeziehung rentenstellenbeziehung = null;

    /**
     * The Referencen to the Rentenstellen of the Bewohner.
     */
    private ArrayList rentenstellen = null;

    /**
     * The Referencen to the Fristen of the Bewohner.
     */
    private ArrayList fristen = null;

    /**
     * The Referencen to the Behinderungen of the Bewohner.
     */
    private ArrayList behinderungen = null;

    /**
     * The Referencen to the Eigentum of the Bewohner.
     */
    private ArrayList eigentum = null;

    /**
     * The Referencen to the Leihvorgaenge of the Bewohner.
     */
    private ArrayList leihvorgaenge = null;

    /**
     * The Referencen to the Verwahrgeldbeziehung of the Bewohner.
     */
    private VerwahrgeldBeziehung verwahrgeldbeziehung = null;

    /**
     * Hashtable for every BewohnerSignal, that is included to this n2m
     * relation. The referenced Signal is used as key.
     */
    private HashMap<Signal,BewohnerSignal> bewohnerSignalList = new HashMap<Signal,BewohnerSignal>();

    /**
     * The Referenz to the BewohnerDauersignale of the Bewohner.
     */
    private ArrayList bewohnerDauerSignale = null;

    /**
     * The referenz to the Bezugspflegepersonen of the Bewohner.
     */
    private ArrayList bezugsPflegePersonen = null;

    /**
     * Der aktuelle Rechnungsempfaenger.
     */
    private Person iRechnungsempfaenger;

    /**
     * Der aktuelle Selbstzahler.
     */
    private Person iSelbstZahler;

    /**
     * Summen von Zeittagen.
     */
    private HashMap<String,TageszeitenSumme> iSummen;

    /**
     * Holds computed per-resident values under keys such as "FUNC_COL_BETT", "FUNC_COL_AKTUELL"
     * and "FUNC_COL_PFLEGESTUFE_STICHTAG". It stays null until the first setter needs it, so every
     * getter must handle a null map. Each key must only hold the type its getter casts to, or that
     * getter throws a ClassCastException.
     */
    protected HashMap iSonstiges;

    /**
     * Die offenen Antraege des Bewohners.
     */
    private String[] iOffeneAntragString = null;

    /**
     * Die Anamnese-Ordnung des Bewohners.
     */
    private Anamnese_Ordnung iAnamneseOrdnung = null;

    /**
     * Hat das Laden von der Anamnese-Ordnung schon stattgefunden.
     */
    private boolean iAnamneseOrdnungGeladen = false;

    /**
     * Die Amputation, falls eine besteht.
     */
    private Amputation iAmputation = null;

    /**
     * Hat das Laden der Amputation schon stattgefunden.
     */
    private boolean iAmputationGeladen = false;

    /**
     * Die aktuelle SGB XI 45a Historie.
     */
    private SGBXI_45A_Historie iAktuelleSGB45aHistorie;

    /**
     * Hat das Laden der aktuellen SGB XI 45a Historie schon stattgefunden.
     */
    private boolean iAktuelleSGB45aHistorieGeladen;

    /**
     * nach Termin zusammengefasste Massnahmetermin Sortierhistorien.
     */
    private Map<MassnahmenTermin,List<MassnahmenTerminSortierHistorie>> iMassnahmenTerminSortierungCache;

    /**
     * Ob es nicht erledigte Angehoerigenkommunikation gibt.
     */
    private Boolean iNichtErledigteAngehoerigenKommunikation = null;

    /**
     * Ob es nicht erledigte Betreuerkommunikation gibt.
     */
    private Boolean iNichtErledigteBetreuerKommunikation = null;

    /**
     * Long text implementor for the diagnoses field.
     */
    private LongText iDiagnoseLongText;

    /**
     * <code>boolean</code> Flag, ob der Diagnosen-Text gespeichert werden soll.
     */
    private boolean iDiagnoseSpeichern = false;

    /** Liste der Kostentraegerbeziehungen. */
    private ArrayList<KostentraegerBeziehung> kostentraegerbeziehungen;


    /**
     * Constructor.
     */
    public Bewohner()
    {
        // New, unsaved resident; the superclass runs first, then the resident defaults from init()
        // are applied on top.
        super();
        init();
    }

    /**
     * Constructor.
     * 
     * @param id
     *            Long
     */
    public Bewohner(Long id)
    {
        // Resident with a known id; it gets the same defaults as a new one, so values loaded later
        // overwrite them.
        super(id);
        init();
    }

    /**
     * Setzt die Vorbelegungen eines neuen Bewohners.
     */
    private void init()
    {
        // Runs after the superclass constructor. The defaults set here replace anything the
        // superclass set for the same columns.
        setPersonentyp(Personentyp.BEWOHNER);
        setInFristenverwaltungAnzeigen(Boolean.TRUE);

        // Vorbelegung der Hausabrechnung.
        // Gruppenbewohner sollen aber initial nicht Ambulant sein, daher Heim setzen.
        if (DanUtil.isInstanceOf(getClass(), GruppenBewohner.class) || (DanAmbulant.isActive() == false))
        {
            // Group residents always get "bill stays in the home", even when the ambulant module
            // is active. Other residents get it only when that module is inactive.
            setRechnungVerbleibtImHeim(Boolean.TRUE);
        }
        else
        {
            setRechnungVerbleibtImHeim(Boolean.FALSE);
        }

        // New residents start without a billing block. They are shown in resident management and
        // not in applicant management.
        setAbrechnungsSperre(Boolean.FALSE);
        setPersonenbezogeneListenErlaubt(Boolean.TRUE);
        setAnzeichenBewohnerverwaltung(Boolean.TRUE);
        setAnzeichenBewerberverwaltung(Boolean.FALSE);

        // A new resident has no original, so the diagnosis long-text helper is built from null.
        iDiagnoseLongText = buildDiagnosenLongTextImplementor(null);
    }

    /**
     * Constructor.
     * 
     * @param pBewohner
     *            Original-Objekt
     */
    protected Bewohner(Bewohner pBewohner)
    {
        // Copies the resident together with its references; same as calling the two-argument
        // constructor with true.
        this(pBewohner, true);
    }

    /**
     * Constructor.
     * 
     * @param pBewohner
     *            Original-Objekt
     * @param pWithReferences
     *            true, um die Referenzen mitzukopieren / false, um sie nicht mitzukopieren
     */
    protected Bewohner(Bewohner pBewohner, boolean pWithReferences)
    {
        // The copy constructor does not call init(). Personentyp and the other defaults come only
        // from whatever super(pBewohner) copies, not from the init() defaults.
        super(pBewohner);

        // The diagnosis long-text helper is rebuilt from the original even when references are
        // skipped, so it is never left null after construction.
        iDiagnoseLongText = buildDiagnosenLongTextImplementor(pBewohner);

        if (pWithReferences == false)
        {
            // Without references, every relation field keeps its initial value: null, or an empty
            // signal map.
            return;
        }

        // persoenliche Attribute

        if (pBewohner.iRechnungsempfaenger == null)
        {
            // The null check comes first, so the identity comparison below is only made on a real
            // reference.
            iRechnungsempfaenger = null;
        }
        else
        {
            if (pBewohner.iRechnungsempfaenger == pBewohner)
            {
                // The original bills itself. The copy must then point at itself, not at a clone,
                // so "billed to self" still holds for the copy.
                iRechnungsempfaenger = this;
            }
            else
            {
                // A different person is cloned, so changing the copy's bill recipient does not
                // change the original's.
                iRechnungsempfaenger = (Person)pBewohner.iRechnungsempfaenger.clone();
            }
        }

        if (pBewohner.iSelbstZahler == null)
        {
            iSelbstZahler = null;
        }
        else
        {
            if (pBewohner.iSelbstZahler == pBewohner)
            {
                // Same self-reference rule as for the bill recipient: a self-paying original gives
                // a self-paying copy.
                iSelbstZahler = this;
            }
            else
            {
                iSelbstZahler = (Person)pBewohner.iSelbstZahler.clone();
            }
        }

        // Beziehungen

        if (pBewohner.aktuelleAufnahmehistorie == null)
        {
            aktuelleAufnahmehistorie = null;
        }
        else
        {
            // The admission history is cloned with both residents passed in, so the clone is tied
            // to this copy rather than to the original.
            aktuelleAufnahmehistorie = (Aufnahmehistorie)pBewohner.aktuelleAufnahmehistorie.cloneFuerBewohner(pBewohner, this);
        }

        if (pBewohner.aktuellePflegestufenhistorie == null)
        {
            aktuellePflegestufenhistorie = null;
        }
        else aktuellePflegestufenhistorie = (Pflegestufenhistorie)pBewohner.aktuellePflegestufenhistorie.clone();

        if (pBewohner.wohneinheit == null)
        {
            wohneinheit = null;
        }
        else wohneinheit = (Wohneinheit)pBewohner.wohneinheit.clone();

        if (pBewohner.rechnungsPositionen == null)
        {
            rechnungsPositionen = null;
        }
        else rechnungsPositionen = (RechnungsPositionen)pBewohner.rechnungsPositionen.clone();

        if (pBewohner.letzteAbwesenheit == null)
        {
            letzteAbwesenheit = null;
        }
        else letzteAbwesenheit = (Abwesenheit)pBewohner.letzteAbwesenheit.clone();

        if (pBewohner.angehoerige == null)
        {
            angehoerige = null;
        }
        else
        {
            // A new list, but the same element objects as the original. Adding or removing entries
            // is independent; changing an entry affects both residents. The other list fields
            // below follow the same rule.
            angehoerige = new ArrayList(pBewohner.angehoerige);
        }

        if (pBewohner.betreuer == null)
        {
            betreuer = null;
        }
        else
        {
            betreuer = new ArrayList(pBewohner.betreuer);
        }

        if (pBewohner.vertreter == null)
        {
            vertreter = null;
        }
        else
        {
            vertreter = new ArrayList(pBewohner.vertreter);
        }

        if (pBewohner.aerzte == null)
        {
            aerzte = null;
        }
        else
        {
            // The source is typed, but a raw ArrayList is built here. The elements are still the
            // original ArztBeziehung objects.
            aerzte = new ArrayList(pBewohner.aerzte);
        }

        if (pBewohner.krankenkassenbeziehung == null)
        {
            krankenkassenbeziehung = null;
        }
        else krankenkassenbeziehung = (KrankenkassenBeziehung)pBewohner.krankenkassenbeziehung.clone();

        if (pBewohner.pflegekassenbeziehungen == null)
        {
            pflegekassenbeziehungen = null;
        }
        else
        {
            pflegekassenbeziehungen = new ArrayList(pBewohner.pflegekassenbeziehungen);
        }

        if (pBewohner.sozialamtbeziehung == null)
        {
            sozialamtbeziehung = null;
        }
        else sozialamtbeziehung = (SozialamtBeziehung)pBewohner.sozialamtbeziehung.clone();

        if (pBewohner.rentenstellenbeziehung == null)
        {
            rentenstellenbeziehung = null;
        }
        else rentenstellenbeziehung = (RentenstellenBeziehung)pBewohner.rentenstellenbeziehung.clone();

        if (pBewohner.rentenstellen == null)
        {
            rentenstellen = null;
        }
        else
        {
            rentenstellen = new ArrayList(pBewohner.rentenstellen);
        }

        if (pBewohner.fristen == null)
        {
            fristen = null;
        }
        else
        {
            fristen = new ArrayList(pBewohner.fristen);
        }

        if (pBewohner.behinderungen == null)
        {
            behinderungen = null;
        }
        else
        {
            behinderungen = new ArrayList(pBewohner.behinderungen);
        }

        if (pBewohner.eigentum == null)
        {
            eigentum = null;
        }
        else
        {
            eigentum = new ArrayList(pBewohner.eigentum);
        }

        if (pBewohner.leihvorgaenge == null)
        {
            leihvorgaenge = null;
        }
        else
        {
            leihvorgaenge = new ArrayList(pBewohner.leihvorgaenge);
        }

        if (pBewohner.verwahrgeldbeziehung == null)
        {
            verwahrgeldbeziehung = null;
        }
        else verwahrgeldbeziehung = (VerwahrgeldBeziehung)pBewohner.verwahrgeldbeziehung.cloneFuerBewohner(pBewohner, this);

        if (pBewohner.bezugsPflegePersonen == null)
        {
            bezugsPflegePersonen = null;
        }
        else
        {
            bezugsPflegePersonen = new ArrayList(pBewohner.bezugsPflegePersonen);
        }

        // function columns

        if (pBewohner.iSummen == null)
        {
            iSummen = null;
        }
        else
        {
            // A new map, but it shares its TageszeitenSumme values with the original.
            iSummen = new HashMap<String,TageszeitenSumme>(pBewohner.iSummen);
        }

    }

    /**
     * Sets the "AktuelleBettenbelegung" of the Bewohner.
     * 
     * @param pBelegung
     *            Belegungs-Info
     */
    public void setAktuelleBettenbelegung(BelegungsInfo pBelegung)
    {
        if (iSonstiges == null)
        {
            iSonstiges = new HashMap();
        }

        // A later call replaces the earlier entry. Passing null stores null, which the getter
        // cannot tell apart from "never set".
        iSonstiges.put("FUNC_COL_BETT", pBelegung);
    }

    /**
     * Gets the "AktuelleBettenbelegung" of the Bewohner.
     * 
     * @return die AktuelleBettbelegung
     */
    public BelegungsInfo getAktuelleBettenbelegung()
    {
        if (iSonstiges == null)
        {
            // No computed values have been set yet; returns null rather than creating the map.
            return null;
        }

        // Also null if the key was never set or null was stored. Throws ClassCastException if
        // something other than a BelegungsInfo was put under "FUNC_COL_BETT".
        return (BelegungsInfo)iSonstiges.get("FUNC_COL_BETT");
    }

    /**
     * Sets the aufnahmezeit of the Bewohner.
     * 
     * @param pZeit
     *            Aufnahmezeit
     */
    public void setAufnahmeZeit(AufnahmeZeit pZeit)
    {
        if (iSonstiges == null)
        {
            iSonstiges = new HashMap();
        }

        // Shares the iSonstiges map with the bed allocation and the reference-date care-level
        // history, under its own key.
        iSonstiges.put("FUNC_COL_AKTUELL", pZeit);
    }

    /**
     * Gets the aufnahmezeit of the Bewohner.
     * 
     * @return aufnahmezeit
     */
    protected AufnahmeZeit getAufnahmeZeit()
    {
        if (iSonstiges == null)
        {
            return null;
        }

        // Null if iSonstiges was never created or no admission time was set.
        return (AufnahmeZeit)iSonstiges.get("FUNC_COL_AKTUELL");
    }

    /**
     * Sets the Pflegestufehistorie zur Bestimmung der Pflegstufe zum Stichtag.
     * 
     * @param pHistorie
     *            Pflegestufenhistorie
     */
    public void setPflegestufenhistorieStichtag(Pflegestufenhistorie pHistorie)
    {
        if (iSonstiges == null)
        {
            iSonstiges = new HashMap();
        }

        // Used for the care level at a reference date. It is stored beside the current history,
        // not in its place: aktuellePflegestufenhistorie is left unchanged.
        iSonstiges.put("FUNC_COL_PFLEGESTUFE_STICHTAG", pHistorie);
    }

    /**
     * Gets the Pflegestufehistorie zum Stichtag.
     * 
     * @return Pflegestufenhistorie zum Stichtag
     */
    protected Pflegestufenhistorie getPflegestufenhistorieStichtag()
    {
        if (iSonstiges == null)
        {
            return null;
        }

        // Null if iSonstiges was never created or nothing was stored under this key.
        return (Pflegestufenhistorie)iSonstiges.get("FUNC_COL_PFLEGESTUFE_STICHTAG");
    }

    /**
     * Sets the 'PERS_GEBURTSNAME' of the Bewohner.
     * 
     * @param newGeburtsname
     *            The new 'PERS_GEBURTSNAME' for the Bewohner.
     */
    @Override
    public void setGeburtsname(String newGeburtsname)
    {
        setValue("PERS_GEBURTSNAME", newGeburtsname);
    }

    /**
     * Gets the 'PERS_GEBURTSNAME' of the Bewohner.
     * 
     * @return The 'PERS_GEBURTSNAME' of the Bewohner.
     */
    @Override
    public String getGeburtsname()
    {
        return (String)getValue("PERS_GEBURTSNAME");
    }

    /**
     * Sets the 'PERS_GEBURTSORT' of the Bewohner.
     * 
     * @param newGeburtsort
     *            The new 'PERS_GEBURTSORT' for the Bewohner.
     */
    @Override
    public void setGeburtsort(String newGeburtsort)
    {
        setValue("PERS_GEBURTSORT", newGeburtsort);
    }

    /**
     * Gets the 'PERS_GEBURTSORT' of the Bewohner.
     * 
     * @return The 'PERS_GEBURTSORT' of the Bewohner.
     */
    @Override
    public String getGeburtsort()
    {
        return (String)getValue("PERS_GEBURTSORT");
    }

    /**
     * Sets the 'PERS_FAMI_ID' of the Bewohner.
     * 
     * @param newFamilienstand
     *            The new 'Familienstand' for the Bewohner.
     */
    @Override
    public void setFamilienstand(Familienstand newFamilienstand)
    {
        setValue("PERS_FAMI_ID", newFamilienstand);
    }

    /**
     * Gets the 'PERS_FAMI_ID' of the Bewohner.
     * 
     * @return The 'PERS_FAMI_ID' of the Bewohner.
     */
    @Override
    public Familienstand getFamilienstand()
    {
        return (Familienstand)getValue("PERS_FAMI_ID");
    }

    /**
     * Sets the 'FAMILIENSTAND_SEIT' of the Bewohner.
     * 
     * @param newFamilienstandSeit
     *            The new 'FAMILIENSTAND_SEIT' for the Bewohner.
     */
    public void setFamilienstandSeit(DanDate newFamilienstandSeit)
    {
        setValue("FAMILIENSTAND_SEIT", newFamilienstandSeit);
    }

    /**
     * Gets the 'FAMILIENSTAND_SEIT' of the Bewohner.
     * 
     * @return the 'FAMILIENSTAND_SEIT'
     */
    @Override
    public DanDate getFamilienstandSeit()
    {
        return (DanDate)getValue("FAMILIENSTAND_SEIT");
    }

    /**
     * Sets the 'PERS_DURCHWAHL' of the Bewohner.
     * 
     * @param newDurchwahl
     *            The new 'PERS_DURCHWAHL' for the Bewohner.
     */
    @Override
    public void setDurchwahl(String newDurchwahl)
    {
        setValue("PERS_DURCHWAHL", newDurchwahl);
    }

    /**
     * Gets the 'PERS_DURCHWAHL' of the Bewohner.
     * 
     * @return The 'PERS_DURCHWAHL' of the Bewohner.
     */
    @Override
    public String getDurchwahl()
    {
        return (String)getValue("PERS_DURCHWAHL");
    }

    /**
     * Gets the Durchwahl of the Bewohner mit Fallback (Funktionalspalte 'FUNC_COL_DURCHWAHL').
     * 
     * @return The Durchwahl of the Bewohner.
     * @throws Exception
     *             falls Fehler auftreten
     */
    public String getDurchwahlMitFallback() throws Exception
    {
        // Unlike getDurchwahl(), this reads the function column "FUNC_COL_DURCHWAHL" instead of
        // "PERS_DURCHWAHL". It can throw where the plain getter does not.
        return (String)getValueOfFunctionColumn("FUNC_COL_DURCHWAHL");
    }

    /**
     * Gets the 'FOTODATEI_PFAD' for the Bewohner.
     * 
     * @return the 'FOTODATEI_PFAD'
     */
    public String getPathOfPhotodatei()
    {
        return (String)getValue("FOTODATEI_PFAD");
    }

    /**
     * Sets the 'FOTODATEI_PFAD' of the Bewohner.
     * 
     * @param newPath
     *            The new 'FOTODATEI_PFAD' for the Bewohner.
     */
    public void setPathOfPhotodatei(String newPath)
    {
        setValue("FOTODATEI_PFAD", newPath);
    }

    /**
     * Gets the 'PERS_EXTERNE_DOKUMENTE_PFAD' for the Bewohner.
     * 
     * @return the 'PERS_EXTERNE_DOKUMENTE_PFAD'
     */
    public String getPathOfExterneDokumente()
    {
        return (String)getValue("PERS_EXTERNE_DOKUMENTE_PFAD");
    }

    /**
     * Sets the 'PERS_EXTERNE_DOKUMENTE_PFAD' of the Bewohner.
     * 
     * @param newPath
     *            The new 'PERS_EXTERNE_DOKUMENTE_PFAD' for the Bewohner.
     */
    public void setPathOfExterneDokumente(String newPath)
    {
        setValue("PERS_EXTERNE_DOKUMENTE_PFAD", newPath);
    }

    /**
     * Sets the 'PERS_KONF_ID' of the Bewohner.
     * 
     * @param newKonfession
     *            The new 'PERS_KONF_ID' for the Bewohner.
     */
    @Override
    public void setKonfession(Konfession newKonfession)
    {
        setValue("PERS_KONF_ID", newKonfession);
    }

    /**
     * Gets the 'PERS_KONF_ID' of the Bewohner.
     * 
     * @return The 'PERS_KONF_ID' of the Bewohner.
     */
    @Override
    public Konfession getKonfession()
    {
        return (Konfession)getValue("PERS_KONF_ID");
    }

    /**
     * Sets the 'NATIONALITAET_ID' of the Bewohner.
     * 
     * @param newNationalitaet
     *            The new 'NATIONALITAET_ID' for the Bewohner.
     */
    @Override
    public void setNationalitaet(Staat newNationalitaet)
    {
        setValue("NATIONALITAET_ID", newNationalitaet);
    }

    /**
     * Gets the 'NATIONALITAET_ID' of the Bewohner.
     * 
     * @return The 'NATIONALITAET_ID' of the Bewohner.
     */
    @Override
    public Staat getNationalitaet()
    {
        return (Staat)getValue("NATIONALITAET_ID");
    }

    /**
     * Sets the 'PERS_SPRACHE_ID' of the Bewohner.
     * 
     * @param newSprache
     *            The new 'PERS_SPRACHE_ID' for the Bewohner.
     */
    @Override
    public void setSprache(Staat newSprache)
    {
        setValue("PERS_SPRACHE_ID", newSprache);
    }

    /**
     * Gets the 'PERS_SPRACHE_ID' of the Bewohner.
     * 
     * @return The 'PERS_SPRACHE_ID' of the Bewohner.
     */
    @Override
    public Staat getSprache()
    {
        return (Staat)getValue("PERS_SPRACHE_ID");
    }

    /**
     * Sets the 'PERS_WORE_ID' of the Bewohner.
     * 
     * @param newWohnregion
     *            The new 'PERS_WORE_ID' for the Bewohner.
     */
    @Override
    public void setWohnregion(Wohnregion newWohnregion)
    {
        setValue("PERS_WORE_ID", newWohnregion);
    }

    /**
     * Gets the 'PERS_WORE_ID' of the Bewohner.
     * 
     * @return The 'PERS_WORE_ID' of the Bewohner.
     */
    @Override
    public Wohnregion getWohnregion()
    {
        return (Wohnregion)getValue("PERS_WORE_ID");
    }

    /**
     * Sets the 'PERS_BERU_ID' of the Bewohner.
     * 
     * @param newBeruf
     *            The new 'PERS_BERU_ID' for the Bewohner.
     */
    @Override
    public void setBeruf(Beruf newBeruf)
    {
        setValue("PERS_BERU_ID", newBeruf);
    }

    /**
     * Gets the 'PERS_BERU_ID' of the Bewohner.
     * 
     * @return The 'PERS_BERU_ID' of the Bewohner.
     */
    @Override
    public Beruf getBeruf()
    {
        return (Beruf)getValue("PERS_BERU_ID");
    }

    /**
     * Gets the 'PERS_BEWOHNER_KZ'.
     * 
     * @return True, wenn die Person ein Bewohner ist.
     */
    public Boolean isBewohner()
    {
        // Returns the Boolean object itself and may be null, so unboxing it directly in a
        // condition can throw NullPointerException.
        return (Boolean)getValue("PERS_BEWOHNER_KZ");
    }

    /**
     * Sets the 'PERS_BEWOHNER_KZ' of the Bewohner.
     * 
     * @param flag
     *            Wahrheitswert eintragen oder <i>null</i>, um es freizulassen.
     */
    public void setBewohner(Boolean flag)
    {
        setValue("PERS_BEWOHNER_KZ", flag);
    }

    /**
     * Gets the 'PERS_BEWERBER_KZ'.
     * 
     * @return True, wenn die Person ein Bewerber ist.
     */
    public Boolean isBewerber()
    {
        // May return null when the flag was left empty; this is the same unboxing risk as
        // isBewohner().
        return (Boolean)getValue("PERS_BEWERBER_KZ");
    }

    /**
     * Sets the 'PERS_BEWERBER_KZ' of the Bewohner.
     * 
     * @param flag
     *            Wahrheitswert eintragen oder <i>null</i>, um es freizulassen.
     */
    public void setBewerber(Boolean flag)
    {
        setValue("PERS_BEWERBER_KZ", flag);
    }

    /**
     * Die aktuelle Version der Person. Wenn kein Wert angegeben ist, so nimmt man an, dass es sich um die erste
     * Version handelt.
     * 
     * @return Version
     */
    @Override
    public PersonVersion getVersion()
    {
        // A stored null means the record has no version yet.
        Object version = getValue("PERS_VERSION");
        if (version == null)
        {
            // A missing version is read as version 1, so this getter never returns null for that
            // case. setVersion(null) therefore also reads back as version 1.
            return UtilTypeHandler.getInstance().getStammdaten().getPersonVersionStorage().getVersion_1();
        }
        return (PersonVersion)version;
    }

    /**
     * Sets the 'PERS_VERSION' of the Bewohner.
     * 
     * @param pVersion
     *            Die neue Version, oder null.
     */
    public void setVersion(PersonVersion pVersion)
    {
        setValue("PERS_VERSION", pVersion);
    }

    /**
     * Gets the 'TERMIN_ANZEIGEN_KZ'.
     * 
     * @return True, wenn der Bewohner in der Fristenverwaltung angezeigt werden soll.
     */
    public Boolean getInFristenverwaltungAnzeigen()
    {
        return (Boolean)getValue("TERMIN_ANZEIGEN_KZ");
    }

    /**
     * Sets the 'TERMIN_ANZEIGEN_KZ' of the Bewohner.
     * 
     * @param flag
     *            Wahrheitswert eintragen oder <i>null</i>, um es freizulassen.
     */
    public void setInFristenverwaltungAnzeigen(Boolean flag)
    {
        setValue("TERMIN_ANZEIGEN_KZ", flag);
    }

    /**
     * Gets the 'BEHINDERUNGSGRAD'.
     * 
     * @return Behinderungsgrad oder <i>null</i>.
     */
    public Prozentsatz getBehinderungsgrad()
    {
        return (Prozentsatz)getValue("BEHINDERUNGSGRAD");
    }

    /**
     * Sets the 'BEHINDERUNGSGRAD' of the Bewohner.
     * 
     * @param grad
     *            Grad eintragen oder <i>null</i>, um das Feld freizulassen.
     */
    public void setBehinderungsgrad(Prozentsatz grad)
    {
        setValue("BEHINDERUNGSGRAD", grad);
    }

    /**
     * Gets the 'RECHNUNG_HEIM_KZ'.
     * 
     * @return True, falls die Rechnung im Heim verbleibt.
     */
    public Boolean getRechnungVerbleibtImHeim()
    {
        return (Boolean)getValue("RECHNUNG_HEIM_KZ");
    }

    /**
     * Sets the 'RECHNUNG_HEIM_KZ' of the Bewohner.
     * 
     * @param flag
     *            Wahrheitswert eintragen oder <i>null</i>, um es freizulassen.
     */
    public void setRechnungVerbleibtImHeim(Boolean flag)
    {
        setValue("RECHNUNG_HEIM_KZ", flag);
    }

    /**
     * Gets the 'ABRECH_SPERRE_KZ'.
     * 
     * @return True, falls die Abrechnung des Bewohners gesperrt ist.
     */
    public Boolean getAbrechnungsSperre()
    {
        return (Boolean)getValue("ABRECH_SPERRE_KZ");
    }

    /**
     * Sets the 'ABRECH_SPERRE_KZ' of the Bewohner.
     * 
     * @param flag
     *            Wahrheitswert eintragen oder <i>null</i>, um es freizulassen.
     */
    public void setAbrechnungsSperre(Boolean flag)
    {
        setValue("ABRECH_SPERRE_KZ", flag);
    }

    /**
     * Gets the 'PERS_LETZTER_STUHLGANG'.
     * 
     * @return return the Stuhltage, 3 falls kein Wert gesetzt ist
     */
    public Long getLetzterStuhlgang()
    {
        // A missing value is reported as 3 days rather than null. Callers cannot tell "not
        // recorded" apart from a real 3.
        Long lLetzter = (Long)getValue("PERS_LETZTER_STUHLGANG");
        if (lLetzter == null)
        {
            // Each call without a stored value builds a new Long, so compare results with
            // equals(), not ==.
            return new Long(3);
        }
        return lLetzter;
    }

    /**
     * Gets the 'rechnungsPositionen'.
     * 
     * @return The 'rechnungsPositionen'.
     */
    public RechnungsPositionen getRechnungsPositionen()
    {
        return rechnungsPositionen;
    }

    /**
     * Sets the 'rechnungsPositionen' of the 'Bewohner'.
     * 
     * @param rechnungsPositionen
     *            The new 'rechnungsPositionen' for the Bewohner.
     */
    public void setRechnungsPositionen(RechnungsPositionen rechnungsPositionen)
    {
        this.rechnungsPositionen = rechnungsPositionen;
    }

    /**
     * Gets the 'letzteAbwesenheit'.
     * 
     * @return The 'letzteAbwesenheit'.
     */
    public Abwesenheit getLetzteAbwesenheit()
    {
        return letzteAbwesenheit;
    }

    /**
     * Sets the 'letzteAbwesenheit' of the 'Bewohner'.
     * 
     * @param abwesenheit
     *            The new 'letzteAbwesenheit' for the Bewohner.
     */
    public void setLetzteAbwesenheit(Abwesenheit abwesenheit)
    {
        letzteAbwesenheit = abwesenheit;
    }

    /**
     * Gets the 'angehoerige'.
     * 
     * @return The 'angehoerige'.
     */
    public ArrayList getAngehoerige()
    {
        // Returns the live list, not a copy. Changes made by the caller change this resident, and
        // the result may be null if nothing was loaded.
        return angehoerige;
    }

    /**
     * Gets the 'PERS_EINSATZ_HINWEIS'.
     * 
     * @return der Hinweis
     */
    public String getHinweis()
    {
        return (String)getValue("PERS_EINSATZ_HINWEIS");
    }

    /**
     * Sets the 'angehoerige' of the 'Bewohner'.
     * 
     * @param angehoerige
     *            The angehoerige of the 'Bewohner'.
     */
    public void setAngehoerige(ArrayList angehoerige)
    {
        // Stores the caller's list itself. Later changes by the caller show up here.
        this.angehoerige = angehoerige;
    }

    /**
     * Gets the 'betreuer'.
     * 
     * @return The 'betreuer'.
     */
    public ArrayList getBetreuer()
    {
        return betreuer;
    }

    /**
     * Sets the 'betreuer' of the 'Bewohner'.
     * 
     * @param betreuer
     *            The betreuer of the 'Bewohner'.
     */
    public void setBetreuer(ArrayList betreuer)
    {
        this.betreuer = betreuer;
    }

    /**
     * Gets the 'vertreter'.
     * 
     * @return The 'vertreter'.
     */
    public ArrayList getVertreter()
    {
        return vertreter;
    }

    /**
     * Sets the 'vertreter' of the 'Bewohner'.
     * 
     * @param vertreter
     *            The vertreter of the 'Bewohner'.
     */
    public void setVertreter(ArrayList vertreter)
    {
        this.vertreter = vertreter;
    }

    /**
     * Gets the 'aerzte'.
     * 
     * @return The 'aerzte'.
     */
    public ArrayList<ArztBeziehung> getAerzte()
    {
        // Live list; may be null until loadArztBeziehungen() or setAerzte() has run.
        return aerzte;
    }

    /**
     * Sets the 'aerzte' of the 'Bewohner'.
     * 
     * @param aerzte
     *            The aerzte of the 'Bewohner'.
     */
    public void setAerzte(ArrayList<ArztBeziehung> aerzte)
    {
        this.aerzte = aerzte;
    }

    /**
     * Gets the 'krankenkassenbeziehung'.
     * 
     * @return The 'krankenkassenbeziehung'.
     */
    public KrankenkassenBeziehung getKrankenkassenBeziehung()
    {
        return krankenkassenbeziehung;
    }

    /**
     * Sets the 'krankenkassenbeziehung' of the 'Bewohner'.
     * 
     * @param krankenkassenbeziehung
     *            The krankenkassenbeziehung of the 'Bewohner'.
     */
    public void setKrankenkassenBeziehung(KrankenkassenBeziehung krankenkassenbeziehung)
    {
        this.krankenkassenbeziehung = krankenkassenbeziehung;
    }
    
    /**
     * Sets the Kostentraegerbeziehungen.
     * 
     * @param pKostentraegerbeziehungen der Kostentraegerbeziehungen.
     */
    public void setKostentraegerBeziehungen(ArrayList<KostentraegerBeziehung> pKostentraegerbeziehungen)
    {
        // Only the setter exists in this class. The copy constructor does not copy this list, so a
        // copy starts with null.
        this.kostentraegerbeziehungen = pKostentraegerbeziehungen;
    }    

    /**
     * Laedt die zum heutigen Tag gueltigen Krankenkassenbeziehungen und setzt die erste davon als
     * KrankenkassenBeziehung.
     * 
     * @param pDanConnection Verbindung zur DB.
     * @throws Exception falls Fehler auftreten.
     */
    public void loadKrankenkassenBeziehung(DanConnection pDanConnection) throws Exception
    {
        // Today without a time is passed as both start and end, so only relations valid on today's
        // date are returned.
        ArrayList<KrankenkassenBeziehung> lKrankenkassenBeziehungen = pDanConnection.getStammdatenQuery()
                .queryKrankenkassenBeziehungen(getId(), Uhr.getTime().getDatumOhneZeit(), Uhr.getTime().getDatumOhneZeit());

        // If nothing is valid today, the current value is kept, not reset to null. A relation
        // loaded earlier therefore survives an empty result.
        if (DanUtil.isNotEmpty(lKrankenkassenBeziehungen))
        {
            // If several relations are valid today, only the first in query order is kept.
            setKrankenkassenBeziehung(lKrankenkassenBeziehungen.get(0));
        }
    }

    /**
     * Gets the 'pflegekassenbeziehungen'.
     * 
     * @return The 'pflegekassenbeziehungen'.
     */
    public ArrayList getPflegekassenBeziehungen()
    {
        return pflegekassenbeziehungen;
    }

    /** Die heute gueltige der geladenen Pflegekassenbeziehungen (die erste), sonst null */
    public PflegekassenBeziehung getPflegegassenBeziehungWithActualTimestamp()
    {
        if (pflegekassenbeziehungen != null)
        {
            for (Object lBeziehung : pflegekassenbeziehungen)
            {
                if (((PflegekassenBeziehung)lBeziehung).isAktuell(Uhr.getTime().getDatumOhneZeit()))
                {
                    return (PflegekassenBeziehung)lBeziehung;
                }
            }
        }
        return null;
    }

    /**
     * Sets the 'pflegekassenbeziehungen' of the 'Bewohner'.
     * 
     * @param pflegekassenbeziehungen
     *            The pflegekassenbeziehungen of the 'Bewohner'.
     */
    public void setPflegekassenBeziehungen(ArrayList pflegekassenbeziehungen)
    {
        this.pflegekassenbeziehungen = pflegekassenbeziehungen;
    }

    /**
     * loads the 'pflegekassenbeziehungen'.
     * 
     * @param pDanConnection
     *            aktuelle Connection
     * @throws Exception
     *             Falls ein Fehler beim Laden auftritt.
     */
    public void loadPflegegassenBeziehungen(DanConnection pDanConnection) throws Exception
    {
        ArrayList beziehungen = pDanConnection.getStammdatenQuery().queryPflegekassenBeziehungen(this);
        // Sorted before storing, so callers see the list in PflegekassenComparator order.
        Collections.sort(beziehungen, new PflegekassenComparator());
        // Replaces the whole list with the freshly loaded one; the old list object is dropped.
        setPflegekassenBeziehungen(beziehungen);
    }

    /**
     * loads the 'aerzteBeziehungen'.
     * 
     * @throws Exception
     *             Falls ein Fehler beim Laden auftritt.
     */
    public void loadArztBeziehungen() throws Exception
    {
        // Replaces any list set earlier with the result for this resident's id.
        setAerzte(ArztBeziehung.queryAerzteBeziehungen(getId()));
    }

    /**
     * Gets the 'sozialamtbeziehung'.
     * 
     * @return The 'sozialamtbeziehung'.
     */
    public SozialamtBeziehung getSozialamtBeziehung()
    {
        return sozialamtbeziehung;
    }

    /**
     * Sets the 'sozialamtbeziehung' of the 'Bewohner'.
     * 
     * @param sozialamtbeziehung
     *            The sozialamtbeziehung of the 'Bewohner'.
     */
    public void setSozialamtBeziehung(SozialamtBeziehung sozialamtbeziehung)
    {
        this.sozialamtbeziehung = sozialamtbeziehung;
    }

    /**
     * Gets the 'sonstigeAdressenBeziehungen'.
     * 
     * @return The 'sonstigeAdressenBeziehungen'.
     */
    public ArrayList getSonstigeAdressenBeziehungen()
    {
        // This list is not copied by the copy constructor; a copy starts with null.
        return sonstigeAdressenBeziehungen;
    }

    /**
     * Sets the 'sonstigeAdressenBeziehungen' of the 'Bewohner'.
     * 
     * @param sonstigeAdressenBeziehungen
     *            The sonstigeAdressenBeziehungen of the 'Bewohner'.
     */
    public void setSonstigeAdressenBeziehungen(ArrayList sonstigeAdressenBeziehungen)
    {
        this.sonstigeAdressenBeziehungen = sonstigeAdressenBeziehungen;
    }

    /**
     * Gets the 'rentenstellenbeziehung'.
     * 
     * @return The 'rentenstellenbeziehung'.
     */
    public RentenstellenBeziehung getRentenstellenBeziehung()
    {
        return rentenstellenbeziehung;
    }

    /**
     * Sets the 'rentenstellenbeziehung' of the 'Bewohner'.
     * 
     * @param rentenstellenbeziehung
     *            The rentenstellenbeziehung of the 'Bewohner'.
     */
    public void setRentenstellenBeziehung(RentenstellenBeziehung rentenstellenbeziehung)
    {
        this.rentenstellenbeziehung = rentenstellenbeziehung;
    }

    /**
     * Gets the 'rentenstellen'.
     * 
     * @return The 'rentenstellen'.
     */
    public ArrayList getRentenstellen()
    {
        return rentenstellen;
    }

    /**
     * Sets the 'rentenstellen' of the 'Bewohner'.
     * 
     * @param rentenstellen
     *            The rentenstellen of the 'Bewohner'.
     */
    public void setRentenstellen(ArrayList rentenstellen)
    {
        this.rentenstellen = rentenstellen;
    }

    /**
     * Gets the 'fristen'.
     * 
     * @return The 'fristen'.
     */
    public ArrayList getFristen()
    {
        return fristen;
    }

    /**
     * Sets the 'fristen' of the 'Bewohner'.
     * 
     * @param fristen
     *            The fristen of the 'Bewohner'.
     */
    public void setFristen(ArrayList fristen)
    {
        this.fristen = fristen;
    }

    /**
     * Gets the 'behinderungen'.
     * 
     * @return The 'behinderungen'.
     */
    public ArrayList getBehinderungen()
    {
        return behinderungen;
    }

    /**
     * Sets the 'behinderungen' of the 'Bewohner'.
     * 
     * @param behinderungen
     *            The behinderungen of the 'Bewohner'.
     */
    public void setBehinderungen(ArrayList behinderungen)
    {
        this.behinderungen = behinderungen;
    }

    /**
     * Gets the 'eigentum'.
     * 
     * @return The 'eigentum'.
     */
    public ArrayList getEigentum()
    {
        return eigentum;
    }

    /**
     * Sets the 'eigentum' of the 'Bewohner'.
     * 
     * @param eigentum
     *            The eigentum of the 'Bewohner'.
     */
    public void setEigentum(ArrayList eigentum)
    {
        this.eigentum = eigentum;
    }

    /**
     * Gets the 'leihvorgaenge'.
     * 
     * @return The 'leihvorgaenge'.
     */
    public ArrayList getLeihvorgaenge()
    {
        return leihvorgaenge;
    }

    /**
     * Sets the 'leihvorgaenge' of the 'Bewohner'.
     * 
     * @param leihvorgaenge
     *            The leihvorgaenge of the 'Bewohner'.
     */
    public void setLeihvorgaenge(ArrayList leihvorgaenge)
    {
        this.leihvorgaenge = leihvorgaenge;
    }

    /**
     * Removes all bewohnerSignals. This is used, if the whole n2m relation is newly set.
     */
    public void clearBewohnerSignals()
    {
        // Assigns a new map rather than clearing the old one. A map obtained earlier from
        // getBewohnersignalList() keeps its old entries and no longer reflects this resident.
        bewohnerSignalList = new HashMap<Signal,BewohnerSignal>();
    }

    /**
     * Gets the HashMap of Signals with the referenced Signal as key and the BewohnerSignal as value
     * 
     * @return the bewohnerSignalList
     */
    @SuppressWarnings("unchecked")
    public HashMap<Signal,BewohnerSignal> getBewohnersignalList()
    {
        // Returns the live map. Entries the caller adds go straight into this resident's signal
        // relation.
        return bewohnerSignalList;
    }

    /**
     * Adds a BewohnerSignal to the Hashtable, if it is not <code>null</code>. The Signal it refers to will be used
     * as key.
     * 
     * @param pBewohnerSignal
     *            the BewohnerSignal you want to add
     */
    public void addBewohnerSignal(BewohnerSignal pBewohnerSignal)
    {
        // A null signal is ignored.
        if (pBewohnerSignal != null)
        {
            // The Signal is the key, so a second BewohnerSignal for the same Signal replaces the
            // first. Only one entry per Signal is kept.
            bewohnerSignalList.put(pBewohnerSignal.getSignal(), pBewohnerSignal);
        }
    }

    /**
     * Replaces every signal with the given list. A null list leaves the resident with an empty
     * map; duplicate Signals keep the last one in the list.
     */
    public void setBewohnerSignal(ArrayList<BewohnerSignal> pSignalen)
    {
        // delete all old signals
        clearBewohnerSignals();

        // add new signals
        if (pSignalen != null)
        {
            for (int i = 0; i < pSignalen.size(); i++)
            {
                this.addBewohnerSignal(pSignalen.get(i));
            }
        }
    }

    /**
     * Gets the 'bewohnerDauersignale'.
     * 
     * @return The 'bewohnerDauersignale'.
     */
    public ArrayList getBewohnerDauersignale()
    {
        return bewohnerDauerSignale;
    }

    /**
     * Sets the 'bewohnerDauersignale' of the 'Bewohner'.
     * 
     * @param pBewohnerDauerSignale
     *            The 'bewohnerDauersignale' of the 'Bewohner'.
     */
    public void setBewohnerDauersignale(ArrayList pBewohnerDauerSignale)
    {
        // Stores the caller's list itself. The copy constructor does not copy this field, so a
        // copy starts with null.
        bewohnerDauerSignale = pBewohnerDauerSignale;
    }

    /**
     * Returns the current Rechnungsempfaenger. Please be aware, that this value can be null.
     * 
     * @return the Rechnungsempfaenger for this bewohner.
     */
    public Person getAktuellenRechnungsempfaenger()
    {
        // May also be this resident itself, when the resident is billed directly.
        return this.iRechnungsempfaenger;
    }

    /**
     * Sets the reference to the current Rechnungsempfaenger. Please be aware, that this value can be null.
     * 
     * @param pEmpfaenger
     *            this will be the rechnungsempfaenger for this bewohner
     */
    public void setAktuellenRechnungsempfaenger(Person pEmpfaenger)
    {
        this.iRechnungsempfaenger = pEmpfaenger;
    }

    /**
     * Returns the current Selbstzahler. Please be aware, that this value can be null.
     * 
     * @return the selber zahler for this bewohner.
     */
    public Person getAktuellenSelbstZahler()
    {
        // May be this resident itself; the copy constructor keeps that self-reference for copies.
        return this.iSelbstZahler;
    }

    /**
     * Sets the reference to the current Selbstzahler. Please be aware, that this value can be null.
     * 
     * @param pEmpfaenger
     *            if this is null, there is no selber zahler
     */
    public void setAktuellenSelbstZahler(Person pEmpfaenger)
    {
        this.iSelbstZahler = pEmpfaenger;
    }

    /**
     * Returns the Summen of Values.
     * 
     * @return the Summen for this bewohner.
     */
    public HashMap<String,TageszeitenSumme> getTageszeitenSummen()
    {
        // Returns the live map. Changes by the caller affect this resident but not copies made
        // earlier, which hold their own map.
        return this.iSummen;
    }

    /**
     * Sets the reference to the current Summen. Please be aware, that this value can be null.
     * 
     * @param pSummen
     *            die Summe
     */
    public void setTageszeitenSummen(HashMap<String,TageszeitenSumme> pSummen)
    {
        this.iSummen = pSummen;
    }

    /**
     * Gets the 'ArrayList of Bezugspflegepersonen'.
     * 
     * @return The 'ArrayList of Bezugspflegepersonen'.
     */
    public ArrayList getBezugsPflegePersonen()
    {
        // Returns the live list and may be null. This class has no setter for it, so it is filled
        // only by the copy constructor.
        return bezugsPflegePersonen;
    }

  /**
   * The list is stored as given; later changes by the caller show through.
   */
  public void setBezugsPflegePersonen(ArrayList pBezugsPflegePersonen){
    this.bezugsPflegePersonen = pBezugsPflegePersonen;
  }

  /**
   * Only another Bewohner can be equal; the comparison itself is left to the superclass.
   */
  public boolean equals(Object obj) {
    if (obj instanceof Bewohner)
      return super.equals(obj);
    else
      return false;
  }

  /**
   * The copy constructor builds the clone, so Object.clone is never called.
   */
  public Object clone() {
    return new Bewohner(this);
  }

  /**
   * The false flag passed to the constructor is the only difference from clone().
   */
  public Object cloneWithoutReferences() {
    return new Bewohner(this, false);
  }

  /**
   * Values live in the inherited value store under a fixed key; the cast throws ClassCastException
   * if another type was stored there.
   */
  public Boolean getPersonenbezogeneListenErlaubt() {
    return (Boolean)getValue("LISTEN_ERLAUBT_KZ");
  }

  public void setPersonenbezogeneListenErlaubt(Boolean personenbezogeneListenErlaubt) {
    setValue("LISTEN_ERLAUBT_KZ", personenbezogeneListenErlaubt);
  }

  public String getBemerkungSelbstzahlerrechnung() {
    return (String)getValue("BEMERKUNG_SELBSTZA");
  }

  public void setBemerkungSelbstzahlerrechnung(String bemerkung){
    setValue("BEMERKUNG_SELBSTZA", bemerkung);
  }

  public Aufnahmehistorie getAktuelleAufnahmehistorie() {
     return aktuelleAufnahmehistorie;
  }

  public void setAktuelleAufnahmehistorie(Aufnahmehistorie aktuelleAufnahmehistorie) {
     this.aktuelleAufnahmehistorie = aktuelleAufnahmehistorie;
  }

  public Pflegestufenhistorie getAktuellePflegestufenhistorie() {
    return aktuellePflegestufenhistorie;
  }

  public void setAktuellePflegestufenhistorie(Pflegestufenhistorie
      aktuellePflegestufenhistorie) {
    this.aktuellePflegestufenhistorie = aktuellePflegestufenhistorie;
  }

  public VerwahrgeldBeziehung getVerwahrgeldBeziehung() {
    return verwahrgeldbeziehung;
  }

  public void setVerwahrgeldBeziehung(VerwahrgeldBeziehung verwahrgeldbeziehung) {
    this.verwahrgeldbeziehung = verwahrgeldbeziehung;
  }

  public Wohneinheit getWohneinheit(){
    return wohneinheit;
  }

  public void setWohneinheit(Wohneinheit newWohneinheit){
    this.wohneinheit = newWohneinheit;
  }

  public java.lang.Boolean getAnzeichenBewohnerverwaltung() {
    return (java.lang.Boolean)getValue("PERS_BEWOHNER_KZ");
  }
  public void setAnzeichenBewohnerverwaltung(Boolean pValue) {
     setValue("PERS_BEWOHNER_KZ",pValue);
  }

  public java.lang.Boolean getAnzeichenBewerberverwaltung() {
    return (java.lang.Boolean)getValue("PERS_BEWERBER_KZ");
  }
  public void setAnzeichenBewerberverwaltung(Boolean pValue) {
     setValue("PERS_BEWERBER_KZ",pValue);
  }

  /**
   * Der Wohnbereich und die Zimmernummer, in die ein Bewerber einziehen wird.
   * @return String
   */
  public String getBewerberWohngruppeZimmer() {
    return (String)getValue("PERS_BEWERBER_WGZI");
  }
  public void setBewerberWohngruppeZimmer(String bewerberWohngruppeZimmer) {
    setValue("PERS_BEWERBER_WGZI", bewerberWohngruppeZimmer);
  }

  /**
   * Returns the relationship that matches the cost bearer type; Krankenkasse, Pflegekasse and
   * Sozialhilfe are tested before the recipient, so a Rentenstelle recipient only counts when the
   * type is none of these. Unmatched input returns null.
   */
  public KostentraegerBeziehung getKostentraegerBeziehung(KostentraegerArt pKostentraegerArt,Person pEmpfaenger) throws Exception{
    if (KostentraegerArt.createKrankenkasseKostentraegerArt().equals(pKostentraegerArt)){
      return this.krankenkassenbeziehung;
    }else if (KostentraegerArt.createPflegekasseKostentraegerArt().equals(pKostentraegerArt)){
      // A null list yields null, but an empty non-null list makes get(0) throw
      // IndexOutOfBoundsException.
      if (this.pflegekassenbeziehungen==null)
        return null;
      // Only the first Pflegekasse relationship is returned; further entries in the list are never
      // reached here.
      return (PflegekassenBeziehung)this.pflegekassenbeziehungen.get(0);
    }else if (KostentraegerArt.createSozialhilfeKostentraegerArt().equals(pKostentraegerArt)){
      return this.sozialamtbeziehung;
    }else if (pEmpfaenger instanceof Rentenstelle){
      return this.rentenstellenbeziehung;
    }
    return null;
  }

  public KeinWiegenTyp getKeinWiegenTyp() {
    return (KeinWiegenTyp)getValue("PERS_KEIN_WIEGEN");
  }

  public void setKeinWiegenTyp(KeinWiegenTyp pTyp) {
    setValue("PERS_KEIN_WIEGEN", pTyp);
  }

		/**
		 * Builds the table description for residents: archive handling, dependent tables,
		 * unique keys, columns, the default filter and the validator.
		 */
		public static TableDescription getTableDescription() throws Exception {
			// The full person description is the source for every column and function column taken
			// over below. Only columns copied from it explicitly appear in this table.
			TableDescription lRootDescription = Person.getDatabaseTable(Person.class);
			// Starts from the description of the superclass. Columns that Person has but the
			// superclass lacks must be added again one by one further down.
			TableDescription lTD = TableDescription.copyFromSuperclass(Bewohner.class, "onlyItem.bewohner",
					true, false, false);
			lTD.setGeoconName("bewohner");
			lTD.setGeoconNameForId("bewoID");
			lTD.setArchivDescription(new BewohnerArchivDescription());

			// When archived rows are joined, only name and person type are fetched. This supplier
			// returns a fresh mutable ArrayList on each call, so a caller may add to it without
			// changing later results.
			lTD.getArchivDescription().setBuildWantedColumnsOnJoinSupplier(//
					() -> Stream.of(//
							"PERS_NACHNAME", //
							"PERS_VORNAME", //
							"PERS_PTYP_ID" //
					).collect(Collectors.toCollection(ArrayList::new)) //
			);


			// The photo path gets an image handler. A plain copy of the column would archive only
			// the path string and not the file it points to.
			lTD.getArchivDescription().addColumnHandlerBuilder("FOTODATEI_PFAD",
					new ArchivColumnHandlerBuilderImage("FOTODATEI_PFAD", false));
			

			// A null column name together with handle() means this builder picks its own columns:
			// every name starting with "@" stands for a dependent table, not a real column.
			lTD.getArchivDescription().addColumnHandlerBuilder(null, new ArchivColumnHandlerBuilderDependend() {
				@Override
				public boolean handle(String spalteName) {
					// Only the "@" prefix is tested. Any other name falls through to the later,
					// column-specific builders.
					if (spalteName.startsWith("@")) {
						return true;
					}
					return false;
				}

				@Override
				public void build(ArchivColumnHandlerBuilderDependendContext context) throws Exception {
					// For a dependent-table entry, the rows are archived or deleted according to
					// the delete rules registered with addDependedTable below.
					context.addDependedTablesOnDelete();
				}
			});
			// These columns are left out of the archive copy entirely.
			lTD.getArchivDescription().addColumnHandlerBuilder("PERS_BEMERKUNG_3", new ArchivColumnHandlerBuilderIgnore());
			lTD.getArchivDescription().addColumnHandlerBuilder("PERS_KEY_CODE", new ArchivColumnHandlerBuilderIgnore());
			lTD.getArchivDescription().addColumnHandlerBuilder("PERS_RED_USER_KEY", new ArchivColumnHandlerBuilderIgnore());
			lTD.getArchivDescription().addColumnHandlerBuilder("PERS_NEUE_MAIL_KZ", new ArchivColumnHandlerBuilderIgnore());
			lTD.getArchivDescription().addColumnHandlerBuilder("PERS_TABS_DOKU_1", new ArchivColumnHandlerBuilderIgnore());
			lTD.getArchivDescription().addColumnHandlerBuilder("PERS_TABS_DOKU_2", new ArchivColumnHandlerBuilderIgnore());
			lTD.getArchivDescription().addColumnHandlerBuilder("PERS_PROBLEM_NR_BEDARF_MEDI",
					new ArchivColumnHandlerBuilderIgnore());

			// The pseudonym is reset in the archive rather than ignored or copied.
			lTD.getArchivDescription().addColumnHandlerBuilder("PERS_QI_PSEUDONYM", new ArchivColumnHandlerBuilderReset());

			// Runs only after the delete step of archiving. getNewlyArchivedTo() supplies the
			// archive target, so this cannot move earlier in the process.
			lTD.getArchivDescription().setBuildAfterDeleteRunnable(new AbstractBuildAfterDeleteRunnable() {
				@Override
				public void run() throws Exception {
					// Clears the intensive-care history linked to the newly archived record. It is
					// not covered by the dependent-table rules.
					IntensivPflegeHistorie.deleteAll(getNewlyArchivedTo());
				}
			});

			lTD.getArchivDescription().setLongTextMapping(new Bewohner_ArchivZuLongTextMapping());
			
			// Read access needs one of these rights. Because the resident and applicant tabs are
			// both listed, applicants stay readable through this table.
			ArrayList lRechteList = new ArrayList();
			lRechteList.add(StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN);
			lRechteList.add(StatPflegeRechte.TAB_BEWERBER_PERS_DATEN);
			lTD.changeReadRights(lRechteList);
			// The framework's classic dependent tables are installed before the entries below. The
			// entries that follow are added to that set.
			DanNewFrameworkReference.getInstance().installClassicDependentTables(lTD);

			// Each entry names a table whose foreign-key column points at a person. Archiving and
			// deleting a resident must deal with all of them. Without an explicit rule the default
			// delete behaviour applies; only the entries passing CASCADE delete their rows
			// together with the resident.
			lTD.addDependedTable(Abwesenheit.class, "ABWE_PERSCLIENT_ID");
			lTD.addDependedTable(Aerztliche_Information.class, "AEIN_PERSCLIENT_ID");
			lTD.addDependedTable(AerztlicheVerordnung.class, "AEVO_PERSCLIENT_ID");
			lTD.addDependedTable(AerztlicheVerordnungTermin.class, "AETE_PERSCLIENT_ID");
			lTD.addDependedTable(Amputation.class, "AMPU_PERSCLIENT_ID");
			lTD.addDependedTable(Anamnese_AEDL.class, "ANAE_PERSCLIENT_ID");
			lTD.addDependedTable(Anamnese_ATL.class, "ANAT_PERSCLIENT_ID");
			lTD.addDependedTable(AEDL_Info_Sammlung.class, "AEIS_PERSCLIENT_ID");
			lTD.addDependedTable(Aufnahmehistorie.class, "AUHI_PERSCLIENT_ID");
			// The same table can be listed several times, once per column that refers to a person.
			// Aufnahmehistorie links through the client, the applicant and the origin. Leaving one
			// column out would miss those references.
			lTD.addDependedTable(Aufnahmehistorie.class, "ANTRAGSTELLER_ID");
			lTD.addDependedTable(Aufnahmehistorie.class, "AUHI_HERKUNFT_ID");
			lTD.addDependedTable(AutomatikHistorie.class, "AUTH_PERSCLIENT_ID", false,
					DependendTableOnDeleteRule.CASCADE);
			lTD.addDependedTable(Bericht.class, "BERI_PERSCLIENT_ID");
			lTD.addDependedTable(Bettenbelegung.class, "BEBE_PERSCLIENT_ID");
			lTD.addDependedTable(BewohnerDauersignal.class, "CLDA_PERSCLIENT_ID");
			lTD.addDependedTable(BewohnerTagespflegeTour.class, "CLTT_PERSCLIENT_ID");
			lTD.addDependedTable(BewohnerBezugsPflegePerson.class, "CLBP_PERSCLIENT_ID");
			lTD.addDependedTable(BezugspersonKommunikation.class, "BEKO_PERSCLIENT_ID");
			lTD.addDependedTable(Careteam.class, "CATE_PERSCLIENT_ID");
			lTD.addDependedTable(BiografieDemenziell.class, "BIDE_PERSCLIENT_ID");
			lTD.addDependedTable(BiografieKurz.class, "BIKU_PERSCLIENT_ID");
			lTD.addDependedTable(Frist.class, "CLFR_PERSCLIENT_ID");
			lTD.addDependedTable(ArztBeziehung.class, "CLAE_PERSCLIENT_ID");
			lTD.addDependedTable(AngehoerigenBeziehung.class, "CLAN_PERSCLIENT_ID");
			lTD.addDependedTable(AngehoerigenBeziehung.class, "CLAN_ANGEHOER_ID");
			lTD.addDependedTable(BewohnerBehinderung.class, "CLBE_PERSCLIENT_ID");
			lTD.addDependedTable(BetreuerBeziehung.class, "CLBT_PERSCLIENT_ID");
			lTD.addDependedTable(BetreuerBeziehung.class, "CLBT_BETREUER_ID");
			lTD.addDependedTable(PflegediagnosenBeziehung.class, "CLDI_PERSCLIENT_ID");
			lTD.addDependedTable(Eigentum.class, "CLEI_PERSCLIENT_ID");
			lTD.addDependedTable(Ernaehrung.class, "ERNA_PERSCLIENT_ID");
			lTD.addDependedTable(Engel.class, "ENGE_PERSCLIENT_ID");
			lTD.addDependedTable(ExternesDokument.class, "EXDO_PERS_ID");
			lTD.addDependedTable(BewohnerFreiheitsentzug.class, "CLFE_PERSCLIENT_ID");
			lTD.addDependedTable(SozialamtBeziehung.class, "CLKO_PERSCLIENT_ID");
			lTD.addDependedTable(KontrakturAnamnese.class, "KANA_PERSCLIENT_ID");
			// These classes share the column name CLKO_PERSCLIENT_ID. Each is still registered
			// separately, once per class.
			lTD.addDependedTable(PflegekassenBeziehung.class, "CLKO_PERSCLIENT_ID");
			lTD.addDependedTable(KrankenkassenBeziehung.class, "CLKO_PERSCLIENT_ID");
			lTD.addDependedTable(RentenstellenBeziehung.class, "CLKO_PERSCLIENT_ID");
			lTD.addDependedTable(Leihvorgang.class, "CLLE_PERSCLIENT_ID");
			lTD.addDependedTable(Leihvorgang.class, "CLLE_VERLEIHER_ID");
			lTD.addDependedTable(GeplanteTrinkmenge.class, "GPTM_PERSCLIENT_ID");
			lTD.addDependedTable(BewohnerMassnahme.class, "CLMS_PERSCLIENT_ID");
			lTD.addDependedTable(BewohnerMassnahmeFilterBeziehung.class, "BMFB_PERSCLIENT_ID");
			lTD.addDependedTable(BewohnerMangelernaehrungScreening.class, "MASC_PERSCLIENT_ID");
			lTD.addDependedTable(BewohnerMangelernaehrungAssessment.class, "MAAS_PERSCLIENT_ID");
			lTD.addDependedTable(BewohnerSignal.class, "CLSI_PERSCLIENT_ID");
			lTD.addDependedTable(SonstigeAdressenBeziehung.class, "CLSA_PERSCLIENT_ID");
			lTD.addDependedTable(VerwahrgeldBeziehung.class, "CLVW_PERSCLIENT_ID");
			// Lock entries are cascaded so that deleting a resident is not blocked by a lock of
			// its own.
			lTD.addDependedTable(DatenbankSperre.class, "DBSP_PERSCLIENT_ID", false,
					DependendTableOnDeleteRule.CASCADE);
			lTD.addDependedTable(DekubitusRisiko.class, "DEKU_PERSCLIENT_ID");
			lTD.addDependedTable(Gewohnheit.class, "GEWO_PERSCLIENT_ID");
			lTD.addDependedTable(Injektionen.class, "INJE_PERSCLIENT_ID");
			lTD.addDependedTable(Injektionsplan.class, "INPL_PERSCLIENT_ID");
			lTD.addDependedTable(InkontinenzVersorgung.class, "INVS_PERSCLIENT_ID");
			lTD.addDependedTable(Massnahme.class, "MASS_PERSCLIENT_ID");
			lTD.addDependedTable(MassnahmenDurchfuehrung.class, "MSDU_PERSCLIENT_ID");
			lTD.addDependedTable(Pflegestufenhistorie.class, "PFLH_PERSCLIENT_ID");
			lTD.addDependedTable(Pflegetag.class, "PFTA_PERSCLIENT_ID");
			lTD.addDependedTable(Pflegeueberleitung.class, "PFUL_PERSCLIENT_ID");
			lTD.addDependedTable(PflegevisiteBewohner.class, "PVBE_PERSCLIENT_ID");
			lTD.addDependedTable(PflegevisiteMass.class, "PVMA_PERSCLIENT_ID");
			lTD.addDependedTable(PflegevisiteCheckup.class, "PVCH_PERSCLIENT_ID");
			lTD.addDependedTable(RechnungsAbwesenheit.class, "RABW_PERSCLIENT_ID");
			lTD.addDependedTable(RechnungsEinstellung.class, "REEI_PERSCLIENT_ID", false,
					DependendTableOnDeleteRule.CASCADE);
			lTD.addDependedTable(RechnungsempfaengerHistorie.class, "REEH_PERSCLIENT_ID", false,
					DependendTableOnDeleteRule.CASCADE);
			lTD.addDependedTable(RechnungsPruefZeitraum.class, "REPZ_PERSCLIENT_ID");
			lTD.addDependedTable(Rechnung.class, "RECG_PERSCLIENT_ID");
			lTD.addDependedTable(Rechnung.class, "RECG_ABBUCHEN_ID");
			lTD.addDependedTable(Rechnung.class, "RECG_EMPFAENGER_ID");
			lTD.addDependedTable(RechnungsPosition.class, "REPO_EMPFAENGER_ID");
			lTD.addDependedTable(RechnungsPosition.class, "REPO_PERSCLIENT_ID");
			lTD.addDependedTable(RechnungsSteuer.class, "REST_PERSCLIENT_ID", false, DependendTableOnDeleteRule.CASCADE);
			lTD.addDependedTable(RipBewohner.class, "RIPB_PERSCLIENT_ID");
			lTD.addDependedTable(Schmerzeinschaetzung.class, "SCHM_PERSCLIENT_ID");
			lTD.addDependedTable(SchwellenParameter.class, "SCHW_PERSCLIENT_ID");
			lTD.addDependedTable(SturzprotokollRisiko.class, "STPR_PERSCLIENT_ID");
			lTD.addDependedTable(TBerichtEntwurf.class, "TBEN_PERSCLIENT_ID");
			lTD.addDependedTable(TMitarbeiterStatus.class, "TMST_PERSCLIENT_ID");
			lTD.addDependedTable(TrinkplanBilanzierung.class, "TRBI_PERSCLIENT_ID");
			lTD.addDependedTable(Termine.class, "TERM_PERS_ID");
			lTD.addDependedTable(VereinbarteLeistung.class, "VELE_EMPFAENGER_ID");
			lTD.addDependedTable(VereinbarteLeistung.class, "VELE_EMPF2_ID");
			lTD.addDependedTable(VereinbarteLeistung.class, "VELE_PERSCLIENT_ID");
			lTD.addDependedTable(VerwahrgeldkassePosition.class, "VWPO_PERSCLIENT_ID");
			lTD.addDependedTable(Vitalwert.class, "VITA_PERSCLIENT_ID");
			lTD.addDependedTable(Aufgabe.class, "WBKA_PERSCLIENT_ID");
			lTD.addDependedTable(WundAnamnese.class, "WDAE_PERSCLIENT_ID");
			lTD.addDependedTable(Wunde.class, "WUND_PERSCLIENT_ID");
			lTD.addDependedTable(WundVerhaeltnis.class, "WDVH_PERSCLIENT_ID");
			lTD.addDependedTable(BudgetAnspruch.class, "BUAN_PERSCLIENT_ID");
			lTD.addDependedTable(BudgetPosition.class, "BUPO_PERSCLIENT_ID");
			lTD.addDependedTable(BewohnerBudget.class, "CLBU_PERSCLIENT_ID");
			lTD.addDependedTable(KostenaufteilungStationaer.class, "KOAS_PERSCLIENT_ID");
			lTD.addDependedTable(KostenaufteilungLeistung.class, "KOAL_PERSCLIENT_ID");
			lTD.addDependedTable(Antrag.class, "ANTR_PERSCLIENT_ID");

			lTD.addDependedTable(EdFED_Stand.class, "EDFS_PERSCLIENT_ID");
			lTD.addDependedTable(EdFED_Wert.class, "EDFW_PERSCLIENT_ID");
			lTD.addDependedTable(BewohnerKostform.class, "CLKF_PERSCLIENT_ID");
			lTD.addDependedTable(ZuordnungKostformBewohnerKostform.class, "ZKCK_PERSCLIENT_ID");

			lTD.addDependedTable(Kontinenz.class, "KONT_PERSCLIENT_ID");
			lTD.addDependedTable(Anamnese_Ordnung.class, "ANOR_PERSCLIENT_ID");
			lTD.addDependedTable(Anamnese_Stand.class, "ANST_PERSCLIENT_ID");
			lTD.addDependedTable(Anamnese_Feld.class, "ANFE_PERSCLIENT_ID");
			lTD.addDependedTable(Massnahme_Feld.class, "MAFE_PERSCLIENT_ID");
			lTD.addDependedTable(Bericht_Feld.class, "BEFE_PERSCLIENT_ID");
			lTD.addDependedTable(ZuordnungExternesDokumentFrist.class, "ZEDF_PERSCLIENT_ID");
			lTD.addDependedTable(SGBXI_45A_Historie.class, "XI45_PERSCLIENT_ID");
			lTD.addDependedTable(Zuzahlungs_Historie.class, "ZUHI_PERSCLIENT_ID");
			lTD.addDependedTable(Binaerdatei.class, "BIDA_PERS_ID");
			lTD.addDependedTable(Schmerz.class, "SMRZ_PERSCLIENT_ID");
			lTD.addDependedTable(MassnahmenTerminSortierHistorie.class, "MTSH_PERSCLIENT_ID");
			lTD.addDependedTable(NBA_Stand.class, "NBAS_PERSCLIENT_ID");
			lTD.addDependedTable(NBA_Item.class, "NBAI_PERSCLIENT_ID");
			
			lTD.addDependedTable(Einzelmahnung.class,"EIMA_PERSCLIENT_ID");
			lTD.addDependedTable(RechnungsInformation.class,"REIN_PERSCLIENT_ID");
			lTD.addDependedTable(Leistungsnachweis.class,"LENA_PERSCLIENT_ID");
			lTD.addDependedTable(ZuordnungAerzlicheInformationImpfung.class,"AIIM_PERSCLIENT_ID");
			lTD.addDependedTable(BettenReservierung.class,"BERE_PERSCLIENT_ID");
			lTD.addDependedTable(BESD.class,"BESD_PERSCLIENT_ID");
			
			lTD.addDependedTable(BewohnerBeatmungsmodus.class,"CLBM_PERSCLIENT_ID");
			
			lTD.addDependedTable(Durchfuehrung_Feld.class,"MSDF_PERSCLIENT_ID");
			lTD.addDependedTable(ZuordnungKlientenDiagnosen.class,"CLAD_PERSCLIENT_ID");
			lTD.addDependedTable(QIVariable.class,"QVAR_PERSCLIENT_ID");
			lTD.addDependedTable(Dispenser.class,"DISP_PERSCLIENT_ID");
			lTD.addDependedTable(Protokoll_SI164503.class,"PR16_PERSCLIENT_ID");
			lTD.addDependedTable(Intensivpflege_Historie.class,"IPHI_PERSCLIENT_ID");
			lTD.addDependedTable(FachleistungGenehmigt.class,"FAGE_PERSCLIENT_ID");
			lTD.addDependedTable(MundgesundheitScreening.class,"MGSC_PERSCLIENT_ID");
			lTD.addDependedTable(MundgesundheitAssessment.class,"MGAS_PERSCLIENT_ID");
			lTD.addDependedTable(SturzScreening.class,"STSC_PERSCLIENT_ID");
			
			// This dependent table exists only when the custom ID is active. Registering it
			// otherwise would name a table that need not exist.
			if (CustomID294509.isAktive()) {
						lTD.addDependedTable(Fallabgaben.class, "FAAB_PERSCLIENT_ID");
			}
			// Within one client and person type, a second entry with the same name, birth date and
			// ZIPPZAPP_ID is rejected. Two residents with the same name and birth date can only
			// coexist if their ZIPPZAPP_ID differs.
			UniqueKeyDescription uk = new UniqueKeyDescription();
			uk.addColumnName("PERS_MAND_ID");
			uk.addColumnName("PERS_PTYP_ID");
			uk.addColumnName("PERS_NACHNAME");
			uk.addColumnName("PERS_VORNAME");
			uk.addColumnName("PERS_GEBURTSDATUM");
			uk.addColumnName("PERS_ZIPPZAPP_ID");
			lTD.addUniqueKey(uk);

			// The customer number is unique on its own only when this custom ID is active. Without
			// it, duplicate numbers are allowed.
			if(CustomID184493.isAktive()) {
				uk = new UniqueKeyDescription("UK_PERS_KLIENTEN_NR");
				uk.addColumnName("PERS_FIBU_KLIENT_NR");
				lTD.addUniqueKey(uk);
			}
			// changeToNotNull alters a column already taken from the superclass. addWithNotNull
			// first copies the column from Person and then makes it mandatory.
			lTD.changeToNotNull("PERS_GESCHLECHT");
			lTD.addColumn(lRootDescription.getColumn("PERS_GEBURTSNAME"));
			lTD.addColumn(lRootDescription.getColumn("PERS_GEBURTSORT"));
			lTD.addColumn(lRootDescription.getColumn("NATIONALITAET_ID"));
			lTD.addColumn(lRootDescription.getColumn("RECHNUNG_HEIM_KZ"));
			lTD.changeToNotNull("RECHNUNG_HEIM_KZ");
			// The billing-home flag, like the birth date below, counts as ZippZapp-relevant.
			lTD.changeToZippZappRelevant("RECHNUNG_HEIM_KZ");
			lTD.addWithNotNull(lRootDescription, "ABRECH_SPERRE_KZ");
			lTD.addColumn(lRootDescription.getColumn("PERS_DURCHWAHL"));
			lTD.addColumn(lRootDescription.getColumn("FOTODATEI_PFAD"));
			lTD.addColumn(lRootDescription.getColumn("PERS_EXTERNE_DOKUMENTE_PFAD"));
			lTD.addColumn(lRootDescription.getColumn("PERS_FAMI_ID"));
			lTD.addColumn(lRootDescription.getColumn("FAMILIENSTAND_SEIT"));
			lTD.addColumn(lRootDescription.getColumn("PERS_KONF_ID"));
			lTD.addColumn(lRootDescription.getColumn("PERS_WORE_ID"));
			lTD.addColumn(lRootDescription.getColumn("PERS_BERU_ID"));
			lTD.addWithNotNull(lRootDescription, "TERMIN_ANZEIGEN_KZ");
			lTD.addColumn(lRootDescription.getColumn("BEHINDERUNGSGRAD"));
			lTD.addWithNotNull(lRootDescription, "LISTEN_ERLAUBT_KZ");
			lTD.changeToNotNull("PERS_LASTSCHR_KZ");
			lTD.addColumn(lRootDescription.getColumn("BEMERKUNG_SELBSTZA"));
			lTD.addWithNotNull(lRootDescription, "PERS_BEWOHNER_KZ");
			lTD.addWithNotNull(lRootDescription, "PERS_BEWERBER_KZ");
			lTD.addColumn(lRootDescription.getColumn("PERS_BEWERBER_WGZI"));
			lTD.changeToZippZappRelevant("PERS_GEBURTSDATUM");
			lTD.changeDisplayName("PERS_BEMERKUNG", "frame.sonstiges.bemerkung");
			lTD.changeToNotInReportAnzeigen("PERS_AKTUELL_KZ");
			lTD.addColumn(lRootDescription.getColumn("PERS_BEMERKUNG_TP"));
			lTD.addColumn(lRootDescription.getColumn("PERS_INFO_FAHRER"));
			lTD.addColumn(lRootDescription.getColumn("PERS_BMI_KORREKTURFAKTOR"));
			lTD.addColumn(lRootDescription.getColumn("PERS_VERSION"));
			lTD.addColumn(lRootDescription.getColumn("PERS_BMI_BIOGRAPHISCH"));
			lTD.addColumn(lRootDescription.getColumn("PERS_VITALWERTE_FILTER"));
			lTD.addColumn(lRootDescription.getColumn("PERS_VERWAHRGELD_EMPF_ID"));
			lTD.addColumn(lRootDescription.getColumn("PERS_LETZTER_STUHLGANG"));
			// The vital-sign filter function columns are looked up by the name of Person's
			// constants. Renaming a constant therefore changes which function column is taken.
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_RR.getName()));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_PULS.getName()));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_TEMPERATUR.getName()));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_GEWICHT.getName()));
			lTD.addFunctionColumn(lRootDescription.getFunctionColumn(
					FUNC_COL_DATA_VITALWERTE_FILTER_GEWICHT_TENDENZ.getName()));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_GROESSE.getName()));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_BMI.getName()));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_BLUTZ_MG.getName()));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_BLUTZ_MMOL.getName()));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_URIN.getName()));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_QUICKWERT.getName()));
			lTD.addFunctionColumn(lRootDescription.getFunctionColumn(
					FUNC_COL_DATA_VITALWERTE_FILTER_SAUERS_SAETTIG.getName()));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_ATEMFREQUENZ.getName()));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_BEWUSSTSEIN.getName()));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_GEWICHT_GRUND.getName()));
			lTD.addColumn(lRootDescription.getColumn("PERS_LOESCHEN_VON"));
			lTD.addColumn(lRootDescription.getColumn("PERS_ARCHIVDATUM"));
			lTD.addColumn(lRootDescription.getColumn("PERS_LETZTE_ARCHIVIERUNG_UM"));
			lTD.addColumn(lRootDescription.getColumn("PERS_ARCHIV_VON"));
			lTD.addColumn(lRootDescription.getColumn("PERS_BEMERKUNG_3"));
			lTD.addColumn(lRootDescription.getColumn("PERS_GERA_ID"));
			lTD.addColumn(lRootDescription.getColumn("PERS_TABS_DOKU_1"));
			lTD.addColumn(lRootDescription.getColumn("PERS_TABS_DOKU_2"));
			lTD.addColumn(lRootDescription.getColumn("PERS_TABS_DOKU_DATUM"));
			lTD.addColumn(lRootDescription.getColumn("PERS_TABS_DOKU_HDZ"));
			lTD.addColumn(lRootDescription.getColumn("PERS_KEIN_WIEGEN"));
			lTD.addColumn(lRootDescription.getColumn("PERS_QI_PSEUDONYM"));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_PERS_PSEUDONYM"));

			// The ambulant columns exist in this table only when the ambulant module is installed.
			// Code reading them must allow for their absence.
			if (DanAmbulant.isModuleAmbulantInstalled()) {
				lTD.addColumn(lRootDescription.getColumn("PERS_BEMERKUNG_LEIST_ANGEHOER"));
				lTD.addColumn(lRootDescription.getColumn("PERS_BEVORZUG_GESCHLECHT_MITA"));
				lTD.addColumn(lRootDescription.getColumn("PERS_EINSATZ_HINWEIS"));
				lTD.addColumn(lRootDescription.getColumn("PERS_SCHLUESSEL_NR"));
				lTD.addColumn(lRootDescription.getColumn("PERS_SGB_V_KZ"));
				lTD.addColumn(lRootDescription.getColumn("PERS_SGB_XI_KZ"));

				lTD.addColumn(lRootDescription.getColumn("PERS_HAUSWIRTSCHAFT_KZ"));
				lTD.addColumn(lRootDescription.getColumn("PERS_SONSTIGE_LEIST_KZ"));

	            lTD.addColumn(lRootDescription.getColumn("PERS_SGBXI37_3_KZ"));
	            lTD.addColumn(lRootDescription.getColumn("PERS_SGBXI37_3_HDZ"));
	            lTD.addColumn(lRootDescription.getColumn("PERS_SGBXI37_3_TIMESTAMP"));

				lTD.addColumn(lRootDescription.getColumn("PERS_MAPPE"));
				lTD.addColumn(lRootDescription.getColumn("PERS_MAPPE_APP"));
			}
			lTD.addColumn(lRootDescription.getColumn("PERS_BEM_KOSTENAUFTEILUNG"));
			lTD.addColumn(lRootDescription.getColumn("PERS_FAHRT_ENTFERNUNG"));
			lTD.addColumn(lRootDescription.getColumn("PERS_DTA_EINSTELLUNGEN"));
			lTD.addColumn(lRootDescription.getColumn("PERS_FIBU_KLIENT_NR"));

			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_DTA_ABTRETUNGSERKLAERUNG"));
			lTD.addFunctionColumn(lRootDescription.getFunctionColumn("FUNC_COL_AKTUELL"));
			lTD.addFunctionColumn(lRootDescription.getFunctionColumn("FUNC_COL_PFLEGESTUFE"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_PFLEGESTUFE_STICHTAG"));
			lTD.addFunctionColumn(lRootDescription.getFunctionColumn("FUNC_COL_PFLEGEART"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_PFLEGEART_STICHTAG"));
			lTD.addFunctionColumn(lRootDescription.getFunctionColumn("FUNC_COL_BETT"));
			lTD.addFunctionColumn(lRootDescription.getFunctionColumn("FUNC_COL_WOHNEINHEIT"));
			lTD.addFunctionColumn(lRootDescription.getFunctionColumn("FUNC_COL_WOHNGRUPPE"));
			lTD.addFunctionColumn(lRootDescription.getFunctionColumn("FUNC_COL_WOHNBEREICH"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_WOHNBEREICH_TOSTRING"));
			lTD.addFunctionColumn(lRootDescription.getFunctionColumn("FUNC_COL_DURCHWAHL"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_AUHI_ANTRAGSDATUM"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_VWKASSE_ANFANG"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_ABWESEND"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_AUFGENOMMEN"));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_AUFGENOMMEN_LISTENZEITRAUM"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_SACHKONTO_VERWAHRGELD"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_ADRESS_ORT"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_ADRESS_LAND"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_ADRESS_LAND_NAME"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_ADRESS_STRASSE"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_ADRESS_POSTLEITZAHL"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_ADRESS_POSTFACH"));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_ADRESS_ZIMMER"));

			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_BESCHRAENKTE_ALLTAGSKOMPETENZ"));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_AKTUELLER_ANAMNESETYP"));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_MART"));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_DAUERSIGNAL"));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_MONEY"));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_PROTOKOLLART"));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_FILTER"));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_BOOLEAN"));
			lTD.addFunctionColumn(lRootDescription
                    .getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_LEISTUNG"));
			
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_SGBXI_KLIENTEN"));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_PFLEGEKASSE"));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_SOZIALAMT"));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_BUDGETUEBERSICHT"));
			// The evaluation-group report logic is only offered while this custom ID is active.
			if(CustomID95294.isAktive()) {
				lTD.addFunctionColumn(lRootDescription
						.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_AUSWERTUNGSGRUPPEN"));
			}
			// The interface columns for debtor number and profit centre appear in edit or
			// interface mode of this custom ID.
			if (CustomID328288.isEditOderSchnittstelle()) {
				lTD.addFunctionColumn(lRootDescription
						.getFunctionColumn("FUNC_COL_SCHNITTSTELLE_DEBNR"));
				lTD.addFunctionColumn(lRootDescription
						.getFunctionColumn("FUNC_COL_SCHNITTSTELLE_PROFITCENTER"));
			}

			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_DARSTELLUNG_TYP"));
			lTD.addColumn(lRootDescription.getColumn("PERS_TRIFFT_NICHT_ZU"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_PERS_ZZKEINE_DIAGNOSEN"));

			lTD.addColumn(lRootDescription.getColumn("PERS_BEMERKUNG_GEWICHT"));

			lTD.addColumn(lRootDescription.getColumn("PERS_ZUSATZ_GEWICHT"));

			lTD.addColumn(lRootDescription.getColumn("PERS_PERSWUNSCH_KH_ID"));

			lTD.addColumn(lRootDescription.getColumn("PERS_SPRACHE_ID"));

			lTD.addColumn(lRootDescription.getColumn("PERS_PROBLEM_NR_BEDARF_MEDI"));
			
			// By default only rows whose resident flag is yes are shown. Applicants held in the
			// same table are filtered out unless the filter is changed. This lookup needs
			// PERS_BEWOHNER_KZ, which is added further up, so the filter must stay after that
			// line.
			lTD.setDefaultFilter(new DanRFilter[]{
					new DanRFilter(lTD.getColumn("PERS_BEWOHNER_KZ") , FilterTyp.GLEICH_JA, null)
			});

			// Runs after all explicit columns are in place, so the classic framework columns are
			// added on top of the final set.
			DanNewFrameworkReference.getInstance().installClassicTableDescriptionColumns(lRootDescription, lTD);

			// Runs on every save of a resident. The first failed check stops the save with a
			// validation exception.
			lTD.setValidator(new Validator<Bewohner>() {
				@Override
				public void validate(DanConnection danConnection, TableDescription pTable, Bewohner businessObject,
									 TransactionParameter transPara) throws Exception, DanException, DanRowValidationException, IllegalAccessException, InvocationTargetException, ClassNotFoundException, NoSuchMethodException {
					Bewohner bewohner = businessObject;
					// Field-level consistency checks come first. The general person validation
					// comes last.
					bewohner.checkSGB373Consistency();
					bewohner.validateBMIKorrekturFaktor();
					bewohner.validateZusatzGewicht();
					bewohner.validateBMIBiographisch();
					
					// A null direct-debit flag counts as "not allowed", so none of the bank fields
					// are then required.
					if (bewohner.getLastschrifteinzugErlaubt() != null && bewohner.getLastschrifteinzugErlaubt()) {
						// Direct debit needs a bank and an account holder in every version.
						Validation.checkNotNull(bewohner, "RECHNUNG_BANK_ID");
						Validation.checkNotNull(bewohner, "PERS_KONTOINHABER");
						
						// Records of version 1 need only bank and holder. Every later version also
						// needs the IBAN and the debit type.
						if (!UtilTypeHandler.getInstance().getStammdaten().getPersonVersionStorage().getVersion_1().equals(bewohner.getVersion())) {
							Validation.checkNotNull(bewohner, "PERS_BANKIBAN_RECHN");
							
							// SEPA mandate reference and date are required unless this custom ID
							// is active.
							if (!CustomID87361.isAktive()) {
								Validation.checkNotNull(bewohner, "PERS_SEPA_MANDATSREFERENZ");
								Validation.checkNotNull(bewohner, "PERS_SEPA_MANDATS_DATUM");
							}
							Validation.checkNotNull(bewohner, "PERS_LASTSCHRIFTTYP");
						}
					}
					bewohner.validatePerson(danConnection, transPara);
				}
			});

			return lTD;
		}
 
  /**
   * Returns null for a null resident; without a social-welfare relation on the given date the
   * self-payer invoice recipient is returned instead of the cost bearer.
   */
  public static Person getLeistungstraeger(Bewohner pBewohner, DanDate pStichtag ) throws Exception
  {
     if( pBewohner == null )  return null;
     
     StammdatenQueryHandler query = DanFactory.getStammdatenQueryHandler ( );
     SozialamtBeziehung beziehung = query.getSozialamtBeziehungOhneBearbeiter ( pBewohner.getId(), pStichtag);
     if( beziehung == null ) return RechnungsempfaengerHistorie.getSelbstzahlerRechnungsempfaenger(pBewohner, pStichtag);
     return beziehung.getKostentraeger(); 
  }

  /**
   * Returns a map with one key per Bewohner id; residents without objects keep a null value, not
   * an empty list. Objects of residents missing from pBewohnerListe get their own entry. Every
   * element of pBO must implement BewohnerDependend, otherwise a ClassCastException is thrown.
   */
  public static <E extends BusinessObject> HashMap<Long,ArrayList<E>> groupByBewohner ( ArrayList<Bewohner> pBewohnerListe, ArrayList<E> pBO )
  {
    // initial capacity sized to the number of Bewohner
    HashMap<Long, ArrayList<E>> groupMap = new HashMap<Long,ArrayList<E>>(pBewohnerListe.size());
    
    for ( int i = 0; i < pBewohnerListe.size(); i++ )
    {
        groupMap.put(pBewohnerListe.get(i).getId(), null);
    }

    for ( int i = 0; i < pBO.size(); i++ )
    {
        BewohnerDependend bo = (BewohnerDependend) pBO.get(i);
        Long bewohnerId = bo.getBewohner().getId();
        
        ArrayList<E> boListe = groupMap.get(bewohnerId);
        if (boListe == null)
        {
            boListe = new ArrayList<E>();
            groupMap.put(bewohnerId, boListe);
        }
        
        boListe.add((E)bo);
    }
    
    return groupMap;
  }


    @Override
    public void preInsert() throws Exception
    {
        // damit das archiv-datum auch beim insert gesetzt wird
        if ( getArchivdatum() == null )
        {
            // The archive date is only derived when none is set, so an explicitly given archive
            // date is kept on insert.
            BewohnerArchivDescription archivDesc = (BewohnerArchivDescription) getMyTableDescription().getArchivDescription();
            setArchivdatum ( archivDesc.createArchivdatum ( this ) );
        }

        // ohne gesetzte Version wird die aktuelle Personen-Version verwendet
        if (getValue("PERS_VERSION") == null)
        {
            setVersion ( UtilTypeHandler.getInstance().getStammdaten().getPersonVersionStorage().getCurrentVersion() );
        }
    }

    @Override
    protected TransactionIdentification insert (TransactionParameter transPara) throws Exception
    {
        TransactionIdentification bewohnerTransId = null;
        setPersonentyp( Personentyp.BEWOHNER );
        
        StammdatenInsert insert = BusinessObjectUtil.getInsertHandler();
        TableDescription description = this.getMyTableDescription();
        // Runs before the image is stored and before the try, so a rejected birth date never
        // reaches the image error handling.
        checkGeburtsdatumNichtInZukunft();
        
        String lPathOfPhotodatei = getPathOfPhotodatei();
        String lFileRef =
            new WBAppServerBildUtil().checkBildAppServerImageNew( this, "FOTODATEI_PFAD" , lPathOfPhotodatei, DanProgramAppServerBildHandler.BILD_TYPE.BEWOHNER ,
                GUIFactory.BEWOHNER_BILD_WIDTH, GUIFactory.BEWOHNER_BILD_HEIGHT );

        try
        {
            Validation.isNewFibuNumberInUse ( getFibuKontoNr(), this, true, transPara );

            DanConnection lDanConnection = Application.getInstance().getDanConnection();
            Pflegedoku_Tabs lPflegedokuTabs = lDanConnection.getCurrentMandant().getPflegedokuTabs( lDanConnection );
            if ( lPflegedokuTabs != null )
            {
                setPflegeDokuRegisterBit( lPflegedokuTabs.getPflegeDokuRegisterBit(), lDanConnection.getHandzeichen() );
            }
            else
            {
                setPflegeDokuRegisterBit( PflegedokuRegister.getDefault(), lDanConnection.getHandzeichen() );
            }

            bewohnerTransId = insert.insertTable ( this, transPara );
            setTransactionIdentification ( bewohnerTransId );

            if ( isZZTimestampAktivCRM(transPara) )
            {
                insert.updateZZTimestamp ( transPara, description, bewohnerTransId.getTimestamp(), bewohnerTransId.getId() );
            }

            //neu eingefügter Bewohner ist automatisch Rechnungsempfänger
            RechnungsempfaengerHistorie rechEmpfHist = new RechnungsempfaengerHistorie();
            // A fresh Bewohner carrying only the new id is used as reference, because this
            // object's id may not be set until after insertTable; the history row makes the
            // resident his own invoice recipient from 1.1.1900 onwards.
            Bewohner newBewohner = new Bewohner(bewohnerTransId.getId());
            rechEmpfHist.setBewohner(newBewohner);
            rechEmpfHist.setRechnungsempfaenger(newBewohner);
            rechEmpfHist.setGueltigVon(DEFAULT_VON);
            // update later throws a DanFieldValidationException when no current invoice-recipient
            // history exists, so this row must be written in the same transaction as the resident.
            insert.insertTable ( rechEmpfHist, transPara );

            // die Aufnahme, mit der der Bewohner angelegt wird (Register "Persoenliche Daten")
            Aufnahmehistorie lAufnahme = getAktuelleAufnahmehistorie();
            if ( lAufnahme != null && lAufnahme.getId() == null )
            {
              lAufnahme.setBewohner ( newBewohner );
              lAufnahme.insert( transPara );
            }

            Pflegestufenhistorie historie = getAktuellePflegestufenhistorie();
            
            // Only a care-level history that has no id yet is inserted; one that already has an id
            // is left alone so it is not written twice.
            if ( historie != null && historie.getId() == null)
            {
              historie.setBewohner ( newBewohner );
              historie.insert( transPara );  
            }
            
            DanUtil.callDeveloperFunction( "insertBewohner", 
                                                new Class[]{ Bewohner.class }, 
                                                new Object[]{ this } );
            //Bewohner-Cache neu laden
            BusinessObjectUtil.setCompleteBewohnerRefreshTrue();
            DanNewFrameworkReference.getInstance().getCacheBridge().getCacheBewohnerBridge().change( bewohnerTransId.getId() );
            
            PersonenHistorieBewohner lHistorie = new PersonenHistorieBewohner(this);
            lHistorie.save(transPara);
            
            // The automatic history row is written only when neither
            // KostenaufteilungID47370_GueltigVon is active at the current time nor the ambulant
            // program is active.
            if ( !new KostenaufteilungID47370_GueltigVon().isActive(Uhr.getTime()) && !DanAmbulant.isActive() )
            {
                AutomatikHistorie lAutomatikHistorie = new AutomatikHistorie();
                lAutomatikHistorie.setValueChanged(true);
                lAutomatikHistorie.setAutomatischeLeistungsplanungAn(Boolean.FALSE);
                lAutomatikHistorie.setBewohner(this);
                lAutomatikHistorie.setGueltigVon(DanDate.BEGINN_DER_ZEITRECHNUNG);
                lAutomatikHistorie.setValue("AUTH_TYP", AutomatikHistorieTyp.KOSTENAUFTEILUNG);

                // This save uses its own TransactionParameter carrying
                // SKIP_INSERT_RECH_PRUEF_ZEITRAUM, not transPara, so it does not run in the
                // caller's transaction parameters.
                TransactionParameter lNewStammdatenTransPara = TransactionParameter.getInstance(
                        "SKIP_INSERT_RECH_PRUEF_ZEITRAUM", "SKIP_INSERT_RECH_PRUEF_ZEITRAUM");
                lAutomatikHistorie.save(lNewStammdatenTransPara);
            }
            
            return bewohnerTransId;
        }
        catch ( Exception pEx )
        {
            // On failure the image stored by checkBildAppServerImageNew is passed back to the
            // image util before rethrowing, so the insert and the picture stay consistent; the
            // original exception is rethrown unchanged.
            new WBAppServerBildUtil().exceptionHandlerBilderAppServer( pEx, lFileRef , this, "FOTODATEI_PFAD", lPathOfPhotodatei );
            throw pEx;
        }
    }


    private void checkGeburtsdatumNichtInZukunft() throws Exception
    {
        DanDate lGeburtsdatum = getGeburtsdatum();
        if ( lGeburtsdatum != null &&
             lGeburtsdatum.isGreaterThanOhneZeit( Uhr.getTime() ) )
        {
            // Only the date part is compared, so a birth date of today is accepted.
            throw new DanFieldValidationException ( 5, "PERS_GEBURTSDATUM", this );
        }
    }

    @Override
    protected void delete (TransactionParameter transPara) throws Exception
    {
        ArrayList<PersonenHistorie> lHistorieList = PersonenHistorie.queryHistorie(this);
        for (PersonenHistorie hist : lHistorieList)
        {
          hist.setShouldBeDeleted(true);
          hist.save (transPara);
        }

        if ( DanComdoxx.isActive() )
        {
          DanMedicalUtil.getDanBridge().comdoxx_fireBewohnerDeleted( this );
        }

        DeleteDependendRows lDeleteDependendRows = new DeleteDependendRows( this );
        lDeleteDependendRows.deleteAllDependendRows ();

        // Dependent rows and person histories are removed before the person row itself; the
        // Bewerber contact persons are collected by DeleteDependendRows first and handled only
        // after the row is gone.
        super.delete( transPara );

        deleteGgfBewerberBezugspersonen( lDeleteDependendRows.getBewerberBezugspersonen() );

        //Cache neu einlesen
        BasicBewohnerCache.getInstance().rejectCache ( this );
        
        BusinessObjectUtil.setCompleteBewohnerRefreshTrue();
        DanNewFrameworkReference.getInstance().getCacheBridge().getCacheBewohnerBridge().change( getId() );
    }

  /**
   * Löscht bei einem Bewerber ggf. dessen Bezugspersonen und zeigt eine Meldung an.
   * 
   * @param  pBewerberBezugspersonen [IN] 
   * @throws Exception
   */
  private void deleteGgfBewerberBezugspersonen (HashSet<Bezugsperson> pBewerberBezugspersonen) throws Exception
  {
    // Contact persons are only considered for applicants; for a current resident nothing is
    // deleted and no message is shown.
    if ( isBewohner() ) 
      return;

    String lMeldung = MDBewohnerLoeschHandler.deleteGgfBezugsperson(pBewerberBezugspersonen, null);
    
    if ( !DanUtil.isEmpty(lMeldung) ) 
      ErrorInfoHandling.showDanMessageBoxOk( lMeldung, "Achtung!", null );
  }

  @Override
  protected UpdateReturn update(TransactionParameter transPara) throws Exception
  {
    setPersonentyp( Personentyp.BEWOHNER );
    DanConnection lDanConnection = null;
    if ( transPara != null )
    {
      // The connection of the transaction is preferred; the application connection is used only
      // when there is none.
      lDanConnection = (DanConnection) transPara.getDanConnection();
    }
    if ( lDanConnection == null )
    {
      lDanConnection = Application.getInstance().getDanConnection();
    }
    StammdatenUpdateHandler update = lDanConnection.getStammdatenUpdate();

    UpdateReturn updateReturn = null;

    // Archivdatum neu berechnen, wenn sich der Bewohner-/Bewerber-Status ändert
    Bewohner oldBewohner = Bewohner.getBewohner ( getId(), lDanConnection );
    
    // The archive date depends on the resident/applicant status, so it is recomputed only when one
    // of the two flags differs from the stored row.
    if ( !DanUtil.equals( oldBewohner.isBewohner(), isBewohner() ) ||
         !DanUtil.equals( oldBewohner.isBewerber(), isBewerber() ) )
    {
    BewohnerArchivDescription archivDesc = (BewohnerArchivDescription) getMyTableDescription().getArchivDescription();
    
      DanDate newArchivDatum = archivDesc.createArchivdatum ( this );
      
      setArchivdatum(newArchivDatum);
    }

    // The future-birth-date check runs only when the stored row had no birth date; an already
    // stored date is not checked again here.
    if ( oldBewohner.getGeburtsdatum() == null )
    {
      checkGeburtsdatumNichtInZukunft();
    }

    String lPathOfPhotodatei = getPathOfPhotodatei();
    String lFileRef =
        new WBAppServerBildUtil().checkBildAppServerImageNew( this, "FOTODATEI_PFAD" , lPathOfPhotodatei, DanProgramAppServerBildHandler.BILD_TYPE.BEWOHNER ,
            GUIFactory.BEWOHNER_BILD_WIDTH, GUIFactory.BEWOHNER_BILD_HEIGHT );

    try
    {
      // The Fibu number is checked for uniqueness only when it actually changed, and the check can
      // be skipped through the transaction parameter.
      if ( DanUtil.hasValueChanged ( oldBewohner.getFibuKontoNr(), getFibuKontoNr() ) )
      {
        if ( !TransactionParameter.isSkipKlientFibuChangeValidation ( transPara ) )
        {
          Validation.isNewFibuNumberInUse ( getFibuKontoNr(), this, true, transPara );
        }
      }

      updateReturn = update.updateTable ( this, transPara );

    //Es darf keinen Bewohner ohne Rechnungsempfänger Historie geben.
      RechnungsempfaengerHistorie lRechEmpfHistorie = 
        RechnungsempfaengerHistorie.getAktuelleHistorie( getId(), lDanConnection );
      
      // Checked after updateTable, inside the try, so the image handling in the catch block also
      // runs when this rule fails.
      if ( lRechEmpfHistorie == null )
      {
        ColumnDescription lColDesc = BusinessObject.getTableDescription( RechnungsempfaengerHistorie.class ).
          getColumn( "REEH_PERSEMPF_ID" );
        
        throw new DanFieldValidationException ( 1, lColDesc, this );
      }
      
      String bewohner = DanProgram.getActivatedProgram().getResourceHandler().getResource("dan.resources.bewohner").getString("messagebox.error.fibuNr.bewohner");
      // A Fibu number change may be refused by allowFibuNrChange; both a move of the client and
      // the skip parameter bypass this check.
      if ( !TransactionParameter.isSkipUmzugVonKlient ( transPara ) &&
          !TransactionParameter.isSkipKlientFibuChangeValidation ( transPara ) &&
           !Validation.allowFibuNrChange ( oldBewohner.getFibuKontoNr(), getFibuKontoNr(), bewohner ) )
      {
        throw new DanFibuException ( 1 );
      }

      if ( CustomID87361.isAktive() )
      {
        SchnittstelleID87361_ZippZapp.setZippZappTimestampUpdate( this, oldBewohner, transPara, updateReturn );
      }

      if ( Validation.updateIstZippZappRelevant( oldBewohner, this ) && isZZTimestampAktivCRM(transPara) )
      {
        update.updateZZTimestamp ( transPara, getMyTableDescription(), updateReturn.getTimestamp(), getId() );
      }

      //Fibu Timestamp setzen
      if (Validation.updateIstFibuRelevant(oldBewohner, this))
      {
        //update Bewohner Fibu Timestamp
        update.updateFibuTimestamp (this.getMyTableDescription(), getId());
      }
      //Bewohner-Cache neu laden
      if (Validation.updateIsBewohnerRefreshRelevant(oldBewohner, this))
      {
        BusinessObjectUtil.setCompleteBewohnerRefreshTrue();
      }

      // Caches are invalidated directly only when no application server connection mode is active.
      if ( ApplicationServerDBConnectionMode.getInstance().isNotActive() )
      {
        BasicBewohnerCache.getInstance().rejectCache ( this );
        DanNewFrameworkReference.getInstance().getCacheBridge().getCacheBewohnerBridge().change( getId() );
      }

      //Personenhistorie schreiben
      if (Validation.updateIstHistorienRelevant(oldBewohner, this))
      {
        PersonenHistorieBewohner lHistorie = new PersonenHistorieBewohner(this);
        lHistorie.save(transPara);
      }

      // nur wenn Diagnose geändert wurde, soll Diagnose auch gespeichert werden
      if ( DanAmbulant.isActive() && ( !TransactionParameter.isSkipUmzugVonKlient ( transPara ) ) && iDiagnoseSpeichern )
      {
        iDiagnoseSpeichern= false;
        saveAerztlicheDiagnosen();
      }

      return updateReturn;
    }
    catch ( Exception pEx )
    {
      new WBAppServerBildUtil().exceptionHandlerBilderAppServer( pEx, lFileRef , this, "FOTODATEI_PFAD", lPathOfPhotodatei );
      throw pEx;
    }
  }
  
  /**
   * When the SGB XI 37.3 flag is set, its signature and timestamp must be set as well.
   */
  private void checkSGB373Consistency() throws Exception
  {
    if ( getValue( "PERS_SGBXI37_3_KZ" ) != null )
    {
    	Validation.checkNotNull ( this, "PERS_SGBXI37_3_HDZ" );
    	Validation.checkNotNull ( this, "PERS_SGBXI37_3_TIMESTAMP" );
    }   	
  }

  /**
   * gibt Bewohner mit eingeschraenkten Daten zurück
   *
   * @param pBewohnerID 
   * @return 
   * @throws DanRowValidationException wenn Bewohner mit obiger ID nicht vorhanden ist */
  public static Bewohner getBewohnerShort( Long pBewohnerID ) throws Exception
  {
    //bewohner mit vorgegebenen ID laden
    ArrayList lList = queryBewohnerShort ( BusinessObjectUtil.getFormat().formatWhereLong( "PERS_ID", pBewohnerID ), null, null );
    // An unknown id raises DanRowValidationException instead of returning null.
    if ( lList.isEmpty() )
    {
      //kein Bewohner --> Ex
      throw new DanRowValidationException ( 2, new Bewohner( pBewohnerID ) );
    }
    return (Bewohner) lList.get(0);
  }
  
  /**
   * gibt Bewohner (lesend) mit eingeschraenkten Daten zurück
   * @param pBewohnerID 
   * @param pDanConnection
   * @return 
   * @throws DanRowValidationException wenn Bewohner mit obiger ID nicht vorhanden ist */
  public static Bewohner getBewohnerShort( Long pBewohnerID, DanConnection pDanConnection ) throws Exception
  {
    DatabaseFormatter lFormatter = pDanConnection.getDatabaseFormatter();
    //bewohner mit vorgegebenen ID laden
    ArrayList lList = queryBewohnerShort ( lFormatter.formatWhereLong( "PERS_ID", pBewohnerID ), null, null, null, pDanConnection );
    if ( lList.isEmpty() )
    {
      //kein Bewohner --> Ex
      throw new DanRowValidationException ( 2, new Bewohner( pBewohnerID ) );
    }
    return (Bewohner) lList.get(0);
  }
  

  /**
   * lädt die Bewerber in der Kurzversion
   * @return ArrayList mit Bewohner
   */
  public static ArrayList queryBewerberShort () throws Exception
  {
    return queryBewerberShort ( false, true );
  }
  
  /**
   * lädt die Bewerber in der Kurzversion
   * @param pIntensivPflegeFilter: es werden nur IntensivKlienten geladen 
   * @param pEhemaligesRechtBeachten: ohne Recht werden nicht aktuelle Bewerber ausgeschlossen
   *
   * @return ArrayList mit Bewohner
   */
  public static ArrayList queryBewerberShort (boolean pIntensivPflegeFilter, boolean pEhemaligesRechtBeachten) throws Exception
  {
    String lWhere = BusinessObjectUtil.getFormat().formatWhereCurrentMandant ( Bewohner.class ) + " AND " +
                    BusinessObjectUtil.getFormat().formatWhereLong ( "PERS_PTYP_ID", Person.PTYP_BEWOHNER ) + " AND " +
                    BusinessObjectUtil.getFormat().formatWhereBoolean( "PERS_BEWERBER_KZ", Boolean.TRUE );
    // Without the right to view non-current applicants, ambulant mode restricts to current
    // non-residents, otherwise former applicants are excluded by a subquery.
    if ( pEhemaligesRechtBeachten )
    {
      if ( !Application.hasReadRights ( StatPflegeRechte.TAB_BEWERBER_NICHT_AKTUELLE_ANSEHEN ) )
      {
        if (DanAmbulant.isActive())
        {
          lWhere += " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean( "PERS_AKTUELL_KZ", Boolean.TRUE ) + 
                    " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean( "PERS_BEWOHNER_KZ", Boolean.FALSE) ;
        }
        else
        {
          String lFormatDate = BusinessObjectUtil.getFormat().formatDate( Uhr.getTime() );
          String lEhemalige = buildWhereBewohnerBewerberShortEhemalige(true ,false, null, lFormatDate, false );
          lWhere += " AND PERS_ID NOT  IN  (  SELECT PERS_ID FROM PERSONEN WHERE " + lEhemalige + " ) ";
        }
      }
    }

    if ( DanAmbulant.isActive() && pIntensivPflegeFilter )
    {
      ArrayList<Bewohner> lIntensivPflegeKlientList =
        DanNewFrameworkReference.getInstance().getAmAbrBridge().getIntensivPflegeKlientList();

      // An empty intensive-care list adds no condition, so then all applicants are loaded rather
      // than none.
      if ( !lIntensivPflegeKlientList.isEmpty() )
      {
        lWhere += " AND " + BusinessObjectUtil.getFormat().formatWhereInLong("PERS_ID", lIntensivPflegeKlientList );
      }
    }

    ArrayList lOrderBy = new ArrayList();
    lOrderBy.add ( "PERS_NACHNAME" );
    lOrderBy.add ( "PERS_VORNAME" );
    lOrderBy.add ( "PERS_GEBURTSDATUM" );
    return queryBewohnerShort( lWhere, lOrderBy, null );
  }

  /**
   * lädt ein Array aktueller Bewohner  in der Kurzversion sortiert nach Nachname/Vorname/Geburtsdatum
   * ohne den Bewohner mit pWithoutBewohnerId
   * @param pWithoutBewohnerId wenn angegeben, wird dieser Bewohner nicht geladen
   * @param pOrderByFibuNr ob nach FibuNr sortiert wird
   * @return ArrayList mit Bewohner
   */
  public static ArrayList queryAktuelleBewohnerShort (Long pWithoutBewohnerId, boolean pOrderByFibuNr) throws Exception
  {
    DanDate systemdatum = Uhr.getTime();
    String systemdatumString = BusinessObjectUtil.getFormat().formatDate( systemdatum );
    // A missing valid-from or valid-to is replaced by today, so open-ended admissions count as
    // current; cancelled admissions are excluded.
    String lWhere = "PERS_ID IN  ( SELECT AUHI_PERSCLIENT_ID FROM AUFNAHMEHISTORIE WHERE " + 
                    BusinessObjectUtil.getFormat().formatWhereCurrentMandant( Aufnahmehistorie.class ) + " AND " +
                    BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND " +
                    systemdatumString + " BETWEEN " + BusinessObjectUtil.getFormat().ersatzwertFallsNull( "AUHI_GUELTIG_VON", systemdatumString ) + " AND " +
                    BusinessObjectUtil.getFormat().ersatzwertFallsNull( "AUHI_GUELTIG_BIS", systemdatumString ) + " ) ";

    if ( pWithoutBewohnerId != null )
    {
      lWhere += " AND " + "PERS_ID" + " != " + BusinessObjectUtil.getFormat().formatLong( pWithoutBewohnerId );
    }
    
    ArrayList lOrderBy = new ArrayList();
    
    if (pOrderByFibuNr)
    {
      lOrderBy.add ( "PERS_FIBU_KONTO_NR" );
      lOrderBy.add ( "PERS_NACHNAME" );
      lOrderBy.add ( "PERS_VORNAME" );
      lOrderBy.add ( "PERS_GEBURTSDATUM" );
    }
    else
    {
      lOrderBy.add ( "PERS_NACHNAME" );
      lOrderBy.add ( "PERS_VORNAME" );
      lOrderBy.add ( "PERS_GEBURTSDATUM" );
    }
    
    return queryBewohnerShort( lWhere, lOrderBy, null );
  }
  

  public static ArrayList queryAktuelleBewohnerShort(DanDate pVon, DanDate pBis) throws Exception
  {
      String lVon = BusinessObjectUtil.getFormat().formatDate( pVon );
      String lBis = BusinessObjectUtil.getFormat().formatDate( pBis );
      // Overlap test: an admission counts when it starts on or before pBis and ends on or after
      // pVon; missing bounds are replaced so open ends always overlap.
      String lWhere = "PERS_ID IN  ( SELECT AUHI_PERSCLIENT_ID FROM AUFNAHMEHISTORIE WHERE " + 
                      BusinessObjectUtil.getFormat().formatWhereCurrentMandant( Aufnahmehistorie.class ) + " AND " +
                      BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND " +
                      BusinessObjectUtil.getFormat().ersatzwertFallsNull( "AUHI_GUELTIG_VON", lVon ) + " <= " + lBis + " AND " +
                      BusinessObjectUtil.getFormat().ersatzwertFallsNull( "AUHI_GUELTIG_BIS", lBis ) + " >= " + lVon + " ) ";

      return queryBewohnerShort( lWhere, null, null );
  }  

public static ArrayList queryBewohnerAuszugID323110(Aufnahmehistorie.AufnahmeFilterAuszugID323110 pFilter, DanConnection pDanConnection) throws Exception
 {
	String lWhere = "PERS_ID IN  ( SELECT AUHI_PERSCLIENT_ID FROM AUFNAHMEHISTORIE WHERE " +  
        BusinessObjectUtil.getFormat().formatWhereCurrentMandant( Aufnahmehistorie.class ) +
        " AND PERS_ID = AUHI_PERSCLIENT_ID AND " + Aufnahmehistorie.getWhereAuszugID323110(pFilter, pDanConnection) + " ) " ;
	
	return queryBewohnerShort(lWhere, null, null, null, pDanConnection);
 }
	
	
		
	
	/**
	 * Returns residents of the current Mandant with an admission history entry that is not
	 * cancelled and covers the given date. Only name, birth date, sex and title are loaded, with
	 * the title joined through PERS_TITE_ID.
	 */
	public static ArrayList<Bewohner> queryAktuelleBewohnerShortForFoodsystemInterface(DanDate pSystemdatum) throws Exception
	{
		
		
		String lSystemdatum = BusinessObjectUtil.getFormat().formatDate(pSystemdatum);
		
		// A null GUELTIG_VON or GUELTIG_BIS is replaced by the system date itself, so an open
		// bound always satisfies BETWEEN. A missing end date therefore counts as open-ended.
		String lWhere = 
			"PERS_ID IN " +
			" ( " +  
				"SELECT AUHI_PERSCLIENT_ID" +
				" FROM AUFNAHMEHISTORIE" +
				" WHERE " +
				BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Aufnahmehistorie.class) + 
				" AND " +
				BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) +
				" AND " +
				lSystemdatum + " BETWEEN " +
				BusinessObjectUtil.getFormat().ersatzwertFallsNull("AUHI_GUELTIG_VON", lSystemdatum) +
				" AND " +
				BusinessObjectUtil.getFormat().ersatzwertFallsNull("AUHI_GUELTIG_BIS", lSystemdatum) +
			" ) ";
		
		
		
		
		// Ties are broken by birth date and then by sex, so two residents with the same name come
		// back in a fixed order.
		ArrayList lOrderBy = new ArrayList();
		lOrderBy.add("PERS_NACHNAME");
		lOrderBy.add("PERS_VORNAME");
		lOrderBy.add("PERS_GEBURTSDATUM");
		lOrderBy.add("PERS_GESCHLECHT");
		
		
		QueryDefinition lBewohnerQuery = new QueryDefinition(Bewohner.class);
		QueryDefinition lTitelQuery = new QueryDefinition(Titel.class);
		lBewohnerQuery.addJoinQuery("PERS_TITE_ID", lTitelQuery);
		lBewohnerQuery.addWantedColumn("PERS_VORNAME");
		lBewohnerQuery.addWantedColumn("PERS_NACHNAME");
		lBewohnerQuery.addWantedColumn("PERS_GEBURTSDATUM");
		lBewohnerQuery.addWantedColumn("PERS_GESCHLECHT");
		lBewohnerQuery.addWantedColumn("PERS_TITE_ID");

		
		
		lBewohnerQuery.setWhereClause(lWhere);
		lBewohnerQuery.addOrderByFields(lOrderBy);
		
		return lBewohnerQuery.executeQuery();
		
	}	
	
	
	public static ArrayList queryBewohner(Long leistungsId, DanDate gueltigVon, DanDate gueltigBis) throws Exception
	{
		// The leistungsId filter refers to the invoice position table by its alias, because the
		// shared query joins two tables.
		String repoAlias = BusinessObject.getTableDescription(RechnungsPosition.class).getAlias();
		String leistungsWhere = repoAlias + "." + "REPO_LEIS_ID"
				+ " = "
				+ BusinessObjectUtil.getFormat().formatLong(leistungsId);

		return queryBewohner(leistungsWhere, gueltigVon, gueltigBis);
	}

	public static ArrayList queryBewohner(Umsatzsteuer pUmsatzsteuer, DanDate gueltigVon, DanDate gueltigBis) throws Exception
	{

		String repoAlias = BusinessObject.getTableDescription(RechnungsPosition.class).getAlias();
		String leistungsWhere = repoAlias + "." + "REPO_LEIS_ID" + " IN "
				+ "( " + " SELECT "
				+ "LEIS_ID" + " FROM "
				+ "LEISTUNGEN" + " WHERE "
				+ BusinessObjectUtil.getFormat().formatWhereLong("LEIS_UMSA_ID", pUmsatzsteuer)
				+ " )";

		return queryBewohner(leistungsWhere, gueltigVon, gueltigBis);
	}

	/**
	 * Returns one Bewohner per distinct client id found on invoice positions of invoices that are
	 * not cancelled and are of type Rechnung.RECHNUNG. The objects hold only the id. The result is
	 * empty when nothing matches.
	 */
	private static ArrayList queryBewohner(String pLeistungsWhere, DanDate gueltigVon, DanDate gueltigBis) throws Exception
	{
		DanResultSet danResultSet = null;
		Bewohner bewohner = null;
		ArrayList table = new ArrayList();
		String repoAlias = BusinessObject.getTableDescription(RechnungsPosition.class).getAlias();
		TableDescription recgTable = BusinessObject.getTableDescription(Rechnung.class);
		String recgAlias = recgTable.getAlias();
		ColumnDescription artColumn = recgTable.getColumn("RECG_ART");
		String andGueltigVonString = "";
		String andGueltigBisString = "";
		// Overlap of the invoice position period with the requested period
		if (gueltigVon != null)
		{
			// Keeps only positions still valid at or after the start; with gueltigVon null there
			// is no lower bound.
			andGueltigBisString = " AND " + repoAlias + "." + "REPO_GUELTIG_BIS" + ">= " + BusinessObjectUtil.getFormat().formatDate(gueltigVon);
		}
		if (gueltigBis != null)
		{
			// Keeps only positions that begin at or before the end; with gueltigBis null there is
			// no upper bound. Together the two conditions test for any overlap between the
			// position period and the requested period.
			andGueltigVonString = " AND " + repoAlias + "." + "REPO_GUELTIG_VON" + "<= " + BusinessObjectUtil.getFormat().formatDate(gueltigBis);
		}
		// DISTINCT keeps a client with several matching positions from appearing more than once.
		String queryString =
			" SELECT " +
			" DISTINCT " +

			BusinessObjectUtil.getFormat().getWithAlias(repoAlias, "REPO_PERSCLIENT_ID") +
		" FROM " + "RECH_POSITIONEN" + " " + repoAlias +
		", " + "RECHNUNGEN" + " " + recgAlias +
		" WHERE " + repoAlias + "." + "REPO_RECG_ID" + " = " + recgAlias + "." + "RECG_ID" +
		" AND " + recgAlias + "." + "RECG_STORNIERT_KZ" + " = " + TulipanSQLKeyWords.getSQL_FALSE() +
		" AND " + recgAlias + "." + "RECG_ART" + " = " + BusinessObjectUtil.getFormat().formatString(Rechnung.RECHNUNG, artColumn) +
		" AND " + pLeistungsWhere +
		andGueltigVonString +
		andGueltigBisString;
		DanConnection lDanConnection = Application.getInstance().getDanConnection();
		danResultSet = lDanConnection.executeQuery(queryString);
		// The result set is closed in finally, also when reading fails. SQL errors are rethrown
		// together with the query text.
		try
		{
			try
			{
				while (danResultSet.next())
				{
					// getLongNotNull is used because every position selected here must carry a
					// client id.
					bewohner = new Bewohner(danResultSet.getLongNotNull("REPO_PERSCLIENT_ID"));
					table.add(bewohner);
				}
			}
			catch (SQLException ex)
			{
				throw lDanConnection.buildDanSqlException(ex, queryString);
			}
		}
		finally
		{
			danResultSet.close();
		}
		return table;
	}

	/**
	 * With pMandant null, the current Mandant is used. Otherwise the given Mandant's id is
	 * compared directly.
	 */
	public static ArrayList queryBewohnerShort(boolean pNurBezugsPersonen, Mandant pMandant) throws Exception
	{
		String lWhere = null;

		if (pMandant == null)
		{
			lWhere = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class);
		}
		else
		{
			lWhere = "PERS_MAND_ID = " + BusinessObjectUtil.getFormat().formatLong(pMandant.getId());
		}

		lWhere += " AND "
				+ BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER) + " AND "
				+ BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE);

		ArrayList lOrderBy = new ArrayList();
		lOrderBy.add("PERS_NACHNAME");
		lOrderBy.add("PERS_VORNAME");
		lOrderBy.add("PERS_GEBURTSDATUM");

		// The EXISTS subquery keeps only residents who have the current user as a reference
		// person. The cast assumes the current user is a Mitarbeiter.
		if (pNurBezugsPersonen == true)
		{
			lWhere += " AND " +
			" EXISTS " +
			" ( " +
			" SELECT " +
			" 1 " +
			" FROM CLIENT_BEZUG_PERS" +
			" WHERE " +
			"CLBP_PERSCLIENT_ID = PERS_ID AND " +
			BusinessObjectUtil.getFormat().formatWhereLong("CLBP_PERSMITA_ID", (Mitarbeiter) Application.getInstance().getCurrentUser()) +
			" )";
		}
		return queryBewohnerShort(lWhere, lOrderBy, null);
	}

	public static ArrayList queryBewohnerShort(boolean pNurBezugsPersonen,  boolean pEhemaligesRechtBeachten) throws Exception
	{
		return queryBewohnerShort(pNurBezugsPersonen, false, pEhemaligesRechtBeachten);
	}

	/**
	 * Every variant requires PTYP_BEWOHNER and PERS_BEWOHNER_KZ true, limited to the current
	 * Mandant.
	 */
	public static ArrayList queryBewohnerShort(boolean pNurBezugsPersonen, boolean pIntensivPflegeFilter, boolean pEhemaligesRechtBeachten)
			throws Exception
	{
		String lWhere = 
			BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) +  
			 " AND " +
			BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER) + " AND " +
			BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE);

		ArrayList lOrderBy = new ArrayList();
		lOrderBy.add("PERS_NACHNAME");
		lOrderBy.add("PERS_VORNAME");
		lOrderBy.add("PERS_GEBURTSDATUM");

		
		// Without the right to see former residents, those are excluded
		if (pEhemaligesRechtBeachten == true && !Application.hasReadRights(StatPflegeRechte.TAB_BEWOHNER_NICHT_AKTUELLE_ANSEHEN))
		{
			String lFormatDate = BusinessObjectUtil.getFormat().formatDate(Uhr.getTime());
			String lEhemalige = buildWhereBewohnerBewerberShortEhemalige(false, false, null, lFormatDate, false);

			lWhere += " AND " +
					"PERS_ID NOT " +
					" IN " +
					" ( " +
						" SELECT PERS_ID" +
						" FROM PERSONEN" +
						" WHERE " + lEhemalige +
					" ) ";
		}

		if (pNurBezugsPersonen == true)
		{
			lWhere += " AND " +
			" EXISTS " +
			" ( " +
			" SELECT " +
			" 1 " +
			" FROM CLIENT_BEZUG_PERS" +
			" WHERE " +
			"CLBP_PERSCLIENT_ID = PERS_ID AND " +
			BusinessObjectUtil.getFormat().formatWhereLong("CLBP_PERSMITA_ID", (Mitarbeiter) Application.getInstance().getCurrentUser()) +
			" )";
		}
		
		// This filter applies only when the ambulant module is active. An empty intensive-care
		// list adds no condition, so the query returns all residents rather than none.
		if (DanAmbulant.isActive() && pIntensivPflegeFilter)
		{
			
			ArrayList<Bewohner> lIntensivPflegeKlientList = DanNewFrameworkReference.getInstance().getAmAbrBridge().getIntensivPflegeKlientList();
			if (!lIntensivPflegeKlientList.isEmpty())
			{
				lWhere = lWhere + 
				" AND " + 
				BusinessObjectUtil.getFormat().formatWhereInLong("PERS_ID", lIntensivPflegeKlientList);
			}
			
			
			
		}		
		
		return queryBewohnerShort(lWhere, lOrderBy, null);
	}

	/**
	 * The period has the same start and end, so it is tested against a single point in time.
	 */
	public static ArrayList queryBewohnerShortAktuelle(boolean pNurBezugsPersonen) throws Exception
	{
		DanDate lNow = Uhr.getTime();
		return queryBewohnerShortAktuelle(lNow, lNow, pNurBezugsPersonen, false);
	}

	public static ArrayList queryBewohnerShortAktuelle(DanDate pAktuellVon, DanDate pAktuellBis, boolean pNurBezugsPersonen) throws Exception
	{
		return queryBewohnerShortAktuelle(pAktuellVon, pAktuellBis, pNurBezugsPersonen, false);
	}
	
	public static ArrayList queryBewohnerShortAktuelle(DanDate pAktuellVon, DanDate pAktuellBis, boolean pNurBezugsPersonen, boolean pIntensivPflegeFilter) throws Exception
	{
		return queryBewohnerShortAktuelle(pAktuellVon, pAktuellBis, (Pflegeart)null, (Pflegestufe)null, pNurBezugsPersonen, pIntensivPflegeFilter, Application.getInstance().getDanConnection(), Application.getInstance().getDanConnection().getCurrentMandant());
	}

	public static ArrayList queryBewohnerShortAktuelle(DanDate pAktuellVon, DanDate pAktuellBis, Pflegeart pPflegeart, Pflegestufe pPflegestufe, boolean pNurBezugsPersonen, boolean pIntensivPflegeFilter, DanConnection pDanConnection, String... pExtraWantedColumns) throws Exception
	{
		return queryBewohnerShortAktuelle(pAktuellVon, pAktuellBis, pPflegeart, pPflegestufe, pNurBezugsPersonen, pIntensivPflegeFilter, pDanConnection, pDanConnection.getCurrentMandant(), pExtraWantedColumns);
	}
	
	/**
	 * A resident counts as current when they have a history entry that is not cancelled, is not an
	 * applicant entry, and whose validity overlaps the period. The caller supplies the Mandant and
	 * the connection, and the formatter is taken from that connection.
	 */
	public static ArrayList queryBewohnerShortAktuelle(DanDate pAktuellVon, DanDate pAktuellBis, Pflegeart pPflegeart, Pflegestufe pPflegestufe, boolean pNurBezugsPersonen, boolean pIntensivPflegeFilter, DanConnection pDanConnection, Mandant pMandant, String... pExtraWantedColumns) throws Exception
	{
		String pflegeartWhere = "";
		String pflegestufeWhere = "";
		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
		// The care-level history must also be valid within the period; it is checked separately
		// from the admission row.
		if(pPflegestufe != null)
		{
			pflegestufeWhere = " AND " +
			" EXISTS " +
			" ( " +
			" SELECT " +
			" 1 " +
			" FROM PFLEGESTUFEN_HIST" +
			" WHERE " +
			"PFLH_PERSCLIENT_ID = PERS_ID AND " +
			lFormat.formatWhereLong("PFLH_PFST_ID", pPflegestufe) + " AND " +
			lFormat.formatWhereBoolean("PFLH_STORNIERT_KZ", Boolean.FALSE) + " AND " +
			lFormat.formatWhereDateTimeBetween(Pflegestufenhistorie.class, "PFLH_GUELTIG_VON", "PFLH_GUELTIG_BIS", pAktuellVon, pAktuellBis, false, true) +
			" ) ";
		}
		// The care-type condition is placed inside the admission-history subquery, so it must hold
		// on the same history row that covers the period.
		if(pPflegeart != null)
		{
			pflegeartWhere = " AND " + lFormat.formatWhereLong("AUHI_PFLA_ID", pPflegeart);
		}
		
		String lWhere = 
			lFormat.formatWhereLong("PERS_MAND_ID", pMandant) + " AND " +
			lFormat.formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER) + " AND " +
			lFormat.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE) + " AND " +
			" EXISTS " +
			" ( " +
				" SELECT " +
				" 1 " +
				" FROM " + "AUFNAHMEHISTORIE" +
				" WHERE " + "AUHI_PERSCLIENT_ID" + " = " + "PERS_ID" + " AND " +
				lFormat.formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND " +
				lFormat.formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE) + " AND " +
				lFormat.formatWhereDateTimeBetween(Aufnahmehistorie.class, "AUHI_GUELTIG_VON", "AUHI_GUELTIG_BIS", pAktuellVon, pAktuellBis, false, true) +
				pflegeartWhere + 
			" ) " +
			pflegestufeWhere;

		
		if (pNurBezugsPersonen == true)
		{
			lWhere = lWhere + " AND " +
			" EXISTS " +
			" ( " +
			" SELECT " +
			" 1 " +
			" FROM CLIENT_BEZUG_PERS" +
			" WHERE " +
			"CLBP_PERSCLIENT_ID = PERS_ID AND " +
			lFormat.formatWhereLong("CLBP_PERSMITA_ID", (Mitarbeiter) Application.getInstance().getCurrentUser()) +
			" )";
		}

		if (DanAmbulant.isActive() && pIntensivPflegeFilter)
		{
			
			ArrayList<Bewohner> lIntensivPflegeKlientList = DanNewFrameworkReference.getInstance().getAmAbrBridge().getIntensivPflegeKlientList();
			if (!lIntensivPflegeKlientList.isEmpty())
			{
				lWhere = lWhere + 
				" AND " + 
				BusinessObjectUtil.getFormat().formatWhereInLong("PERS_ID", lIntensivPflegeKlientList);
			}
			
			
			
		}		
		
		ArrayList lOrderBy = new ArrayList();
		lOrderBy.add("PERS_NACHNAME");
		lOrderBy.add("PERS_VORNAME");
		lOrderBy.add("PERS_GEBURTSDATUM");

		return queryBewohnerShort(lWhere, lOrderBy, null, pExtraWantedColumns, pDanConnection);
	}

	public static ArrayList queryBewohnerShort(Wohnbereich pWohnbereich, Wohngruppe pWohngruppe) throws Exception
	{
		ArrayList lOrderBy = new ArrayList();
		lOrderBy.add("PERS_NACHNAME");
		lOrderBy.add("PERS_VORNAME");
		lOrderBy.add("PERS_GEBURTSDATUM");
		return queryBewohnerBewerberShort(false, pWohnbereich, pWohngruppe, false, null, null, null, lOrderBy);
	}
	
	public static ArrayList queryBewohnerBewerberShort(boolean pBewerber,
			Wohnbereich wohnbereich, Wohngruppe wohngruppe, boolean filterAufPflegeart,
			ArrayList pflegearten, String[] extraWantedColumns, String extraWhere,
			ArrayList order, Mandant... pMandant) throws Exception 
	{
		String lMandant = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class); 
		// One or more given Mandants replace the current-Mandant condition. Passing an empty
		// varargs array keeps the current Mandant.
		if (pMandant != null && pMandant.length > 0)
		{
			lMandant = BusinessObjectUtil.getFormat().formatWhereInLong("PERS_MAND_ID", new ArrayList(Arrays.asList(pMandant)));
		}
		
		String lPers;
		String lAufn;
		// pBewerber selects applicants (PERS_BEWERBER_KZ) in place of residents and also switches
		// the flag expected on the admission history row.
		if(pBewerber)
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
		if(filterAufPflegeart)
		{
			lPflegearten = " AND " + BusinessObjectUtil.getFormat().formatWhereInLong("AUHI_PFLA_ID", pflegearten);
		}
		else
		{
			lPflegearten = "";
		}
		
		String lWhere = 
			lMandant + " AND " +
			BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER) + " AND " +
			lPers;
		
		// The admission-history subquery is added only when filtering by care type. Without that
		// filter, no history entry is required at all.
		if(!lPflegearten.equals(""))
		{
			lWhere = lWhere + " AND " +
			" EXISTS " +
			" ( " +
				" SELECT " + "AUHI_ID" +
				" FROM AUFNAHMEHISTORIE" +
				" WHERE " + "AUHI_PERSCLIENT_ID" + " = " + "PERS_ID" + " AND " +
				BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND " +
				lAufn +
				lPflegearten +
			" ) ";
		}
		
		// extraWhere is appended as it is, so it must start with " AND ".
		if (extraWhere != null)
		{
			lWhere += extraWhere; 
		}
		
		// The living area and group restrict the result through a prefiltered resident list that
		// is passed to queryBewohnerShort.
		ArrayList filterBewohner = queryBewohnerMitTagespflege(wohnbereich, wohngruppe, null, null, pBewerber);
		
		return queryBewohnerShort(lWhere, order, filterBewohner, extraWantedColumns, Application.getInstance().getDanConnection());
	}

	public static ArrayList queryBewohnerShortAktuelle(Wohnbereich pWohnbereich, Wohngruppe pWohngruppe) throws Exception
	{
		DanDate lNow = Uhr.getTime();
		return queryBewohnerShortAktuelle(lNow, lNow, pWohnbereich, pWohngruppe);
	}
	
	/**
	 * Reference-person filtering is passed on as extraWhere, so it carries its own leading " AND
	 * ".
	 */
	public static ArrayList queryBewohnerShortAktuelle(Wohnbereich pWohnbereich, Wohngruppe pWohngruppe, boolean nurBezugspflege) throws Exception
	{
		ArrayList lOrderBy = new ArrayList();
		lOrderBy.add("PERS_NACHNAME");
		lOrderBy.add("PERS_VORNAME");
		lOrderBy.add("PERS_GEBURTSDATUM");
		DanDate lNow = Uhr.getTime();
		String lExtraWhere = null;
		if(nurBezugspflege)
		{
			DatabaseFormatter lFormat = Application.getDanConnectionWhenInstance().getDatabaseFormatter();
			lExtraWhere = " AND " +
			" EXISTS " +
			" ( " +
			" SELECT " +
			" 1 " +
			" FROM CLIENT_BEZUG_PERS" +
			" WHERE " +
			"CLBP_PERSCLIENT_ID = PERS_ID AND " +
			lFormat.formatWhereLong("CLBP_PERSMITA_ID", (Mitarbeiter) Application.getInstance().getCurrentUser()) +
			" )";
		}
		return queryBewohnerBewerberShortAktuelle(false, lNow, lNow, pWohnbereich, pWohngruppe, false, null, null, lExtraWhere, lOrderBy);
	}

	public static ArrayList queryBewohnerShortAktuelle(DanDate pAktuellVon, DanDate pAktuellBis, Wohnbereich pWohnbereich, Wohngruppe pWohngruppe) throws Exception
	{
		ArrayList lOrderBy = new ArrayList();
		lOrderBy.add("PERS_NACHNAME");
		lOrderBy.add("PERS_VORNAME");
		lOrderBy.add("PERS_GEBURTSDATUM");
		return queryBewohnerBewerberShortAktuelle(false, pAktuellVon, pAktuellBis, pWohnbereich, pWohngruppe, false, null, null, null, lOrderBy);
	}
	
	public static ArrayList queryBewohnerShortAktuelle(DanDate pAktuellVon, DanDate pAktuellBis, Wohnbereich pWohnbereich, Wohngruppe pWohngruppe, ArrayList pflegearten) throws Exception 
	{
		
		ArrayList lOrderBy = new ArrayList();
		lOrderBy.add("PERS_NACHNAME");
		lOrderBy.add("PERS_VORNAME");
		lOrderBy.add("PERS_GEBURTSDATUM");

		
		return queryBewohnerBewerberShortAktuelle(false, pAktuellVon, pAktuellBis, pWohnbereich, pWohngruppe, true, pflegearten, null, null, lOrderBy);
	}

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


	/**
	 * Builds the shared short resident query. Callers choose the filter through whereClause, the
	 * order through orderByFields and the connection through pDanConnection. Extra columns are
	 * added on top of the fixed set, and pExtraWantedColumns may be null.
	 */
	private static ArrayList queryBewohnerShort(String whereClause, ArrayList orderByFields,
			ArrayList<Bewohner> pFilterBewohner, String[] pExtraWantedColumns,
			DanConnection pDanConnection) throws Exception {

		QueryDefinition lBewohnerShort = new QueryDefinition(Bewohner.class);

		lBewohnerShort.addWantedColumn("PERS_VORNAME");
		lBewohnerShort.addWantedColumn("PERS_NACHNAME");
		lBewohnerShort.addWantedColumn("PERS_GEBURTSDATUM");
		lBewohnerShort.addWantedColumn("PERS_QI_PSEUDONYM");
		lBewohnerShort.addWantedColumn("LISTEN_ERLAUBT_KZ");
		
		lBewohnerShort.addWantedColumn("PERS_FIBU_KONTO_NR");
		
		lBewohnerShort.addWantedColumn("PERS_BMI_KORREKTURFAKTOR");
		lBewohnerShort.addWantedColumn("PERS_ZUSATZ_GEWICHT");
		lBewohnerShort.addWantedColumn("PERS_VITALWERTE_FILTER");
		
		lBewohnerShort.addWantedColumn("PERS_BEWERBER_KZ");
		lBewohnerShort.addWantedColumn("PERS_BEWOHNER_KZ");
		lBewohnerShort.addWantedColumn("PERS_ZIPPZAPP_ID");
		lBewohnerShort.addWantedColumn("PERS_LETZTER_STUHLGANG");
		
		// Aber mit Adresse und Mappe anzeigen:
		if (ApplicationServerDBConnectionMode.getInstance().isNotActiveAmbulant()
				&& DanAmbulant.isAmbulantPflegeOhneAbrechnung()) {
			lBewohnerShort.addWantedColumn("PERS_STRASSE");
			lBewohnerShort.addWantedColumn("PERS_POSTLEITZAHL");
			lBewohnerShort.addWantedColumn("PERS_ORT");
		}
		
		// Either condition is enough to load the folder column, so it is present in ambulant mode
		// and whenever DanAmbulant is active.
		if (ApplicationServerDBConnectionMode.getInstance().isActiveAmbulant()
				|| DanAmbulant.isActive()) {
			lBewohnerShort.addWantedColumn("PERS_MAPPE");
		}
		
		// A null array adds nothing. Columns already in the fixed set are passed to
		// addWantedColumn again as they are.
		if (pExtraWantedColumns != null) {
			for (String lWantedColumn : pExtraWantedColumns) {				
				lBewohnerShort.addWantedColumn(lWantedColumn);				
			}
		}

		lBewohnerShort.setWhereClause(whereClause);
		lBewohnerShort.addOrderByFields(orderByFields);

		// Without a resident filter, the result comes back in whatever order the query's ORDER BY
		// fields produce.
		if (pFilterBewohner == null) {
			return lBewohnerShort.executeQuery(pDanConnection);
		}

		// With a filter list, the query is limited to the PERS_ID values of the given residents.
		// The order-by fields are then applied again in memory below, so the caller gets the
		// requested order on this path too.
		ArrayList bewohnerListe = lBewohnerShort.executeQuery(
				pDanConnection, "PERS_ID",
				pFilterBewohner);

		ArrayList lOrderByFields = lBewohnerShort.getOrderByFields();
		// The in-memory sort is skipped when no order-by fields are set. The list then keeps the
		// order in which executeQuery returned it.
		if (lOrderByFields != null && !lOrderByFields.isEmpty()) {
			BusinessObjectFieldsComparator lComparator = new BusinessObjectFieldsComparator();
			lComparator.addColumns(lOrderByFields);

			Collections.sort(bewohnerListe, lComparator);
		}

		return bewohnerListe;
	}

	/**
	 * Loads active residents (type resident and PERS_BEWOHNER_KZ true) of the selected clients
	 * only, matched through PERS_MAND_ID. The client column and the joined country are loaded so
	 * callers can tell the clients apart.
	 */
	public static ArrayList<Bewohner> queryBewohnerShortMitMandant(ArrayList<Mandant> pSelektierteMandanten)
			throws Exception {
		QueryDefinition lBewohnerShort = new QueryDefinition(Bewohner.class);

		lBewohnerShort.addWantedColumn("PERS_VORNAME");
		lBewohnerShort.addWantedColumn("PERS_NACHNAME");
		lBewohnerShort.addWantedColumn("PERS_GEBURTSDATUM");
		lBewohnerShort.addWantedColumn("PERS_FIBU_KONTO_NR");
		lBewohnerShort.addWantedColumn("PERS_STRASSE");
		lBewohnerShort.addWantedColumn("PERS_POSTLEITZAHL");
		lBewohnerShort.addWantedColumn("PERS_ORT");
		// The client column name comes from the table description, not a literal, so it follows
		// whatever the description defines.
		lBewohnerShort.addWantedColumn(lBewohnerShort.getTableDescription().getMandantColumn());
		lBewohnerShort.addJoinQuery("PERS_LAND_ID", new QueryDefinition(Staat.class));

		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		lBewohnerShort.setWhereClause(lFormat.formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
				+ " AND " + lFormat.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE));
		return lBewohnerShort.executeQuery("PERS_MAND_ID", pSelektierteMandanten);
	}

	/**
	 * Reloads the full rows of the given residents, sorted by last name, first name and date of
	 * birth.
	 */
	public static ArrayList<Bewohner> queryBewohnerNachladenAusListe(ArrayList<Bewohner> pBewohnerListe) throws Exception {
		QueryDefinition lBewohnerQueryDefinition = new QueryDefinition(Bewohner.class);
		String lOrderByClause = " ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM";
		lBewohnerQueryDefinition.setOrderByClause(lOrderByClause);
		return lBewohnerQueryDefinition.executeQuery("PERS_ID", pBewohnerListe);
	}

	/**
	 * Reloads full rows by raw IDs. No ORDER BY is set, so the order is whatever the database
	 * returns.
	 */
	public static ArrayList<Bewohner> queryBewohnerNachladenAusIDListe(ArrayList<Long> pBewohnerIDListe) throws Exception {
		QueryDefinition lBewohnerQueryDefinition = new QueryDefinition(Bewohner.class);
		return lBewohnerQueryDefinition.executeQuery("PERS_ID", pBewohnerIDListe);
	}

	/**
	 * Finds residents of the current client who are due a counselling visit. They are residents
	 * with PERS_BEWOHNER_KZ true, a counselling flag that is true or empty, and an admission of
	 * the current client that is neither cancelled nor an applicant entry and covers the current
	 * program time.
	 */
	public static ArrayList<Bewohner> queryBewohnerBeratungsEinsaetzeFaelligkeit() throws Exception {
		DatabaseFormatter format = Application.getDanConnectionWhenInstance().getDatabaseFormatter();

		QueryDefinition lBewohnerShort = new QueryDefinition(Bewohner.class);

		lBewohnerShort.addWantedColumn("PERS_VORNAME");
		lBewohnerShort.addWantedColumn("PERS_NACHNAME");
		lBewohnerShort.addWantedColumn("PERS_GEBURTSDATUM");
		lBewohnerShort.addWantedColumn("PERS_SGBXI37_3_KZ");
		lBewohnerShort.addWantedColumn("PERS_SGBXI37_3_HDZ");
		lBewohnerShort.addWantedColumn("PERS_SGBXI37_3_TIMESTAMP");

		// The current time is taken from the active program's clock, not the system clock, and is
		// used as a formatted literal in the subquery.
		String lNow = format.formatDate(DanProgram.getActivatedProgram().getUhrHandler().getTime());

		// Bewohner des aktuellen Mandanten
		lBewohnerShort.setWhereClause(format.formatWhereCurrentMandant(Bewohner.class)
				+ " AND " + format.formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
				+ " AND " + format.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE)

				// Beratungskennzeichen "ja" oder leer
				+ " AND "

				+ " ( "

				+ format.formatWhereBoolean("PERS_SGBXI37_3_KZ", Boolean.TRUE)
				+ " OR "
				+ format.formatWhereBoolean("PERS_SGBXI37_3_KZ", null)

				+ " ) "

				// Bewohner hat aktuell eine gültige Aufnahme im aktuellen Mandanten
				+ " AND "

				+ " EXISTS "

				+ " ( "

				+ " SELECT "
				+ "AUHI_ID"
				+ " FROM "
				+ "AUFNAHMEHISTORIE"
				+ " WHERE "
				+ format.formatWhereCurrentMandant(Aufnahmehistorie.class)
				+ " AND "
				+ "AUHI_PERSCLIENT_ID"
				+ " = "
				+ "PERS_ID"
				+ " AND "
				+ format.formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE)
				+ " AND "
				+ format.formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE)
				+ " AND "
				+ lNow
				+ " BETWEEN "
				+ format.ersatzwertFallsNull("AUHI_GUELTIG_VON", lNow)
				+ " AND "
				+ format.ersatzwertFallsNull("AUHI_GUELTIG_BIS", lNow)

				+ " ) "
		);

		// The subquery's BETWEEN replaces a missing AUHI_GUELTIG_VON or AUHI_GUELTIG_BIS with now.
		// An admission with no end date therefore counts as valid from its start onward, and one
		// with neither bound always counts.
		ArrayList lBewohnerListe = lBewohnerShort.executeQuery();

		// Sortiere Ergebnis
		ArrayList<BusinessObjectFieldsDefinition> lOrderByFields = new ArrayList<BusinessObjectFieldsDefinition>();
		// The counselling flag sorts first, so flagged residents and those with an empty flag form
		// separate blocks. Within each block they are ordered by name and date of birth.
		lOrderByFields.add(new BusinessObjectFieldsDefinition("PERS_SGBXI37_3_KZ"));
		lOrderByFields.add(new BusinessObjectFieldsDefinition("PERS_NACHNAME"));
		lOrderByFields.add(new BusinessObjectFieldsDefinition("PERS_VORNAME"));
		lOrderByFields.add(new BusinessObjectFieldsDefinition("PERS_GEBURTSDATUM"));

		BusinessObjectFieldsComparator lComparator = new BusinessObjectFieldsComparator();
		lComparator.addColumns(lOrderByFields);

		Collections.sort(lBewohnerListe, lComparator);

		return lBewohnerListe;
	}

	/**
	 * Liefert alle Bewohner mit mitgegebener Bewohner-ID, zusammen mit den folgenden Attributen:
	 * PERS_VORNAME, PERS_NACHNAME, PERS_GEBURTSDATUM, PERS_FIBU_KONTO_NR, PERS_QI_PSEUDONYM.<br>
	 * Die betreffenden Objekte werden als Entitäten der Klasse
	 * Bewohner zurückgegeben.
	 *
	 * @param pBewohnerIds Liste mit Bewohner-IDs
	 * @return Liste mit den Bewohnern als Entitäten der Klasse Bewohner
	 * @throws Exception Alle durch die Datenbankschnittstelle verursachten Exceptions
	 */
	public static ArrayList<Bewohner> queryBewohnerShort(ArrayList pBewohnerIds) throws Exception {
		// Uses the default connection, because a null connection is passed on.
		return queryBewohnerShort(pBewohnerIds, null);
	}

	/**
	 * Liefert alle Bewohner mit den mitgegebenen <code>pBewohnerIds</code>,
	 * zusammen mit den folgenden Attributen:
	 * PERS_VORNAME, PERS_NACHNAME, PERS_GEBURTSDATUM, PERS_FIBU_KONTO_NR, PERS_QI_PSEUDONYM.<br>
	 * Die betreffenden Objekte werden als Entitäten der Klasse
	 * Bewohner zurückgegeben.
	 *
	 * @param pBewohnerIds Liste mit Bewohner-IDs
	 * @param pDanConnection Verbindung, die für die Abfrage verwendet werden soll.
	 * @return Liste mit den Bewohnern als Entitäten der Klasse Bewohner
	 * @throws Exception Alle durch die Datenbankschnittstelle verursachten Exceptions
	 */
	public static ArrayList<Bewohner> queryBewohnerShort(ArrayList pBewohnerIds, DanConnection pDanConnection) throws Exception {
		QueryDefinition lBewohnerShort = new QueryDefinition(Bewohner.class);
		lBewohnerShort.addWantedColumn("PERS_VORNAME");
		lBewohnerShort.addWantedColumn("PERS_NACHNAME");
		lBewohnerShort.addWantedColumn("PERS_GEBURTSDATUM");
		lBewohnerShort.addWantedColumn("PERS_FIBU_KONTO_NR");
		lBewohnerShort.addWantedColumn("PERS_QI_PSEUDONYM");

		// A null connection falls back to the executeQuery overload without a connection.
		if(pDanConnection==null){
			return (ArrayList<Bewohner>) lBewohnerShort.<Bewohner>executeQuery("PERS_ID", pBewohnerIds);
		}
		else{
			return (ArrayList<Bewohner>) lBewohnerShort.<Bewohner>executeQuery(pDanConnection, "PERS_ID", pBewohnerIds);
		}

	}

	/**
	 * Liefert alle Attribute der Bewohner mit mitgegebener Bewohner-ID.
     * Die betreffenden Objekte werden als Entitäten der Klasse
	 * Bewohner zurückgegeben.
     *
	 * @param pBewohnerIds Liste mit Bewohner-IDs
	 * @param pDanConnection Verbindung, die für die Abfrage verwendet werden soll.
	 * @return Liste mit den Bewohnern als Entitäten der Klasse Bewohner
	 * @throws Exception Alle durch die Datenbankschnittstelle verursachten Exceptions
	 */
	public static ArrayList<Bewohner> queryBewohner(ArrayList pBewohnerIds, DanConnection pDanConnection) throws Exception {
		// No wanted columns are added, so all attributes are loaded, unlike queryBewohnerShort.
		QueryDefinition lBewohnerShort = new QueryDefinition(Bewohner.class);

		if(pDanConnection==null){
			return (ArrayList<Bewohner>) lBewohnerShort.<Bewohner>executeQuery("PERS_ID", pBewohnerIds);
		}
		else{
			return (ArrayList<Bewohner>) lBewohnerShort.<Bewohner>executeQuery(pDanConnection, "PERS_ID", pBewohnerIds);
		}

	}


	/**
	 * Liefert alle Bewohner mit eingetragener Tagespflege für den
	 * durch <code>pVon</code> und <code>pBis</code> gegebenen Zeitraum. Die Bewohner
	 * werden als Hashtable zurückgegeben, den Key bilden dabei die Bewohner selbst, als
	 * Value pro Key eine ArrayList mit Entitäten der Klasse Aufnahmehistorie.
	 *
	 * @param pVon Start des Zeitraums
	 * @param pBis Ende des Zeitraums
	 * @return Hashtable mit den Bewohnern und ihren Aufnahmehistorieneinträgen
	 * @throws Exception Alle durch die Datenbankschnittstelle verursachten Exceptions
	 */
	public static Hashtable<Bewohner, ArrayList<Aufnahmehistorie>> queryBewohnerTagespflegeMonatsuebersicht(DanDate pVon,
			DanDate pBis) throws Exception {

		// Queries und Tabellen beschreiben
		QueryDefinition auhiQuery = new QueryDefinition(Aufnahmehistorie.class);
		QueryDefinition bewoQuery = new QueryDefinition(Bewohner.class);

		// The resident query is joined through AUHI_PERSCLIENT_ID. Each admission row therefore
		// carries its resident with the columns added below.
		auhiQuery.addJoinQuery("AUHI_PERSCLIENT_ID", bewoQuery);

		bewoQuery.addWantedColumn("PERS_VORNAME");
		bewoQuery.addWantedColumn("PERS_NACHNAME");
		bewoQuery.addWantedColumn("PERS_STRASSE");
		bewoQuery.addWantedColumn("PERS_POSTLEITZAHL");
		bewoQuery.addWantedColumn("PERS_ORT");
		bewoQuery.addWantedColumn("PERS_INFO_FAHRER");
		bewoQuery.addWantedColumn("PERS_FAHRT_ENTFERNUNG");

		auhiQuery.addWantedColumn("AUHI_GUELTIG_VON");
		auhiQuery.addWantedColumn("AUHI_GUELTIG_BIS");

		// The aliases must match those used in the generated FROM clause. The day care subquery
		// uses the care type table's own alias so its columns do not clash with the outer query.
		String auhiAlias = auhiQuery.getTableDescription().getAlias();
		String pflaAlias = BusinessObject.getTableDescription(Pflegeart.class).getAlias();
		String vonString = BusinessObjectUtil.getFormat().formatDate(pVon);
		String bisString = BusinessObjectUtil.getFormat().formatDate(pBis);

		// Where schreiben
		String whereClause =
			BusinessObjectUtil.getFormat().formatWhereCurrentMandantWithAlias(Aufnahmehistorie.class)
			+ " AND "
			+ BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE, auhiAlias)
			+ " AND "
			+ BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE, auhiAlias)
				// gültig bis >= pVon
				+ " AND "
				+
				BusinessObjectUtil.getFormat().ersatzwertFallsNull(auhiAlias + "." + "AUHI_GUELTIG_BIS", vonString)
				+ ">= " + vonString
				// gültig von <= pBis
				+ " AND " + auhiAlias + "." + "AUHI_GUELTIG_VON" + "<= " + bisString
				// Tagespflege
				+ " AND "
				+ auhiAlias + "." + "AUHI_PFLA_ID" + " IN "
				+ "("
				+ " SELECT "
				+ pflaAlias + "." + "PFLA_ID"
				+ " FROM "
				+ "PFLEGEARTEN" + " " + pflaAlias
				+ " WHERE "
				+ BusinessObjectUtil.getFormat().formatWhereCurrentMandantWithAlias(Pflegeart.class)
				+ " AND "
				+ BusinessObjectUtil.getFormat().formatWhereLong("PFLA_ART", PflegeartTyp.TAGESPFLEGE.getDatabaseTag(), pflaAlias)
				+ ")"
				;

		// The filter is an interval overlap. An admission qualifies when it ends on or after pVon
		// and starts on or before pBis, and a missing end is replaced by pVon so it always passes
		// the end test. A missing start compares as NULL in SQL, so such rows are excluded.
		auhiQuery.setWhereClause(whereClause);

		// Query ausführen, Ergebnis verarbeiten
		ArrayList lAufnahmeList = auhiQuery.executeQuery();
		// Groups the admissions by resident, which relies on the equality of Bewohner objects used
		// as keys. A resident with several overlapping day care admissions gets one entry holding
		// all of them, in query order.
		DanHashtable<Bewohner, ArrayList<Aufnahmehistorie>> lBewohnerMap = new DanHashtable<Bewohner, ArrayList<Aufnahmehistorie>>();

		for (int i = 0; i < lAufnahmeList.size(); i++) {
			Aufnahmehistorie lHist = (Aufnahmehistorie) lAufnahmeList.get(i);
			Bewohner lAufnBewohner = lHist.getBewohner();

			ArrayList lBewHistList = lBewohnerMap.get(lAufnBewohner);
			if (lBewHistList == null) {
				lBewHistList = new ArrayList<Aufnahmehistorie>();
				lBewohnerMap.put(lAufnBewohner, lBewHistList);
			}

			lBewHistList.add(lHist);
		}

		return lBewohnerMap;
	}

	/**
	 * Liefert alle Bewohner mit im Zeitraum von <code>pVon</code> bis <code>pBis</code>
	 * eingetragener Tagespflege zurück.<br>
     * Zusammen mit den betreffenden Bewohnern werden die folgenden Attribute geliefert:
     * PERS_VORNAME, PERS_NACHNAME, PERS_QI_PSEUDONYM, PERS_STRASSE, PERS_POSTLEITZAHL, PERS_ORT,
     * PERS_INFO_FAHRER<br>
     * Die betreffenden Objekte werden als Entitäten der Klasse
     * Bewohner zurückgegeben.
	 *
	 * @param pVon
	 *            Start des Zeitraums
	 * @param pBis
	 *            Ende des Zeitraums
	 * @return Liste mit den Bewohnern als
	 *         Entitäten der Klasse Bewohner
	 * @throws Exception
	 *             Alle durch die Datenbankschnittstelle verursachten
	 *             Exceptions
	 */
	public static ArrayList queryBewohnerTagespflege(DanDate pVon,
			DanDate pBis) throws Exception {

		// Queries und Tabellen beschreiben
		QueryDefinition auhiQuery = new QueryDefinition(Aufnahmehistorie.class);
		// Same day care overlap filter as the monthly overview, but it returns each resident only
		// once instead of their admissions.
		QueryDefinition bewoQuery = new QueryDefinition(Bewohner.class);

		auhiQuery.addJoinQuery("AUHI_PERSCLIENT_ID", bewoQuery);

		bewoQuery.addWantedColumn("PERS_VORNAME");
		bewoQuery.addWantedColumn("PERS_NACHNAME");
        bewoQuery.addWantedColumn("PERS_QI_PSEUDONYM");
		bewoQuery.addWantedColumn("PERS_STRASSE");
		bewoQuery.addWantedColumn("PERS_POSTLEITZAHL");
		bewoQuery.addWantedColumn("PERS_ORT");
        bewoQuery.addWantedColumn("PERS_INFO_FAHRER");

        // The bed-needed flag is loaded on the admission, although only the residents are returned
        // below.
        auhiQuery.addWantedColumn("AUHI_BETT_NOTW_KZ");

		String auhiAlias = auhiQuery.getTableDescription().getAlias();
		String pflaAlias = BusinessObject.getTableDescription(Pflegeart.class)
				.getAlias();
		String vonString = BusinessObjectUtil.getFormat().formatDate(pVon);
		String bisString = BusinessObjectUtil.getFormat().formatDate(pBis);

		// Where schreiben
		String whereClause = 
			BusinessObjectUtil.getFormat().formatWhereCurrentMandantWithAlias(Aufnahmehistorie.class)
			+ " AND "
			+ BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE, auhiAlias)
			+ " AND "
			+ BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE, auhiAlias)
				// gültig bis >= pVon
				+ " AND "
				+ 
				BusinessObjectUtil.getFormat().ersatzwertFallsNull(auhiAlias + "." + "AUHI_GUELTIG_BIS", vonString)
				+ ">= " + vonString
				// gültig von <= pBis
				+ " AND " + auhiAlias + "." + "AUHI_GUELTIG_VON" + "<= " + bisString
				// Tagespflege
				+ " AND " + auhiAlias + "." + "AUHI_PFLA_ID" + " IN " + "("
				+ " SELECT " + pflaAlias + "." + "PFLA_ID" + " FROM "
				+ "PFLEGEARTEN" + " " + pflaAlias + " WHERE "
				+
				BusinessObjectUtil.getFormat().formatWhereCurrentMandantWithAlias(Pflegeart.class)
				+ " AND "
				+
				BusinessObjectUtil
				.getFormat()
				.formatWhereLong("PFLA_ART",
						PflegeartTyp.TAGESPFLEGE.getDatabaseTag(),
						pflaAlias) + ")";

		// The overlap rule is the same: a missing end date counts as open, and a missing start
		// date excludes the row.
		auhiQuery.setWhereClause(whereClause);

		// Query ausführen, Ergebnis verarbeiten
		ArrayList lAufnahmeList = auhiQuery.executeQuery();
		ArrayList<Bewohner> lBewohnerList = new ArrayList<Bewohner>();

		for (int i = 0; i < lAufnahmeList.size(); i++) {
			Aufnahmehistorie lHist = (Aufnahmehistorie) lAufnahmeList.get(i);
			Bewohner lAufnBewohner = lHist.getBewohner();

			// Duplicates are removed with contains, which relies on Bewohner equality and keeps
			// the first occurrence's order. The cost grows with the square of the number of
			// admissions.
			if (!lBewohnerList.contains(lAufnBewohner)) {
				lBewohnerList.add(lAufnBewohner);
			}

		}

		return lBewohnerList;
	}

	/**
	 * Liefert die Bewohner des übergebenen Wohnbereichs zum aktuellen Systemdatum.
	 * Hat der Wohnbereich eine Tagespflege, werden die Bewohner über die
	 * Tagespflege ermittelt.
	 *
	 * @param pWohnbereich zu nutzender Wohnbereich
	 * @param pNurBezugsPersonen true, falls nur die Bezugsbewohner geliefert werden sollen.
	 * @return Liste mit den Bewohnern als
	 *         Entitäten der Klasse Bewohner
	 * @throws Exception Alle durch die Datenbankschnittstelle verursachten
	 *             Exceptions
	 */
	public static ArrayList queryBewohner(Wohnbereich pWohnbereich, boolean pNurBezugsPersonen)
			throws Exception {

		// The start and end of the period are both the current system date, so only residents
		// present today are returned.
		DanDate lSystemdate = Uhr.getTime();

		// A null Wohnbereich skips the day care path and goes to the general query.
		if (pWohnbereich != null && pWohnbereich.getTagespflege() != null) {
			return queryBewohnerMitTagespflege(pWohnbereich, lSystemdate,
					lSystemdate, false, true, pNurBezugsPersonen, false);
		} else {
			return queryBewohner(pWohnbereich, lSystemdate,
					lSystemdate, pNurBezugsPersonen);
		}
	}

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

    /**
     * Query für alle Bewerber.
     */
    public static ArrayList queryBewerberShort(Liste pFilter) throws Exception {
        // Der Cast auf Mandant[] wählt die Überladung mit dem Varargs-Array, sodass null als Array
        // statt als einzelner Mandant übergeben wird.
        return queryBewohnerBewerberShort(pFilter, true, null,  null, false, (Mandant[])null);
    }

    public static ArrayList queryBewohnerShort(Liste pFilter,DanDate pVon,DanDate pBis,Mandant ...pMandant) throws Exception {
        return queryBewohnerBewerberShort(pFilter, false, pVon, pBis, false, pMandant);
    }

    public static ArrayList queryZentraleBewohnersuche(Liste pFilter, boolean pBewerber, Mandant[] pMandant) throws Exception {
        return queryBewohnerBewerberShort(pFilter, pBewerber, null, null, false, false, pMandant);
    }

    private static class WBQueryBewohnerWithFilterHandler  {

        protected final Mandant iMandant []; 
        protected final Liste iFilter;
        protected final boolean iBewerber;
        protected final DanDate iAktuellVon;
        protected final DanDate iAktuellBis;
        private final boolean iNurBezugsPersonen;


        /**
         * pMandant darf null oder leer sein. getFirstMandantOrNull deckt beide Fälle ab.
         */
        public WBQueryBewohnerWithFilterHandler(Liste pFilter, boolean pBewerber, DanDate pAktuellVon, DanDate pAktuellBis, boolean pNurBezugsPersonen, final Mandant ...pMandant) {
            iFilter = pFilter;

            iBewerber = pBewerber;
            iAktuellVon = pAktuellVon;
            iAktuellBis = pAktuellBis;
            iNurBezugsPersonen = pNurBezugsPersonen;
            iMandant = pMandant;
        }

        protected Mandant getFirstMandantOrNull() {
            // Liefert null sowohl bei fehlendem als auch bei leerem Mandantenarray.
            if (iMandant != null && iMandant.length >= 1) {
                return iMandant[0]; 
            }
            return null; 
        }
        
        public ArrayList query() throws Exception {
            Wohnbereich lWohnbereich = evaluateWohnbereich();
            Wohngruppe lWohngruppe = evaluateWohngruppe();
            ArrayList<Pflegeart> lPflegeart = evaluatePflegeart();
            String lPflegestufeID = evaluatePflegestufe();
            String lExtraWhere = buildExtraWhere();
            ArrayList lOrderBy = buildOrderBy();
            ArrayList lList = execute(lExtraWhere, lOrderBy, lWohnbereich, lWohngruppe, lPflegeart, lPflegestufeID);

            lList = filterCharacters(lList);
            
            // Der Comdoxx-Patientenfilter wirkt nur, wenn Comdoxx aktiv ist und der Parameter
            // gesetzt und wahr ist.
            if (DanComdoxx.isActive() && iFilter.getParameter("FILTER_BEWOHNER_SOLIMED_PATIENT") != null && iFilter.getParameter("FILTER_BEWOHNER_SOLIMED_PATIENT").getBooleanWert()) {
                lList = DanMedicalUtil.getDanBridge().comdoxx_filterBewohnerComdoxxID(lList);
            }

            return lList;
        }

        private Wohnbereich evaluateWohnbereich() throws Exception {
            Wohnbereich lWohnbereich = null;
            ListenParameter lParameter = iFilter.getParameter("FILTER_WOHNBEREICH");
            if (lParameter != null) {
                try {
                    // Eine nicht ladbare Wohnbereichs-ID wirft eine Validierungsausnahme. Sie wird
                    // hier als "kein Wohnbereichsfilter" behandelt, statt die Abfrage abzubrechen.
                    lWohnbereich = (Wohnbereich) BusinessObjectUtil.getBusinessObject(lParameter.getLongWert(), Wohnbereich.class);
                } catch (DanValidationException lEx) {
                    return null;
                }
            }

            return lWohnbereich;
        }

        private Wohngruppe evaluateWohngruppe() {
            Wohngruppe lWohngruppe = null;
            ListenParameter lParameter = iFilter.getParameter("FILTER_WOHNGRUPPE");
            if (lParameter != null) {
                lWohngruppe = new Wohngruppe(lParameter.getLongWert());
            }
            return lWohngruppe;
        }

        private ArrayList<Pflegeart> evaluatePflegeart() {
            ArrayList<Pflegeart> lPflegearten = new ArrayList<>();
            ListenParameter lParameter;
            // Index -1 steht für den unnummerierten Parameter "FILTER_PFLEGEART", danach werden
            // "FILTER_PFLEGEART0", "FILTER_PFLEGEART1" usw. gelesen. Ein fehlender Basisparameter
            // bricht nicht ab, erst die erste Lücke ab Index 0 beendet die Schleife. Bei
            // FILTER_PFLEGEART, FILTER_PFLEGEART0 und FILTER_PFLEGEART1 entstehen also drei
            // Einträge, ein FILTER_PFLEGEART3 hinter einer Lücke bei 2 wird nie gelesen.
            for (int i = -1; i < Integer.MAX_VALUE; i++) {
                if (i == -1) {
                    lParameter = iFilter.getParameter("FILTER_PFLEGEART");
                } else {
                    lParameter = iFilter.getParameter("FILTER_PFLEGEART" + i);
                }
                if (lParameter != null) {
                    lPflegearten.add(new Pflegeart(lParameter.getLongWert()));
                }
                if (i != -1 && lParameter == null) {
                    break;
                }
            }
            return lPflegearten;
        }

        private String evaluatePflegestufe() {
            String lPflegestufeID = null;
            if (iFilter.getParameter("FILTER_PFLEGESTUFE") != null) {
                lPflegestufeID = iFilter.getParameter("FILTER_PFLEGESTUFE").getWert();
            }
            return lPflegestufeID;
        }

        private String buildExtraWhere() throws Exception {
            StringBuilder lExtraWhere = new StringBuilder("");
            lExtraWhere.append(buildExtraWhereKostenträger());
            lExtraWhere.append(buildExtraWhereVerwahrgeld());                                           
            lExtraWhere.append(buildExtraWhereDauersignal());                        
            lExtraWhere.append(buildExtraWhereNurBezugspflegepersonen());        
            lExtraWhere.append(buildExtraWhereCRMNichtAktiviert());
            return lExtraWhere.toString();
        }


		private String buildExtraWhereKostenträger() throws Exception {

			DanDate lAktuellVon = iAktuellVon;
			DanDate lAktuellBis = iAktuellBis;

			// With no range at all, the Kostenträger period filter is checked against the current
			// time only. If just one bound is given, the other stays null.
			if (lAktuellVon == null && lAktuellBis == null) {
				lAktuellVon = Uhr.getTime();
			}

			String lExtraWhere = "";

			String lKost3 = "";

			lKost3 = lKost3 + getFilterZeitBereich(iFilter,
					KostentraegerBeziehung.class, "CLKO_GUELTIG_VON",
					"CLKO_GUELTIG_BIS",
					lAktuellVon, lAktuellBis);

			// This closes the subquery opened in the SH, SZ and ST blocks below, so every one of
			// those blocks must open exactly one parenthesis before appending lKost3. The SP block
			// does not use lKost3 and closes itself.
			lKost3 = lKost3 + " ) ";

			TableDescription lTableKostentraeger = BusinessObject
					.getTableDescription(KostentraegerBeziehung.class);
			ColumnDescription lColumnArt = lTableKostentraeger
					.getColumn("CLKO_ART");

			if (iFilter.getParameter("BEWOHNER_KOSTENTRAEGER_SH") != null) {
				lExtraWhere = lExtraWhere
						+ " AND "
						+ "PERS_ID"
						+ " IN  ("
						+ "  SELECT "
						+ "CLKO_PERSCLIENT_ID"
						+ " FROM "
						+ "CLIENT_KOSTENTRAEG"
						+ " WHERE "
						+ BusinessObjectUtil.getFormat()
								.formatWhereMandant(KostentraegerBeziehung.class,
										getFirstMandantOrNull())
						+ " AND "
						+ "CLKO_STORNIERT_KZ"
						+ " = "
						+ TulipanSQLKeyWords.getSQL_FALSE()
						+ " AND "
						+ "CLKO_ART"
						+ " = "
						+ BusinessObjectUtil.getFormat().formatString(
								(String) KostentraegerArt.createSozialhilfeKostentraegerArt()
										.getDatabaseTag(), lColumnArt)
						+ lKost3;
			}
			// SZ is the negation of SH: it keeps residents without a valid, non-cancelled
			// Sozialhilfe relation in the period. Setting both SH and SZ therefore yields no rows.
			if (iFilter.getParameter("BEWOHNER_KOSTENTRAEGER_SZ") != null) {

				lExtraWhere = lExtraWhere
						+ " AND "
						+ " NOT "
						+ " EXISTS "
						+ " ("
						+ "  SELECT "
						+ "CLKO_ID"
						+ " FROM "
						+ "CLIENT_KOSTENTRAEG"
						+ " WHERE "
						+ BusinessObjectUtil.getFormat()
								.formatWhereMandant(KostentraegerBeziehung.class,
										getFirstMandantOrNull()) + " AND "
						+ "CLKO_PERSCLIENT_ID"
						+ " = "
						+ "PERS_ID"
						+ " AND "
						+ "CLKO_STORNIERT_KZ"
						+ " = " + TulipanSQLKeyWords.getSQL_FALSE() + " AND "
						+ "CLKO_ART"
						+ " = "
						+ BusinessObjectUtil.getFormat().formatString(
								(String) KostentraegerArt.createSozialhilfeKostentraegerArt()
										.getDatabaseTag(), lColumnArt)
						+ lKost3;
			}
			if (iFilter.getParameter("BEWOHNER_KOSTENTRAEGER_ST") != null) {

				lExtraWhere = lExtraWhere
						+ " AND "
						+ "PERS_ID"
						+ " IN  ("
						+ "  SELECT "
						+ "CLKO_PERSCLIENT_ID"
						+ " FROM "
						+ "CLIENT_KOSTENTRAEG"
						+ " WHERE "
						+ BusinessObjectUtil.getFormat()
								.formatWhereMandant(KostentraegerBeziehung.class,
										getFirstMandantOrNull())
						+ " AND "
						+ "CLKO_STORNIERT_KZ"
						+ " = "
						+ TulipanSQLKeyWords.getSQL_FALSE()
						+ " AND "
						+ "CLKO_ART"
						+ " = "
						+ BusinessObjectUtil.getFormat().formatString(
								(String) KostentraegerArt.createSonstigeKostentraegerArt()
										.getDatabaseTag(), lColumnArt)
						+ lKost3;
			}

			if (iFilter.getParameter("BEWOHNER_KOSTENTRAEGER_SP") != null) {

				lExtraWhere = lExtraWhere
						+ " AND "
						+ " EXISTS "
						+ " ("
						+ "  SELECT "
						+ "RECG_ID"
						+ " FROM RECHNUNGEN, PERSONEN PERS2"
						+ " WHERE "
						+ BusinessObjectUtil.getFormat().formatWhereMandant(
								Rechnung.class, getFirstMandantOrNull())
						+ " AND "
						+ "RECG_PERSCLIENT_ID"
						+ " = "
						+ "PERS_ID"
						+ " AND "
						+ "RECG_EMPFAENGER_ID"
						+ " = PERS2."
						+ "PERS_ID"
						+ " AND PERS2."
						+ "PERS_PTYP_ID"
						+ " = "
						+ BusinessObjectUtil.getFormat().formatLong(
								Person.PTYP_BEZUGSPERSON
								)
						+ " AND "
						+ "RECG_STORNIERT_KZ"
						+ " = "
						+ TulipanSQLKeyWords.getSQL_FALSE() + " ) ";
			}

			// The open-items condition is appended last and applies whether or not any
			// Kostenträger parameter is set.
			lExtraWhere = lExtraWhere + buildExtraWhereBewohnerOffenePosten();
			return lExtraWhere;
		}

		protected String buildExtraWhereBewohnerOffenePosten() throws Exception {
			String lExtraWhere = "";

			if (iFilter.getParameter("FILTER_BEWOHNER_OFFENE_POSTEN") != null) {

				// A resident qualifies through an unsettled invoice position that has an invoice
				// number, or through an unsettled, non-cancelled payment. The outer parentheses
				// keep the OR from leaking into the surrounding AND chain.
				lExtraWhere = lExtraWhere + " AND "
				// Rechnungen
						+ " ( "
						// Offene Rechnungen
						+ " EXISTS ("
						+ " SELECT "
						+ "RECG_ID"
						+ " FROM "
						+ "RECH_POSITIONEN"
						+ ", "
						+ "RECHNUNGEN"
						+ " WHERE "
						// join
						+ BusinessObjectUtil.getFormat().formatWhereColumnsMatch(
								"REPO_RECG_ID",
								"RECG_ID")
						+ " AND "
						// mandant
						+ BusinessObjectUtil.getFormat().formatWhereMandant(Rechnung.class, getFirstMandantOrNull())
						// join
						+ " AND "
						+ BusinessObjectUtil.getFormat().formatWhereColumnsMatch(
								"REPO_PERSCLIENT_ID", "PERS_ID")

						// unausgeziffert
						+ " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("RECG_AUSGEZIFFERT_KZ", Boolean.FALSE)
						// ohne Techn.Belege
						+ " AND " + "RECG_NUMMER" + " IS NOT NULL )"
						// Zahlungen
						+ " OR "
						+ " EXISTS "
						+ " ( "
						+ " SELECT "
						+ "ZAHL_ID"
						+ " FROM "
						+ "ZAHLUNGEN"
						+ " WHERE "
						+ BusinessObjectUtil.getFormat().formatWhereColumnsMatch(
								"ZAHL_PERSCLIENT_ID", "PERS_ID")
						// unausgeziffert
						+ " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("ZAHL_AUSGEZIFFERT_KZ", Boolean.FALSE)
						// nicht storniert
						+ " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("ZAHL_STORNIERT_KZ", Boolean.FALSE)
						+ ") ) ";
			}
			return lExtraWhere;
		}

		private String buildExtraWhereVerwahrgeld() throws Exception {

			String lExtraWhere = "";

			ListenParameter lVerwahrgeld = iFilter.getParameter("FILTER_VERWAHRGELDKASSE");

			if (lVerwahrgeld != null && lVerwahrgeld.getWert() != null) {

				lExtraWhere = lExtraWhere + " AND "
						+ " EXISTS "
						+ " ("
						+ "  SELECT "
						+ "CLVW_ID"
						+ " FROM "
						+ "CLIENT_VERWAHRGELD"
						+ " WHERE "
						+ BusinessObjectUtil.getFormat()
								.formatWhereMandant(VerwahrgeldBeziehung.class,
										getFirstMandantOrNull())
						+ " AND "
						+ "CLVW_PERSCLIENT_ID"
						+ " = "
						+ "PERS_ID";

				// "ALLE_MIT_KASSE" matches any relation that has a cash box. Any other value must
				// parse as a long cash-box id.
				if (lVerwahrgeld.getWert().equals("ALLE_MIT_KASSE")) {
					lExtraWhere = lExtraWhere + " AND "
							+ "CLVW_VGEK_ID"
							+ " IS NOT NULL ";
				} else {
					lExtraWhere = lExtraWhere
							+ " AND "
							+ BusinessObjectUtil.getFormat().formatWhereLong(
									"CLVW_VGEK_ID",
									lVerwahrgeld.getLongWert());
				}
				lExtraWhere = lExtraWhere + " ) ";
			}

			return lExtraWhere;
		}

		protected String buildExtraWhereDauersignal() throws Exception {

			String lExtraWhere = "";

			ListenParameter lDauersignal =
					iFilter.getParameter("FILTER_DAUERSIGNALE");

			if (lDauersignal != null && lDauersignal.getWert() != null) {

				DanDate lTime =
						DanProgram.getActivatedProgram().getUhrHandler().getTime();
				// Seconds are zeroed so that start and end of the overlap check fall on the same
				// whole minute.
				lTime.setSecond(0);

				lExtraWhere = lExtraWhere + " AND "
						+ " EXISTS "
						+ " ("
						+ "  SELECT "
						+ "CLDA_ID"
						+ " FROM "
						+ "CLIENT_DAUERSIGNALE"
						+ " WHERE "
						+ BusinessObjectUtil.getFormat()
								.formatWhereMandant(BewohnerDauersignal.class,
										getFirstMandantOrNull())
						+ " AND "
						+ "CLDA_PERSCLIENT_ID"
						+ " = "
						+ "PERS_ID";

				// The same instant is passed as both start and end, so this picks signals that are
				// valid right now.
				lExtraWhere = lExtraWhere + " AND "
						+ Validation.getWhereFuerUeberschneidungsPruefung(
								BewohnerDauersignal.class,
								"CLDA_GUELTIG_VON",
								"CLDA_GUELTIG_BIS",
								lTime, lTime, BusinessObjectUtil.getFormat(), true, true);

				lExtraWhere = lExtraWhere
						+ " AND "
						+ BusinessObjectUtil.getFormat().formatWhereLong(
								"CLDA_DAUERSIGN_ID",
								lDauersignal.getLongWert());

				lExtraWhere = lExtraWhere + " ) ";

			}

			return lExtraWhere;
		}

		private String buildExtraWhereNurBezugspflegepersonen() {

			String lExtraWhere = "";

			if (iNurBezugsPersonen) {

				lExtraWhere = lExtraWhere
						+ " AND "
						+ " EXISTS "
						+ " ("
						+ "  SELECT "
						+ " 1 "
						+ " FROM "
						+ "CLIENT_BEZUG_PERS"
						+ " WHERE "
						+ "CLBP_PERSCLIENT_ID"
						+ " = "
						+ "PERS_ID"
						+ " AND "
						+ BusinessObjectUtil.getFormat().formatWhereLong(
								"CLBP_PERSMITA_ID",
								(Mitarbeiter) Application.getInstance().getCurrentUser()) + " )";
			}
			return lExtraWhere;
		}

		private String buildExtraWhereCRMNichtAktiviert() throws Exception {

			String lExtraWhere = "";

			// This filter only applies when the customizing switch is active and the parameter is
			// explicitly true. The id must lie strictly between 7500000000 and 10000000000.
			if (SystemPropertiesHandler.getInstance().getIsCustomizingId4424().isAktive()) {
				ListenParameter lCRMNichtAktiv = iFilter.getParameter("FILTER_BEWOHNER_CRM_NICHT_AKTIVIERT");
				if (lCRMNichtAktiv != null &&
						lCRMNichtAktiv.getWert() != null && lCRMNichtAktiv.getBooleanWert()) {
					lExtraWhere = lExtraWhere
							+ " AND " + "PERS_ZZ_TIMESTAMP" + " IS NULL "
							+ " AND " + "PERS_ZIPPZAPP_ID" + " > "
							+ BusinessObjectUtil.getFormat().formatLong(7500000000L)
							+ " AND " + "PERS_ZIPPZAPP_ID" + " < "
							+ BusinessObjectUtil.getFormat().formatLong(10000000000L);
				}
			}
			return lExtraWhere;
		}

		/**
		 * The sort levels are dependent: field 2 is only used if field 1 is known, and field 3
		 * only if field 2 is known. Unknown or null field names stop the chain.
		 */
		private ArrayList buildOrderBy() {
			ArrayList lOrderBy = new ArrayList();

			String pColumnName = iFilter.getSortierungFeld1();
			HashMap lFields = Liste.getBewohnerFilterColumns();
			if (lFields.containsKey(pColumnName)) {
				lOrderBy.add(new BusinessObjectFieldsDefinition(
						(String) lFields.get(pColumnName),
						iFilter.getSortierungAufsteigend1().booleanValue()));
				pColumnName = iFilter.getSortierungFeld2();
				if (lFields.containsKey(pColumnName)) {
					lOrderBy.add(new BusinessObjectFieldsDefinition(
							(String) lFields.get(pColumnName),
							iFilter.getSortierungAufsteigend2().booleanValue()));
					pColumnName = iFilter.getSortierungFeld3();
					if (lFields.containsKey(pColumnName)) {
						lOrderBy.add(new BusinessObjectFieldsDefinition(
								(String) lFields.get(pColumnName),
								iFilter.getSortierungAufsteigend3().booleanValue()));
					}
				}
			}
			return lOrderBy;
		}

		private ArrayList execute(String pExtraWhere, ArrayList pOrderBy, Wohnbereich pWohnbereich, Wohngruppe pWohngruppe,
				ArrayList<Pflegeart> pPflegeart, String pPflegestufeID)
				throws Exception {
			ArrayList lList = new ArrayList();

			boolean lFilterAufPflegeart = !pPflegeart.isEmpty();
			// The flags are combined, not exclusive. Each selected group is queried on its own and
			// the results are concatenated, so a resident can appear in several groups.
			boolean lAktuelle = getBoolean(iFilter.getAktuelleBewohnerReport());
			boolean lEhemalige = getBoolean(iFilter.getEhemaligeBewohnerReport());
			boolean lAlle = getBoolean(iFilter.getAlleBewohnerReport());
			boolean lZukuenftige = getBoolean(iFilter.getZukuenftigeBewohnerReport());
			boolean lTagespflege = getBoolean(iFilter.getTagespflegeBewohnerReport());

			DanDate lAktuellVon = iAktuellVon;
			DanDate lAktuellBis = iAktuellBis;

			// Ohne übergebenen Zeitraum das aktuelle Datum verwenden.
			if (lAktuellVon == null && lAktuellBis == null) {
				lAktuellVon = Uhr.getTime();
			}

			// With "Alle" set, all the other group flags are ignored, and the care-level filter is
			// added to the WHERE clause directly instead of being passed to the group queries.
			if (!lAlle) {

				if (lAktuelle) {
					// With no range given, "current" and "future" become the interval from now to
					// now. This sets lAktuellBis for every later branch too.
					if (iAktuellVon == null && iAktuellBis == null) {
						lAktuellBis = Uhr.getTime();
					}
					lList.addAll(queryBewohnerBewerberShortAktuelle(iBewerber, lAktuellVon, lAktuellBis, pWohnbereich,
							pWohngruppe, lFilterAufPflegeart, pPflegeart, pPflegestufeID, pExtraWhere, pOrderBy,
							iMandant));
				}
				if (lEhemalige) {
					lList.addAll(queryBewohnerBewerberShortEhemalige(iBewerber, lAktuellVon, lAktuellBis, pWohnbereich,
							pWohngruppe, lFilterAufPflegeart, pPflegeart, pPflegestufeID, null, pExtraWhere, pOrderBy,
							iMandant));
				}

				if (lZukuenftige) {
					if (iAktuellVon == null && iAktuellBis == null) {
						lAktuellBis = Uhr.getTime();
					}

					lList.addAll(queryBewohnerBewerberShortZukuenftige(iBewerber, lAktuellVon, lAktuellBis, pWohnbereich,
							pWohngruppe, lFilterAufPflegeart, pPflegeart, pPflegestufeID, pExtraWhere, pOrderBy,
							iMandant));
				}

				// Day-care always covers whole days. It starts at the beginning of the von day
				// and, if no end is set, ends at the end of that same day.
				if (lTagespflege) {
					if (lAktuellVon == null) {
						lAktuellVon = Uhr.getTime();
					}
					lAktuellVon = lAktuellVon.getStartOfDay();
					if (lAktuellBis == null) {
						lAktuellBis = lAktuellVon.getEndOfDay();
					}

					lList.addAll(queryBewohnerTagespflegeHeuteAnwesend(lAktuellVon, lAktuellBis));

				}
			} else {

				pExtraWhere = pExtraWhere + Bewohner.getWherePflegestufe(pPflegestufeID, lAktuellVon, lAktuellBis);

				lList.addAll(queryBewohnerBewerberShort(iBewerber, pWohnbereich, pWohngruppe, lFilterAufPflegeart,
						pPflegeart, null, pExtraWhere, pOrderBy, iMandant));
			}

			// The concatenated group results are sorted again in memory, because the ordering of
			// each query holds only within its own part.
			ArrayList<Bewohner> lArrayList = new ArrayList<Bewohner>(lList);
			BusinessObjectFieldsComparator lComparator = new BusinessObjectFieldsComparator();
			lComparator.addColumns(pOrderBy);
			Collections.sort(lArrayList, lComparator);
			return lArrayList;
		}

		protected ArrayList filterCharacters(ArrayList pList) {
			String lCharStart = null;
			String lCharEnd = null;
			ArrayList lList = pList;

			if (iFilter.getParameter("FILTER_CHAR_START") != null) {
				// Bounds are upper-cased and compared against the upper-cased surname prefix, so
				// the range check ignores case. A parameter that is present with a null value
				// throws here.
				lCharStart = iFilter.getParameter("FILTER_CHAR_START").getWert().toUpperCase();
			}
			if (iFilter.getParameter("FILTER_CHAR_END") != null) {
				lCharEnd = iFilter.getParameter("FILTER_CHAR_END").getWert().toUpperCase();
			}

			if (lCharStart != null || lCharEnd != null) {
				int i = 0;
				while (i < lList.size()) {
					Bewohner lBewohner = (Bewohner) lList.get(i);
					boolean lSkip = false;
					if (lCharStart != null) {
						// Surnames shorter than the start bound are compared only over their own
						// length, and an equal prefix counts as below the start and is dropped.
						// Example: start "MEI" drops "ME" because "ME" equals "ME", while start
						// "MA" keeps "MA" because it goes through the full-length branch with < 0.
						if (lBewohner.getNachname().length() < lCharStart.length()) {
							String lCharStartTemp =
									lCharStart.substring(0, lBewohner.getNachname().length());
							if (lBewohner.getNachname()
									.substring(0, lCharStartTemp.length()).toUpperCase()
									.compareTo(lCharStartTemp) <= 0) {
								lSkip = true;
							}
						} else if (lBewohner.getNachname().substring(0, lCharStart.length()).toUpperCase()
								.compareTo(lCharStart) < 0) {
							lSkip = true;
						}
					}
					if (lCharEnd != null) {
						// For the end bound a short surname is cut the same way, but an equal
						// prefix is kept. Example: end "MEI" keeps "ME" and drops "MF".
						if (lBewohner.getNachname().length() < lCharEnd.length()) {
							String lCharEndTemp =
									lCharEnd.substring(0, lBewohner.getNachname().length());
							if (lBewohner.getNachname()
									.substring(0, lCharEndTemp.length()).toUpperCase()
									.compareTo(lCharEndTemp) > 0) {
								lSkip = true;
							}
						} else if (lBewohner.getNachname().substring(0, lCharEnd.length()).toUpperCase()
								.compareTo(lCharEnd) > 0) {
							lSkip = true;
						}
					}
					// The index is only advanced when nothing was removed, because remove shifts
					// the next element into position i. The list passed in is changed in place and
					// also returned.
					if (lSkip) {
						lList.remove(i);
					} else {
						i = i + 1;
					}
				}
			}
			return lList;
		}
      }
;

      private static class WBQueryBewohnerWithFilterHandlerAmbulant extends WBQueryBewohnerWithFilterHandler {

        private final boolean iInteressenten; 
        private final boolean iIntensivPflege;
        
        public WBQueryBewohnerWithFilterHandlerAmbulant(Liste pFilter, boolean pBewerber, DanDate pAktuellVon, DanDate pAktuellBis, boolean pNurBezugsPersonen, boolean pIntensivPflege, final Mandant ...pMandant)  {
            super(pFilter, pBewerber, pAktuellVon, pAktuellBis, pNurBezugsPersonen, pMandant);
            // Das Bewerber-Flag bestimmt hier, ob ausschließlich Interessenten statt Klienten
            // abgefragt werden.
            iInteressenten = pBewerber; 
            iIntensivPflege = pIntensivPflege;
        }


        @Override
        public ArrayList query() throws Exception {
            boolean lWithInteressenten = evaluateInteressenten();
            String lExtraWhere = buildExtraWhere();
            ArrayList lOrderBy = buildOrderBy();
            ArrayList lList = execute(lExtraWhere, lOrderBy, lWithInteressenten);
            // Die Entwicklerfunktion kann den Namensfilter in iFilter ändern, bevor
            // filterCharacters ihn liest. Deshalb muss der Aufruf vor filterCharacters stehen.
            DanUtil.callDeveloperFunction("changeCannylineBewohnerNameFilter", new Class[] {Liste.class}, new Object[] {iFilter});
            lList = filterCharacters(lList);

            // Die Filter nach Stammtour, Leistungsgrundlagen sowie Aufträgen und Angeboten laufen
            // nur, wenn die Bridge vorhanden ist. Ohne sie werden diese Filterparameter ignoriert.
            WBModuleAmAbrBridge lFilterBridge = DanNewFrameworkReference.getInstance().getAmAbrBridge();
            if (lFilterBridge != null) {
                lList = filterStammtouren(lList, lFilterBridge);
                lList = filterLeistungsgrundlagen(lList, lFilterBridge);
                lList = filterAuftraegeUndAngebote(lList, lFilterBridge);
            }
                        
            return lList;
        }

        private String buildExtraWhere() throws Exception {
            StringBuilder lExtraWhere = new StringBuilder("");

            WBModuleAmAbrBridge lFilterBridge = DanNewFrameworkReference.getInstance().getAmAbrBridge();
            if (lFilterBridge != null) {
                lExtraWhere.append(lFilterBridge.buildExtraWhereRZZusammenhang(iFilter, iMandant));
            }

            lExtraWhere.append(buildExtraWhereDauersignal());                        
            lExtraWhere.append(buildExtraWherePflegeunterbrechung());        
            lExtraWhere.append(buildExtraWhereInteressentAktiv());        
            lExtraWhere.append(buildExtraWhereInteressentenLeistungsgrundlage());
            lExtraWhere.append(buildExtraWhereIntensivPflege());
            lExtraWhere.append(buildExtraWhereBewohnerOffenePosten());
            lExtraWhere.append(buildExtraWhereBewohnerWohnregion());
            
            return lExtraWhere.toString();
        }


        private ArrayList buildOrderBy() {
            ArrayList lOrderBy = new ArrayList();
            lOrderBy.add(new BusinessObjectFieldsDefinition("PERS_NACHNAME"));
            lOrderBy.add(new BusinessObjectFieldsDefinition("PERS_VORNAME"));
            return lOrderBy;
        }

        private boolean evaluateInteressenten() {
            ListenParameter lInteressentenParameter = iFilter.getParameter("FILTER_INTERESSENTEN");
            // FILTER_INTERESSENTEN nimmt Interessenten zusätzlich in die Klientenabfragen auf.
            // Ohne gewählten Status werden dann nur sie geladen.
            return lInteressentenParameter != null && Boolean.TRUE.equals(lInteressentenParameter.getBooleanWert());
        }

        private ArrayList execute(String pExtraWhere, ArrayList pOrderBy, boolean pWithInteressenten) throws Exception {
            // Ein HashSet entfernt Personen, die von mehreren Statusabfragen geliefert werden, zum
            // Beispiel aktuell und zukünftig. Dadurch geht die Reihenfolge verloren, weshalb unten
            // neu sortiert wird.
            HashSet lList = new HashSet();

            boolean lAktuelle =  getBoolean(iFilter.getAktuelleBewohnerReport()  );
            boolean lEhemalige = getBoolean(iFilter.getEhemaligeBewohnerReport()  );
            boolean lAlle = getBoolean(iFilter.getAlleBewohnerReport()  );
            boolean lZukuenftige = getBoolean(iFilter.getZukuenftigeBewohnerReport()  );

            DanDate lAktuellVon = iAktuellVon;
            DanDate lAktuellBis = iAktuellBis;

            // Ohne übergebenen Zeitraum gilt der aktuelle Zeitpunkt als Stichtag. Die Abfragen für
            // ehemalige und zukünftige Klienten nutzen nur das Von-Datum, deshalb wird hier nur
            // dieses gesetzt.
            if ( lAktuellVon == null && lAktuellBis == null ) {
                lAktuellVon = Uhr.getTime();
            }

            if (iInteressenten) {
                lList.addAll(queryInteressentenShort(pExtraWhere, pOrderBy, lEhemalige, iMandant));
            } else {

                // Keine Statusauswahl oder "alle" bzw. alle drei Status gleichzeitig lädt alle
                // Klienten in einer Abfrage, statt drei Teilmengen zusammenzuführen.
                if (lAlle || (lAktuelle && lEhemalige && lZukuenftige)) {
                    lList.addAll(queryKlientenShort(pWithInteressenten, pExtraWhere, pOrderBy, iMandant));
                } else {

                    if (lAktuelle) {
                        // Geprüft werden die Felder, nicht die lokalen Variablen. lAktuellVon ist
                        // hier bereits auf jetzt gesetzt, also ergibt ein fehlender Zeitraum das
                        // Intervall von jetzt bis jetzt. Ein vom Aufrufer gesetztes, aber offenes
                        // Bis bleibt null.
                        if (iAktuellVon == null && iAktuellBis == null) {
                            lAktuellBis =  Uhr.getTime();
                        }
                        lList.addAll(queryKlientenShortAktuelle(pWithInteressenten,  lAktuellVon, lAktuellBis, pOrderBy, pExtraWhere, iMandant));
                    }

                    if (lEhemalige) {
                        ArrayList lQueryKlientenShortEhemalige = queryKlientenShortEhemalige(pWithInteressenten, lAktuellVon, pExtraWhere, pOrderBy, iMandant);
                        lList.addAll(lQueryKlientenShortEhemalige);
                    }
                    if (lZukuenftige) {
                        lList.addAll(queryKlientenShortZukuenftige(pWithInteressenten, lAktuellVon, pExtraWhere, pOrderBy, iMandant));
                    }

                    // wenn nur bewerber AUSgewaehlt
                    if (!lAktuelle && !lEhemalige && !lZukuenftige) {
                        if (pWithInteressenten) {
                            lList.addAll(queryInteressentenShort(pExtraWhere, pOrderBy, false, iMandant));
                        }
                    }

                }
            }

            // Die Sortierung nach den ORDER-BY-Spalten stellt die Reihenfolge wieder her, die das
            // HashSet aufgelöst hat.
            ArrayList<Bewohner> lArrayList = new ArrayList<>(lList);
            BusinessObjectFieldsComparator lComparator = new BusinessObjectFieldsComparator();
            lComparator.addColumns(pOrderBy);
            Collections.sort(lArrayList,lComparator);
            
            
            return lArrayList;
        }



        private ArrayList filterStammtouren(ArrayList pKlienten, WBModuleAmAbrBridge pFilterBridge) throws Exception {
            ListenParameter lStammtourenParameter = iFilter.getParameter("FILTER_STAMMTOUREN");
            if (lStammtourenParameter != null) {
                return pFilterBridge.filterKlientenNachStammtour(lStammtourenParameter.getLongWert(), pKlienten, getFirstMandantOrNull() );
            }
            return pKlienten;
        }

        private ArrayList filterLeistungsgrundlagen(ArrayList pKlienten, WBModuleAmAbrBridge pFilterBridge) throws Exception {
            ListenParameter lGrundlagenParameter; 
            ArrayList <Long> lLeistungsgrundlagenList = new ArrayList<Long>();
            // Liest "FILTER_LEISTUNGSGRUNDLAGEN0", "...1" usw. bis zur ersten Lücke. Fehlt Index
            // 0, bleibt die Liste leer und der Filter wird übersprungen, auch wenn höhere Indizes
            // gesetzt sind.
            for (int i = 0; i < Integer.MAX_VALUE; i++) {
                lGrundlagenParameter = iFilter.getParameter("FILTER_LEISTUNGSGRUNDLAGEN" + i);
                if (lGrundlagenParameter != null) {
                    lLeistungsgrundlagenList.add(lGrundlagenParameter.getLongWert());
                }
                if (lGrundlagenParameter == null) {
                    break;
                }
            }

            if (!lLeistungsgrundlagenList.isEmpty()) {
                ListenParameter lGrundlagenUnd = iFilter.getParameter("FILTER_UND_LEISTUNGSGRUNDLAGEN");
                boolean lAnd = lGrundlagenUnd != null && Boolean.TRUE.equals(lGrundlagenUnd.getBooleanWert());

                // Es wird nur der erste Mandant übergeben, bei mehreren Mandanten werden die
                // übrigen hier nicht berücksichtigt.
                return pFilterBridge.filterKlientenNachLeistungsgrundlagen(lLeistungsgrundlagenList, pKlienten, lAnd, getFirstMandantOrNull());
            }

            return pKlienten;
        }

        private ArrayList filterAuftraegeUndAngebote(ArrayList pKlienten, WBModuleAmAbrBridge pFilterBridge) throws Exception {
            ArrayList<String> lSelectedFilterList = new ArrayList<>();
            addNotNullParameter(lSelectedFilterList, "FILTER_VERTRAG_BEENDET");
            addNotNullParameter(lSelectedFilterList, "FILTER_VERTRAG_GEDRUCKT");
            addNotNullParameter(lSelectedFilterList, "FILTER_VERTRAG_ERSTELLT");
            addNotNullParameter(lSelectedFilterList, "FILTER_KEIN_VERTRAG");
            addNotNullParameter(lSelectedFilterList, "FILTER_ANGEBOT_ABGELEHNT");
            addNotNullParameter(lSelectedFilterList, "FILTER_PFLEGEVERTRAG_ERSTELLT");
            addNotNullParameter(lSelectedFilterList, "FILTER_ANGEBOT_GEDRUCKT");
            addNotNullParameter(lSelectedFilterList, "FILTER_ANGEBOT_ERSTELLT");
            addNotNullParameter(lSelectedFilterList, "FILTER_KEIN_ANGEBOT");

            if (!lSelectedFilterList.isEmpty()) {
                return pFilterBridge.filterKlientenNachAuftraegenUndAngeboten(lSelectedFilterList, pKlienten);
            }
            return pKlienten;
        }

        private void addNotNullParameter(ArrayList<String> pFilterList, String pFilterBezeichnung) {
            ListenParameter lParameter = iFilter.getParameter(pFilterBezeichnung);
            // Ein Parameter zählt nur, wenn sein Wert TRUE ist. Ein vorhandener Parameter mit
            // false oder null wird übergangen.
            if (lParameter != null && Boolean.TRUE.equals(lParameter.getBooleanWert())) {
                pFilterList.add(pFilterBezeichnung);
            }
        }

        private String buildExtraWherePflegeunterbrechung() throws Exception {
            String lExtraWhere = "";
            ListenParameter lPflegeunterbrechung = iFilter.getParameter("FILTER_PFLEGEUNTERBRECHUNG");
            if (lPflegeunterbrechung != null && Boolean.TRUE.equals(lPflegeunterbrechung.getBooleanWert())) {
                // Es zählen Abwesenheiten, die sich mit dem heutigen Tag von 0 Uhr bis Tagesende
                // überschneiden. Stornierte Abwesenheiten sind ausgeschlossen.
                DanDate lJetzt = DanProgram.getActivatedProgram().getUhrHandler().getTime();
                DanDate lVon = lJetzt.getStartOfDay();
                DanDate lBis = lJetzt.getEndOfDay();
                lExtraWhere =  lExtraWhere +  " AND "
                    + " EXISTS " 
                    + " ( " 
                    +   " SELECT  1 "
                    + " FROM ABWESENHEITEN"
                    + " WHERE ABWE_PERSCLIENT_ID = PERS_ID AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("ABWE_STORNIERT_KZ", Boolean.FALSE) + " AND " + ( Validation.getWhereFuerUeberschneidungsPruefung(Abwesenheit.class, "ABWESEND_VON", "ABWESEND_BIS", lVon, lBis, BusinessObjectUtil.getFormat(), true, true)) 
                    + " ) ";
            }

            return lExtraWhere;
        }

        private String buildExtraWhereInteressentAktiv() {
            ListenParameter lParamAlle = iFilter.getParameter("FILTER_INTERESSENTEN_ALLE");
            ListenParameter lParamAktiv = iFilter.getParameter("FILTER_INTERESSENTEN_AKTIV");
            ListenParameter lParamNichtAktiv = iFilter.getParameter("FILTER_INTERESSENTEN_NICHT_AKTIV");

            final boolean lAlle = lParamAlle != null && Boolean.TRUE.equals(lParamAlle.getBooleanWert());
            final boolean lAktiv = lParamAktiv != null && Boolean.TRUE.equals(lParamAktiv.getBooleanWert());
            final boolean lNichtAktiv = lParamNichtAktiv != null && Boolean.TRUE.equals(lParamNichtAktiv.getBooleanWert());

            // Nur wenn genau eine der beiden Optionen gesetzt und "alle" nicht gewählt ist, wird
            // nach PERS_AKTUELL_KZ eingeschränkt.
            if (!lAlle && lAktiv && !lNichtAktiv) {
                return " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_AKTUELL_KZ", Boolean.TRUE);
            }
            if (!lAlle && !lAktiv && lNichtAktiv) {
                return " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_AKTUELL_KZ", Boolean.FALSE);
            }
            // Werden Interessenten abgefragt und ist keine der drei Aktiv-Optionen gewählt,
            // liefert die Bedingung PERS_ID IS NULL bewusst keine Treffer. Sind "aktiv" und "nicht
            // aktiv" beide gewählt, bleibt der Filter leer.
            if (iInteressenten && !lAlle && !lAktiv && !lNichtAktiv) {
                return " AND PERS_ID IS NULL ";
            }
            return "";
        }

        private String buildExtraWhereInteressentenLeistungsgrundlage() {
            String lExtraWhere = "";
            // Die gewählten Kennzeichen werden mit UND verknüpft, wenn
            // FILTER_UND_LEISTUNGSGRUNDLAGEN gesetzt ist, sonst mit ODER. Das Ganze wird
            // geklammert, damit ein ODER die übrigen AND-Bedingungen der Abfrage nicht aufbricht.
            // Beispiel mit SGB V und SGB XI ohne UND ergibt "AND ( SGB_V OR SGB_XI )".
            String lAndOr;
            ListenParameter lParam = iFilter.getParameter("FILTER_UND_LEISTUNGSGRUNDLAGEN");
            if (lParam != null && Boolean.TRUE.equals(lParam.getBooleanWert())) {
                lAndOr = " AND ";
            } else {
                lAndOr = " OR ";
            }

            lParam = iFilter.getParameter("FILTER_INTERESSENTEN_SGB_V_KZ");
            if (lParam != null && Boolean.TRUE.equals(lParam.getBooleanWert())) {
                lExtraWhere = lExtraWhere + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_SGB_V_KZ", Boolean.TRUE);
            }

            lParam = iFilter.getParameter("FILTER_INTERESSENTEN_SGB_XI_KZ");
            if (lParam != null && Boolean.TRUE.equals(lParam.getBooleanWert())) {
                // Der Verknüpfer wird nur zwischen zwei Bedingungen gesetzt, nie vor der ersten.
                if (lExtraWhere.length() > 0) {
                    lExtraWhere = lExtraWhere + lAndOr;
                }
                lExtraWhere = lExtraWhere + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_SGB_XI_KZ", Boolean.TRUE);
            }

            lParam = iFilter.getParameter("FILTER_INTERESSENTEN_HAUSWIRTSCHAFT_KZ");
            if (lParam != null && Boolean.TRUE.equals(lParam.getBooleanWert())) {
                if (lExtraWhere.length() > 0) {
                    lExtraWhere = lExtraWhere + lAndOr;
                }
                lExtraWhere = lExtraWhere + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_HAUSWIRTSCHAFT_KZ", Boolean.TRUE);
            }

            lParam = iFilter.getParameter("FILTER_INTERESSENTEN_SONSTIGE_LEIST_KZ");
            if (lParam != null && Boolean.TRUE.equals(lParam.getBooleanWert())) {
                if (lExtraWhere.length() > 0) {
                    lExtraWhere = lExtraWhere + lAndOr;
                }
                lExtraWhere = lExtraWhere + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_SONSTIGE_LEIST_KZ", Boolean.TRUE);
            }

            if (lExtraWhere.length() > 0) {
                lExtraWhere = " AND  ( " + lExtraWhere + " ) ";
            }

            return lExtraWhere;
        }


        private String buildExtraWhereIntensivPflege() throws Exception {
            String lExtraWhere = "";

            if (iIntensivPflege) {
                @SuppressWarnings("unchecked")
                ArrayList<Bewohner> lIntensivPflegeKlientList = DanNewFrameworkReference.getInstance().getAmAbrBridge().getIntensivPflegeKlientList();
                // Eine leere Liste ergibt keine IN-Bedingung, der Intensivpflegefilter schränkt
                // dann gar nicht ein. Auf die Bridge wird hier ohne Null-Prüfung zugegriffen.
                if ( ! lIntensivPflegeKlientList.isEmpty() ) {
                    lExtraWhere =   lExtraWhere + " AND " + BusinessObjectUtil.getFormat().formatWhereInLong("PERS_ID", lIntensivPflegeKlientList ); 
                }
            }

            return lExtraWhere;

        }
        
        private String buildExtraWhereBewohnerWohnregion() throws Exception {
            ListenParameter lWohnregion = iFilter.getParameter("FILTER_WOHNREGIONEN");
            if (lWohnregion != null && lWohnregion.getWert() != null) {
                return " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_WORE_ID", lWohnregion.getLongWert());
            }
            return "";
        }
    }

	private static ArrayList queryBewohnerBewerberShort(Liste pFilter,
			boolean pBewerber,
			DanDate pAktuellVon, DanDate pAktuellBis,
			boolean pNurBezugsPersonen,
			Mandant... pMandant) throws Exception {
		// This overload only disables the intensive-care filter.
		return queryBewohnerBewerberShort(pFilter, pBewerber, pAktuellVon, pAktuellBis, pNurBezugsPersonen, false, pMandant);
	}

	public static ArrayList queryBewohnerBewerberShort(Liste pFilter,
			boolean pBewerber,
			DanDate pAktuellVon, DanDate pAktuellBis,
			boolean pNurBezugsPersonen,
			boolean pIntensivPflegeFilter,
			Mandant... pMandant) throws Exception {
		// The ambulant handler is chosen whenever any ambulant licence is valid; otherwise the
		// base handler is used, which ignores the intensive-care flag.
		if (DanAmbulant.isAnyLicenceAmbulantValid()) {
			WBQueryBewohnerWithFilterHandler lHandler = new WBQueryBewohnerWithFilterHandlerAmbulant(pFilter, pBewerber, pAktuellVon, pAktuellBis, pNurBezugsPersonen, pIntensivPflegeFilter, pMandant);
			return lHandler.query();
		} else {
			WBQueryBewohnerWithFilterHandler lHandler = new WBQueryBewohnerWithFilterHandler(pFilter, pBewerber, pAktuellVon, pAktuellBis, pNurBezugsPersonen, pMandant);
			return lHandler.query();
		}
	}

	@SuppressWarnings("unchecked")
	private static ArrayList queryKlientenShortAktuelle(boolean pWithInteressenten, DanDate pAktuellVon, DanDate pAktuellBis,
			ArrayList pOrderBy,
			String pExtraWhere, Mandant... pMandant) throws Exception {
		String lWhere = "";
		// A null or empty mandant array falls back to the current mandant.
		if (pMandant != null && pMandant.length >= 1) {
			lWhere = BusinessObjectUtil
					.getFormat()
					.formatWhereInLong(
							"PERS_MAND_ID",
							new ArrayList(Arrays.asList(pMandant)));
		} else {
			lWhere = BusinessObjectUtil
					.getFormat()
					.formatWhereCurrentMandant(
							Bewohner.class);
		}
		lWhere = lWhere
				+ " AND "
				+ BusinessObjectUtil.getFormat().formatWhereLong(
						"PERS_PTYP_ID",
						Person.PTYP_BEWOHNER)
				+ " AND "
				+ (pWithInteressenten ? " ( " : "")
				+ BusinessObjectUtil.getFormat().formatWhereBoolean(
						"PERS_BEWOHNER_KZ",
						Boolean.TRUE)
				+ " AND "
				+ " EXISTS "
				+ " ( "
				+ " SELECT "
				+ " 1 "
				+ " FROM "
				+ "AUFNAHMEHISTORIE"
				+ " WHERE "
				+ "AUHI_PERSCLIENT_ID"
				+ " = "
				+ "PERS_ID"
				+ " AND "
				+ BusinessObjectUtil
						.getFormat()
						.formatWhereBoolean(
								"AUHI_STORNIERT_KZ",
								Boolean.FALSE)
				+ " AND "
				+ BusinessObjectUtil
						.getFormat()
						.formatWhereBoolean(
								"AUHI_BEWERBER_KZ",
								Boolean.FALSE)
				+ " AND "
				+ BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(
						Aufnahmehistorie.class,
						"AUHI_GUELTIG_VON",
						"AUHI_GUELTIG_BIS",
						pAktuellVon,
						pAktuellBis, false, true) + " ) ";
		// Applicants are included regardless of admission history and period.
		if (pWithInteressenten) {
			lWhere = lWhere
					+ " OR ("
					+ BusinessObjectUtil
							.getFormat()
							.formatWhereBoolean(
									"PERS_BEWERBER_KZ",
									Boolean.TRUE) + ") )";
		}
		if (pExtraWhere != null) {
			lWhere += pExtraWhere;
		}

		return queryBewohnerShort(lWhere, pOrderBy, null);
	}

  // ---------------------------------
  // SQL-Funktionen
  // ---------------------------------
  private static class QueryForManuelleDok {

    /**
     * Holds the Aufnahme query together with the Bewohner query joined into it, so callers can set
     * Bewohner columns before running the Aufnahme query.
     */
    private final QueryDefinition iAufnahme;
    private final QueryDefinition iBewohner;

    public QueryForManuelleDok(QueryDefinition pAufnahme, QueryDefinition pBewohner) {
      iAufnahme = pAufnahme;
      iBewohner = pBewohner;
    }

  }

  /**
   * Gibt eine Liste mit ehemaligen Bewohnern zurück.
   *
   * @param pWithInteressenten fügt Interessenten zur Liste hinzu
   * @param pEhemaligAb Datum, ab dem die Bewohner ehemalig sind. Hier kann z.B. das heutige Datum übergeben werden.
   *          Es werden alle Bewohner zurückgegeben, die ihre Aufnahme vor diesem Datum beendet haben.
   * @param pExtraWhere zusätzliche where Bedingungen
   * @param pOrderBy ArrayList<Order>
   * @param pMandant Mandant oder Mandanten
   * @return List of NatuerlichePerson die die Bedingungen erfülllen
   */
  private static ArrayList queryKlientenShortEhemalige(boolean pWithInteressenten, DanDate pEhemaligAb, Object pExtraWhere, ArrayList pOrderBy, Mandant... pMandant) throws Exception {
    String lEhemaligAb = BusinessObjectUtil.getFormat().formatDate(pEhemaligAb);
    // Bewohner Mandant
    String lWhere = "";
    // An explicit Mandant list takes priority; null or empty falls back to the current Mandant of
    // Bewohner.
    if (pMandant != null && pMandant.length >= 1) {
      lWhere = BusinessObjectUtil.getFormat().formatWhereInLong("PERS_MAND_ID", new ArrayList(Arrays.asList(pMandant)));
    } else {
      lWhere = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class);
    }
    // PersonType
    lWhere += " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER) + " AND "
        + (pWithInteressenten ? " ( " : "")
        + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE) + " AND "
        + " EXISTS " + " ( " + " SELECT " + "AUHI_ID" + " FROM " + "AUFNAHMEHISTORIE" + " WHERE " + "AUHI_PERSCLIENT_ID" + " = "
        + "PERS_ID" + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE) + " AND " + lEhemaligAb + " >= "
        + "AUHI_GUELTIG_VON" + " ) " + " AND " + " NOT " + " EXISTS " + " ( " + " SELECT " + "AUHI_ID" + " FROM " + "AUFNAHMEHISTORIE"
        + " WHERE " + "AUHI_PERSCLIENT_ID" + " = " + "PERS_ID" + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND "
        + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE) + " AND " + " ( " + lEhemaligAb + " <= " + "AUHI_GUELTIG_BIS" + " OR "
        + "AUHI_GUELTIG_BIS" + " IS NULL " + " )  ) ";
    // Closes the bracket opened before PERS_BEWOHNER_KZ, so Interessenten bypass the stay history
    // test but still keep the Mandant and person type filter.
    if (pWithInteressenten) {
      lWhere += " OR  ( " + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWERBER_KZ", Boolean.TRUE) + " ) ) ";
    }
    // pExtraWhere is appended as is, without a leading " AND ", so the caller has to supply the
    // connector.
    if (pExtraWhere != null) {
      lWhere += pExtraWhere;
    }
    return queryBewohnerShort(lWhere, pOrderBy, null);
  }

  /**
   * Gibt eine Liste der zukünftigen Bewohner eines Mandanten zurück.
   *
   * @param pWithInteressenten Interessenten mit in der Liste
   * @param pZukuenftigeAb Angabe ab wann der Aufenthalt der Zukünftigen Bewohner beginnt. pZukuenftigeAb muss
   *          kleiner sein als das Aufnahmedatum. Für eine Liste aller Zukünftigen Bewohner kann hier das heutige Datum
   *          übergeben werden.
   * @param pExtraWhere String, das der Where-Bedingung angehängt wird.
   * @param pOrderBy ArrayList<Order>
   * @param pMandant Mandant Mandant oder Mandanten
   * @return List of NatuerlichePerson die die Bedingungen erfüllen.
   */
  private static ArrayList queryKlientenShortZukuenftige(boolean pWithInteressenten, DanDate pZukuenftigeAb, Object pExtraWhere, ArrayList pOrderBy, Mandant... pMandant) throws Exception {
    String lZukuenftigAb = BusinessObjectUtil.getFormat().formatDate(pZukuenftigeAb);
    // Bewohner Mandant
    String lWhere = "";
    if (pMandant != null && pMandant.length >= 1) {
      lWhere = BusinessObjectUtil.getFormat().formatWhereInLong("PERS_MAND_ID", new ArrayList(Arrays.asList(pMandant)));
    } else {
      lWhere = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class);
    }
    // PersonType
    lWhere += " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER) + " AND "
        + (pWithInteressenten ? " ( " : "") + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE) + " AND "
        + " EXISTS " + " ( " + " SELECT " + "AUHI_ID" + " FROM " + "AUFNAHMEHISTORIE" + " WHERE " + "AUHI_PERSCLIENT_ID" + " = "
        + "PERS_ID" + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE) + " AND "
        + "AUHI_GUELTIG_VON" + " > " + lZukuenftigAb + " ) " + " AND " + " NOT " + " EXISTS " + " ( " + " SELECT " + "AUHI_ID" + " FROM "
        + "AUFNAHMEHISTORIE" + " WHERE " + "AUHI_PERSCLIENT_ID" + " = " + "PERS_ID" + " AND "
        + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE) + " AND " + " ( "
        + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(Aufnahmehistorie.class, "AUHI_GUELTIG_VON", "AUHI_GUELTIG_BIS", pZukuenftigeAb,
            pZukuenftigeAb, false, true)
        + " )  ) ";
    if (pWithInteressenten) {
      lWhere += " OR  ( " + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWERBER_KZ", Boolean.TRUE) + " ) ) ";
    }
    if (pExtraWhere != null) {
      lWhere += pExtraWhere;
    }
    return queryBewohnerShort(lWhere, pOrderBy, null);
  }

  /**
   * Führt ein Select der Spalten mit "short" Angaben für die Klienten aus.
   *
   * @param pWithInteressenten Interessenten mit in der Liste
   * @param pExtraWhere String, das der Where-Bedingung angehängt wird.
   * @param pOrderBy ArrayList<Order>
   * @param pMandant Mandant oder Mandanten
   * @return List of NatuerlichePerson die die Bedingungen erfüllen.
   */
  private static ArrayList queryKlientenShort(boolean pWithInteressenten, String pExtraWhere, ArrayList pOrderBy, Mandant... pMandant) throws Exception {
    // Bewohner Mandant
    String lWhere = "";
    if (pMandant != null && pMandant.length >= 1) {
      lWhere = BusinessObjectUtil.getFormat().formatWhereInLong("PERS_MAND_ID", new ArrayList(Arrays.asList(pMandant)));
    } else {
      lWhere = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class);
    }
    // The bracket opened for Interessenten is closed in the branch below; without it the OR would
    // bind to the Mandant condition and widen the result.
    lWhere += " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER) + " AND "
        + (pWithInteressenten ? " ( " : "") + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE);
    if (pWithInteressenten) {
      lWhere += " OR " + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWERBER_KZ", Boolean.TRUE) + " ) ";
    }
    if (pExtraWhere != null) {
      lWhere += pExtraWhere;
    }
    return queryBewohnerShort(lWhere, pOrderBy, null);
  }

  /**
   * Führt ein Select der Spalten mit "short" Angaben für die Interessenten aus.
   *
   * @param pExtraWhere String, das der Where-Bedingung angehängt wird.
   * @param pOrderBy ArrayList<Order>
   * @param pEhemaligenKlientenOnly nur Interessenten, die auch Bewohner sind
   * @param pMandant Mandant Mandant oder Mandanten
   * @return List of NatuerlichePerson die die Bedingungen erfüllen.
   */
  private static ArrayList queryInteressentenShort(String pExtraWhere, ArrayList pOrderBy, boolean pEhemaligenKlientenOnly, Mandant... pMandant) throws Exception {
    // Bewohner Mandant
    String lWhere = "";
    if (pMandant != null && pMandant.length >= 1) {
      lWhere = BusinessObjectUtil.getFormat().formatWhereInLong("PERS_MAND_ID", new ArrayList(Arrays.asList(pMandant)));
    } else {
      lWhere = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class);
    }

    lWhere += " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER) + " AND "
        + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWERBER_KZ", Boolean.TRUE);

    // Restricts to Interessenten who are also flagged as Bewohner, added as another AND beside
    // PERS_BEWERBER_KZ.
    if (pEhemaligenKlientenOnly) {
      lWhere += " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE);
    }

    if (pExtraWhere != null) {
      lWhere += pExtraWhere;
    }
    return queryBewohnerShort(lWhere, pOrderBy, null);
  }

  /**
   * Liefert einen Where-String für Listen
   *
   * @param pFilter Liste
   * @param pBusinessObject BusinessObject
   * @param pGueltigVon Feldname
   * @param pGueltigBis Feldname
   * @param pAktuellVon Datum
   * @param pAktuellBis Datum
   * @return String
   * @throws Exception falls ein Fehler aufgetreten ist
   */
  private static String getFilterZeitBereich(Liste pFilter, Class pBusinessObject, String pGueltigVon, String pGueltigBis, DanDate pAktuellVon, DanDate pAktuellBis) throws Exception {
    // The nullable report flags are reduced to plain booleans before the date condition is built.
    boolean lAktuell = getBoolean(pFilter.getAktuelleBewohnerReport());
    boolean lEhemalig = getBoolean(pFilter.getEhemaligeBewohnerReport());
    boolean lAlle = getBoolean(pFilter.getAlleBewohnerReport());
    boolean lZukuenftige = getBoolean(pFilter.getZukuenftigeBewohnerReport());
    boolean lTagespflege = getBoolean(pFilter.getTagespflegeBewohnerReport());
    return getFilterZeitBereich(lAktuell, lEhemalig, lAlle, lZukuenftige, lTagespflege, pBusinessObject, pGueltigVon, pGueltigBis, pAktuellVon, pAktuellBis);
  }

  /**
   * A null flag from the filter counts as not selected.
   */
  private static boolean getBoolean(Boolean pBoolean) {
    if (pBoolean != null) {
      return pBoolean.booleanValue();
    } else {
      return false;
    }
  }

  /**
   * Erstellt den Where-String um die Liste nach den Zeitbereichen einzuteilen
   *
   * @param pAktuelle boolean
   * @param pEhemalige boolean
   * @param pAlle boolean
   * @param pZukuenftige boolean
   * @param pTagespflege boolean
   * @param pBusinessObject Klasse
   * @param pGueltigVon Spaltenname
   * @param pGueltigBis Spaltenname
   * @param pAktuellVon DanDate
   * @param pAktuellBis DanDate
   * @return String
   * @throws Exception falls ein Fehler aufgetreten ist
   */
  private static String getFilterZeitBereich(boolean pAktuelle, boolean pEhemalige, boolean pAlle, boolean pZukuenftige, boolean pTagespflege, Class pBusinessObject, String pGueltigVon,
      String pGueltigBis, DanDate pAktuellVon, DanDate pAktuellBis) throws Exception {
    // Aktuelle: Zeitraum überschneidet den aktuellen Zeitraum, Ehemalige: Zeitraum endet vor dem aktuellen Beginn,
    // Zukünftige: Zeitraum beginnt nach dem aktuellen Tag
    String lWhere;
    // An empty result means no date restriction; every other combination starts with " AND " so it
    // can be appended directly to an existing condition.
    if (pAlle || (pAktuelle && pEhemalige && pZukuenftige)) {
      lWhere = "";
    } else {
      DatabaseFormatter format = BusinessObjectUtil.getFormat();
      if (pAktuelle && pEhemalige) {
        // Ehemalige here means the period ended before pAktuellVon; an open end (null) is replaced
        // by pAktuellVon itself, so the strict "<" turns it false and open stays are never counted
        // as former.
        lWhere = " AND  (  ( " + format.formatWhereDateTimeBetween(pBusinessObject, pGueltigVon, pGueltigBis, pAktuellVon, pAktuellBis, false, true) + " ) " + " OR " + " ( "
            + format.ersatzwertFallsNull(pGueltigBis, format.formatDate(pAktuellVon)) + " < "
            + format.formatDate(pAktuellVon) + " AND " + pGueltigVon + " < " + format.formatDate(pAktuellVon)
            + " )  ) ";
      } else if (pAktuelle && pZukuenftige) {
        // Future stays start on the day after pAktuellVon at the earliest, so a stay starting on
        // pAktuellVon itself is matched only by the current-range branch.
        lWhere = " AND  (  ( " + format.formatWhereDateTimeBetween(pBusinessObject, pGueltigVon, pGueltigBis, pAktuellVon, pAktuellBis, false, true) + " ) " + " OR " + " ( "
            + format.formatWhereDateTimeBetween(pGueltigVon, pAktuellVon.getNextDay(), null, false, true) + " )  ) ";
      } else if (pEhemalige && pZukuenftige) {
        lWhere = " AND  (  ( " + format.formatWhereDateTimeBetween(pGueltigVon, pAktuellVon.getNextDay(), null, false, true) + " ) " + " OR " + " ( "
            + format.ersatzwertFallsNull(pGueltigBis, format.formatDate(pAktuellVon)) + " < "
            + format.formatDate(pAktuellVon) + " AND " + pGueltigVon + " < " + format.formatDate(pAktuellVon)
            + " )  ) ";
      } else if (pAktuelle) {
        lWhere = " AND " + format.formatWhereDateTimeBetween(pBusinessObject, pGueltigVon, pGueltigBis, pAktuellVon, pAktuellBis, false, true);
      } else if (pEhemalige) {
        lWhere = " AND " + format.formatWhereDateTimeBetween(pBusinessObject, pGueltigVon, pGueltigBis, null, pAktuellVon, false, true);
      } else if (pZukuenftige) {
        lWhere = " AND " + format.formatWhereDateTimeBetween(pGueltigVon, pAktuellVon.getNextDay(), null, false, true);
      } else {
        // No flag set yields an always-false condition, so the list comes back empty rather than
        // unfiltered.
        lWhere = " AND + 1 = 0 ";
      }
    }
    // Tagespflege overrides whatever the other flags built: the previous lWhere is discarded, not
    // combined, so setting it together with Ehemalige or Zukuenftige still yields only the day
    // range.
    if (pTagespflege) {
      DanDate lAktuellVon = pAktuellVon;
      // Without a given start the current time is used, and it is cut to the start of the day, so
      // a missing end covers exactly that one calendar day.
      if (lAktuellVon == null) {
        lAktuellVon = Uhr.getTime();
      }
      lAktuellVon = lAktuellVon.getStartOfDay();
      DanDate lAktuellBis = pAktuellBis;
      if (lAktuellBis == null) {
        lAktuellBis = lAktuellVon.getEndOfDay();
      }
      lWhere = " AND " + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(pBusinessObject, pGueltigVon, pGueltigBis, lAktuellVon, lAktuellBis, false, true);
    }
    return lWhere;
  }

  /**
   * Liefert eine Liste mit allen Bewohnern ohne eine ZippZappId
   *
   * @return ArrayList
   * @throws Exception wenn ein Fehler im Datenbankzugriff auftritt
   */
  public static ArrayList queryBewohnerOhneZippZappId() throws Exception {
    String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) + " AND "
        + "PERS_PTYP_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER) + " AND "
        + "PERS_BEWOHNER_KZ" + " = " + BusinessObjectUtil.getFormat().formatBoolean(Boolean.TRUE) + " AND "
        + "PERS_ZIPPZAPP_ID" + " IS NULL ";
    // Name and birth date order keeps people with the same name next to each other.
    String orderByClause = " ORDER BY " + "PERS_NACHNAME"
        + ", " + "PERS_VORNAME"
        + ", " + "PERS_GEBURTSDATUM";
    return queryBewohner(whereClause, orderByClause);
  }

  /**
   * Liefert den einzelnen Bewohner für eine gesuchte ZippZappId
   *
   * @param zippZappId Long
   * @return Bewohner
   * @throws Exception wenn ein Fehler im Datenbankzugriff auftritt
   */
  public static Bewohner getBewohnerPerZippZappId(Long zippZappId) throws Exception {
    String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) + " AND "
        + "PERS_PTYP_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER) + " AND "
        + "PERS_BEWOHNER_KZ" + " = " + BusinessObjectUtil.getFormat().formatBoolean(Boolean.TRUE) + " AND "
        + "PERS_ZIPPZAPP_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(zippZappId);
    ArrayList liste = queryBewohner(whereClause, "");
    // With several matches only the first row is returned; the query has no ORDER BY, so which one
    // is not fixed.
    if (liste.isEmpty()) {
      return null;
    } else {
      return (Bewohner) liste.get(0);
    }
  }

  /**
   * Liefert einen Bewohner mit dem gesuchten Nachnamen, Vornamen und Geburtsdatum
   *
   * @param nachname String
   * @param vorname String
   * @param geburtsdatum DanDate
   * @return Bewohner
   * @throws Exception falls ein Datenbankfehler aufgetreten ist
   */
  public static Bewohner getBewohner(String nachname, String vorname, DanDate geburtsdatum) throws Exception {
    return getBewohner(nachname, vorname, geburtsdatum, false);
  }

  /**
   * Liefert einen Bewohner mit dem gesuchten Nachnamen, Vornamen und Geburtsdatum
   *
   * @param nachname String
   * @param vorname String
   * @param geburtsdatum DanDate
   * @param pNoGeburtsdatum boolean ignoriere das Geburtsdatum
   * @return Bewohner
   * @throws Exception falls ein Datenbankfehler aufgetreten ist
   */
  public static Bewohner getBewohner(String nachname, String vorname, DanDate geburtsdatum, boolean pNoGeburtsdatum) throws Exception {

    TableDescription bewohnerTable = BusinessObject.getTableDescription(Bewohner.class);

    ColumnDescription nachnameColumn = bewohnerTable.getColumn("PERS_NACHNAME");
    ColumnDescription vornameColumn = bewohnerTable.getColumn("PERS_VORNAME");

    String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) + " AND " //$NON-NLS-1$
        + "PERS_PTYP_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER) + " AND " //$NON-NLS-1$ //$NON-NLS-2$
        + BusinessObjectUtil.getFormat().formatWhereString(nachnameColumn, nachname) + " AND " //$NON-NLS-1$
        + BusinessObjectUtil.getFormat().formatWhereString(vornameColumn, vorname)
        + (pNoGeburtsdatum ? "" //$NON-NLS-1$
            : " AND " + BusinessObjectUtil.getFormat().formatWhereDate("PERS_GEBURTSDATUM", geburtsdatum));
    // Several people with the same name give back only the first row of an unordered query.
    ArrayList liste = queryBewohner(whereClause, "");
    if (liste.isEmpty()) {
      return null;
    } else {
      return (Bewohner) liste.get(0);
    }
  }

  public static Bewohner getBewohner(Long pId) throws Exception {
    return getBewohner(pId, Application.getInstance().getDanConnection());
  }

  /**
   * Liest den zugehörigen Bewohner aus der Datenbank
   *
   * @param pId Id des Bewohners.
   * @param pDanConnection Datenbankanbindung
   * @return Bewohner
   * @throws Exception falls ein Datenbankfehler oder ein Validationsfehler auftritt.
   */
  public static Bewohner getBewohner(Long pId, DanConnection pDanConnection) throws Exception {
    return getBewohner(pId, false, pDanConnection);
  }

  /**
   * Liest den zugehörigen Bewohner aus der Datenbank
   *
   * @param pId Id des Bewohners.
   * @param pWithAnrede Anrede mitlesen
   * @param pDanConnection Datenbankanbindung
   * @return Bewohner
   * @throws Exception falls ein Datenbankfehler oder ein Validationsfehler auftritt.
   */
  public static Bewohner getBewohner(Long pId, boolean pWithAnrede, DanConnection pDanConnection) throws Exception {

    QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
    if (pWithAnrede) {
      bewohnerQuery.addJoinQuery("PERS_ANRE_ID", new QueryDefinition(Anrede.class));
    }
    bewohnerQuery.setWhereClause("PERS_ID = " + pDanConnection.getDatabaseFormatter().formatLong(pId)); //$NON-NLS-1$
    // Unlike the other lookups, a missing Bewohner here raises a validation exception instead of
    // returning null.
    ArrayList liste = bewohnerQuery.executeQuery(pDanConnection);
    if (liste.isEmpty()) {
      // The exception carries a Bewohner built from the id only, so the message can name the row
      // that was not found.
      throw new DanRowValidationException(2, new Bewohner(pId));
    } else {
      return (Bewohner) liste.get(0);
    }
  }

  /**
   * Liest den zugehörigen Bewohner aus der Datenbank inklusive des LAND-Objektes
   *
   * @param id Id des Bewohners.
   * @return Bewohner
   * @throws Exception falls ein Datenbankfehler oder ein Validationsfehler auftritt.
   */
  public static Bewohner getBewohnerMitLand(Long id) throws Exception {
    QueryDefinition bewoQuery = new QueryDefinition(Bewohner.class);
    QueryDefinition staatQuery = new QueryDefinition(Staat.class);
    bewoQuery.addJoinQuery("PERS_LAND_ID", staatQuery);
    bewoQuery.setWhereClause("PERS_ID = " + BusinessObjectUtil.getFormat().formatLong(id));
    // Runs on the default connection; a missing row gives null rather than an exception.
    ArrayList liste = bewoQuery.executeQuery();
    if (liste.isEmpty()) {
      return null;
    } else {
      return (Bewohner) liste.get(0);
    }
  }

  /**
   * Liest den zugehörigen Bewohner aus der Datenbank inklusive des ANREDE-Objektes
   *
   * @param pDanConnection Datenbankanbindung
   * @param pBewohner Bewohner.
   * @return Bewohner
   * @throws Exception falls ein Datenbankfehler oder ein Validationsfehler auftritt.
   */
  public static Bewohner getBewohnerMitAnrede(DanConnection pDanConnection, Bewohner pBewohner) throws Exception {
    QueryDefinition lBewohnerQuery = new QueryDefinition(Bewohner.class);
    QueryDefinition lAnredeQuery = new QueryDefinition(Anrede.class);
    lBewohnerQuery.addJoinQuery("PERS_ANRE_ID", lAnredeQuery);
    lBewohnerQuery.setWhereClause("PERS_ID = " + pDanConnection.getDatabaseFormatter().formatLong(pBewohner.getId()));
    // Only pBewohner's id is used; the object is re-read with its Anrede joined, and null comes
    // back if the row no longer exists.
    ArrayList liste = lBewohnerQuery.executeQuery(pDanConnection);
    if (liste.isEmpty()) {
      return null;
    } else {
      return (Bewohner) liste.get(0);
    }
  }

  /**
   * Liest den zugehörigen Bewohner aus der Datenbank inklusive des TITEL-Objektes
   *
   * @param pBewohner Bewohner.
   * @return Bewohner
   * @throws Exception falls ein Datenbankfehler oder ein Validationsfehler auftritt.
   */
  public static Bewohner getBewohnerMitTitel(Bewohner pBewohner) throws Exception {
    QueryDefinition lBewohnerQuery = new QueryDefinition(Bewohner.class);
    QueryDefinition lTitelQuery = new QueryDefinition(Titel.class);
    lBewohnerQuery.addJoinQuery("PERS_TITE_ID", lTitelQuery);
    // pBewohner must be non-null with an id; the result is a new object and pBewohner itself stays
    // unchanged.
    lBewohnerQuery.setWhereClause("PERS_ID = " + BusinessObjectUtil.getFormat().formatLong(pBewohner.getId()));
    ArrayList liste = lBewohnerQuery.executeQuery();
    if (liste.isEmpty()) {
      return null;
    } else {
      return (Bewohner) liste.get(0);
    }
  }

  /**
   * Liefert die Anzahl der Bewohner für einen gegebenen Mandanten
   *
   * @param pMandant Mandant
   * @return Long
   * @throws Exception falls ein Fehler aufgetreten ist
   */
  public static Long getAnzahlBewohner(Mandant pMandant) throws Exception {
    QueryDefinition query = new QueryDefinition(Bewohner.class);
    // Counts every person of type Bewohner for the Mandant without looking at stay dates or the
    // Bewohner/Bewerber flags.
    query.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong("PERS_MAND_ID", pMandant) + " AND "
        + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Personentyp.BEWOHNER));
    return query.executeQueryCount();
  }

  /**
   * Liefert die Bewohner für die manuelle Dokumentation, alphabetisch nach Nach- und Vorname sortiert.
   *
   * @return ArrayList gefüllt mit entsprechenden Bewohnern
   * @throws Exception bei schief gelaufenem Datenbankzugriff
   */
  public static ArrayList<Bewohner> queryBewohnerManuelleDokumentation() throws Exception {
    // The wanted columns are set on the Bewohner part before the Aufnahme query runs, so the
    // joined Bewohner objects carry name, Mappe and birth date.
    QueryForManuelleDok lQuery = buildQueryForManuelleDokumentation();
    lQuery.iBewohner.addWantedColumn("PERS_NACHNAME");
    lQuery.iBewohner.addWantedColumn("PERS_VORNAME");
    lQuery.iBewohner.addWantedColumn("PERS_MAPPE");
    lQuery.iBewohner.addWantedColumn("PERS_GEBURTSDATUM");
    ArrayList<Aufnahmehistorie> lAufnahmeList = lQuery.iAufnahme.executeQuery();
    ArrayList<Bewohner> lList = new ArrayList<Bewohner>();
    // One Bewohner may have several Aufnahme rows; contains() keeps only the first, which is
    // quadratic in the number of rows.
    for (Aufnahmehistorie lHistorie : lAufnahmeList) {
      Bewohner lBewohner = lHistorie.getBewohner();
      if (!lList.contains(lBewohner)) {
        lList.add(lBewohner);
      }
    }
    // alphabetisch ordnen
    BusinessObjectFieldsComparator lComparator = new BusinessObjectFieldsComparator();
    // Sorting happens in memory after de-duplication, by Nachname and then Vorname; the birth date
    // is read but not used as a tie-breaker.
    lComparator.addColumn(new BusinessObjectFieldsDefinition("PERS_NACHNAME"));
    lComparator.addColumn(new BusinessObjectFieldsDefinition("PERS_VORNAME"));
    Collections.sort(lList, lComparator);
    return lList;
  }

   /**
    * Returns current residents of the given Mandant, sorted by last name then first name,
    * restricted to the given folder types.
    */
   public static ArrayList<Bewohner> queryAktuelleBewohnerMitMappenTypUndAppVersion(ArrayList<CannylineMappeTyp> pMappeTypen, Mandant pMandant) throws Exception
   {
      DatabaseFormatter lFormat = Application.getDanConnectionWhenInstance().getDatabaseFormatter();
      String lSystemDatumString = lFormat.formatDate(DanProgram.getActivatedProgram().getUhrHandler().getTime());

      QueryDefinition lBewohner = new QueryDefinition(Bewohner.class);
      // The returned time is discarded; the date used below is the one already formatted into
      // lSystemDatumString.
      DanProgram.getActivatedProgram().getUhrHandler().getTime();
      // A resident counts as current when a non-cancelled, non-applicant admission record covers
      // today. A missing AUHI_GUELTIG_VON or AUHI_GUELTIG_BIS is replaced by today, so an open
      // start or end always passes the BETWEEN test.
      lBewohner.setWhereClause(lFormat.formatWhereMandant(Bewohner.class, pMandant) + " AND " + "PERS_ID" + " IN " + " (" + " SELECT " + "AUHI_PERSCLIENT_ID"
         + " FROM " + "AUFNAHMEHISTORIE" + " WHERE " + lFormat.formatWhereMandant(Aufnahmehistorie.class, pMandant) + " AND "
         + lFormat.formatWhereBoolean("AUHI_STORNIERT_KZ", false) + " AND " + lFormat.formatWhereBoolean("AUHI_BEWERBER_KZ", false) + " AND " + lSystemDatumString
         + " BETWEEN " + lFormat.ersatzwertFallsNull("AUHI_GUELTIG_VON", lSystemDatumString) + " AND " + lFormat.ersatzwertFallsNull("AUHI_GUELTIG_BIS", lSystemDatumString)
         + " ) ");

      String lOrderByClause = " ORDER BY PERS_NACHNAME, PERS_VORNAME";
      lBewohner.setOrderByClause(lOrderByClause);
      lBewohner.addWantedColumn("PERS_NACHNAME");
      lBewohner.addWantedColumn("PERS_VORNAME");
      lBewohner.addWantedColumn("PERS_MAPPE");
      lBewohner.addWantedColumn("PERS_MAPPE_APP");

      // Rows are additionally limited to those whose PERS_MAPPE is one of pMappeTypen; only name
      // and folder columns are loaded.
      return lBewohner.executeQuery("PERS_MAPPE", pMappeTypen);
   }

   /**
    * Builds an admission query joined to residents whose folder type is enabled by licence, for
    * admissions overlapping the next 28 days.
    */
   private static QueryForManuelleDok buildQueryForManuelleDokumentation() throws Exception
   {
      DatabaseFormatter format = Application.getDanConnectionWhenInstance().getDatabaseFormatter();

      QueryDefinition lAufnahme = new QueryDefinition(Aufnahmehistorie.class);
      QueryDefinition lBewohner = new QueryDefinition(Bewohner.class);
      lAufnahme.addJoinQuery("AUHI_PERSCLIENT_ID", lBewohner);

      // Each licence adds one folder type. With neither licence valid the list stays empty, and
      // the IN filter on PERS_MAPPE then depends on how formatWhereInLong treats an empty list.
      ArrayList<Long> lMappeTypen = new ArrayList<Long>();
      if (DanProgram.getActivatedProgram().getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.MANUELLE_DOKUMENTATION).isValid())
      {
         lMappeTypen.add(UtilTypeHandler.getInstance().getStammdaten().getCannylineMappeTypen().getManuelleDokumentation().getDatabaseTag());
      }
      if (DanProgram.getActivatedProgram().getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.DOKUMENTATION_OHNE_MAPPE).isValid())
      {
         lMappeTypen.add(UtilTypeHandler.getInstance().getStammdaten().getCannylineMappeTypen().getKeineMappe().getDatabaseTag());
      }

      DanDate lNow = DanProgram.getActivatedProgram().getUhrHandler().getTime();
      // The overlap window runs from now to now plus 28 days, e.g. from the 1st to the 29th of a
      // 30-day month.
      lAufnahme.setWhereClause(format.formatWhereCurrentMandant(Aufnahmehistorie.class) + " AND " + "AUHI_PERSCLIENT_ID" + " = " + "PERS_ID" + " AND "
         + format.formatWhereBoolean("AUHI_STORNIERT_KZ", false) + " AND " + format.formatWhereBoolean("AUHI_BEWERBER_KZ", false) + " AND "
         + Validation.getWhereFuerUeberschneidungsPruefung(Aufnahmehistorie.class, "AUHI_GUELTIG_VON", "AUHI_GUELTIG_BIS", lNow, lNow.getNextDay(28), format, false, true)
         + " AND " + format.formatWhereCurrentMandant(Bewohner.class) + " AND " + format.formatWhereInLong("PERS_MAPPE", lMappeTypen));

      return new QueryForManuelleDok(lAufnahme, lBewohner);
   }

   public static ArrayList queryBewohner() throws Exception
   {
      String lWhereKlausel = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) + " AND " + "PERS_PTYP_ID" + " = "
         + BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER);
      String lOrderByKlausel = " ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM";
      return queryBewohner(lWhereKlausel, lOrderByKlausel);
   }

   public static ArrayList queryBewohnerFuerNeueDebitorennummerVergabe() throws Exception
   {
      DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
      String lWhereKlausel =
         BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) + " AND " + lFormat.formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER) + " AND "
            + lFormat.formatWhereBoolean("PERS_BEWOHNER_KZ", true);
      String lOrderByKlausel = " ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM, PERS_ZIPPZAPP_ID";
      return queryBewohner(lWhereKlausel, lOrderByKlausel);
   }

   /**
    * Replaces entries of the given list in place with freshly loaded residents; the list keeps its
    * length and order.
    */
   public static void queryBewohnerRefresh(ArrayList bewohner) throws Exception
   {
      // An empty list returns at once, so no query with an empty PERS_ID filter is issued.
      if (bewohner.size() <= 0)
      {
         return;
      }
      DatabaseFormatter format = BusinessObjectUtil.getFormat();

      String where = format.formatWhereCurrentMandant(Bewohner.class) + " AND " + "PERS_PTYP_ID" + " = " + format.formatLong(Person.PTYP_BEWOHNER);
      String orderBy = " ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM";

      QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
      bewohnerQuery.setWhereClause(where);
      bewohnerQuery.setOrderByClause(orderBy);

      ArrayList refreshBewohnerList = bewohnerQuery.executeQuery("PERS_ID", bewohner);

      for (int i = 0; i < refreshBewohnerList.size(); i++)
      {
         // Matching relies on equals of the business objects; entries not found in the fresh
         // result stay unchanged.
         int index = bewohner.indexOf(refreshBewohnerList.get(i));

         if (index != -1)
         {
            bewohner.set(index, refreshBewohnerList.get(i));
         }
      }
   }

   /**
    * Residents changed since the given export timestamp, strictly later than it.
    */
   public static ArrayList queryBewohnerZZExport(DanDate timestamp) throws Exception
   {
      String lWhereKlausel =
         BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) + " AND " + "PERS_PTYP_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER)
            + " AND " + "PERS_BEWOHNER_KZ" + " = " + BusinessObjectUtil.getFormat().formatBoolean(true) + " AND " + "PERS_ZZ_TIMESTAMP" + " > "
            + BusinessObjectUtil.getFormat().formatTimestamp(timestamp);
      String lOrderByKlausel = " ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM";
      return queryBewohner(lWhereKlausel, lOrderByKlausel);
   }

   /**
    * Residents whose accounting-relevant data changed after the last accounting export of the
    * current Mandant.
    */
   public static ArrayList<Bewohner> queryBewohnerMitFibuRelevanterAenderung() throws Exception
   {
      DanConnection danConnectionWhenInstance = Application.getDanConnectionWhenInstance();

      DanDate lDate = danConnectionWhenInstance.getCurrentMandant().getLastFibuExport();

      // With no export yet, the earliest possible date is used, so every resident with a timestamp
      // is included.
      if (lDate == null)
      {
         lDate = DanDate.BEGINN_DER_ZEITRECHNUNG;
      }

      // A null PERS_FIBU_TIMESTP is included explicitly, because comparing NULL with a date never
      // matches.
      String lWhereKlausel =
         BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) + " AND " + "PERS_PTYP_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER)
            + " AND " + "PERS_BEWOHNER_KZ" + " = " + BusinessObjectUtil.getFormat().formatBoolean(true) + " AND " + "( " + "PERS_FIBU_TIMESTP" + " > "
            + BusinessObjectUtil.getFormat().formatTimestamp(lDate) + " OR " + "PERS_FIBU_TIMESTP" + " IS NULL " + ")";

      String lOrderByKlausel = " ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM";
      return queryBewohner(lWhereKlausel, lOrderByKlausel);
   }

   /**
    * Residents with a PERS_ZIPPZAPP_ID that have never been exported, i.e. without export
    * timestamp.
    */
   public static ArrayList queryBewohnerZZExportNochNie() throws Exception
   {
      String lWhereKlausel =
         BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) + " AND " + "PERS_PTYP_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER)
            + " AND " + "PERS_BEWOHNER_KZ" + " = " + BusinessObjectUtil.getFormat().formatBoolean(true) + " AND " + "PERS_ZIPPZAPP_ID" + " IS NOT NULL " + " AND "
            + "PERS_ZZ_TIMESTAMP" + " IS NULL ";
      String lOrderByKlausel = " ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM";
      return queryBewohner(lWhereKlausel, lOrderByKlausel);
   }

   /**
    * pNochnie must not be null, since unboxing it in the test would throw.
    */
   public static ArrayList queryBewohnerZZExport(DanDate timestamp, Boolean pNochnie) throws Exception
   {
      if (!pNochnie)
      {
         return queryBewohnerZZExport(timestamp);
      }
      else
      {
         return queryBewohnerZZExportNochNie();
      }
   }

   /**
    * Residents without any non-cancelled admission record that has already started; only PERS_ID
    * is loaded.
    */
   public static ArrayList<Bewohner> queryBewohnerOhneAufnahmehistorie(ArrayList<Bewohner> pBewohnerList) throws Exception
   {
      DatabaseFormatter format = BusinessObjectUtil.getFormat();

      String lWhereKlausel =
         BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) + " AND " + "PERS_PTYP_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER)
            + " AND " + "PERS_BEWOHNER_KZ" + " = " + BusinessObjectUtil.getFormat().formatBoolean(true) + " AND " + "PERS_ID" + " NOT " + " IN (" + " SELECT "
            + "AUHI_PERSCLIENT_ID" + " FROM " + "AUFNAHMEHISTORIE" + " WHERE " + "AUHI_STORNIERT_KZ" + " = "
            + BusinessObjectUtil.getFormat().formatBoolean(false) + " AND " + format.ersatzwertFallsNull("AUHI_GUELTIG_VON", format.formatDate(Uhr.getTime())) + " <= "
            + format.formatDate(Uhr.getTime()) + ")";

      QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
      bewohnerQuery.addWantedColumn("PERS_ID");
      bewohnerQuery.setWhereClause(lWhereKlausel);

      ArrayList<Bewohner> result = null;
      // A null or empty list means no restriction to specific residents; otherwise only those in
      // the list are checked.
      if (pBewohnerList == null || pBewohnerList.isEmpty())
      {
         result = bewohnerQuery.executeQuery();
      }
      else
      {
         result = bewohnerQuery.executeQuery("PERS_ID", pBewohnerList);
      }

      return result;
   }

   /**
    * Residents without any non-cancelled care level history entry; a null or empty list checks all
    * residents.
    */
   public static ArrayList<Bewohner> queryBewohnerOhnePflegegrad(ArrayList<Bewohner> pBewohnerList) throws Exception
   {
      String lWhereKlausel =
         BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) + " AND " + "PERS_PTYP_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER)
            + " AND " + "PERS_BEWOHNER_KZ" + " = " + BusinessObjectUtil.getFormat().formatBoolean(true) + " AND " + "PERS_ID" + " NOT " + " IN (" + " SELECT "
            + "PFLH_PERSCLIENT_ID" + " FROM " + "PFLEGESTUFEN_HIST" + " WHERE " + "PFLH_STORNIERT_KZ" + " = " + BusinessObjectUtil.getFormat().formatBoolean(false)
            + ")";

      QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
      bewohnerQuery.setWhereClause(lWhereKlausel);

      ArrayList<Bewohner> result = null;
      if (pBewohnerList == null || pBewohnerList.isEmpty())
      {
         result = bewohnerQuery.executeQuery();
      }
      else
      {
         result = bewohnerQuery.executeQuery("PERS_ID", pBewohnerList);
      }

      return result;
   }

   /**
    * Residents missing at least one master sheet field: first name, street, postal code, town,
    * gender or birth date.
    */
   public static ArrayList<Bewohner> queryBewohnerMitFehlendenStammblattDatenKorian(ArrayList<Bewohner> pBewohnerList) throws Exception
   {
      String lWhereKlausel =
         BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) + " AND " + "PERS_PTYP_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER)
            + " AND " + "PERS_BEWOHNER_KZ" + " = " + BusinessObjectUtil.getFormat().formatBoolean(true) + " AND (" + "PERS_VORNAME" + " IS NULL " + " OR " + "PERS_STRASSE"
            + " IS NULL " + " OR " + "PERS_POSTLEITZAHL" + " IS NULL " + " OR " + "PERS_ORT" + " IS NULL " + " OR " + "PERS_GESCHLECHT" + " IS NULL " + " OR "
            + "PERS_GEBURTSDATUM" + " IS NULL " + ")";

      QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
      bewohnerQuery.setWhereClause(lWhereKlausel);

      ArrayList<Bewohner> result = null;
      if (pBewohnerList == null || pBewohnerList.isEmpty())
      {
         result = bewohnerQuery.executeQuery();
      }
      else
      {
         result = bewohnerQuery.executeQuery("PERS_ID", pBewohnerList);
      }

      return result;
   }

   private static ArrayList queryBewohner(String whereClause, String orderByClause) throws Exception
   {
      QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
      bewohnerQuery.setWhereClause(whereClause);
      bewohnerQuery.setOrderByClause(orderByClause);
      return bewohnerQuery.executeQuery();
   }

   /**
    * Loads extra display data for the given residents, resolving title, denomination, nationality
    * and language by joins.
    */
   @SuppressWarnings("deprecation")
   public static ArrayList queryBewohnerZusatzdatenWeb(DanConnection pDanConnection, ArrayList<Bewohner> pBewohnerListe) throws Exception
   {
      QueryDefinition lBewohnerQuery = new QueryDefinition(Bewohner.class);
      lBewohnerQuery.addWantedColumn("PERS_ID");
      lBewohnerQuery.addWantedColumn("PERS_TITE_ID");
      lBewohnerQuery.addWantedColumn("PERS_KONF_ID");
      lBewohnerQuery.addWantedColumn("NATIONALITAET_ID");
      lBewohnerQuery.addWantedColumn("PERS_SPRACHE_ID");
      lBewohnerQuery.addWantedColumn("PERS_DURCHWAHL");
      lBewohnerQuery.addWantedColumn("PERS_STRASSE");
      lBewohnerQuery.addWantedColumn("PERS_POSTLEITZAHL");
      lBewohnerQuery.addWantedColumn("PERS_ORT");

      QueryDefinition lTitelQuery = new QueryDefinition(Titel.class);
      lTitelQuery.addWantedColumn("TITE_BEZEICHNUNG");
      lBewohnerQuery.addJoinQuery("PERS_TITE_ID", lTitelQuery);

      QueryDefinition lKonfessionQuery = new QueryDefinition(Konfession.class);
      lKonfessionQuery.addWantedColumn("KONF_BEZEICHNUNG");
      lBewohnerQuery.addJoinQuery("PERS_KONF_ID", lKonfessionQuery);

      QueryDefinition lNationalitaetQuery = new QueryDefinition(Nationalitaet.class);
      // Nationality and language both join a table with STAA_NATIONALITAET, so distinct aliases
      // keep the two joins apart.
      lNationalitaetQuery.setAlternativeAlias('N');
      lNationalitaetQuery.addWantedColumn("STAA_NATIONALITAET");
      lBewohnerQuery.addJoinQuery("NATIONALITAET_ID", lNationalitaetQuery);

      QueryDefinition lSpracheQuery = new QueryDefinition(Staat.class);
      lSpracheQuery.setAlternativeAlias('S');
      lSpracheQuery.addWantedColumn("STAA_NATIONALITAET");
      lBewohnerQuery.addJoinQuery("PERS_SPRACHE_ID", lSpracheQuery);

      return lBewohnerQuery.executeQuery(pDanConnection, "PERS_ID", pBewohnerListe);
   }

   /**
    * Deletes the rows that depend on a prospect, recording the related persons found through
    * relation rows on the way.
    */
   private class DeleteDependendRows
   {
      private Bewohner iInteressent;

      private HashSet<Bezugsperson> iBewerberBezugspersonen = new HashSet<Bezugsperson>();

      public DeleteDependendRows(Bewohner pInteressent)
      {
         iInteressent = pInteressent;
      }

      /**
       * Does nothing for an actual resident; only non-residents have their dependent rows removed.
       */
      public void deleteAllDependendRows() throws Exception
      {
         if (!iInteressent.isBewohner())
         {
            deleteAllDependendRows(iInteressent);
         }
      }

      /**
       * Walks dependent tables recursively and deletes children before their parent rows, so
       * foreign key references are removed first.
       */
      private void deleteAllDependendRows(BusinessObject pBusinessObject) throws Exception
      {
         DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
         ArrayList<DependendTable> dependendTableList = pBusinessObject.getMyTableDescription().getDependedTables();

         if (dependendTableList == null)
         {
            return;
         }

         for (DependendTable lDeptTable : dependendTableList)
         {
            Class lCorrespondingClass = lDeptTable.getCorrespondingClass();
            // Tables with purpose -1 are skipped and keep their rows.
            if (BusinessObject.getTableDescription(lCorrespondingClass).getPurpose() == -1)
            {
               continue;
            }
            QueryDefinition query = new QueryDefinition(lCorrespondingClass);

            String whereClause = lFormat.formatWhereLong(lDeptTable.getFkColumnName(), pBusinessObject);
            query.setWhereClause(whereClause);

            ArrayList results = query.executeQuery();

            // Relation rows are read before deletion, since the related persons cannot be looked
            // up afterwards.
            if (lCorrespondingClass == AngehoerigenBeziehung.class || lCorrespondingClass == BetreuerBeziehung.class)
            {
               merkeBezugspersonen(results);
            }

            if (!results.isEmpty())
            {
               for (Object bo : results)
               {
                  BusinessObject businessObject = (BusinessObject) bo;
                  deleteAllDependendRows(businessObject);
               }

               DeleteDefinition deleteDef = new DeleteDefinition(lCorrespondingClass);
               deleteDef.setWhereClause(whereClause);
               deleteDef.executeUpdate();
            }
         }
      }

      /**
       * Collects the relatives and carers referenced by the relation rows; the set avoids
       * duplicates.
       */
      private void merkeBezugspersonen(ArrayList<BusinessObject> lBezPersBeziehungen) throws Exception
      {
         for (BusinessObject lBezPersBeziehung : lBezPersBeziehungen)
         {
            if (lBezPersBeziehung instanceof AngehoerigenBeziehung)
            {
               iBewerberBezugspersonen.add((Bezugsperson) ((AngehoerigenBeziehung) lBezPersBeziehung).getAngehoeriger().readFallsSpalteNull());
            }
            else if (lBezPersBeziehung instanceof BetreuerBeziehung)
            {
               iBewerberBezugspersonen.add((Bezugsperson) ((BetreuerBeziehung) lBezPersBeziehung).getBetreuer().readFallsSpalteNull());
            }
         }
      }

      private HashSet<Bezugsperson> getBewerberBezugspersonen()
      {
         return iBewerberBezugspersonen;
      }
   }

   /**
    * Invoices stay at the home when the flag is exactly Boolean.TRUE; then the current Mandant's
    * address is used, otherwise the resident's own.
    */
   public Person getAdressPerson()
   {
      // Reference comparison with Boolean.TRUE only holds for the cached instance, so a null flag
      // falls through to the resident.
      if (Boolean.TRUE == getRechnungVerbleibtImHeim())
      {
         MandantAdresse mandantAdresse = Application.getInstance().getDanConnection().getCurrentMandant().getAdressdaten();
         return  mandantAdresse;
      }
      else
      {
         return this;
      }
   }
	
	
	public boolean isBeschraenkteAlltagskompetenz(DanDate pStichtag) throws Exception {
		// Reads through the shared resident cache rather than this instance, so the cached SGB 45a
		// history of the cached object is reused.
		Bewohner lBewohner = BasicBewohnerCache.getInstance().getBewohner(this);
		SGBXI_45A_Historie lAktuelleSGB45aHistorie = lBewohner.getAktuelleSGB45aHistorie(
			Application.getInstance().getDanConnection());
		// The cached history covers the current state only. Its end date is widened to end of day
		// so a reference date later on the last valid day still counts as inside the range; a null
		// end means open-ended.
		if (lAktuelleSGB45aHistorie != null 
				&& DanDate.liegtZwischen(pStichtag, lAktuelleSGB45aHistorie.getGueltigVon(), 
						lAktuelleSGB45aHistorie.getGueltigBis() == null ? null :
							lAktuelleSGB45aHistorie.getGueltigBis().getEndOfDay())) {
			return true;
		}
		// The cached history already answered for today, so the more expensive handler is only
		// used for other reference dates.
		if (Uhr.getTime().equalsDatumOhneZeit(pStichtag)) {
			// Fuer den aktuellen Stichtag muss ja nicht extra gerechnet werden
			return false;
		}
		// The handler is built for a list of residents; a single-element list restricts the
		// calculation to this one.
		ArrayList<Bewohner> lArrayList = new ArrayList<Bewohner>();
		lArrayList.add(this);
		return new WBBeschraenkteAlltagskompetenzHandler(lArrayList, pStichtag)
			.isBeschraenkteAlltagskompetenz(this);
	}
	
	public static ArrayList<Bewohner>queryBewohnerFromRechnung(Rechnung pRechnung) throws Exception {
		QueryDefinition lQDBewohner = new QueryDefinition(Bewohner.class);

		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		
		String lWhere =
			"PERS_ID IN  (  SELECT REPO_PERSCLIENT_ID FROM RECH_POSITIONEN WHERE "+
			lFormat.formatWhereLong("REPO_RECG_ID", pRechnung) + 
			" ) ";
		
		lQDBewohner.setWhereClause(lWhere);
		
		lQDBewohner.setOrderByClause(" ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM");
		
		return lQDBewohner.executeQuery();
	}
	
	public String[] getOffeneAntragString () throws Exception{
		// Without read rights on the application management tab for the resident's current role,
		// two empty strings are returned and nothing is queried or cached.
		if (	(isBewohner() != null && isBewohner() && Application.hasReadRights(StatPflegeRechte.TAB_BEWOHNER_ANTRAGSMANAGEMENT)) ||
				(isBewerber() != null && isBewerber() && Application.hasReadRights(StatPflegeRechte.TAB_BEWERBER_ANTRAGSMANAGEMENT)))
		{
			// Cached until resetOffeneAntragString is called; a null query result is requeried on
			// every call.
			if(iOffeneAntragString == null){
				iOffeneAntragString = Antragsart.queryOffeneAntragString(this);
			}
			return iOffeneAntragString;
		} else {
			return new String[] {"", ""};
		}
	}
	
	/** Setze neu gecachten Wert offene Antraege ungueltig. */
	public void resetOffeneAntragString(){
		iOffeneAntragString = null;
	}
	
	/** Wrapper um {@link Bewohner#isEntbuerokratisierung(DanConnection)}, der Exceptions
	 * als DanWrappedRunTimeException weiterreicht. */
	public boolean isEntbuerokratisierungWrappedException(DanConnection pDanConnection) {
		try {
			return isEntbuerokratisierung(pDanConnection);
		} catch (Exception e) {
			throw new DanWrappedRunTimeException(e);
		}
	}
	
	/** Gib zurueck, ob fuer den Bewohner die Entbürokratisierung (SIS) gilt. */
	public boolean isEntbuerokratisierung(DanConnection pDanConnection) throws Exception {
		// This check comes first, so the last anamnesis type is not even queried in that program.
		if (DanProgram.TulZZ2.isActive()) {
			// In TulZZ2 wird nie entbürokratisiert
			return false;
		}
		return AnamneseTyp.SIS.equals(Anamnese_Ordnung.getLastAnamneseTyp (this, pDanConnection));
	}

	/**Setze neu gecachten Wert aktuelle Anamnese Ordnung ungueltig. 
	 */
	public void resetAnamneseOrdnung() {
		iAnamneseOrdnung = null;
		iAnamneseOrdnungGeladen = false;
	}
	
	
	/**Liefere den letzten Stand der erfassten Anamnese Ordnungen (gecacht).
	 */
	public Anamnese_Ordnung getLetzteAnamnese (DanConnection pDanConnection) throws Exception {
		// A separate loaded flag is kept because null is a valid result (no anamnesis recorded);
		// checking the field for null would query again on every call.
		if (!iAnamneseOrdnungGeladen) {
			iAnamneseOrdnung = Anamnese_Ordnung.getLetztenStand (this, pDanConnection);
			iAnamneseOrdnungGeladen = true;
		}
		return iAnamneseOrdnung;
	}
	
	/** Setze neu gecachten Wert aktuelle Amputation ungueltig. */
	public void resetAmputation() {
		iAmputation = null;
		iAmputationGeladen = false;
	}
	
	/**
	 * @return Liefert den letzten Stand der erfassten Amputation bis heute (gecacht)
	 */
	public Amputation getLetzteAmputationBisHeute(DanConnection pDanConnection) throws Exception {
		// The loaded flag lets a null result (no amputation recorded) stay cached too.
		if(!iAmputationGeladen){
			iAmputation = Amputation.queryLastStandBisHeuteReal(this, pDanConnection);
			iAmputationGeladen = true;
		}
		return iAmputation;
	}
	
	/** Setze neu gecachten Wert aktuelle SGB 45a Historie ungueltig. */
	public void resetSGB45aHistorie() {
		iAktuelleSGB45aHistorie = null;
		iAktuelleSGB45aHistorieGeladen = false;
	}
	
	/**
	 * Cached like the other values, including a null result, until resetSGB45aHistorie is called.
	 */
	public SGBXI_45A_Historie getAktuelleSGB45aHistorie(DanConnection pDanConnection) throws Exception{
		if(!iAktuelleSGB45aHistorieGeladen){
			iAktuelleSGB45aHistorie = SGBXI_45A_Historie.queryAktuelle45bHistorie(this,pDanConnection);
			iAktuelleSGB45aHistorieGeladen = true;
		}
		return iAktuelleSGB45aHistorie;
	}
	
	/**
	 * A null factor is allowed; only negative values are rejected. Zero passes although the
	 * message says greater than 0.
	 */
	private void validateBMIKorrekturFaktor() throws DanRowValidationException {

		Double lFaktor = (Double) getValue("PERS_BMI_KORREKTURFAKTOR");
		
		if (lFaktor != null) {
		
			if (lFaktor < 0) {
				
				DanRowValidationException lDanRowValidationException = new DanRowValidationException(
						128, this);
					
				lDanRowValidationException.setExtraMessageList(
						new String [] {"Der Korrekturfaktor BMI muss größer als " + 0 + " sein."}, true);
					
				throw lDanRowValidationException;
			}
		}
	}
	
	/**
	 * Same rule as the BMI correction factor: null and zero pass, negative values fail.
	 */
	private void validateZusatzGewicht() throws DanRowValidationException {
		
		Double lFaktor = (Double) getValue("PERS_ZUSATZ_GEWICHT");
		
		if (lFaktor != null) {
			if (lFaktor < 0) {
				
				DanRowValidationException lDanRowValidationException = new DanRowValidationException(
						128, this);
					
				lDanRowValidationException.setExtraMessageList(
						new String [] {"Das Zusatzgewicht muss größer als " + 0 + " sein."}, true);
					
				throw lDanRowValidationException;
			}
		}
	}
	
	/**
	 * Same rule: null and zero pass, negative values fail.
	 */
	private void validateBMIBiographisch() throws DanRowValidationException {

		Double lFaktor = (Double) getValue("PERS_BMI_BIOGRAPHISCH");
		
		if (lFaktor != null ) {
		
			if (lFaktor < 0) {
				
				DanRowValidationException lDanRowValidationException = new DanRowValidationException(
						128, this);
					
				lDanRowValidationException.setExtraMessageList(
						new String [] {"Der biographische BMI muss größer als " + 0 + " sein."}, true);
					
				throw lDanRowValidationException;
			}
		}
	}
	
	
	
	/**
	 * Keeps only residents who pay by direct debit themselves or have at least one relative or
	 * carer flagged for direct debit. Only PERS_ID is loaded, and the query is limited to the ids
	 * of the given list.
	 */
	public static ArrayList<Long> queryBewohnerIDsFuerLastschriftEmpfaenger(ArrayList<Bewohner> pArrayList) throws Exception {
		QueryDefinition lQueryDefinition = new QueryDefinition(Bewohner.class);
		
		lQueryDefinition.addWantedColumn("PERS_ID");
		
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		
		String lWhere =
			lFormat.formatWhereLong("PERS_PTYP_ID", Bewohner.PTYP_BEWOHNER) + " AND "+
			lFormat.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE) + " AND "+
			" ( "+
				// Bewohner selbst Lastschrift
				lFormat.formatWhereBoolean("PERS_LASTSCHR_KZ", Boolean.TRUE) + " OR "+ 
				" EXISTS "+
				" ( "+
					" SELECT "+
						" 1 "+ 
					" FROM "+
						"CLIENT_ANGEHOERIGE" +
					" WHERE "+
						"CLAN_PERSCLIENT_ID"+" = "+"PERS_ID" + " AND "+
						lFormat.formatWhereBoolean("CLAN_LASTSCHR_KZ", Boolean.TRUE) + 
					" ) " + " OR "+
					" EXISTS "+
				" ( "+
					" SELECT "+
						" 1 "+ 
					" FROM "+
						"CLIENT_BETREUER" +
					" WHERE "+
						"CLBT_PERSCLIENT_ID"+" = "+"PERS_ID" + " AND "+
						lFormat.formatWhereBoolean("CLBT_LASTSCHR_KZ", Boolean.TRUE) + 
				" )  ) ";
		
		lQueryDefinition.setWhereClause(lWhere);

		ArrayList<Bewohner> lBewohnerMitLastschrift = lQueryDefinition.executeQuery("PERS_ID", pArrayList);
		
		ArrayList<Long> lArrayList = new ArrayList<>();
		
		for (Bewohner lLastSchrift : lBewohnerMitLastschrift ) {
			
			lArrayList.add(lLastSchrift.getId());
		}
		return lArrayList;
	}
	
	/**
	 * A resident qualifies when a non-cancelled social welfare cost carrier relation overlaps the
	 * period from pVon to pBis.
	 */
	public static ArrayList<Long> queryBewohnerIDsFuerSozialhilfeEmpfaenger(ArrayList<Bewohner> pArrayList, DanDate pVon, DanDate pBis) throws Exception {
		QueryDefinition lQueryDefinition = new QueryDefinition(Bewohner.class);
		
		lQueryDefinition.addWantedColumn("PERS_ID");
		
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		
		TableDescription lTable = BusinessObject.getTableDescription(SozialamtBeziehung.class);
		ColumnDescription lKostentraegerArtColumn = lTable.getColumn("CLKO_ART");
		
		String lWhere =
			lFormat.formatWhereLong("PERS_PTYP_ID", Bewohner.PTYP_BEWOHNER) + " AND "+
			lFormat.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE) + " AND "+
			
				// Bewohner der ein Sozialamt als Kassenbeziehung hat.
			 	
				" EXISTS "+
				" ( "+
					" SELECT "+
						" 1 "+ 
					" FROM "+ "CLIENT_KOSTENTRAEG" +
					
					" WHERE "+
						"CLKO_PERSCLIENT_ID"+" = "+"PERS_ID" + " AND "+
						
						"CLKO_ART"+" = "+ BusinessObjectUtil.getFormat().formatString
						("SH", lKostentraegerArtColumn) + " AND "+
						
						lFormat.formatWhereBoolean("CLKO_STORNIERT_KZ", Boolean.FALSE) + " AND "+
					   
					Validation.getWhereFuerUeberschneidungsPruefung(
						SozialamtBeziehung.class,
						"CLKO_GUELTIG_VON",
						"CLKO_GUELTIG_BIS",
						pVon,
						pBis,
						lFormat,
						false,
						true
					)
				
					+" ) ";

		lQueryDefinition.setWhereClause(lWhere);
		
		ArrayList<Bewohner> lBewohnerMitSozialamt = lQueryDefinition.executeQuery("PERS_ID", pArrayList);
		
		ArrayList<Long> lArrayList = new ArrayList<Long>();
		
		for (Bewohner lLastSchrift : lBewohnerMitSozialamt ) {
			
			lArrayList.add(lLastSchrift.getId());
		}
		return lArrayList;
	}
	
	/**
	 * Returns residents of the current tenant who are admitted residents (not applicants) at the
	 * reference date but have no valid, non-cancelled social welfare relation on that day.
	 */
	public static ArrayList<Bewohner> queryAktuelleBewohnerOhneSozialamt(DanDate pStichtag) throws Exception {
		QueryDefinition lQueryBewohner = new QueryDefinition(Bewohner.class);
		
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		
		TableDescription lTable = BusinessObject.getTableDescription(SozialamtBeziehung.class);
		ColumnDescription lKostentraegerArtColumn = lTable.getColumn("CLKO_ART");

		String lWhere =
			lFormat.formatWhereLong("PERS_PTYP_ID", Bewohner.PTYP_BEWOHNER) + " AND "+
			lFormat.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE) + " AND "+
			lFormat.formatWhereCurrentMandant(Bewohner.class) + " AND " +
			
			// Bewohner ohne Sozialamt zu pStichtag
			" NOT " +
			" EXISTS "+
			" ( "+
				" SELECT "+
					" 1 "+ 
				" FROM "+ "CLIENT_KOSTENTRAEG" +
				" WHERE "+
					"CLKO_PERSCLIENT_ID"+" = "+"PERS_ID" + " AND "+
					
					"CLKO_ART"+" = "+ BusinessObjectUtil.getFormat().formatString
					("SH", lKostentraegerArtColumn) + " AND "+
					
					lFormat.formatWhereBoolean("CLKO_STORNIERT_KZ", Boolean.FALSE) + " AND "+
				   
				"CLKO_GUELTIG_VON" + " IS NOT NULL " + " AND "+   
				
				lFormat.formatWhereDateTimeBetween(
					SozialamtBeziehung.class,"CLKO_GUELTIG_VON", "CLKO_GUELTIG_BIS",
					pStichtag,
					pStichtag,
					false,
					true
				)
			
				+" ) "+
							
			// Status = Bewohner
			" AND "+
			
			"PERS_ID"+" IN "+
				" ("+
				" SELECT "+
					"AUHI_PERSCLIENT_ID"+
				" FROM "+
					"AUFNAHMEHISTORIE" +
				" WHERE "+
					lFormat.formatWhereCurrentMandant(Aufnahmehistorie.class) + " AND "+
					lFormat.formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND "+
					lFormat.formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE) + " AND "+
					lFormat.formatWhereDateTimeBetween(
						Aufnahmehistorie.class, "AUHI_GUELTIG_VON", "AUHI_GUELTIG_BIS", 
						pStichtag, pStichtag, false, true
						)
				+" ) ";

		lQueryBewohner.setWhereClause(lWhere);
		
		
		lQueryBewohner.setOrderByClause(
				" ORDER BY PERS_NACHNAME, PERS_VORNAME"
		);
		
		return lQueryBewohner.executeQuery();

	}
	
	public static ArrayList<Bewohner> queryBewohner(
		String pNachname, String pVorname, DanDate pGeburtsdatum, String pVersichertenNr, DanConnection pDanConnection
	) throws Exception {
		DatabaseFormatter lFormatter = pDanConnection.getDatabaseFormatter();

		final TableDescription lBewohnerTable = BusinessObject.getTableDescription(Bewohner.class);
		ColumnDescription lColNachname = lBewohnerTable.getColumn("PERS_NACHNAME");
		ColumnDescription lColVorname = lBewohnerTable.getColumn("PERS_VORNAME");

		String lWhereNachname = DanUtil.isNotEmpty(pNachname) ? lFormatter.formatWhereString(lColNachname, pNachname) : null;
		String lWhereVorname = DanUtil.isNotEmpty(pVorname) ? lFormatter.formatWhereString(lColVorname, pVorname) : null;
		String lWhereGebdatum = pGeburtsdatum != null ? lFormatter.formatWhereDate("PERS_GEBURTSDATUM", pGeburtsdatum) : null;
		
		String lWhere = "";

		/*
		 * Logik der Suche:
		 * Ohne Versichertennummer muessen Nachname, Vorname und Geburtsdatum passen.
		 * Mit Versichertennummer genuegen zusaetzlich zwei der drei Felder
		 * zusammen mit einer passenden Versichertennummer.
		 */
		if (lWhereNachname != null && lWhereVorname != null && lWhereGebdatum != null) {
			lWhere = "(" + lWhereNachname + " AND " + lWhereVorname + " AND " + lWhereGebdatum + ")";
		}

		// With an insurance number, any two of surname, first name and birth date suffice, each
		// pair combined with a matching, non-cancelled health insurance relation; the full triple
		// match above still applies as an alternative.
		if (DanUtil.isNotEmpty(pVersichertenNr)) {
			TableDescription lKrankenkasseTable = BusinessObject.getTableDescription(KrankenkassenBeziehung.class);
			ColumnDescription lColumnKostentraegerArt = lKrankenkasseTable.getColumn("CLKO_ART");
			ColumnDescription lColumnVersichertenNr = lKrankenkasseTable.getColumn("CLKO_VERSICH_NR_AZ");
			
			String lWhereNr = 
				" EXISTS "
				+" ( "
				+ " SELECT "
				+ " 1 "
				+ " FROM " + "CLIENT_KOSTENTRAEG" + " WHERE "
				+ "CLKO_PERSCLIENT_ID" + " = " + "PERS_ID" + " AND "
				+ lFormatter.formatWhereKostentraegerArt(KostentraegerArt.createKrankenkasseKostentraegerArt(), lColumnKostentraegerArt) + " AND "
				+ lFormatter.formatWhereBoolean("CLKO_STORNIERT_KZ", Boolean.FALSE) + " AND "
				+ lFormatter.formatWhereString(lColumnVersichertenNr, pVersichertenNr)
				+ " ) ";
			
			if (lWhereNachname != null && lWhereVorname != null) {
				if (!lWhere.isEmpty()) {
					lWhere += " OR ";
				}
				lWhere += "(" + lWhereNr + " AND " + lWhereNachname + " AND " + lWhereVorname + ")";
			}

			if (lWhereNachname != null && lWhereGebdatum != null) {
				if (!lWhere.isEmpty()) {
					lWhere += " OR ";
				}			
				lWhere += "(" + lWhereNr + " AND " + lWhereNachname + " AND " + lWhereGebdatum + ")";
			}

			if (lWhereVorname != null && lWhereGebdatum != null) {
				if (!lWhere.isEmpty()) {
					lWhere += " OR ";
				}
				lWhere += "(" + lWhereNr + " AND " + lWhereVorname + " AND " + lWhereGebdatum + ")";
			}
		}
		
		// An empty where clause would select every resident, so missing criteria (for example only
		// a number without two name/date fields) yields an empty list instead.
		if (lWhere.isEmpty()) {
			// Ohne Suchkriterien keine Treffer liefern
			return new ArrayList<>();
		}
		
		// Every branch above is only a search alternative; tenant, person type and resident flag
		// are ANDed around the whole OR group so none of the alternatives can return rows from
		// another tenant or non-resident persons.
		lWhere = lFormatter.formatWhereCurrentMandant(Bewohner.class, pDanConnection)
		+ " AND " + lFormatter.formatWhereLong("PERS_PTYP_ID", Bewohner.PTYP_BEWOHNER)
		+ " AND " + lFormatter.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE)
        + " AND "
		+ "(" + lWhere + ")";

		QueryDefinition lQueryBewohner = new QueryDefinition(Bewohner.class);
		lQueryBewohner.setWhereClause(lWhere);
		return lQueryBewohner.executeQuery(pDanConnection);
	}
	
	/**
	 * @param pDate = null : Aktueller Termin wird verwendet
	 * @param pBeachteGanzenMonat : Beachte ganzen Monat und liefere den Wohnbereich des Bewohners im aktuellen Monat zurück
	 * @return Die zum Stichtag gueltige Wohneinheit des Bewohners
	 * @throws Exception
	 */
	public Wohneinheit queryWohneinheitZumStichtag(DanDate pDate, boolean pBeachteGanzenMonat) throws Exception {
		// A null date means the current time.
		DanDate lDate = pDate;
		
		if (lDate == null) {
			lDate = Uhr.getTime();
		}
		
		DanConnection lCon = Application.getDanConnectionWhenInstance();
		DatabaseFormatter lFormat = lCon.getDatabaseFormatter();
		String lFalse = lCon.getDBValues().getSQL_FALSE();
		
		QueryDefinition lBettenBelegung = new QueryDefinition(Bettenbelegung.class);
		QueryDefinition lBett = new QueryDefinition(Bett.class);
		QueryDefinition lWohneinheit = new QueryDefinition(Wohneinheit.class);
		QueryDefinition lWohngruppe = new QueryDefinition(Wohngruppe.class);
		QueryDefinition lWohnbereich = new QueryDefinition(Wohnbereich.class);
		
		lBettenBelegung.addJoinQuery("BEBE_BETT_ID", lBett);

		lBett.addJoinQuery("BETT_WOEI_ID", lWohneinheit);
		lWohneinheit.addJoinQuery("WOEI_WOGR_ID", lWohngruppe);
		lWohngruppe.addJoinQuery("WOGR_WOBE_ID", lWohnbereich);

		
		String whereClause = lBettenBelegung.getTableDescription().getAlias()+"."+ "BEBE_PERSCLIENT_ID" + " = " + lFormat.formatLong(this.getId());
		whereClause += " AND " + lBettenBelegung.getTableDescription().getAlias()+"."+ "BEBE_STORNIERT_KZ" + " = " + lFalse;
		
		// For the whole month any bed assignment overlapping the month counts; otherwise the date
		// must lie inside the assignment, where an open end is replaced by the date itself so it
		// always matches.
		if (pBeachteGanzenMonat) {
			whereClause += " AND " + Validation.getWhereFuerUeberschneidungsPruefung(
				Bettenbelegung.class, "BEBE_BELEGT_VON", "BEBE_BELEGT_BIS",
				lDate.getMonatsanfang(),
				lDate.getMonatsende(),
				lFormat, false, true);
		} else {
			whereClause += " AND " +
				lFormat.formatDate(lDate) +
				" BETWEEN " + "BEBE_BELEGT_VON" + " AND " +  lFormat.ersatzwertFallsNull
					("BEBE_BELEGT_BIS", lFormat.formatDate(lDate));
		}
		
		lBettenBelegung.setWhereClause (whereClause);

		// Newest assignment first, so with several matches, for example a move within the month,
		// the latest one decides.
		lBettenBelegung.setOrderByClause (
				" ORDER BY BEBE_BELEGT_VON DESC "
		);

		ArrayList lList = lBettenBelegung.executeQuery ();

		// Null when the resident has no valid bed assignment in the period.
		if (lList != null && lList.size() > 0) {
			return ((Bettenbelegung) lList.get(0)). getBett ().getWohneinheit();
		}
		
		return null;
	}
	
	public Map<MassnahmenTermin, List<MassnahmenTerminSortierHistorie>> getMassnahmenTerminSortierungCache(
			DanConnection pDanConnection) throws Exception {
		
		// Loaded once per object until rejectMassnahmenTerminSortierungCache is called; unlike the
		// flagged caches a null result would be queried again.
		if (iMassnahmenTerminSortierungCache == null) {
			
			iMassnahmenTerminSortierungCache = MassnahmenTerminSortierHistorie.queryMassnahmenTermine(this, pDanConnection);
		}
		return iMassnahmenTerminSortierungCache;
	}
	
	public void rejectMassnahmenTerminSortierungCache() {
		iMassnahmenTerminSortierungCache = null;
	}
	
	public MassnahmenTerminSortierHistorie getMassnahmenTerminOffset(MassnahmenTermin pTermin, DanDate pSchichtTime,
			DanConnection pDanConnection) throws Exception {
		// Returns the first history entry whose validity, up to end of its last day, contains the
		// shift time; null if the appointment has no entries or none matches.
		List<MassnahmenTerminSortierHistorie> lList = getMassnahmenTerminSortierungCache(pDanConnection).get(pTermin);
		if (lList != null) {
			for (MassnahmenTerminSortierHistorie lSort : lList) {
				if (DanDate.liegtZwischen(pSchichtTime, lSort.getGueltigVon(), lSort.getGueltigBisEndOfDay())) {
					return lSort;
				}
			}
		}
		return null;
	}

	public List<MassnahmenTerminSortierHistorie> getMassnahmenTerminOffset(MassnahmenTermin pTermin, DanConnection pDanConnection) throws Exception {
		// Sort history of the given termin from the resident's cache; may be null if the termin
		// has no entry.
		return getMassnahmenTerminSortierungCache(pDanConnection).get(pTermin);
	}

	public Geraet getGeraet() {
		return (Geraet) getValue("PERS_GERA_ID");
	}

	public boolean isNichtErledigteAngehoerigenKommunikation() throws Exception {
		// Computed on first call and cached for this object's lifetime; later changes are not
		// seen.
		if (iNichtErledigteAngehoerigenKommunikation == null) {
			iNichtErledigteAngehoerigenKommunikation = BezugspersonKommunikation.isNichtErledigteAngehoerigenKommunikation(this);
		}
		return iNichtErledigteAngehoerigenKommunikation;
	}

	public boolean isNichtErledigteBetreuerKommunikation() throws Exception {
		if (iNichtErledigteBetreuerKommunikation == null) {
			iNichtErledigteBetreuerKommunikation = BezugspersonKommunikation.isNichtErledigteBetreuerKommunikation(this);
		}
		return iNichtErledigteBetreuerKommunikation;
	}

	public DanBit getPflegeDokuRegisterBit(DanConnection pDanConnection) throws Exception {
		DanBit lBit = getPflegedokuRegisterBitOhnePflicht();
		Pflegedoku_Tabs lPflegedokuTabs = pDanConnection.getCurrentMandant().getPflegedokuTabs(pDanConnection);
		if (lPflegedokuTabs != null && lPflegedokuTabs.getPflegeDokuRegisterPflichtBit() != null) {
			// Bits required by the Mandant's tabs are ORed in on top, so the stored register
			// itself never holds them.
			return lBit.OR(lPflegedokuTabs.getPflegeDokuRegisterPflichtBit());
		}
		return lBit;
	}

	public DanBit getPflegedokuRegisterBitOhnePflicht() {
		// If either half is missing the default register is used, never a partly filled one.
		if (getValue("PERS_TABS_DOKU_1") == null || getValue("PERS_TABS_DOKU_2") == null) {
			return PflegedokuRegister.getDefault();
		}
		// The register spans 62 bits held in two 31-bit columns: bits 0..30 from DOKU_1 and bits
		// 31..61 from DOKU_2.
		DanBit lBit = new DanBit(62);
		lBit.setBits((DanBit) getValue("PERS_TABS_DOKU_1"), 0);
		lBit.setBits((DanBit) getValue("PERS_TABS_DOKU_2"), 31);
		return lBit;
	}

	public void setPflegeDokuRegisterBit(DanBit pRegister, String pHandzeichen) {
		// Splits the register back into the two 31-bit halves that
		// getPflegedokuRegisterBitOhnePflicht reassembles; the date and Handzeichen of the change
		// are stored with it.
		DanBit lBits = new DanBit(31);
		lBits.setBits(pRegister, 0);
		setValue("PERS_TABS_DOKU_1", lBits);
		lBits = new DanBit(31);
		pRegister.getBits(lBits, 31);
		setValue("PERS_TABS_DOKU_2", lBits);
		setValue("PERS_TABS_DOKU_DATUM", Uhr.getTime());
		setValue("PERS_TABS_DOKU_HDZ", pHandzeichen);
	}

	public DanDate getPflegeDokuRegisterDatum() {
		return (DanDate) getValue("PERS_TABS_DOKU_DATUM");
	}

	public String getPflegeDokuRegisterHdz() {
		return (String) getValue("PERS_TABS_DOKU_HDZ");
	}

	public Bezugsperson getVerwahrgeldEmpfaenger() {
		return (Bezugsperson) getValue("PERS_VERWAHRGELD_EMPF_ID");
	}

	public void setVerwahrgeldEmpfaenger(Bezugsperson pVerwahrgeldEmpfaenger) {
		setValue("PERS_VERWAHRGELD_EMPF_ID", pVerwahrgeldEmpfaenger);
	}

	/**
	 * Hinweis: ist immer best effort, falls keine Einrichtungskennung ermittelt werden kann, wird als pseudonym nur die nr
	 * zurueckgeliefert
	 */
	public String getPseudonymKomplett(Mandant pMandant, Einrichtungskennung pKennung, DanDate pStichtag) {
		try {
			String lPseudonymBewohner = getPseudonymBewohner();
			if (DanUtil.isEmpty(lPseudonymBewohner)) {
				return null;
			}
			String lEinrichtungsID;
			if (pKennung != null) {
				lEinrichtungsID = pKennung.getKennung();
			} else {
				lEinrichtungsID = pMandant.getQIEinrichtungsID(this, pStichtag);
			}
			// With no Einrichtungskennung the result is just the six-digit number, as the method
			// comment describes.
			if (DanUtil.isEmpty(lEinrichtungsID)) {
				lEinrichtungsID = "";
			}
			return lEinrichtungsID + lPseudonymBewohner;
		} catch (Exception pEx) {
			throw new DanWrappedRunTimeException(pEx);
		}
	}

	public String getPseudonymBewohner() {
		Long lValue = (Long) getValue("PERS_QI_PSEUDONYM");
		if (lValue != null) {
			// Left-padded with '0' to six characters, e.g. 42 becomes "000042", so the full
			// pseudonym keeps a fixed width after the Einrichtungs-ID.
			return DanString.konstantString(lValue.toString(), '0', 6, true);
		} else {
			return null;
		}

	}

	/**
	 * <p>
	 * Liefert die naechste QI Pseudonymnummer innerhalb des aktuellen Mandanten (Maximum + 1, ohne vorhandene Pseudonyme 1).
	 * </p>
	 * 
	 * @param pDanConnection
	 * @return naechste Pseudonymnummer
	 * @throws Exception
	 */
	public static Long getNextPseudonymNr(DanConnection pDanConnection) throws Exception {
		Long lNextPseudonym = null;
		// MAX over no rows gives SQL NULL, so with no pseudonyms in the Mandant the value is null
		// and the method falls back to 1.
		String lQueryString = " SELECT max(PERS_QI_PSEUDONYM) +1  AS PERS_QI_PSEUDONYM FROM PERSONEN WHERE "
				+ pDanConnection.getDatabaseFormatter().formatWhereCurrentMandant(Bewohner.class) + " AND "
				+ pDanConnection.getDatabaseFormatter().formatWhereLong("PERS_PTYP_ID", Personentyp.BEWOHNER);
		DanResultSet lDanResultSet = pDanConnection.executeQuery(lQueryString);
		try {
			lDanResultSet.next();
			lNextPseudonym = lDanResultSet.getLongNull("PERS_QI_PSEUDONYM");
		} catch (SQLException pEx) {
			throw pDanConnection.buildDanSqlException(pEx, lQueryString);
		} finally {
			lDanResultSet.close();
		}
		if (lNextPseudonym != null) {
			return lNextPseudonym;
		} else {
			return new Long(1);
		}
	}

	/**
	 * <p>
	 * Sucht ab pLastFound die naechste im aktuellen Mandanten freie QI Pseudonymnummer.
	 * </p>
	 * <p>
	 * Ist das uebergebene Objekt null, so wird null returniert.
	 * </p>
	 * 
	 * @param pDanConnection
	 * @param pLastFound
	 * @return naechste Pseudonymnummer, die im Mandanten nicht vorkommt, oder null
	 * @throws Exception
	 */
	public static Long getNextFreePseudonymNr(DanConnection pDanConnection, Long pLastFound) throws Exception {
		if (pLastFound == null) {
			return pLastFound;
		}

		String lWhereClause = pDanConnection.getDatabaseFormatter().formatWhereCurrentMandant(Bewohner.class) + " AND "
				+ pDanConnection.getDatabaseFormatter().formatWhereLong("PERS_PTYP_ID", Personentyp.BEWOHNER);

		// Fast path: only one row lookup is needed when pLastFound + 1 is free, e.g. last 41 and
		// no 42 gives 42.
		if (!Validation.rowExists("PERSONEN", lWhereClause + " AND "
				+ pDanConnection.getDatabaseFormatter().formatWhereLong("PERS_QI_PSEUDONYM", Long.valueOf(pLastFound.longValue() + 1)))) {
			// der direkte Nachfolger ist noch frei
			return pLastFound + 1;
		}

		// der Nachfolger ist belegt, d.h. die erste Luecke ab pLastFound suchen

		String lQueryString = " SELECT PERS_QI_PSEUDONYM +1  AS newPlusOne FROM PERSONEN WHERE " + lWhereClause //
				+ " AND " + "PERS_QI_PSEUDONYM" + " >= " + pDanConnection.getDatabaseFormatter().formatLong(pLastFound) + " AND "
				+ "( newPlusOne" + " NOT " + " IN " + "( " + " SELECT " + "PERS_QI_PSEUDONYM" + " FROM " + "PERSONEN" + " WHERE "
				+ lWhereClause + " AND " + "PERS_QI_PSEUDONYM" + " IS NOT NULL " + ")) " + " ORDER BY " + "PERS_QI_PSEUDONYM";

		DanResultSet lDanResultSet = pDanConnection.executeQuery(lQueryString);
		try {
			if (lDanResultSet.next()) {
				return lDanResultSet.getLongNull("newPlusOne");
			} else {
				return null;
			}
		} catch (SQLException pEx) {
			throw pDanConnection.buildDanSqlException(pEx, lQueryString);
		} finally {
			lDanResultSet.close();
		}

	}

	/**
	 * Aktualisiert das PflegeDokuRegister des Bewohners, falls das Bit des entsprechenden PflegeDokuRegisters noch nicht gesetzt ist.
	 * 
	 * @param pDanConnection
	 * @param pBewohner
	 * @param pRegister
	 * @return false falls Bewohner null ist, der Gruppenbewohner ist oder sein Register bereits korrekt gesetzt ist
	 * @throws Exception
	 */
	public static boolean updateGGFPflegedokuRegisterActive(DanConnectionInterface pDanConnection, Bewohner pBewohner,
			PflegedokuRegister pRegister) throws Exception {
		return updateGGFPflegedokuRegisterActive(pDanConnection, pBewohner, pRegister, null);
	}

	/**
	 * Aktualisiert das PflegeDokuRegister des Bewohners, falls das Bit des entsprechenden PflegeDokuRegisters noch nicht gesetzt ist.
	 * Gespeichert wird in der laufenden Transaktion, sonst ueber den TransactionHandler.
	 * 
	 * @param pDanConnection
	 * @param pBewohner
	 * @param pRegister
	 * @param pHandzeichen
	 *            <code>null</code> verwendet das Handzeichen der DanConnection
	 * @return false falls Bewohner null ist, der Gruppenbewohner ist oder sein Register bereits korrekt gesetzt ist
	 * @throws Exception
	 */
	public static boolean updateGGFPflegedokuRegisterActive(DanConnectionInterface pDanConnection, Bewohner pBewohner,
			PflegedokuRegister pRegister, String pHandzeichen) throws Exception {
		// The Mandant's group resident is never updated.
		if (pBewohner != null
				&& !DanUtil.equals(((DanConnection) pDanConnection).getCurrentMandant().getGruppenBewohner(), pBewohner)) {
			DanConnection lDanConnection = (DanConnection) pDanConnection;
			// Frische Version der DB
			Bewohner lBewohner = (Bewohner) lDanConnection.getStammdatenQuery().getBusinessObject(pBewohner.getId(), Bewohner.class);

			DanBit lPflegeDokuRegisterBit = lBewohner.getPflegedokuRegisterBitOhnePflicht();
			// Only a missing bit triggers a save, so repeated calls for the same register write
			// nothing.
			if (!lPflegeDokuRegisterBit.getBit(pRegister.getBitNr())) {
				lBewohner.setPflegeDokuRegisterBit(lPflegeDokuRegisterBit.getDanBit(pRegister.getBitNr(), true),
						pHandzeichen == null ? lDanConnection.getHandzeichen() : pHandzeichen);

				TransactionParameter<Object, Object> lTransactionParameter = new TransactionParameter<Object, Object>(0);
				lTransactionParameter.setDanConnection(lDanConnection);
				// An open transaction is joined; otherwise TransactionHandler runs its own save.
				if (pDanConnection.isInTransaction()) {
					lBewohner.save(lTransactionParameter);
				} else {
					TransactionHandler.save(lBewohner, lTransactionParameter);
				}
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public static ArrayList<Bewohner> queryAktuelleBewohnerNachPflegeart(Mandant pMandant, ArrayList<Pflegeart> pGgfPflegearten,
			DanConnection pDanConnection) throws Exception {
		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
		String lSystemDatumString = lFormat.formatDate(DanProgram.getActivatedProgram().getUhrHandler().getTime());

		String lPflegeartenClause;
		// null means every Pflegeart; a list restricts the admission to those kinds of care.
		if (pGgfPflegearten == null) {
			lPflegeartenClause = "";
		} else {
			lPflegeartenClause = " AND " + lFormat.formatWhereInLong("AUHI_PFLA_ID", pGgfPflegearten);
		}

		QueryDefinition lQueryBewohner = new QueryDefinition(Bewohner.class);
		lQueryBewohner.addWantedColumn("PERS_NACHNAME");
		lQueryBewohner.addWantedColumn("PERS_VORNAME");
		lQueryBewohner.addWantedColumn("PERS_QI_PSEUDONYM");
		lQueryBewohner.addWantedColumn("PERS_GEBURTSDATUM");
		lQueryBewohner.setWhereClause( //
				lFormat.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE)
						+ " AND "
						+ lFormat.formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
						+ " AND "
						+ lFormat.formatWhereLong("PERS_MAND_ID", pMandant)
						+ " AND " + " EXISTS " + " ( " + " SELECT " + "AUHI_ID" + " FROM " + "AUFNAHMEHISTORIE" + " WHERE "
						+ "AUHI_PERSCLIENT_ID" + " = " + "PERS_ID"
						+ " AND "
						+ lFormat.formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE)
						+ " AND "
						+ lFormat.formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE)
						+ " AND "
						+ lSystemDatumString
						+ " BETWEEN "
						+ lFormat.ersatzwertFallsNull("AUHI_GUELTIG_VON", lSystemDatumString)
						+ " AND "
						+ lFormat.ersatzwertFallsNull("AUHI_GUELTIG_BIS", lSystemDatumString)
						+ lPflegeartenClause
						+ " ) "
				);

		lQueryBewohner.setOrderByClause(" ORDER BY PERS_NACHNAME,PERS_VORNAME");
		return lQueryBewohner.executeQuery(pDanConnection);
	}

	/**
	 * Liefert den ersten Bewohner mit der uebergebenen Fibu Klientennummer, inklusive seines Mandanten, oder null.
	 * 
	 * @param pFibuKlientNr
	 * @param pDanConnection
	 * @return Bewohner oder null
	 * @throws Exception
	 */
	public static Bewohner queryBewohnerMitMandantForFibuKlientenNr(Long pFibuKlientNr, DanConnection pDanConnection) throws Exception {
		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
		QueryDefinition lQueryBewohner = new QueryDefinition(Bewohner.class);
		lQueryBewohner.addWantedColumn("PERS_NACHNAME");
		lQueryBewohner.addWantedColumn("PERS_VORNAME");
		// The Mandant column is loaded as well, so the result carries its Mandant.
		lQueryBewohner.addWantedColumn(lQueryBewohner.getTableDescription().getMandantColumn());
		// Not limited to the current Mandant; with several matches only the first row is returned.
		lQueryBewohner.setWhereClause(lFormat.formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER) + " AND "
				+ lFormat.formatWhereLong("PERS_FIBU_KLIENT_NR", pFibuKlientNr));
		ArrayList<Bewohner> lExecuteQuery = lQueryBewohner.executeQuery(pDanConnection);
		if (lExecuteQuery.isEmpty())
			return null;
		return lExecuteQuery.get(0);
	}

	/**
	 * queried die Mand Id fuer die uebergebene Liste von Bewohner
	 * 
	 * @param pDanConnection
	 * @param pBewohnerList
	 * @return eine problemlos veraendbare Liste (nach Ermessen)
	 * @throws Exception
	 */
	public static ArrayList<Bewohner> getMandIdForBewohnerList(DanConnection pDanConnection, ArrayList<Bewohner> pBewohnerList)
			throws Exception {
		// Results are keyed by id, so duplicate residents in the input come back once and the
		// order of the input list is not kept.
		HashMap<Long, Bewohner> lCacheMap = BusinessObjectUtil.createIdMap(pBewohnerList);

		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
		DanResultSet lDanResultSet = null;
		String lQueryString = " SELECT PERS_MAND_ID ,PERS_ID FROM PERSONEN WHERE "
				+ lFormat.formatWhereInLong("PERS_ID", new ArrayList<Long>(lCacheMap.keySet()));
		try {
			lDanResultSet = pDanConnection.executeQuery(lQueryString);
			while (lDanResultSet.next()) {
				// Every returned PERS_ID comes from the map's own keys, so the lookup finds an
				// object for each row.
				lCacheMap.get(lDanResultSet.getLongNull("PERS_ID")).setValue("PERS_MAND_ID", lDanResultSet.getLongNull("PERS_MAND_ID"));
			}
		} finally {
			if (lDanResultSet != null) {
				lDanResultSet.close();
			}
		}
		return new ArrayList<Bewohner>(lCacheMap.values());
	}

	public boolean isNichtAktivCRM() {
		if (getValue("PERS_ZZ_TIMESTAMP") == null) {
			Long lZippZappId = getZippZappId();
			// Without a ZZ timestamp, only ZippZapp ids strictly between 7500000000 and
			// 10000000000 count as not active in CRM.
			return lZippZappId != null && lZippZappId > Long.valueOf("7500000000") && lZippZappId < Long.valueOf("10000000000");
		}
		return false;
	}

	/**
	 * @return ob die Funktionsspalte der Abtretungserklaerung gesetzt ist
	 * @throws Exception
	 */
	public boolean isAbtretungserklaerung() throws Exception {
		return Boolean.TRUE.equals(getValueOfFunctionColumn("FUNC_COL_DTA_ABTRETUNGSERKLAERUNG"));
	}

	/**
	 * @param pTransPara
	 * @return false nur bei aktivem Customizing fuer einen nicht aktiven CRM Bewohner, sofern kein SET_ZZ_TIMESTAMP_NULL
	 *         Transaktionsparameter gesetzt ist
	 * @throws Exception
	 */
	public boolean isZZTimestampAktivCRM(TransactionParameter pTransPara) throws Exception {
		if (SystemPropertiesHandler.getInstance().getIsCustomizingId4424().isAktive()) {
			// The SET_ZZ_TIMESTAMP_NULL parameter overrides the CRM check while the customizing is
			// active.
			if (pTransPara != null && pTransPara.containsKey("SET_ZZ_TIMESTAMP_NULL")) {
				return true;
			}
			// readFallsSpalteNull is used so that the CRM check sees the timestamp and ZippZapp
			// id.
			Bewohner lBewohner = (Bewohner) readFallsSpalteNull();
			if (lBewohner.isNichtAktivCRM()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * classic object proxy pattern
	 * 
	 * @param pBewohner
	 * @return Kopie des Diagnosetextes von pBewohner, sonst das Objekt der ambulanten Bridge, ohne ambulantes Modul ein leeres Objekt
	 */
	private LongText buildDiagnosenLongTextImplementor(final Bewohner pBewohner) {
		// With the ambulant module, a given resident's diagnosis text is copied; without one, the
		// text comes from the VSoft bridge.
		if (DanNewFrameworkReference.getInstance().isModuleAmbulantInstalled()) {
			if (pBewohner != null) {
				return new LongTextImplementor(this, ((LongTextImplementor) pBewohner.iDiagnoseLongText));
			} else {
				return (LongText) ((DanModuleRegister.WBModuleVSoft) DanModule.getHandler().find("MODULE_VSOFT"))
						.getAmbulantTransparanzBridge().getBewohnerDiagnoseLongTextImplementor(this);
			}

		} else {
			// Without the ambulant module, diagnoses are dropped on write and read as null, so the
			// LongText methods below need no null checks.
			return new LongText() {
				@Override
				public HashMap getTextAll() {
					return new HashMap();
				}

				@Override
				public void setText(String pTextName, String pText) {
				}

				@Override
				public boolean isErrorReadFromDB() {
					return false;
				}

				@Override
				public String getText(String pTextName) {
					return null;
				}
			};
		}

	}

	public void saveAerztlicheDiagnosen() throws Exception {
		((DanModuleRegister.WBModuleVSoft) DanModule.getHandler().find("MODULE_VSOFT")).getAmbulantTransparanzBridge()
				.saveBewohnerDiagnoseLongTextList(this, iDiagnoseLongText);
	}

	public void setDiagnosen(String pDiagnose) {
		// Marks the diagnosis as changed before the text is set.
		iDiagnoseSpeichern = true;
		setText("TEXT_DIAGNOSE", pDiagnose);
	}

	public String getDiagnosen() {
		return getText("TEXT_DIAGNOSE");
	}

	public String getDiagnosen(DanConnection pDanConnection) {
		// Only the LongTextImplementor can read through the given connection; other
		// implementations use the plain text lookup.
		if (iDiagnoseLongText instanceof LongTextImplementor)
			return ((LongTextImplementor) iDiagnoseLongText).getText("TEXT_DIAGNOSE", pDanConnection);
		else
			return getText("TEXT_DIAGNOSE");
	}

	@Override
	public HashMap getTextAll() {
		// The LongText methods delegate to iDiagnoseLongText, so they must not be called before it
		// is set.
		return iDiagnoseLongText.getTextAll();
	}

	@Override
	public String getText(String pTextName) {
		return iDiagnoseLongText.getText(pTextName);
	}

	@Override
	public void setText(String pTextName, String pText) {
		iDiagnoseLongText.setText(pTextName, pText);
	}

	@Override
	public boolean isErrorReadFromDB() {
		return iDiagnoseLongText.isErrorReadFromDB();
	}

	/**
	 * <p>
	 * Liefert die naechste Fibu Klientennummer im Format JJnnnnnn, wobei JJ das aktuelle Jahr ist.
	 * </p>
	 * <p>
	 * <ul>
	 * <li>Liegt Maximum + 1 im Block des aktuellen Jahres, wird es geliefert</li>
	 * <li>Liegt es darueber, wird die erste Luecke im Block des aktuellen Jahres gesucht; ist der Block belegt und keine Luecke
	 * gefunden, wird null geliefert</li>
	 * <li>Sonst wird JJ000001 geliefert</li>
	 * </ul>
	 * </p>
	 * 
	 * @param pDanConnection
	 * @return naechste Fibu Klientennummer oder null
	 * @throws Exception
	 */
	public static Long getNextFibuKlientenNr(DanConnection pDanConnection) throws Exception {
		Long lNextFibuKlientenNr = null;
		// Two-digit year prefix from the four-digit year, e.g. 2024 gives "24", so this year's
		// block is 24000001..24999999.
		String lJahrPraefix = String.valueOf(Uhr.getTime().getYear()).substring(2, 4);
		String lWhereClause = pDanConnection.getDatabaseFormatter().formatWhereLong("PERS_PTYP_ID", Personentyp.BEWOHNER);
		String lQueryString = " SELECT max(PERS_FIBU_KLIENT_NR) +1  AS PERS_FIBU_KLIENT_NR FROM PERSONEN WHERE " + lWhereClause;
		DanResultSet lDanResultSet = pDanConnection.executeQuery(lQueryString);
		try {
			lDanResultSet.next();
			lNextFibuKlientenNr = lDanResultSet.getLongNull("PERS_FIBU_KLIENT_NR");
		} catch (SQLException pEx) {
			pDanConnection.throwDanSQLException(pEx);
		} finally {
			lDanResultSet.close();
		}
		if (lNextFibuKlientenNr != null) {
			// Lower bound is exclusive, so JJ000000 itself is never handed out; a maximum of
			// 24000000 yields 24000001 here.
			if (lNextFibuKlientenNr > Long.valueOf(lJahrPraefix + "000000")
					&& lNextFibuKlientenNr <= Long.valueOf(lJahrPraefix + "999999")) {
				return lNextFibuKlientenNr;
			} else if (lNextFibuKlientenNr > Long.valueOf(lJahrPraefix + "999999")) {
				// Each row whose successor is not taken marks a gap; ordering ascending makes the
				// first row the lowest free number. The upper bound is exclusive, so JJ999999 is
				// never the base of a gap.
				lQueryString = " SELECT PERS_FIBU_KLIENT_NR +1  AS newPlusOne FROM PERSONEN WHERE " + lWhereClause + " AND "
						+ "PERS_FIBU_KLIENT_NR" + " > "
						+ pDanConnection.getDatabaseFormatter().formatLong(Long.valueOf(lJahrPraefix + "000000")) + " AND "
						+ "PERS_FIBU_KLIENT_NR" + " < "
						+ pDanConnection.getDatabaseFormatter().formatLong(Long.valueOf(lJahrPraefix + "999999")) + " AND " + "( newPlusOne"
						+ " NOT " + " IN " + "( " + " SELECT " + "PERS_FIBU_KLIENT_NR" + " FROM " + "PERSONEN" + " WHERE " + lWhereClause
						+ " AND " + "PERS_FIBU_KLIENT_NR" + " IS NOT NULL " + ")) " + " ORDER BY " + "PERS_FIBU_KLIENT_NR";

				lDanResultSet = pDanConnection.executeQuery(lQueryString);
				try {
					if (lDanResultSet.next()) {
						return lDanResultSet.getLongNull("newPlusOne");
					} else {
						// No gap was found, but if the block already holds numbers it is full and
						// null is returned; an empty block falls through to JJ000001.
						if (Validation.rowExists("PERSONEN",
								lWhereClause + " AND " + "PERS_FIBU_KLIENT_NR" + " > "
										+ pDanConnection.getDatabaseFormatter().formatLong(Long.valueOf(lJahrPraefix + "000000")) + " AND "
										+ "PERS_FIBU_KLIENT_NR" + " < "
										+ pDanConnection.getDatabaseFormatter().formatLong(Long.valueOf(lJahrPraefix + "999999")))) {
							// Block des aktuellen Jahres belegt, aber keine Luecke gefunden
							return null;
						}
					}
				} catch (SQLException pEx) {
					pDanConnection.throwDanSQLException(pEx);
				} finally {
					lDanResultSet.close();
				}

			}
		}
		// Reached when no number exists yet, when the maximum lies below this year's block (an
		// older year), or when this year's block is empty.
		return new Long(lJahrPraefix + "000001");
	}

	public Aufenthaltsort getWunschkrankenhaus() {
		return (Aufenthaltsort) getValue("PERS_PERSWUNSCH_KH_ID");
	}

	public Long getBedarfsProblemNr() {
		return (Long) getValue("PERS_PROBLEM_NR_BEDARF_MEDI");
	}

	/**
	 * @return the kostentraegerbeziehungen
	 */
	public ArrayList<KostentraegerBeziehung> getKostentraegerBeziehungen() {
		return kostentraegerbeziehungen;
	}
}
