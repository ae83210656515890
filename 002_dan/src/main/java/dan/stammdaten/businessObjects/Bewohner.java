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
}
