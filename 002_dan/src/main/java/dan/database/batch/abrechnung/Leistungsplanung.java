/*
 * Builds the invoice positions of one resident for one billing month and collects every error and
 * hint found on the way. The constructor stores month bounds, caches and connection, then runs
 * fuehreLeistungsplanungDurch. That method loads admission histories, cuts the month into periods
 * by care type, payer type and care level, and creates automatic, room, agreed and
 * discharge-related positions. It then reduces or splits them for absences and discharges. Most
 * steps read and replace the shared lists iPositionen and iZeitraeume, so their order matters. Tax
 * rates and the consistency check run last, and callers read the results through the getters.
 */
package dan.database.batch.abrechnung;
import dan.controlling.DanFactory;
import dan.database.ColumnNames;
import dan.database.DanConnection;
import dan.database.StammdatenQueryHandler;
import dan.database.TableNames;
import dan.database.batch.FehlermeldungenListe;
import dan.database.batch.abrechnung.budget.WBBudgetCache;
import dan.database.implementation.SQLKeyWords;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.AutomatikHistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Preis;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsInformation;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.AngebrocheneZeitraumBehandlung;
import dan.util.DanDate;
import dan.util.DanDateUtil;
import dan.util.DanUtil;
import dan.util.Einheit;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.Money;
import dan.util.bereiche.BereichHandler;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import dan.database.batch.Fehlermeldung;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Entlassungsgrund;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Leistungsnachweis;
import dan.stammdaten.businessObjects.Pflegetag;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.util.ZeitPeriode;
import java.util.Collections;
import java.util.function.Predicate;
import dan.finanz.dta.exception.DTAException;
import dan.shared.DTAVerordnungInterface;
import dan.shared.DanModule;
import dan.shared.DanModuleRegister;
import dan.util.Sammelgruppe;
import dan.application.Application;
import dan.finanz.dta.model.DAV_Info;
import dan.finanz.dta.model.DAV_Info_Sammel;
import dan.finanz.dta.model.DTA_ExportModel;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.DTA_Annahmestelle;
import dan.stammdaten.businessObjects.DTA_Kostentraeger;
import dan.stammdaten.businessObjects.DtaSondertarifHistorie;
import dan.stammdaten.businessObjects.JuristischePerson;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Zuzahlungs_Historie;
import dan.stammdaten.businessObjects.util.DTA_AlternativePapierstelleKostentraeger;
import dan.stammdaten.businessObjects.util.WBLeistungsWrapper;
import dan.util.DTA_Verfahren;
import java.math.BigDecimal;
import java.util.stream.Stream;
import dan.resources.Messages_Abrechnung;
import dan.stammdaten.businessObjects.Pflegestufe;
import dan.stammdaten.businessObjects.Pflegestufenhistorie;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.exceptionHandling.DanValidationException;
import dan.stammdaten.businessObjects.NatuerlichePerson;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.stammdaten.businessObjects.LeistungstypFuerPP;
import dan.stammdaten.businessObjects.RechnungsAbwesenheit;
import dan.stammdaten.businessObjects.VerminderteLeistung;
import dan.stammdaten.veraenderungen.VerminderteLeistungsTyp;
import dan.util.AuszahlLeistungRegel;
import dan.util.OffeneAbwesenheitsBehandlung;
import dan.util.Uhr;
import dan.stammdaten.businessObjects.Veraenderungsgrund;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.stammdaten.businessObjects.Bettenbelegung;
import dan.stammdaten.businessObjects.Wohneinheit;
import dan.stammdaten.businessObjects.ZimmerLeistung;
import dan.stammdaten.businessObjects.Intensivpflege_Historie;
import dan.stammdaten.businessObjects.Sachkonto;
import java.util.function.Function;
import dan.controlling.systemproperties.customids.CustomID5182;
import dan.stammdaten.businessObjects.RechnungsSteuer;
import dan.stammdaten.businessObjects.Steuersatz;
import dan.stammdaten.businessObjects.Umsatzsteuer;
import dan.stammdaten.businessObjects.Budget;
import dan.stammdaten.businessObjects.KostenaufteilungLeistung;
import dan.stammdaten.businessObjects.KostenaufteilungStationaer;
import dan.stammdaten.businessObjects.Rechnungslauf;
import java.io.Serializable;
import java.util.HashSet;

/**
 * Leistungsplanung ist ein Handler f&uuml;r die Rechnungspositionen in der Monatsabrechnung.<br><br>
 * 
 * Sie behandelt die enthaltenen Rechnungspositionen und nimmt die Planung vor. Daf&uuml;r verwendet die Klasse
 * die Daten in der Datenbank. Ferner pr&uuml;ft die Klasse die Konsistenz dieser Daten.
 */
public class Leistungsplanung implements ColumnNames, TableNames, SQLKeyWords 
{
	/**
	 * Prefix and suffix of the label for payout positions under active cost splitting;
	 * setAuszahlLeistungsWerte writes the same text literally, with the reason's percentage placed
	 * between the two parts.
	 */
	public final static String fABZUG_BEI_ABWESENHEIT_PRAEFIX= "Abzug bei Abwesenheit (";
	public final static String fABZUG_BEI_ABWESENHEIT_SUFFIX= " %)";
	
	/**
	 * Sort numbers that order positions on the invoice; getSortierNr returns
	 * SORTIER_NR_PFLEGEPAUSCHALE for care lump sums and SORTIER_NR_DEFAULT for any service type it
	 * does not list explicitly.
	 */
	public final static Long SORTIER_NR_PFLEGEPAUSCHALE			= new Long(10);
	public final static Long SORTIER_NR_EIGENANTEIL_VERTEILUNG	= new Long(14);
	public final static Long SORTIER_NR_DEFAULT 				= new Long(15);
	public final static Long SORTIER_NR_ANTEILE 				= new Long(16);
	
	/**
	 * Shared quantity of one, returned by getAnzahlInternal for month, quarter and year units,
	 * whatever the length of the range.
	 */
	protected final static Double ANZAHL_EINS= new Double(1);
	
	/**
	 * First and last day of the billing month, derived once in the constructor from whatever date
	 * was passed; nearly every range in this class is clipped to these two bounds.
	 */
	private DanDate iMonatsanfang= null;
	private DanDate iMonatsende= null;
	
	/**
	 * Collects every error and hint raised during planning; the constructor creates it fresh and
	 * the caller reads it through getFehlermeldungen after construction.
	 */
	protected FehlermeldungenListe fehlermeldungen= null;
    private Bewohner iBewohner= null;
    protected boolean isBewerber = false;
    protected DanConnection danConnection= null;
    protected StammdatenQueryHandler stammdatenQuery = null;
    /**
     * Automatic prices of the month from the AbrechnungsCache; it stays null when the constructor
     * is told to do nothing, which is why planning must not run in that case.
     * createPflegestufenUnabhaengigeRechnungspositionen clips these shared price objects to the
     * month in place.
     */
    private ArrayList<Preis>		automatischePreise= null;
    
    /**
     * Care level histories overlapping the month, loaded only on the main planning path;
     * isPflegestufeOK sorts this list in place by start date, and
     * createPflegestufenAbhaengigeZeitraeume fills missing bounds with the month bounds.
     */
    private ArrayList	   		pflegestufenHistListe= null;
    /**
     * Admission histories of the month as loaded by loadAufnahmen; a synthetic
     * NachEntlassungsHistorie may be inserted at index 0 to cover billing days after a discharge
     * in the previous month.
     */
    protected ArrayList			iPflegeartenHist= null;
    /**
     * Payer relations overlapping the month; they split periods into social-welfare parts and,
     * under cost splitting, cut prices and pieces into the ranges where a given payer type is
     * active.
     */
    protected ArrayList<KostentraegerBeziehung> iKostentraegerBeziehungen = null;
    /**
     * The working list of invoice positions. vermindereRechnungspositionen replaces it with a new
     * list and other steps remove entries from it, so every reader goes through getPositionen
     * instead of keeping its own reference.
     */
    protected ArrayList<RechnungsPosition> 	iPositionen		 = null;   
    /**
     * Periods of the month that carry care type, payer type and care level ids;
     * createPflegeartAbhaengigeZeitraeume fills it, and the payer and care-level splits each
     * replace it with a new, finer list.
     */
    protected ArrayList 		iZeitraeume		 = new ArrayList();
    /**
     * Positions with a home-cost service type, collected by merkeHeimleistungen after absences and
     * discharges have been applied, so it holds the reduced and split pieces.
     */
    protected ArrayList<RechnungsPosition>	iHeimleistungen	 = new ArrayList<>();
    /**
     * Agreed services of the month from the planning cache; loaded before the main path is chosen,
     * since its emptiness decides whether that path runs.
     */
    protected ArrayList			iVereinbarteLeistungen	= null; 
    /**
     * Absences of the month without places of stay; loaded only on the main planning path, so the
     * methods that read it are only called there.
     */
    private ArrayList	iAbwesenheiten= null;
    	
    /**
     * Ranges after a discharge during which the discharge reason's reduced services apply;
     * getNachEntlassungHistorie and Zeitraum.getLetzterEntlassungstag add to it, and
     * beachteEntlassungen reads it.
     */
    protected ArrayList			entlassungsZeitraeume = new ArrayList(1);
    /**
     * Handed to Abwesenheit.getMinderungszeitraeume when reduction periods are built; this class
     * creates it but never fills it itself.
     */
    protected ArrayList			iZeitraeumeLeistungstypenPP = new ArrayList(1);
    /**
     * Absences shown on the invoice although they reduce nothing; entries are added only when the
     * client setting for printing such absences is switched on.
     */
    private ArrayList iAbwesenheitenOhneMinderungen = new ArrayList(2);
    /**
     * Message bundle that supplies the texts of nearly every error and hint; placeholders in angle
     * brackets are replaced per message.
     */
    protected ResourceBundle resources = ResourceBundle.getBundle("dan.resources.abrechnung");
	/**
	 * Latest day that may be billed. It starts at an early sentinel date so the first real period
	 * end replaces it; createPflegeartAbhaengigeZeitraeume raises it, and
	 * getNachEntlassungHistorie sets it to the last day present before that.
	 */
	protected DanDate iMaximalerBerechnungstag= new DanDate(1,1,1900);
	/**
	 * Earliest start of any care period this month; it starts at a late sentinel date so the first
	 * real start replaces it, and agreed services other than move-out extras are not billed before
	 * it.
	 */
	private	DanDate iMinimalerBerechnungstag= new DanDate(1,1,2500);
    /**
     * Admitted-day counts for year, quarter and month of the billing month; -1 means not yet
     * counted, and each is filled lazily once and then reused for the rest of the run.
     */
    private int iTageAufgenommenImJahr= -1;
	private int iTageAufgenommenImQuartal= -1;
	private int iTageAufgenommenImMonat= -1;
	/**
	 * Set when an automatic position or payout could not be priced or a discharge reason failed;
	 * at the end of planning it marks every position as faulty, not only the affected ones.
	 */
	protected boolean fehlerInAutomatischenPositionen = false;
	
	protected boolean iDoRekursion= true;
	
	protected boolean iNurAutomatischePflegepauschalen = false;
	/**
	 * Periods per care type merged across all splits, built lazily from iZeitraeume on the first
	 * call of getPflegeartId or checkPflegeart; it is never rebuilt, so it must not be built
	 * before iZeitraeume holds the care periods.
	 */
	private ArrayList iPflegeartenZeitraeume = null;
	
    /**
     * Last billable day as tracked per admission history, which a discharge reason can move past
     * the history's end; beachteAbwesenheiten uses it to decide whether open absences count.
     */
    private DanDate iLetzterEntlassungstag= null;
	/**
	 * End of the last admission history without any discharge-reason extension; the BW
	 * incontinence rule stops counting absent days after it.
	 */
	private DanDate iLetzterEntlassungstagOhneGrund= null;

	/**
	 * Sales tax objects keyed by id, each loaded once with its uncancelled rates and reused for
	 * all positions of the run.
	 */
	private HashMap iSteuerCache= new HashMap();
	
	/**
	 * Target invoice date; incontinence positions starting after it, and prescriptions or
	 * approvals dated after it, are reported as errors.
	 */
	protected DanDate iSollRechnungsDatum;

    private LeistungsplanungsCache iCache;
    
    protected InkonsistenzPruefung iPruefung;
    
    private AbrechnungsCache iAbrechnungsCache;
    
    /**
     * Billing run ids selected by the caller, used only as map keys; the DTA checks treat null as
     * no restriction, while addHinweisFehlenderRechnungslaeufe treats it as no run selected.
     */
    protected HashMap iSollRechungslaufIDs;
    
    private WBBudgetCache iBudgetCache;
    
    /**
     * Positions taken out of the regular list for day-care cost splitting, kept as they were
     * before the handler split them.
     */
    private ArrayList<RechnungsPosition> iKostenaufteilungOriginal = new ArrayList<>();
    
    protected boolean iNurFuerPlanung;
    
    /**
     * Helper for the older cost model; it is created on every planning run but its calculation
     * steps only run when cost splitting is inactive for the month.
     */
    protected LeistungsplanungVersion1 iLeistungsplanungV1;
	
    /**
     * Konstruktor mit Rekursion, ohne Beschränkung auf automatische Pflegepauschalen
     * @param bewohner Der in der Rechnung abgerechnete Bewohner 
     * @param abrechnungsMonat
     * @param danConnection 
     * @throws Exception 
     */
	public Leistungsplanung(
		Bewohner bewohner,
		boolean pBewerber,
        DanDate abrechnungsMonat,
        DanDate pSollRechnungsDatum,
        LeistungsplanungsCache pCache,
		DanConnection danConnection,
        AbrechnungsCache pAbrechnungsCache,
        HashMap pSollRechungslaufIDs,
        WBBudgetCache pBudgetCache,
        boolean pNurFuerPlanung,
        boolean pDoNothing) throws Exception
	{
		// Delegates with recursion allowed and without the restriction to automatic care lump
		// sums.
		this( bewohner, pBewerber, abrechnungsMonat, pSollRechnungsDatum, pCache, danConnection, true, false, pAbrechnungsCache, pSollRechungslaufIDs,
                pBudgetCache, pNurFuerPlanung, pDoNothing );
	}
	
	/**
	 * Konstruktor mit optionalem Rekursionsaufruf
	 * @param bewohner Der in der Rechnung abgerechnete Bewohner 
	 * @param abrechnungsMonat
	 * @param danConnection 
	 * @param pDoRekursion Rekursion erlaubt
	 * @param pDoNothing bei true wird keine Leistungsplanung durchgeführt
	 * @throws Exception 
	 */
	public Leistungsplanung(
		Bewohner bewohner,
		boolean pBewerber,
        DanDate abrechnungsMonat,
        DanDate pSollRechnungsDatum,
        LeistungsplanungsCache pCache,
		DanConnection danConnection,
		boolean pDoRekursion,
        boolean pNurAutomatischePflegepauschalen,
        AbrechnungsCache pAbrechnungsCache,
        HashMap pSollRechungslaufIDs,
        WBBudgetCache pBudgetCache,
        boolean pNurFuerPlanung,
        boolean pDoNothing ) throws Exception
	{
		// All fields are set before planning because fuehreLeistungsplanungDurch and its helpers
		// read every one of them; any failure below is rethrown as a DanException naming resident
		// and month.
		try
		{
            fehlermeldungen= new FehlermeldungenListe();
			iDoRekursion= pDoRekursion; 
            iSollRechnungsDatum = pSollRechnungsDatum;
            // A fresh empty list that every planning step appends to or replaces.
            iPositionen= new ArrayList<>();			
			this.danConnection= danConnection;
			iBewohner= bewohner;
			isBewerber = pBewerber;
            iCache = pCache;
            iAbrechnungsCache = pAbrechnungsCache;
            iSollRechungslaufIDs = pSollRechungslaufIDs;
            iBudgetCache = pBudgetCache;
            iNurFuerPlanung = pNurFuerPlanung;
            stammdatenQuery= DanFactory.getStammdatenQueryHandler(danConnection);
            iNurAutomatischePflegepauschalen = pNurAutomatischePflegepauschalen;

			// Any date within the month works as abrechnungsMonat, since only its month start and
			// end are kept.
			this.iMonatsanfang= abrechnungsMonat.getMonatsanfang();
			this.iMonatsende= abrechnungsMonat.getMonatsende(); 
            // Created before planning because the position builders use its helpers that move
            // dates to the month start or end.
            iPruefung = new InkonsistenzPruefung( iCache, resources, iMonatsanfang, iMonatsende );
			// With pDoNothing the prices stay null and the next step skips planning, leaving empty
			// positions and no messages.
			automatischePreise = pDoNothing ? null : iAbrechnungsCache.getAutomatischePreise( iMonatsanfang, iMonatsende );
			
			if( ! pDoNothing )
				fuehreLeistungsplanungDurch();
		}  		
		catch ( Exception ex )
		{
			// The placeholder <bewohner> is filled from iBewohner, which prints as null if the
			// failure came before it was set; <monat> stays in the text when no month was passed.
			String message= resources.getString("error.gesamt.leistungsplanung");
			message= message.replace( "<bewohner>", "" + iBewohner);
			if( abrechnungsMonat != null ) {
				message= message.replace("<monat>", dan.util.DanDateUtil.getMonatsnamenJahrString( abrechnungsMonat));
			}  

			throw new DanException( ex, message + " " + ex.getMessage());
		}
	}
	
	public FehlermeldungenListe getFehlermeldungen()
    {
	    return fehlermeldungen;
    }
	
	public ArrayList getAbwesenheitenOhneMinderungen()
	{
		return iAbwesenheitenOhneMinderungen;
	}

    /**
     * Returns the live list rather than a copy, so changes made by the caller affect this object.
     */
    public ArrayList getAlleRechnungspositionen()
    {
        return getPositionen();
    }
    
    public ArrayList<RechnungsPosition> getOriginalKostenaufteilung()
    {
        return iKostenaufteilungOriginal;
    }
    
    public ArrayList getKostentraegerBeziehungen() {
        return iKostentraegerBeziehungen;
    }
    
    public Bewohner getBewohner() {
        return iBewohner;
    }
    
    public DanDate getMonatsanfang()
    {
        return iMonatsanfang;
    }
    
    public DanDate getMonatsende()
    {
        return iMonatsende;
    }
	
    /**
     * Empty unless the main planning path ran merkeHeimleistungen.
     */
    public Iterable<RechnungsPosition> getHeimleistungsPositionen()
    {
        return iHeimleistungen;
    }
    
	/**
	 * Runs the whole planning in a fixed order: admissions, the post-discharge history, periods
	 * and automatic positions, full-month merging, proof-based and agreed positions, then
	 * absences, discharges, factor quantities and cost splitting. The steps after the guarded
	 * block also run when the resident has neither admissions nor agreed services this month.
	 */
	private void fuehreLeistungsplanungDurch() throws Exception
	{
        // Reset so that only failures of this run mark positions faulty at the end.
        fehlerInAutomatischenPositionen = false;
        
        //-- Pflegearten holen --//
        loadAufnahmen();
        
        DanDate entlasstagVormonat = null;

        // With no admission in the month any recorded service proof is an error; this is checked
        // before the synthetic post-discharge history is added, so that history does not hide the
        // case.
        if( iPflegeartenHist.isEmpty() )
        {
            //-- Einzelnachweise auswerten, wenn keine Pflegeart gepflegt wurde!! --//
            checkEinzelnachweiseImMonat();
        }
        
        // A discharge in the previous month can extend billing into this month; the synthetic
        // history goes first so later steps treat it like an admission. The call also sets
        // iMaximalerBerechnungstag as a side effect.
        NachEntlassungsHistorie nachEntlassungHistorie = getNachEntlassungHistorie( iMonatsanfang );
        if( nachEntlassungHistorie != null )
        {
            iPflegeartenHist.add( 0, nachEntlassungHistorie );
            entlasstagVormonat = nachEntlassungHistorie.iEntlasstagVormonat;
        }
        
        // Created only after the histories are final, since it is handed this object and reads its
        // state.
        iLeistungsplanungV1 = new LeistungsplanungVersion1( this );
        iVereinbarteLeistungen = iCache.getVereinbarteLeistungen( iMonatsanfang, iMonatsende );
        
        // Periods, automatic positions and all absence handling need at least one admission
        // history or one agreed service; otherwise only the previous-month discharge extras, taxes
        // and the final check run.
        if( (! iPflegeartenHist.isEmpty() ) || ( ! iVereinbarteLeistungen.isEmpty() ) )
        {
            pflegestufenHistListe = iCache.queryPflegestufenhistorie( iMonatsanfang, iMonatsende );
            iKostentraegerBeziehungen= iCache.queryKostentraegerBeziehungen( iMonatsanfang, iMonatsende );
            // Loaded up to the end of the last day so absences starting on the last day of the
            // month are included.
            iAbwesenheiten= Abwesenheit.queryAbwesenheitenOhneAufenthaltsorte( iBewohner.getId(), iMonatsanfang, iMonatsende.getEndOfDay() );
            
            //-- Tagespflege --//
            checkTagespflegeAbwesenheiten();
            // The automatic planning switch is read for the month start only and then holds for
            // the whole month.
            boolean automatischeLeistungsplanung = AutomatikHistorie.getAutomatischeLeistungsplanungAn( iBewohner.getId(), iMonatsanfang );

            // This step must come first: besides its own positions it builds iZeitraeume by care
            // type and payer, which the care-level split and every later step reuse.
            createPflegestufenUnabhaengigeRechnungspositionen( automatischeLeistungsplanung );
            createPflegestufenAbhaengigeRechnungspositionen( automatischeLeistungsplanung );

            // Runs before proof-based and agreed positions are added, so only the automatic
            // monthly positions created so far can be merged.
            mergeAutomatischeMonatspositionenInVollerHoehe();

            // Needs the automatic positions to exist, because it only adds positions for proofs
            // that no existing position covers.
            createSonstigeNachweisAutoRechnungspositionen( automatischeLeistungsplanung );
            
            //-- Einzelnachweise auswerten --//
            for( RechnungsPosition lPosition : getPositionen() )
            {
                // Warns about zero quantities where proofs are required and reports proofs found
                // outside a position's range.
                checkEinzelnachweis( lPosition );
            }
            
            // in allen Faellen die vereinbarten Leistungen eintragen //
	        createVereinbarteRechnungspositionen();     
            
			//-- Abwesenheiten auswerten --//
			beachteAbwesenheiten();

			// Entlassungen auswerten
			beachteEntlassungen();
			
			// Absences have already split positions, so the factor quantities are corrected on the
			// final pieces.
			passeGGFAutoFaktorAnzahlenAn();

			// Collected after absences and discharges, so it holds the reduced and split pieces.
			merkeHeimleistungen();

			// nur für alte Kostenaufteilung //
	        if( ! iAbrechnungsCache.getKostenaufteilung().isActive( iMonatsanfang ) )
	        {
	        	// Old cost model: care lump sums and own shares are calculated and spread only
	        	// when cost splitting is off for this month.
	        	iLeistungsplanungV1.berechnePflegepauschalen();
                iLeistungsplanungV1.berechneEigenanteile();
	        	iLeistungsplanungV1.verteilePflegepauschalen();
                iLeistungsplanungV1.verteileEigenanteilE();
	        }

	        // Moves positions under cost splitting into a separate handler; it needs the final
	        // reduced and split positions.
	        doTagespflegeKostenaufteilung();
	        // The DTA checks run on the positions left after cost splitting removed its share.
	        doDTAInkoPruefungenFuerKostentraeger();
	        // Adds an investment-cost information to care-fund positions, but only in one specific
	        // start month.
	        addInvestkostenInfoForPflegekasseInJanuar2022();
        }
		
		// Entlassungen des Vormonats berücksichtigen
		DanDate entlasstagVormonat2 = beruecksichtigeEntlassungenVormonat();
		if( entlasstagVormonat == null )
		    entlasstagVormonat = entlasstagVormonat2;
		
		// One unpriced automatic position marks every position faulty, not only the affected one.
		if( fehlerInAutomatischenPositionen )
		    setzePositionenFehlerhaft();
		
	    // The old-model helper cleans up its temporary short-stay info only when it was used.
	    if( ! iAbrechnungsCache.getKostenaufteilung().isActive( iMonatsanfang ) )
	    {
    		// resetten der InfoPositionKurzzeit //
	    	iLeistungsplanungV1.resetInfoPositionKurzzeit();
	    }
		
		// Steuern der Positionen setzen
        setRechnungsSteuern();
        
	    if( ! iAbrechnungsCache.getKostenaufteilung().isActive( iMonatsanfang ) )
	    {
    		// resetten des GGFClons von PP //
	    	iLeistungsplanungV1.resetGgfPPClone();
	    }
        
        // The consistency check sees the final list, including the tax records set just before.
        fehlermeldungen.addAll( iPruefung.pruefe( getPositionen() ) );
	}
	
    /**
     * Only in the month of Rechnung.START_LEISTUNGSZUSCHLAG_SGB_XI_43C: attaches one information
     * record holding the summed investment amount to each home-cost position billed to a care fund
     * for full inpatient care.
     */
    private void addInvestkostenInfoForPflegekasseInJanuar2022()
    {
        if (!DanDate.isGleicherMonat(iMonatsanfang, Rechnung.START_LEISTUNGSZUSCHLAG_SGB_XI_43C))
            return;

        // Targets are home-cost positions whose payer type is care fund, whose recipient is a
        // Kostentraeger and whose cached care type is full inpatient care.
        List<RechnungsPosition> lHeimkostenPflegekasseList = getPositionen().stream()
            .filter(pPosition -> KostentraegerArt.createPflegekasseKostentraegerArt().equals(pPosition.getKostentraegerArt()))
            .filter(pPosition -> pPosition.getRechnungsEmpfaenger() instanceof Kostentraeger)
            .filter(pPosition -> Leistungstyp.isHeimkostenLeistungstyp(pPosition.getLeistung().getLeistungstyp()))
            .filter(pPosition -> pPosition.getLeistung().getPflegeart() != null)
            .filter(pPosition -> PflegeartTyp.VOLLSTATIONAEREPFLEGE.equals(getCachedPflegeart(pPosition).getTyp()))
            .collect(Collectors.toList());
        if (!DanUtil.isEmpty(lHeimkostenPflegekasseList))
        {
            // Sums quantity times unit price over every investment position of full inpatient
            // care, whatever the payer; with no such position the sum is zero and the record is
            // still attached.
            Money lInvestitionskostenBetrag = getPositionen().stream()
                .filter(pPosition -> Leistungstyp.createTypInvestition().equals(pPosition.getLeistung().getLeistungstyp()))
                .filter(pPosition -> pPosition.getLeistung().getPflegeart() != null)
                .filter(pPosition -> PflegeartTyp.VOLLSTATIONAEREPFLEGE.equals(getCachedPflegeart(pPosition).getTyp()))
                .map(pPosition -> getRechnungsPositionGesamtBetrag(pPosition))
                .reduce(Money.createMoneyMitBetragNull(), (pMoney1, pMoney2) -> pMoney1.add(pMoney2));
            RechnungsInformation lRechnungsInformationen = new RechnungsInformation();
            lRechnungsInformationen.setMoney("REIN_BETRAG", "REIN_WAEH_ID", lInvestitionskostenBetrag);
            lRechnungsInformationen.setValue("REIN_BEZEICHNUNG", "Investitionskosten");
            lRechnungsInformationen.setValue("REIN_GUELTIG_VON", getMonatsanfang());
            lRechnungsInformationen.setValue("REIN_GUELTIG_BIS", getMonatsende());  
            lRechnungsInformationen.setValue("REIN_PERSCLIENT_ID", getBewohner());
            // The same RechnungsInformation object is attached to every target position, not a
            // copy per position.
            lHeimkostenPflegekasseList.forEach(pPosition -> pPosition.addRechnungsInformationen(lRechnungsInformationen));
        }
    }

    /**
     * Resolves the position's care type through the AbrechnungsCache; checked exceptions are
     * wrapped so this can run inside stream lambdas.
     */
    private Pflegeart getCachedPflegeart(RechnungsPosition pPosition)
    {
        try
        {
            if (pPosition.getLeistung().getPflegeart() == null)
                return null;
            return iAbrechnungsCache.getPflegeart(pPosition.getLeistung().getPflegeart().getId());
        }
        catch (Exception lEx)
        {
            throw new DanWrappedRunTimeException(lEx);
        }
    }

    /**
     * Positions of a monthly service billed in full for broken periods are grouped by service id
     * and payer type; when a group's ranges together cover the whole month, the pieces are
     * replaced by one position. Example: pieces for days 1 to 10 and 11 to month end merge into
     * one range, so one full monthly price remains instead of two.
     */
    private void mergeAutomatischeMonatspositionenInVollerHoehe()
    {
        Map<String, List<RechnungsPosition>> lGruppiertTeilMonatMap = getPositionen().stream()
            .filter(pPosition -> isTeilmonatPositionInVollerHoehe(pPosition))
            .collect(Collectors.groupingBy(pPosition -> pPosition.getLeistung().getId() + "#" + pPosition.getKostentraegerArt().getDatabaseTag()));
        // Zeiträume jeder Gruppe sortieren und zusammenfügen
        BereichHandler<DanDate> lBereichHandler = new BereichHandler<>();
        BereichHandler.WBBereicheComparatorDanDateOhneZeit lComparator = new BereichHandler.WBBereicheComparatorDanDateOhneZeit();
        BereichHandler.WBBereicheChangerDanDateTag lChanger = new BereichHandler.WBBereicheChangerDanDateTag();
        BereichHandler.WBBereicheMergeHandlerDefault<DanDate> lMergeHandler = new BereichHandler.WBBereicheMergeHandlerDefault();
        for (List<RechnungsPosition> lPositionList : lGruppiertTeilMonatMap.values())
        {
            ArrayList<BereichHandler.Bereich<DanDate>> lBereichList = lPositionList.stream()
                .map(pPosition -> new BereichHandler.WBBereich<DanDate>(pPosition.getGueltigVon(), pPosition.getGueltigBis()))
                .collect(Collectors.toCollection(ArrayList::new));

            lBereichList = lBereichHandler.sort(lBereichList, lComparator);
            // Overlaps are merged first and touching ranges next, so both overlapping and adjacent
            // pieces end up as one range.
            lBereichList = lBereichHandler.zusammenfuegenAlleZeitueberlappungen(lBereichList, lComparator, lChanger, lMergeHandler);
            lBereichList = lBereichHandler.zusammenfuegenAlleNachbarn(lBereichList, lComparator, lChanger, lMergeHandler);
            // Only a single range running from the first to the last day of the month counts as
            // full coverage; any gap leaves the pieces as they are.
            if (lBereichList.size() == 1 && lBereichList.get(0).getVon().isMonatsanfang() && lBereichList.get(0).getBis().isMonatsende())
            {
                replaceTeilmonatPositionenWithMonatsposition(lPositionList, lBereichList.get(0).getBis());
            }
        }
    }

    /**
     * True for monthly units billed in full for broken periods whose range misses the first or the
     * last day of the month.
     */
    private boolean isTeilmonatPositionInVollerHoehe(RechnungsPosition pPosition)
    {
        return Einheit.MONAT.equals(pPosition.getLeistung().getEinheit())
            && AngebrocheneZeitraumBehandlung.VOLLSTAENDIG.equals(pPosition.getLeistung().getAngebrocheneZeitraumBehandlung())
            && (!pPosition.getGueltigVon().isMonatsanfang()|| !pPosition.getGueltigBis().isMonatsende());
    }

    private void replaceTeilmonatPositionenWithMonatsposition(List<RechnungsPosition> pPositionList, DanDate pMonatsende)
    {
        // eine der Positionen wird als Monatsposition weiterbehandelt
        RechnungsPosition lFirstPosition = pPositionList.stream().sorted(Comparator.comparing(RechnungsPosition::getGueltigVon)).findFirst().get();
        // Keeps the earliest piece, whose start is the month start because the merged range began
        // there, and stretches it to the month end; removeAll also removes that kept piece, so it
        // is added back afterwards.
        lFirstPosition.setGueltigBis(pMonatsende);

        // alle Positionen entfernen
        getPositionen().removeAll(pPositionList);
        // lFirstPosition hinzuzufügen
        getPositionen().add(lFirstPosition);
    }

    /**
     * Only positions billed to a Kostentraeger are checked, and only for selected billing runs
     * when a selection was passed.
     */
    private void doDTAInkoPruefungenFuerKostentraeger() throws Exception
	{
        // Datum und DTA-Verordnungen prüfen //
        for( RechnungsPosition lPosition : getPositionen() )
        {
            if( (lPosition.getRechnungsEmpfaenger() instanceof Kostentraeger) &&
                    ((iSollRechungslaufIDs == null) || iSollRechungslaufIDs.containsKey( lPosition.getLeistung().getRechnungslauf().getId() ) ) )
            {
                checkDatumFuerInko( lPosition );
                checkDTAVerordnungen( lPosition );
            }
        }
	}

	/**
	 * Passt bei aktiver Kostenaufteilung die Anzahlen anhand der durchschnittlichen Tage im Monat
	 * für Selbstzahler, Sozialhilfe und Pflegekasse an.
	 */
	private void passeGGFAutoFaktorAnzahlenAn() throws Exception
	{
		// The correction only applies under active cost splitting with a configured average month
		// length; otherwise factor quantities stay day counts.
		if( !iAbrechnungsCache.getKostenaufteilung().isActive( iMonatsanfang ) )
			return;

		Double lDurchschnittlicheTageImMonat = danConnection.getCurrentMandant().getDurchschnittlicheTageImMonat();
		if( lDurchschnittlicheTageImMonat == null )
			return;

		// Each payer type is handled separately, in this order; positions of other payer types are
		// not corrected here.
		passeGGFAutoFaktorAnzahlenAn( lDurchschnittlicheTageImMonat, KostentraegerArt.createSelbstzahlerKostentraegerArt() );
		passeGGFAutoFaktorAnzahlenAn( lDurchschnittlicheTageImMonat, KostentraegerArt.createSozialhilfeKostentraegerArt() );
		passeGGFAutoFaktorAnzahlenAn( lDurchschnittlicheTageImMonat, KostentraegerArt.createPflegekasseKostentraegerArt() );
	}


    /**
     * For each factor position of the payer type that misses part of the month, collects similar
     * pieces; if they tile the month without overlap or gap and none has a change reason, one
     * piece gets the average month length minus the others' quantities. Example: average 30.42 and
     * pieces of 10 and 21 days: when the 10-day piece is chosen it gets 9.42, so the total is
     * 30.42.
     */
    private void passeGGFAutoFaktorAnzahlenAn(Double pDurchschnittlicheTageImMonat, KostentraegerArt pKostentraegerart) throws Exception
    {
        ArrayList<Leistung> lErledigteLeistungen = new ArrayList<Leistung>();
        // Only positions not coming from an agreement, sorted by start so the earliest piece of a
        // group is met first.
        List<RechnungsPosition> lSortedPositionenList = getPositionen().stream().filter(pPosition -> pPosition.getVereinbarteLeistung() == null).collect(Collectors.toList());
        lSortedPositionenList.sort(Comparator.comparing(RechnungsPosition::getGueltigVon));

        // Iteration über alle nicht vereinbarten Leistungen
        for (RechnungsPosition lPosition : lSortedPositionenList)
        {
            if (pKostentraegerart.equals(lPosition.getKostentraegerArt()) && Einheit.FAKTOR.equals(lPosition.getEinheit()))
            {
                if (!lPosition.getGueltigVon().isMonatsanfang() || !lPosition.getGueltigBis().isMonatsende())
                {
                    // Self-payer match: same service and unit price, or same service type, care
                    // level, care type, unit and unit price.
                    Predicate<? super RechnungsPosition> lPredicate = pPosition -> (pPosition.getLeistung().equals(lPosition.getLeistung()) && DanUtil.equals(pPosition.getBetrag(), lPosition.getBetrag())) || (DanUtil.equals(pPosition.getLeistung().getLeistungstyp(), lPosition.getLeistung().getLeistungstyp()) 
                    && DanUtil.equals(pPosition.getLeistung().getPflegestufe(), lPosition.getLeistung().getPflegestufe()) && DanUtil.equals(pPosition.getLeistung().getPflegeart(), lPosition.getLeistung().getPflegeart())
                    && DanUtil.equals(pPosition.getLeistung().getEinheit(), lPosition.getLeistung().getEinheit()) 
                    && DanUtil.equals(pPosition.getBetrag(), lPosition.getBetrag()));
                    
                    // Social welfare and care fund need the same service, unit price and payer
                    // type.
                    if (KostentraegerArt.createSozialhilfeKostentraegerArt().equals(pKostentraegerart) || KostentraegerArt.createPflegekasseKostentraegerArt().equals(pKostentraegerart))
                    {
                        lPredicate = (pPosition -> pPosition.getLeistung().equals(lPosition.getLeistung()) && DanUtil.equals(pPosition.getBetrag(), lPosition.getBetrag())
                        && pPosition.getKostentraegerArt().equals(lPosition.getKostentraegerArt()));
                    }
                    
                    
                    // Suche alle Leistungen, die ein ähnliches Muster aufweisen
                    List<RechnungsPosition> lPositionenList = lSortedPositionenList.stream().filter(lPredicate).collect(Collectors.toList());
                    
                    
                    // A group is handled once; if any member's service was already processed, the
                    // whole group is skipped.
                    if (lPositionenList.stream().anyMatch(pPosition -> lErledigteLeistungen.contains(pPosition.getLeistung())))
                    {
                        continue;
                    }
                    
                    
                    // Prüfe die vorkommenden Bereiche auf Überschneidungen (nichtüberschneidungsfreie Abdeckung)
                    lErledigteLeistungen.add(lPosition.getLeistung());
                    // Only the current position's service is marked done, not the services of its
                    // matched pieces.
                    ArrayList<BereichHandler.Bereich<DanDate>> lBereichList = new ArrayList<>();
                    
                    for (RechnungsPosition lPositionInner : lPositionenList)
                    {
                        // Pieces overlapping another piece of the group are left out of the
                        // coverage, so overlaps show up as gaps and block the correction.
                        if (lPositionenList.stream().anyMatch(pPosition -> !pPosition.getInterimId().equals(lPositionInner.getInterimId()) && ZeitPeriode.hatUeberschneidung(lPositionInner.getGueltigVon(), lPositionInner.getGueltigBis(), pPosition.getGueltigVon(), pPosition.getGueltigBis())))
                        {
                            continue;
                        }
                        lBereichList.add(new BereichHandler.WBBereich(lPositionInner.getGueltigVon(), lPositionInner.getGueltigBis()));
                    }
                    
                    
                    BereichHandler<DanDate> lBereichHandler = new BereichHandler<>();
                    BereichHandler.WBBereicheComparatorDanDateOhneZeit lComparator = new BereichHandler.WBBereicheComparatorDanDateOhneZeit();
                    BereichHandler.WBBereicheChangerDanDateTag lChanger = new BereichHandler.WBBereicheChangerDanDateTag();
                    BereichHandler.WBBereicheMergeHandlerDefault<DanDate> lMergeHandler = new BereichHandler.WBBereicheMergeHandlerDefault<>();
                    // Searches the month for days covered by no piece; only an empty result means
                    // the month is tiled.
                    ArrayList<BereichHandler.Bereich<DanDate>> lSucheLeereBereiche = lBereichHandler.sucheLeereBereiche(iMonatsanfang, iMonatsende, lBereichHandler.sort(lBereichList, lComparator), lComparator, lChanger, lMergeHandler);
                    
                    
                    // Der Monat muss lückenlos abgedeckt sein
                    if (!lSucheLeereBereiche.isEmpty())
                    {
                        // Any uncovered day leaves all quantities as day counts.
                        continue;
                    }

                    // Es darf im Suchbereich keine Änderungsgründe geben
                    if (lPositionenList.stream().anyMatch(pPosition -> pPosition.getVeraenderungsgrund() != null))
                    {
                        // Pieces already changed by an absence or discharge keep their quantities.
                        continue;
                    }
                    
                    // Position bestimmen, welche die Restanzahl erhält
                    RechnungsPosition lPositionMitAnzahl = lPosition;
                    // Prefers a piece of the same payer type during which no care-fund relation is
                    // active; if none qualifies, the current position gets the rest.
                    for (RechnungsPosition lPositionInner : lPositionenList)
                    {
                        if (lPosition.getKostentraegerArt().equals(lPositionInner.getKostentraegerArt()) && getKostentraegerBereiche(new BereichHandler.WBBereich(lPositionInner.getGueltigVon(), lPositionInner.getGueltigBis()), KostentraegerArt.createPflegekasseKostentraegerArt(), true).isEmpty())
                        {
                            lPositionMitAnzahl = lPositionInner;
                            break;
                        }
                    }
                    
                    lPositionenList.remove(lPositionMitAnzahl);
                    // The chosen piece is removed from the group first, so the sum only covers the
                    // other pieces.
                    lPositionMitAnzahl.setAnzahl(pDurchschnittlicheTageImMonat - lPositionenList.stream().mapToDouble(RechnungsPosition::getAnzahl).sum());
                }
            }
        }
    }
    
    /**
     * With automatic planning on, turns service proofs of the month that no position of the same
     * service covers into automatic positions from the automatic prices, limited to the span
     * between the first and last uncovered proof date.
     */
    private void createSonstigeNachweisAutoRechnungspositionen(boolean pAutomatischeLeistungsplanung) throws Exception
    {
        if (!pAutomatischeLeistungsplanung)
        {
            return;
        }
        
        
        HashMap<Leistung, ArrayList<DanDate>> lMap = new HashMap<Leistung, ArrayList<DanDate>>();
        
        ArrayList<Leistungsnachweis> lLeistungsnachweise = iCache.queryLeistungsnachweise(null, iMonatsanfang, iMonatsende);
        for (Leistungsnachweis lNachweis : lLeistungsnachweise)
        {
            Leistung lLeistung = lNachweis.getLeistung();
            if (lLeistung != null)
            {
                // A proof is covered when a position of the same service includes its date,
                // counting up to the end of the position's last day.
                if (!getPositionen().stream().anyMatch(lPosition -> lPosition.getLeistung().equals(lLeistung) && DanDate.liegtZwischen(lNachweis.getDatum(), lPosition.getGueltigVon(), lPosition.getGueltigBis().getEndOfDay())))
                {
                    lMap.computeIfAbsent(lLeistung, pLeistung -> new ArrayList<DanDate>()).add(lNachweis.getDatum());
                }
            }
        }
        
        
        // Rechnungspositionen pro Leistung aus den automatischen Preisen erstellen
        for (Leistung lLeistung : lMap.keySet())
        {
            ArrayList<DanDate> lArrayList = lMap.get(lLeistung);
            // Sorting gives the first and last uncovered date; days between them are included even
            // when they have no proof.
            Collections.sort(lArrayList);
            
            DanDate lVon = lArrayList.get(0);
            DanDate lBis = lArrayList.get(lArrayList.size() - 1);
            
            
            for (Preis lPreis : automatischePreise)
            {
                if (lLeistung.equals(lPreis.getLeistung()) && ZeitPeriode.hatUeberschneidung(lPreis.getGueltigVon(), lPreis.getGueltigBis(), lVon, lBis))
                {
                     // Cloned so the shared automatic price keeps its own range for later steps.
                     Preis lPreisClone = (Preis) lPreis.clone();
                     if (lPreisClone.getGueltigVon().isSmallerThan(lVon))
                     {
                         lPreisClone.setGueltigVon(lVon);
                     }
                     if (lPreisClone.getGueltigBis().isGreaterThan(lBis))
                     {
                         lPreisClone.setGueltigBis(lBis);
                     }
                    // A price without amount yields the missing-price error and the
                    // automatic-position flag instead of a position.
                    if (lPreis.getBetrag() != null)
                    {
                        // Uses an empty Zeitraum, so no care type, payer type or change reason
                        // from a period is applied.
                        ArrayList<RechnungsPosition> lPositionen = createAutomatischeRechnungspositionen(lPreisClone, new Zeitraum(), false);
                        getPositionen().addAll(lPositionen);
                    }
                    else
                    {
                        addMissingPreisError(lPreis.getLeistung(), lPreisClone.getGueltigVon(), lPreisClone.getGueltigBis());
                        fehlerInAutomatischenPositionen = true;
                    }
                }
            }
        }
    }

    /**
     * Reloads the admission histories of the month, which replaces any synthetic post-discharge
     * history inserted earlier.
     */
    public void loadAufnahmen() throws Exception
    {
        iPflegeartenHist = iCache.queryAufnahmehistorien(iMonatsanfang, iMonatsende);
    }

    /**
     * Only when day-care absences are active for this month and a day-care admission exists: care
     * days marked absent without any recorded absence are reported in one hint listing the days in
     * order.
     */
    private void checkTagespflegeAbwesenheiten() throws Exception
    {
        ArrayList<Aufnahmehistorie> lAufnahmehistorienList = iCache.queryAufnahmehistorien(iMonatsanfang, iMonatsende);

        if (isBeachteTagespflegeAbwesenheit() && lAufnahmehistorienList.stream().anyMatch(lHistorie -> Boolean.TRUE.equals(lHistorie.getPflegeart().getIstTagespflege())))
        {
            ArrayList<DanDate> lDatumList = new ArrayList<DanDate>();
            
            // Prüfe alle Pflegetage mit Abwesenheit, ob eine passende Abwesenheit erfasst ist
            for (Pflegetag lTag : iCache.getPflegetageAbwesenheiten(iMonatsanfang, iMonatsende, null))
            {
                // Compares whole days, so any recorded absence touching the care day counts.
                if (!iAbwesenheiten.stream().anyMatch(lAbwesenheit -> ZeitPeriode.hatUeberschneidungTag(lTag.getDatum(), lTag.getDatum(), ((Abwesenheit)lAbwesenheit).getAbwesendVon(), ((Abwesenheit)lAbwesenheit).getAbwesendBis())))
                {
                    lDatumList.add(lTag.getDatum());
                }
            }
            if (!lDatumList.isEmpty())
            {
            Collections.sort(lDatumList);
            fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 553, resources
                    .getString("error.tagespflege.pflegetag.abwesenheit.ohne.stammblatt").replace("<Gast>",
                            iBewohner.toString()).replace("<Liste der Tage>", lDatumList.stream().map(DanDate::toString).collect(Collectors.joining(", "))),
                            iBewohner));
            }

        }
    }

    private void merkeHeimleistungen()
    {
        for (RechnungsPosition position : getPositionen())
        {
            if (Leistungstyp.isHeimkostenLeistungstyp(position.getLeistung().getLeistungstyp()))
            {
                iHeimleistungen.add(position);
            }
        }
    }

    /**
     * Es wird die Historie nach der Entlassung aus der vorigen Historie konstruiert.<br>
     * Diese Historie verwendet die Pflegeart der vorigen Historie.
     */
    private NachEntlassungsHistorie getNachEntlassungHistorie(DanDate monatsanfang) throws Exception
    {
        // Uses the previous history that ended with a discharge reason; without one nothing is
        // billed after a discharge.
        Aufnahmehistorie hist = iCache.getAufnahmehistorieVorherMitGrund(monatsanfang);
        if (hist == null)
        {
            return null;
        }
        Entlassungsgrund grund = hist.getEntlassungsgrund();
        // The reason decides which day counts as the last day present, based on the history's end.
        DanDate entlasstagVormonat = grund.getLetztenAnwesenheitstag(hist.getGueltigBis());

        // Berechnet wird ab dem Folgetag des letzten Anwesenheitstags.
        iMaximalerBerechnungstag = entlasstagVormonat;
        // The maximum billing day was set just before this, and stays set even when no history is
        // returned below. Billing starts the day after the last day present.
        DanDate berechnungsAnfang = iMaximalerBerechnungstag.getNextDay();
        DanDate berechnungsEnde =  berechnungsAnfang.clone();

        // Ist ein Endedatum angegeben, gilt dieses, sonst die beim Grund angegebene Anzahl von Tagen.
        if (hist.getEndedatumVerminderteLeistungen() == null)
        {
            // Nur berechnen, wenn die Anzahl der Tage angegeben ist!
            if (grund.getMaximaleTageBerechnen() == null)
            {
                return null;
            }
            int berechnungsTage = grund.getMaximaleTageBerechnen().intValue();
            // The count includes the first day. Example: last day present is the last day of the
            // previous month and three days are allowed, so billing covers days 1 to 3 of this
            // month.
            berechnungsEnde = berechnungsEnde.addDays(berechnungsTage - 1);
        }
        else
        {
            // An explicit end date on the history takes precedence over the reason's day count.
            berechnungsEnde = hist.getEndedatumVerminderteLeistungen();
        }
        // Clipped to the month; a range ending before the month start yields no history at all.
        if (berechnungsEnde.isGreaterThan(iMonatsende))
        {
            berechnungsEnde = iMonatsende;
        }
        if (berechnungsEnde.isGreaterThanOrEqualTo(monatsanfang)) // Nur wenn der Berechnungszeitraum noch in den Monat hineinragt
        {
            // Built with this planning object and the previous history's care type, covering only
            // the post-discharge range.
            NachEntlassungsHistorie histNachEntlassung = new NachEntlassungsHistorie(this, null);
            histNachEntlassung.setBewohner(hist.getBewohner());
            histNachEntlassung.setGueltigVon(berechnungsAnfang);
            histNachEntlassung.setGueltigBis(berechnungsEnde);
            histNachEntlassung.setPflegeart(hist.getPflegeart());
            histNachEntlassung.setIsNachEntlassungHistorie(true);

            histNachEntlassung.iEntlasstagVormonat = entlasstagVormonat;

            // Zeitraum für die weitere Bearbeitung merken
            Zeitraum zusaetzlicherZeitraum = new Zeitraum();
            zusaetzlicherZeitraum.setGueltigVon(berechnungsAnfang);
            zusaetzlicherZeitraum.setGueltigBis(berechnungsEnde);
            zusaetzlicherZeitraum.setEntlassungsgrund(hist.getEntlassungsgrund());
            zusaetzlicherZeitraum.setPflegeartId(hist.getPflegeart().getId());
            // Remembered so beachteEntlassungen applies the reason's reduced services for exactly
            // this range.
            entlassungsZeitraeume.add(zusaetzlicherZeitraum);

            return histNachEntlassung;
        }
        return null;
    }

    private void setzePositionenFehlerhaft()
    {
        for (RechnungsPosition position : getPositionen())
        {
            position.setFehlerhaft();
        }
    }

    /**
     * Diese Methode prüft, ob Zusatzleistungen aus einer Entlassung im Vormonat bestehen, welche hier zu berücksichtigen sind.
     * 
     * @return Der letzte Anwesenheitstag, wenn eine Zusatzleistung angefallen ist, sonst <b>null</b>.
     */
    private DanDate beruecksichtigeEntlassungenVormonat() throws Exception
    {
        // Looks up the same previous history as getNachEntlassungHistorie, but uses the
        // extra-service settings and starts the range at the month start.
        Aufnahmehistorie hist = iCache.getAufnahmehistorieVorherMitGrund(iMonatsanfang);
        DanDate entlasstag = null;
        boolean isZusatzleistungAngefallen = false;
        if (hist != null)
        {
            Entlassungsgrund grund = hist.getEntlassungsgrund();
            entlasstag = grund.getLetztenAnwesenheitstag(hist.getGueltigBis());

            // Unlike the reduced services, the extra days are added to the last day present
            // without subtracting one; with no day count and no end date the range ends at the
            // last day present itself.
            DanDate berechnungsEnde = entlasstag.clone();

            // Ist ein Endedatum angegeben, gilt dieses, sonst die beim Grund angegebene Anzahl von Tagen.
            if (hist.getEndedatumZusatzleistungen() == null)
            {
                if (grund.getMaximaleTageBerechnenZusatzleistung() != null)
                {
                    int berechnungsTage = grund.getMaximaleTageBerechnenZusatzleistung().intValue();
                    berechnungsEnde = berechnungsEnde.addDays(berechnungsTage);
                }
            }
            else
            {
                berechnungsEnde = hist.getEndedatumZusatzleistungen();
            }
            if (berechnungsEnde.isGreaterThan(iMonatsende))
            {
                berechnungsEnde = iMonatsende;
            }
            if (berechnungsEnde.isGreaterThanOrEqualTo(iMonatsanfang)) // Nur wenn der Berechnungszeitraum noch in den Monat hineinragt
            {
                // Payer type for the extras: social welfare if any relation on the first day of
                // the month has that type, otherwise self-payer.
                ArrayList kostentraegerBeziehungen = stammdatenQuery.queryKostentraegerBeziehungen(iBewohner.getId(), iMonatsanfang, iMonatsanfang);
                KostentraegerArt kostentraegerArt = KostentraegerArt.createSelbstzahlerKostentraegerArt();

                for (int i = 0; i < kostentraegerBeziehungen.size(); i++)
                {
                    KostentraegerBeziehung beziehung = (KostentraegerBeziehung) kostentraegerBeziehungen.get(i);
                    if (beziehung.getKostentraegerArt().equals(KostentraegerArt.createSozialhilfeKostentraegerArt()))
                    {
                        kostentraegerArt = KostentraegerArt.createSozialhilfeKostentraegerArt();
                        break;
                    }
                }
                // The returned flag decides whether the last day present is passed back to the
                // caller.
                isZusatzleistungAngefallen = createZusaetzlicheLeistungen(grund, iMonatsanfang, berechnungsEnde,
                        kostentraegerArt, hist.getPflegeart().getId());
            }
        }

        if (isZusatzleistungAngefallen)
        {
            return entlasstag;
        }
        return null;
    }

    /**
     * Methode erzeugt <b>ausschließlich</b> Positionen, welche vereinbarten Leistungen entspringen.
     */
    private void createVereinbarteRechnungspositionen() throws Exception
    {
        // Each agreed service may yield one position, clipped to the month, to the earliest care
        // start and to the latest billing day.
        for (int i = 0; i < iVereinbarteLeistungen.size(); i++)
        {
            VereinbarteLeistung vLeistung = (VereinbarteLeistung) iVereinbarteLeistungen.get(i);

            // Bei aktiver Kostenaufteilung werden vereinbarte Leistungen mit zweitem Rechnungsempfänger übersprungen.

            if ((!iAbrechnungsCache.getKostenaufteilung().isActive(iMonatsanfang)) || vLeistung.getZweitenRechnungsEmpfaenger() == null)
            {
                // The two unit tests below let every unit other than year and quarter through.
                // Yearly services pass when the booking month number equals the billing month, for
                // short-stay care lump sums, or in the admission and discharge special cases;
                // quarterly ones when the booking month equals the month's position in the quarter
                // or in those special cases.
                Leistung leistung = vLeistung.getLeistung();
                Einheit einheit = leistung.getEinheit();

                // In einigen Fällen müssen hier Jahresleistungen oder Quartalsleistungen berücksichtigt werden
                if ((!einheit.equals(Einheit.JAHR) || (vLeistung.getBuchungsmonat().getNummer() == iMonatsanfang.getMonth()) || Leistungstyp.createTypPflegepauschaleKurzzeit().equals(leistung.getLeistungstyp()) || isSonderfallQuartalsJahresleistung(vLeistung.getBuchungsmonat().getNummer(), iMonatsanfang.getMonth())))
                {
                    if ((!einheit.equals(Einheit.QUARTAL) || (vLeistung.getBuchungsmonat().getNummer() == iMonatsanfang.getMonatImQuartal()) || isSonderfallQuartalsJahresleistung(vLeistung.getBuchungsmonat().getNummer(), iMonatsanfang.getMonatImQuartal())))
                    {
                        Leistungstyp leistungstyp = leistung.getLeistungstyp();
                        // A start before the month is moved to the month start, then not before
                        // the earliest care start, except for move-out extras.
                        DanDate gueltigVon = iPruefung.setGgfMonatsanfang(vLeistung.getGueltigVon());
                        if (iMinimalerBerechnungstag.isGreaterThan(gueltigVon) && !Leistungstyp.createTypZusatzleistungAuszug().equals(leistungstyp))
                        {
                            gueltigVon = iMinimalerBerechnungstag;
                        }
    
                        // Ausschlaggebend ist das Enddatum - wenn gesetzt und nicht nach dem Monatsende, dann dieses.
                        //                                  - sonst das Monatsende
                        DanDate gueltigBis = null;
                        // Open-ended agreements and ends after the month end are cut to the month
                        // end.
                        if (vLeistung.getGueltigBis() == null || vLeistung.getGueltigBis().isGreaterThan(iMonatsende))
                        {
                            gueltigBis = iMonatsende;
                        }
                        else
                        {
                            gueltigBis = vLeistung.getGueltigBis();
                        }
                        // Begrenzung auf den maximalen Berechnungstag, außer bei Zusatzleistungen für Ableben oder Auszug.
                        if (gueltigBis.isGreaterThan(iMaximalerBerechnungstag)
                                && !Leistungstyp.createTypZusatzleistungAbleben().equals(leistungstyp)
                                && !Leistungstyp.createTypZusatzleistungAuszug().equals(leistungstyp))
                        {
                            // Death and move-out extras may go beyond the latest billing day;
                            // everything else stops there.
                            gueltigBis = iMaximalerBerechnungstag;
                        }
    
                        // The care type id is null when the range spans several care types.
                        Long pflegeartId = (getPflegeartId(gueltigVon, gueltigBis));
                        // An empty range, for example an agreement starting after the last
                        // billable day, creates nothing.
                        if (gueltigBis.isGreaterThanOrEqualTo(gueltigVon))
                        {
    
                            // Care lump sums and social-welfare own shares go to the old-model
                            // helper, and only when cost splitting is off; under cost splitting
                            // they create no position here.
                            if (Leistungstyp.isPflegepauschale(leistungstyp)
                                    || Leistungstyp.isEigenanteilSozialhilfe(leistungstyp)) // Pflegepauschalen
                            {
                                if (!iAbrechnungsCache.getKostenaufteilung().isActive(iMonatsanfang))
                                {
                                    iLeistungsplanungV1.sonderbehandlungPflegepauschaleEigenanteil(vLeistung, gueltigVon, gueltigBis, pflegeartId);
                                }
                            }
                            else
                            {
                                erzeugeVereinbarteRechnungsPosition(vLeistung, gueltigVon, gueltigBis, pflegeartId);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Discharge is tested before admission, so in a month that is both only later booking months
     * qualify.
     */
    private boolean isSonderfallQuartalsJahresleistung(int pBuchungsMonatNr, int pAbrechnungsMonatNr) throws Exception
    {
        // Im Aufnahmemonat und Entlassmonat gibt es Sonderregelungen:
        // Im Entlassmonat werden Leistungen mit späterem Buchungsmonat berücksichtigt,
        // im Aufnahmemonat Leistungen mit früherem Buchungsmonat.
        if (isEntlassmonat())
        {
            return pBuchungsMonatNr > pAbrechnungsMonatNr;  
        }
        else if (isAufnahmemonat())
        {
            return pBuchungsMonatNr < pAbrechnungsMonatNr;  
        }
        else
        {
            return false;  // Standardfall ohne Sonderregeln!
        }
    }

    /**
     * Diese Methode lädt alle Aufnahmen und prüft dann, ob eine Aufnahme im Monat besteht oder nicht.
     * 
     * @return <b>true</b> wenn der Monat ein regulärer Aufnahmemonat ist.
     */
    public boolean isAufnahmemonat() throws Exception
    {
        // Without admissions in this month the answer is false before the full history list is
        // read.
        if (iPflegeartenHist == null || iPflegeartenHist.isEmpty())
        {
            return false;
        }

        // Suche innerhalb der Menge der Aufnahmen nach einer Aufnahme im Monat.
        ArrayList aufnahmehistorie = iCache.queryAufnahmehistorienAll();
        return isAufnahmemonatPflegeart(aufnahmehistorie, null);
    }

    /**
     * Prueft, ob der Monat der Aufnahme zugehoert
     *
     * @param pAufnahmehistorieList Liste mit Aufnahmehistorien
     * @return boolean, ob es der Aufnahmemonat ist
     */
    private boolean isAufnahmemonatPflegeart(ArrayList pAufnahmehistorieList, Pflegeart pArt)
    {

        // Walks the full history list in order; the first history of the given care type (any type
        // for null) that overlaps the month and starts inside it decides. It counts as admission
        // unless the previous entry ends the day before, with the same type when one is given,
        // which is a continuation and returns false at once.
        for (int i = 0; i < pAufnahmehistorieList.size(); i++)
        {

            Aufnahmehistorie hist = (Aufnahmehistorie) pAufnahmehistorieList.get(i);

            if (pArt == null || hist.getPflegeart().equals(pArt)) {
                DanDate von = hist.getGueltigVon();
                DanDate bis = hist.getGueltigBis();

                if (ZeitPeriode.hatUeberschneidung(von, bis, iMonatsanfang, iMonatsende))
                {
                    if (von.isGreaterThanOrEqualTo(iMonatsanfang))
                    {
                        if (i == 0)
                            return true;
                        else
                        {
                            // Bei identischen Historieneintraegen muss die Pflegeart geprueft werden.
                            Aufnahmehistorie previousHist = (Aufnahmehistorie) pAufnahmehistorieList.get(i -1);
                            DanDate previousBis = previousHist.getGueltigBis();
                            if (previousBis != null && previousBis.getNextDay().equals(von) &&
                                    (pArt == null || previousHist.getPflegeart().equals(pArt)))
                            {
                                return false;
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * Prueft, ob der Einzug am letzten Monatstag der Aufenthaltsperiode beendet wurde
     *
     * @return true, wenn der Aufenhalt mit dem Monatsende endet
     */
    public boolean isEntlassmonat() throws Exception
    {
        // Without admissions in this month the answer is false before the full history list is
        // read.
        if (iPflegeartenHist == null || iPflegeartenHist.isEmpty())
            return false;
        ArrayList aufnahmehistorie = iCache.queryAufnahmehistorienAll();
        return isEntlassmonatPflegeart(aufnahmehistorie, null);
    }

    /**
     * Prueft, ob der Einzug am letzten Monatstag der Aufenthaltsperiode beendet wurde
     *
     * @param pAufnahmehistorieList Liste mit Aufnahmehistorien
     * @return true, wenn der Aufenhalt mit dem Monatsende endet
     */
    private boolean isEntlassmonatPflegeart(ArrayList pAufnahmehistorieList, Pflegeart pArt) {
        // Mirror of the admission test: walks backwards, and the last matching history overlapping
        // the month that ends inside it decides. A next entry starting the day after that end,
        // with the same type when given, means no discharge; an open end never counts.
        for (int i = pAufnahmehistorieList.size() - 1; i >= 0; i--)
        {
            Aufnahmehistorie hist = (Aufnahmehistorie) pAufnahmehistorieList.get(i);
            if (pArt == null || hist.getPflegeart().equals(pArt)) {
                DanDate von = hist.getGueltigVon();
                DanDate bis = hist.getGueltigBis();


                if (ZeitPeriode.hatUeberschneidung(von, bis, iMonatsanfang, iMonatsende))
                {
                    if (bis != null && iMonatsende.isGreaterThanOrEqualTo(bis))
                    {
                        if (i == pAufnahmehistorieList.size() - 1)
                            return true;
                        else
                        {
                            Aufnahmehistorie nextHist = (Aufnahmehistorie) pAufnahmehistorieList.get(i + 1);
                            DanDate nextVon = nextHist.getGueltigVon();
                            if (nextVon != null && nextVon.getPreviousDay().equals(bis)
                                    && (pArt == null || nextHist.getPflegeart().equals(pArt))) {
                                return false;
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * Uter der Voraussetzung, die Pflegearten sind nicht ueberlappend, liefert die Id der Pflgeart
     * eines Zeitraumes
     */
    public Long getPflegeartId(DanDate gueltigVon, DanDate gueltigBis) throws Exception
    {
        // A range inside one merged care period gives that period's id; failing that, a range
        // overlapping exactly one period gives its id; with several or none the result is null.
        // Example: care types A on days 1 to 14 and B on days 15 to 31: days 3 to 8 give A, days
        // 10 to 20 give null.
        if (iPflegeartenZeitraeume == null)
            iPflegeartenZeitraeume = getPflegeartenZeitraeume();

        ArrayList<Zeitraum> lUeberschneidenePflegeartenList = new ArrayList<Zeitraum>();
        for (int i = 0; i < iPflegeartenZeitraeume.size(); i++) {
            Zeitraum lZeitraum = (Zeitraum) iPflegeartenZeitraeume.get(i);
            if (gueltigVon.isGreaterThanOrEqualTo(lZeitraum.getGueltigVon()) &&
                lZeitraum.getGueltigBis().isGreaterThanOrEqualTo(gueltigBis))
            {
                return lZeitraum.getPflegeartId();
            }
            else if (ZeitPeriode.hatUeberschneidung(lZeitraum.getGueltigVon(),
                    lZeitraum.getGueltigBis(), gueltigVon, gueltigBis)) {
                lUeberschneidenePflegeartenList.add(lZeitraum);
            }
        }

        if (lUeberschneidenePflegeartenList.size() == 1)
            return lUeberschneidenePflegeartenList.get(0).getPflegeartId();

        return null;
    }

    /**
     * Errechnet aus den Historien Zeitraeume mit der Pflegeart
     * @throws Exception
     */
    private ArrayList getPflegeartenZeitraeume() throws Exception {
        // Sorts iZeitraeume in place, turns each into a map and lets ZeitPeriode.merge join
        // neighbours with equal care type id; this undoes the payer and care-level splits. Maps
        // without a care type are dropped.
        final String PFLEGEART = "PFLEGEART";
        Collections.sort(iZeitraeume);
        ArrayList baseListe = new ArrayList(iZeitraeume.size());
        for (int i = 0; i < iZeitraeume.size(); i++) {
            Zeitraum zeitraum = (Zeitraum) iZeitraeume.get(i);
            HashMap baseHashMap = new HashMap(4);
            baseHashMap.put(ZeitPeriode.BEWOHNER_ID, iBewohner.getId());
            baseHashMap.put(ZeitPeriode.VON, zeitraum.getGueltigVon());
            baseHashMap.put(ZeitPeriode.BIS, zeitraum.getGueltigBis());
            baseHashMap.put(PFLEGEART, zeitraum.getPflegeartId());
            baseListe.add(baseHashMap);
        }

        ZeitPeriode.merge(baseListe,
                new ZeitPeriode.ZeitperiodenMergeHelper()
        {
            // Every map takes part in the merge.
            public boolean checkBasisObject(HashMap map)
            {
                return true;
            }

            // Maps with different care type ids are never joined.
            public boolean differentBasisDaten(HashMap map1, HashMap map2)
            {
                return !map1.get(PFLEGEART).equals(map2.get(PFLEGEART));
            }

            public HashMap getBasisObject(HashMap bisher, HashMap neu)
            {
                // When two maps join, the earlier map's data is kept.
                return bisher;
            }
        }
        ,null);

        ArrayList pflegeartenZeitraeume = new ArrayList(baseListe.size());
        for (int i = 0; i < baseListe.size(); i++) {
            HashMap map = (HashMap) baseListe.get(i);
            if (map.get(PFLEGEART) != null) {
                Zeitraum lZeitraum = new Zeitraum();
                lZeitraum.setGueltigVon((DanDate) map.get(ZeitPeriode.VON));
                lZeitraum.setGueltigBis((DanDate) map.get(ZeitPeriode.BIS));
                lZeitraum.setPflegeartId((Long) map.get(PFLEGEART));
                pflegeartenZeitraeume.add(lZeitraum);
            }
        }
        return pflegeartenZeitraeume;
    }

    /**
     * Erzeugt eine vereinbarte Leistungsposition
     */
    private void erzeugeVereinbarteRechnungsPosition(VereinbarteLeistung pVLeistung, DanDate pGueltigVon, DanDate pGueltigBis, Long pPflegeartId) throws Exception
    {
        // Builds one position from an agreement: recipient, payer type, label and range from the
        // agreement, then price and quantity, then the checks, and finally the broken-period
        // proration and the co-payment.
        Leistung leistung = pVLeistung.getLeistung();
        Einheit einheit = leistung.getEinheit();
        RechnungsPosition position = this.createNewRechnungsPosition(leistung, pPflegeartId);
        position.setRechnungsEmpfaenger(pVLeistung.getRechnungsEmpfaenger());
        position.setKostentraegerArt(pVLeistung.getKostentraegerArt() );
        position.setBezeichnung(buildBezeichnung(pVLeistung));
        position.setIstVerwahrgeldEinnahme(pVLeistung.getIstVerwahrgeldEinnahme());
        position.setVereinbarteLeistung(pVLeistung );
        position.setBewohner(iBewohner);
        position.setGueltigVon(pGueltigVon );
        position.setGueltigBis(pGueltigBis);
        // The original unit price is kept so the co-payment can be rescaled to the final amount.
        Money oldBetrag = pVLeistung.getEinzelpreis();
        position.setBetrag(oldBetrag);
        position.setBetragPflegekasse( pVLeistung.getEinzelpreisPflegekasse() );
        // Short-stay own shares are stored as negative amounts.
        if (Leistungstyp.createTypEigenanteilKurzzeit().equals(position.getLeistung().getLeistungstyp()))
            position.setBetrag(position.getBetrag().negate());
        // Incontinence rules may already lower the price here; the generic proration below skips
        // those rules so they are not applied twice.
        position.setBetrag(getBetragAngebrochenerZeitraumInkoRegel(leistung, position));
        // The quantity comes from proofs when required, else from unit and range; the agreed
        // quantity is passed as the default used only for units other than month, quarter, year,
        // day and factor.
        position.setAnzahl( getAnzahl(
                einheit,
                position.getGueltigVon(),
                position.getGueltigBis(),
                iMonatsanfang,
                iMonatsende,
                pVLeistung.getAnzahl(),
                null,
                pVLeistung,
                iCache,
                danConnection));
        // These checks add messages or mark the position faulty; they do not change amounts.
        checkEinzelnachweis(position);
        checkPflegeart(
                leistung,
                position.getGueltigVon(),
                position.getGueltigBis());
        // The result is not used; a care-level mismatch here only gives a hint because pIsFehler
        // is false.
        isPflegestufeOK(pVLeistung, true, false);

        checkKostentraegerbeziehung(position);
        checkInkoZuzahlung(position);
        checkInkoLeistungKostenaufteilungZuzahlung( pVLeistung, position);

        if (position.getBetrag() != null) {
            // Prorates yearly, quarterly and monthly items that follow no incontinence rule and
            // are no safekeeping-money balance, when the resident was not admitted for the whole
            // year, quarter or month respectively.
            if (!AngebrocheneZeitraumBehandlung.INKONTINENZ_NRW
                    .equals(leistung.getAngebrocheneZeitraumBehandlung())
                    && !AngebrocheneZeitraumBehandlung.INKONTINENZ_BW
                            .equals(leistung.getAngebrocheneZeitraumBehandlung())
                    && !AngebrocheneZeitraumBehandlung.INKONTINENZ_SACHSEN_THUERINGEN
                            .equals(leistung.getAngebrocheneZeitraumBehandlung())
                    && !AngebrocheneZeitraumBehandlung.INKONTINENZ_NS
                            .equals(leistung.getAngebrocheneZeitraumBehandlung())
                    && !Leistungstyp
                            .createTypVerwahrgeldAusgleich().equals(
                                    leistung.getLeistungstyp())
                    && (einheit.equals(Einheit.JAHR)
                            && !bewohnerWarImGanzenJahrAnwesend()
                            || einheit.equals(Einheit.QUARTAL)
                                    && !bewohnerWarImGanzenQuartalAnwesend()
                            || einheit.equals(Einheit.MONAT)
                                    && !bewohnerWarImGanzenMonatAnwesend()))
                position.setBetrag(getBetragImAngebrochenenZeitraum(pVLeistung,
                        einheit, position));

            // With a second recipient the position is split between both; otherwise the co-payment
            // is rescaled to the new amount and, under cost splitting, added to it.
            if ( pVLeistung.getZweitenRechnungsEmpfaenger() != null )
                beruecksichtigeZweitenEmpfaenger(position, pVLeistung.getZuzahlung());
            else {
                position.setZuzahlung(berechneZuzahlung(pVLeistung.getZuzahlung(),
                                                        oldBetrag, position.getBetrag()));
                if (iAbrechnungsCache.getKostenaufteilung().isActive(iMonatsanfang)
                        && position.getZuzahlung() != null) {
                    position.setBetrag( position.getBetrag().add( position.getZuzahlung() ) );

                }
            }
        }
        else {
            // Without an amount the price becomes zero, and berechneZuzahlung then returns null
            // for the co-payment.
            position.setBetrag(Money.createMoneyMitBetragNull());
            position.setZuzahlung(berechneZuzahlung(pVLeistung.getZuzahlung(),oldBetrag, position.getBetrag()));
        }

        this.getPositionen().add(position);
    }


    /**
     * Prüft, ob die Leistungsdaten vor dem Rechnungsdatum begonnen haben.
     */
    private void checkDatumFuerInko(RechnungsPosition pPosition)
    {
        // Unless plan messages are suppressed, an incontinence lump sum starting after the target
        // invoice date is an error and marks the position faulty.
        if (!iAbrechnungsCache.isUnterdrueckeMeldungenFuerLeistungsplan())
            if ( Leistungstyp.createTypInkontinenzpauschale().equals(pPosition.getLeistung().getLeistungstyp())
             && pPosition.getGueltigVon().isGreaterThan( iSollRechnungsDatum )) {
                String lText = resources.getString("error.rechnungsdatum.vor.leistungsbeginn");
                lText = lText.replace("<Leistungsbeginn>", pPosition.getGueltigVon().toString());
                lText = lText.replace("<Leistungsende>", pPosition.getGueltigBis().toString());
                lText = lText.replace("<Leistungsbezeichnung>", pPosition.getLeistung().getBezeichnung());
                lText = lText.replace("<Rechnungsdatum>", iSollRechnungsDatum.toString());
                fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 403,
                        lText, iBewohner));
                pPosition.setFehlerhaft();
            }
    }

    /**
     * Incontinence lump sums use the one prescription found for the position's range; collective
     * groups C and R query all prescriptions, and a DTA failure counts as none. Each prescription
     * is checked against the target invoice date and the birth date.
     */
    private void checkDTAVerordnungen(RechnungsPosition pPosition) throws Exception
    {
        // Pruefe Inko-Leistung sowie Leistungen der Sammelgruppen C und R
        if ( Leistungstyp.createTypInkontinenzpauschale().equals(pPosition.getLeistung().getLeistungstyp())
                || Sammelgruppe.C.getSchluessel().equals(pPosition.getLeistung().getSammelgruppe())
                || Sammelgruppe.R.getSchluessel().equals(pPosition.getLeistung().getSammelgruppe())
                ) {
            ArrayList<DTAVerordnungInterface> lDTAVerordnungen = new ArrayList<DTAVerordnungInterface>();
            if (   Sammelgruppe.C.getSchluessel().equals( pPosition.getLeistung().getSammelgruppe()) == false
               &&  Sammelgruppe.R.getSchluessel().equals( pPosition.getLeistung().getSammelgruppe()) == false )
            {
                DanModuleRegister.WBModuleVSoft lFind =  (DanModuleRegister.WBModuleVSoft) DanModule.getHandler().find("MODULE_VSOFT");
                DTAVerordnungInterface lQueryDTAVerordnung = lFind.getDTAVBridge().queryDTAVerordnung(
                        pPosition.getGueltigVon(),
                        pPosition.getGueltigBis(),
                        iBewohner);
                if (lQueryDTAVerordnung != null) {
                    lDTAVerordnungen.add( lQueryDTAVerordnung );
                }
            }
            else
            {
                // A temporary invoice carrying only the range, because the query takes an invoice.
                Rechnung lRechnung = new Rechnung(); // Bauhilfe
                lRechnung.setGueltigVon(pPosition.getGueltigVon());
                lRechnung.setGueltigBis(pPosition.getGueltigBis());
                DanModuleRegister.WBModuleVSoft lFind =  (DanModuleRegister.WBModuleVSoft) DanModule.getHandler().find("MODULE_VSOFT");
                try {
                    lDTAVerordnungen = lFind.getDTAVBridge().queryDTAVerordnungen(lRechnung, iBewohner, DanUtil.buildArrayList(pPosition), Sammelgruppe.getSammelgruppe(pPosition.getLeistung().getSammelgruppe()));
                }
                catch (DTAException lEx) {
                    lDTAVerordnungen = new ArrayList<DTAVerordnungInterface> ();
                }
            }

            for (DTAVerordnungInterface lVerordnung : lDTAVerordnungen) {
                if (lVerordnung.getVerordnetAm() != null) {
                    if (!iAbrechnungsCache.isUnterdrueckeMeldungenFuerLeistungsplan() && lVerordnung.getVerordnetAm().isGreaterThan(iSollRechnungsDatum))
                    {
                        String lText = resources.getString("error.rechnungsdatum.vor.verordnung");
                        lText = lText.replace("<Verordnungsdatum der Verordnung>", lVerordnung.getVerordnetAm().toString());
                        // The placeholder, with its leading space and quotes, disappears when
                        // there is no approval number.
                        lText = lText.replace(" \"<Genehmigungsnummer>\"", lVerordnung.getGenehmigungsnummer() == null?
                                "" : " \"" + lVerordnung.getGenehmigungsnummer() + "\"");
                        lText = lText.replace("<Rechnungsdatum>", iSollRechnungsDatum.toString());
                        fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER,
                                                              404,
                                                              lText,
                                                              iBewohner));
                        pPosition.setFehlerhaft();
                    }

                    // The birth-date check also runs when plan messages are suppressed.
                    if (iBewohner.getGeburtsdatum() != null &&  lVerordnung.getVerordnetAm().isSmallerThan(iBewohner.getGeburtsdatum())) {
                        String lText = resources.getString("error.verordnung.vor.geburtsdatum");
                        lText = lText.replace("<Geb. Datum>", iBewohner.getGeburtsdatum().toString());
                        lText = lText.replace("<Name des Klienten>", iBewohner.toString());
                        lText = lText.replace("<Verordnungsdatum der Verordnung>", lVerordnung.getVerordnetAm().toString());
                        lText = lText.replace(" \"<Genehmigungsnummer>\"", lVerordnung.getGenehmigungsnummer() == null?
                                "" : " \"" + lVerordnung.getGenehmigungsnummer() + "\"");
                        fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER,
                                                              406,
                                                              lText,
                                                              iBewohner));
                        pPosition.setFehlerhaft();
                    }
                }

                if (!iAbrechnungsCache.isUnterdrueckeMeldungenFuerLeistungsplan() &&
                    lVerordnung.getGenehmigtAm() != null && lVerordnung.getGenehmigtAm().isGreaterThan(iSollRechnungsDatum))
                {
                    String
                    lText = resources.getString("error.rechnungsdatum.vor.genehmigung");
                    lText = lText.replace("<Genehmigungsdatum der Verordnung>", lVerordnung.getGenehmigtAm() .toString());
                    lText = lText.replace(" \"<Genehmigungsnummer>\"", lVerordnung.getGenehmigungsnummer() == null?
                                "" : " \"" + lVerordnung.getGenehmigungsnummer() + "\"");
                    lText = lText.replace("<Rechnungsdatum>", iSollRechnungsDatum.toString());
                    fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER,
                                                          405,
                                                          lText,
                                                          iBewohner));
                    pPosition.setFehlerhaft();
                }
            }
        }
    }

    /**
     * Ermittelt den Betrag einer Position nach der Inkontinenzregel, die der
     * Behandlung angebrochener Zeitraeume der Leistung entspricht. Ohne
     * passende Regel bleibt der Betrag der Position unveraendert.
     *
     * @throws Exception
     *             Datenbankfehler oder sonstiger
     *             Datenbankverbindungsproblemfehler
     */
    private Money getBetragAngebrochenerZeitraumInkoRegel(Leistung pLeistung,
            RechnungsPosition pPosition) throws Exception
    {

        // NRW uses reference day 1 and NS day 15; BW needs 15 days present and Saxony-Thuringia 1;
        // the compatibility NRW variant tests absence at each month start.
        if (AngebrocheneZeitraumBehandlung.INKONTINENZ_NRW.equals(pLeistung
                .getAngebrocheneZeitraumBehandlung()))
            return getBetragFuerInkontinenzregelNRW_NS(1, pPosition);
        else if (AngebrocheneZeitraumBehandlung.INKONTINENZ_NS.equals(pLeistung
                .getAngebrocheneZeitraumBehandlung()))
            return getBetragFuerInkontinenzregelNRW_NS(15, pPosition);
        else if (AngebrocheneZeitraumBehandlung.INKONTINENZ_BW
                .equals(pLeistung.getAngebrocheneZeitraumBehandlung()))
            return getBetragFuerInkontinenzregelBW(pPosition, 15);
        else if (AngebrocheneZeitraumBehandlung.KOMPATIBILITAET_INKONTINENZ_NRW
                .equals(pLeistung.getAngebrocheneZeitraumBehandlung()))
            return getBetragFuerInkontinenzregelNRWAlt(pPosition);
        else if (AngebrocheneZeitraumBehandlung.INKONTINENZ_SACHSEN_THUERINGEN
                .equals(pLeistung.getAngebrocheneZeitraumBehandlung()))
            return getBetragFuerInkontinenzregelBW(pPosition, 1);

        return pPosition.getBetrag();
    }

   /**
    * Liefert die Bezeichnung der vereinbarten Leistung; bei Inkontinenz-Papierrechnungen mit ACTK bzw. bei
    * Leistungen nach §132g SGB V wird sie um Abrechnungscode und Tarif ergänzt.
    */
   private String buildBezeichnung(VereinbarteLeistung pVLeistung) throws Exception
      {
      // Incontinence lump sums with a directory number, billed to health insurance, incontinence
      // or other payers, in paper mode with codes and while the recipient is in DTA test phase,
      // get code, tariff area, tariff and aid code appended. Services of type 132g with a
      // directory number and a legal-person recipient get position number, code, area and tariff.
      String lBezeichnung= pVLeistung.getBezeichnung();

      if (iAbrechnungsCache.isDTA_PapierrechnungMitACTK()
            && Leistungstyp.createTypInkontinenzpauschale().equals(pVLeistung.getLeistung().getLeistungstyp())
            && DanUtil.isEmpty(pVLeistung.getLeistung().getVerzeichnisnummer()) == false
            && (KostentraegerArt.createKrankenkasseKostentraegerArt().equals(pVLeistung.getKostentraegerArt())
                  || KostentraegerArt.createInkontinenzKostentraegerArt().equals(pVLeistung.getKostentraegerArt())
                  || KostentraegerArt.createSonstigeKostentraegerArt().equals(pVLeistung.getKostentraegerArt()))
            && isDTATestbetrieb(pVLeistung.getRechnungsEmpfaenger(), pVLeistung.getLeistung().getAbrechnungscode()))
         {
         String lAbrechnungscode= pVLeistung.getLeistung().getAbrechnungscode();
         String lTarif= "";
         // Loads the recipient as Kostentraeger from its id.
         Kostentraeger lKostentraeger= (Kostentraeger) BusinessObjectUtil.getBusinessObject(pVLeistung.getRechnungsEmpfaenger().getId(), Kostentraeger.class);
         String lTarifbereich= lKostentraeger.getDTATarifbereich();
         DtaSondertarifHistorie lQueryDtaSondertarifHistorieSGBV= DtaSondertarifHistorie.queryDtaSondertarifHistorieAbrechnungsMonat(
               lKostentraeger,
               iMonatsende,
               DTA_Verfahren.SGB_V,
               Application.getDanConnectionWhenInstance());
         if (lQueryDtaSondertarifHistorieSGBV != null)
            lTarif= lQueryDtaSondertarifHistorieSGBV.getTarif();

         lBezeichnung= lBezeichnung + " - ACTK: " + (lAbrechnungscode == null ? "" : lAbrechnungscode) + " "
               + (lTarifbereich == null ? "" : lTarifbereich) + (lTarif == null ? "" : lTarif) + " - Kennz. "
               + getDTAHilfsmittelKennzeichen();
         }
      else if (Leistungstyp.createTyp132gSGBV().equals(pVLeistung.getLeistung().getLeistungstyp())
            && DanUtil.isEmpty(pVLeistung.getLeistung().getVerzeichnisnummer()) == false)
         {
         String lAbrechnungscode= pVLeistung.getLeistung().getAbrechnungscode();
         Person lKostentraeger= (Person) BusinessObjectUtil.getBusinessObject(pVLeistung.getRechnungsEmpfaenger().getId(), Kostentraeger.class);
         if (lKostentraeger instanceof JuristischePerson)
            {
            String lTarifbereich= ((JuristischePerson) lKostentraeger).getDTATarifbereich();
            String lTarif= "";
            DtaSondertarifHistorie lQueryDtaSondertarifHistorieSGBV= DtaSondertarifHistorie.queryDtaSondertarifHistorieAbrechnungsMonat(
                  (Kostentraeger) lKostentraeger,
                  iMonatsende,
                  DTA_Verfahren.SGB_V,
                  Application.getDanConnectionWhenInstance());
            if (lQueryDtaSondertarifHistorieSGBV != null)
               lTarif= lQueryDtaSondertarifHistorieSGBV.getTarif();

            lBezeichnung= lBezeichnung + " - Pos. Nr.: " + pVLeistung.getLeistung().getVerzeichnisnummer()
                  + " - AC/TK: " + (lAbrechnungscode == null ? "" : lAbrechnungscode) + " "
                  + (lTarifbereich == null ? "" : lTarifbereich) + " " + (lTarif == null ? "" : lTarif);
            }
         }

      return lBezeichnung;
      }

   /**
    * For a collective info any member in test phase suffices.
    */
   private boolean isDTATestbetrieb(Person pRechnungsEmpfaenger,
         String pAbrechnungscode) throws Exception
      {
      DAV_Info lInfo= iAbrechnungsCache.getDAVInfo(pRechnungsEmpfaenger, pAbrechnungscode);
      if (lInfo instanceof DAV_Info_Sammel)
         {
         for (DAV_Info lDAVInfo : ((DAV_Info_Sammel)lInfo).getDAV_INFO_List())
            {
            if (isInDTATestbetrieb(lDAVInfo))
               return true;
            }
         }
      else
         {
         if (isInDTATestbetrieb(lInfo))
            return true;
         }

      return false;
      }

   /**
    * Takes the cost-carrier entry for the fixed key; with none, or an alternative paper office
    * without institution code, or without an acceptance office, the answer is true. Otherwise it
    * is true only when the month overlaps the test period, which ends the day before live
    * operation starts.
    */
   private boolean isInDTATestbetrieb(DAV_Info pDAV) throws Exception
      {
      DTA_Kostentraeger lKost= (pDAV != null ? pDAV.getKostentraeger("09") : null);
      boolean lAlternativeOhneIK= (lKost instanceof DTA_AlternativePapierstelleKostentraeger
            && lKost.getInstituskennzeichen() == null);

      if (lAlternativeOhneIK == false && lKost != null)
         {
         DTA_Annahmestelle lAnnahmestelle= DTA_ExportModel.getAnnahmestelle(lKost, danConnection.getCurrentMandant());

         if (lAnnahmestelle != null)
            {
            if (ZeitPeriode.hatUeberschneidung(
                  iMonatsanfang,
                  iMonatsende,
                  lAnnahmestelle.getTestbetriebSeit(),
                  lAnnahmestelle.getEchtbetriebSeit() == null ? null : lAnnahmestelle.getEchtbetriebSeit().getPreviousDay()))
               return true;
            else
               return false;
            }
         }

      return true;
      }

   /**
    * First the DTA aid code of the first co-payment history of the month; then "08" when a
    * prescription dated within the month exists; otherwise "09".
    */
   private String getDTAHilfsmittelKennzeichen() throws Exception
      {
      // erst nach Zuzahlung
      ArrayList<Zuzahlungs_Historie> lZuzahlungsHistorie= Zuzahlungs_Historie.queryHistorieDTA(iBewohner, iMonatsanfang, iMonatsende);
      if (lZuzahlungsHistorie.isEmpty() == false
            && DanUtil.isEmpty(lZuzahlungsHistorie.get(0).getDTA_Hilfsmittel()) == false)
         return lZuzahlungsHistorie.get(0).getDTA_Hilfsmittel();


      // dann nach Verordnungen
      DanModuleRegister.WBModuleVSoft lFind = (DanModuleRegister.WBModuleVSoft) DanModule.getHandler().find("MODULE_VSOFT");
      DTAVerordnungInterface lVerordnung= lFind.getDTAVBridge().queryDTAVerordnung(iMonatsanfang, iMonatsende, iBewohner);
      if (lVerordnung != null && lVerordnung.getVerordnetAm() != null
                  && ZeitPeriode.hatUeberschneidung(
                  iMonatsanfang,
                  iMonatsende,
                  lVerordnung.getVerordnetAm().getMonatsanfang(),
                  lVerordnung.getVerordnetAm().getMonatsende()))
         return "08";

      // sonst 09
      return "09";
      }

   /**
    * Prüft bei Inkontinenz-Leistungen die Zuzahlungshistorie des Bewohners auf Abweichungen im Zeitraum der
    * Position und übernimmt die dabei entstandenen Fehlermeldungen.
    */
   private void checkInkoZuzahlung(RechnungsPosition pPosition) throws Exception
      {
      // Only for incontinence lump sums whose agreement is explicitly marked as not an applicant.
      if (Leistungstyp.createTypInkontinenzpauschale().equals(pPosition.getLeistung().getLeistungstyp())
            && Boolean.FALSE.equals(pPosition.getVereinbarteLeistung().getIsBewerber()))
         {
         for (Zuzahlungs_Historie lZuzahlung : iCache.getZuzahlungsHistorie())
            {
            // Sets the resident on each cached history so the comparison can use it; this changes
            // the cached objects.
            lZuzahlung.setValue("ZUHI_PERSCLIENT_ID", getBewohner());
            fehlermeldungen.addAll(lZuzahlung.checkForAbweichungen(pPosition.getVereinbarteLeistung(), pPosition.getGueltigVon(), pPosition.getGueltigBis()));
            }
         }
      }

   /**
    * Prüft Inkontinenz-Leistungen bei aktiver Kostenaufteilung darauf, ob Zuzahlung und Kostenaufteilung zusammenpassen.
    * Erzeugt für nicht erlaubte Konfigurationen eine Fehlermeldung und setzt die Rechnungsposition auf "fehlerhaft".
    */
   private void checkInkoLeistungKostenaufteilungZuzahlung(
         VereinbarteLeistung pVLeistung, RechnungsPosition pPosition) throws Exception
      {
      // Under cost splitting an incontinence service needs co-payment and cost splitting together:
      // co-payment without splitting gives message 610, splitting without co-payment 611.
      Leistung lLeistung= pVLeistung.getLeistung();

      if (iAbrechnungsCache.getKostenaufteilung().isActive(iMonatsanfang)
            && Leistungstyp.createTypInkontinenzpauschale().equals(lLeistung.getLeistungstyp()))
         {
         String lFehlertext= null;
         int lFehlernummer= -1;

         if (pVLeistung.getZuzahlung() != null && isKostenaufteilung(pPosition) == false)
            {
            lFehlertext= resources.getString("error.kostenaufteilung.inko.zuzahlung.keine.aufteilung");
            lFehlernummer= 610;
            }
         else if (pVLeistung.getZuzahlung() == null && isKostenaufteilung(pPosition))
            {
            lFehlertext= resources.getString("error.kostenaufteilung.inko.keine.zuzahlung.aufteilung");
            lFehlernummer= 611;
            }

         if (lFehlernummer > -1)
            {
            lFehlertext= lFehlertext.replace("<Nr, Bezeichnung>", lLeistung.getNummer() + ", " + lLeistung.getBezeichnung());
            // When automatic splitting is off for the month, a note about switching to automatic
            // is appended.
            if (isAutoKostenaufteilung() == false)
               lFehlertext= lFehlertext.concat(" " + resources.getString("appendix.umstellung.automatik"));

            fehlermeldungen.add(new Fehlermeldung(
                  Fehlermeldung.FEHLER,
                  lFehlernummer,
                  lFehlertext,
                  iBewohner));

            pPosition.setFehlerhaft();
            }
         }
      }

   /**
    * Rechnet die Zuzahlung im Verhältnis von neuem zu altem Betrag um.
    */
   private Money berechneZuzahlung(Money pZuzahlung, Money pOldBetrag, Money pNewBetrag)
      {
      // Example: co-payment 10 with old amount 100 and new amount 50 gives 5. Null comes back when
      // any input is missing or the new amount is zero.
      if (pZuzahlung == null || pOldBetrag == null
            || pNewBetrag == null || pNewBetrag.isNull())
         return null;
      else if (pOldBetrag.equals(pNewBetrag))
         return pZuzahlung;
      else
         return pZuzahlung.multiply(pNewBetrag.getWert().doubleValue() / pOldBetrag.getWert().doubleValue());
      }

   /**
    * Ermittelt in Abhängigkeit zur Behandlung eines angebrochenen Zeitraums (Oberbegriff), den Betrag der verrechnet
    * werden darf.
    */
   protected Money getBetragImAngebrochenenZeitraum(VereinbarteLeistung pVLeistung, Einheit pEinheit, RechnungsPosition pPosition) throws Exception
      {
      // Chooses by the service's broken-period rule: the full price, zero, the share of admitted
      // days, the share per admission, a daily price times admitted days, or an incontinence rule.
      // Without a rule only one-time services keep their price; others get error 10, a faulty mark
      // and zero.
      Leistung leistung= pVLeistung.getLeistung();

      AngebrocheneZeitraumBehandlung behandlung= leistung.getAngebrocheneZeitraumBehandlung();
      if (behandlung == null
            || AngebrocheneZeitraumBehandlung.SEPARAT_PLANEN.equals(behandlung)
            || AngebrocheneZeitraumBehandlung.KOMPATIBILITAET_INKONTINENZ_NRW.equals(behandlung))
         {
         // keine Verrechnung des angebrochenen Zeitraums, wenn nicht durch Einstellung oder einmalig
         if (pVLeistung.isEinmalig())
            return pPosition.getBetrag();
         else
            {
            String text= resources.getString("error.angebrochenerZeitraum");
            text= text.replace("<bewohner>", iBewohner.toString());
            text= text.replace("<einheit>", pEinheit.toString());
            text= text.replace("<leistung>", leistung.getNummer() + " \"" + leistung.getBezeichnung() + "\"");
            fehlermeldungen.add(new Fehlermeldung(
                  Fehlermeldung.FEHLER,
                  10,
                  text,
                  iBewohner));
            pPosition.setFehlerhaft();
            return Money.createMoneyMitBetragNull();
            }
         }
      else if (AngebrocheneZeitraumBehandlung.VOLLSTAENDIG.equals(behandlung))
         {
         return pVLeistung.getEinzelpreis();
         }
      else if (AngebrocheneZeitraumBehandlung.NICHTS_BERECHNEN.equals(behandlung))
         {
         return Money.createMoneyMitBetragNull();
         }
      else if (AngebrocheneZeitraumBehandlung.ANTEILIG.equals(behandlung))
         {
         // errechnet den Betrag des angebrochenen Zeitraums relativ zum Einzelpreis, der für den Tag gelten soll
         return pVLeistung.getEinzelpreis().multiply(getKorrekturfaktor(pEinheit));
         }
      else if (AngebrocheneZeitraumBehandlung.ANTEILIG_PRO_AUFNAHME.equals(behandlung))
         {
         // errechnet den Betrag des angebrochenen Zeitraums relativ zum Einzelpreis, der für den Tag gelten soll
         return pVLeistung.getEinzelpreis().multiply(getKorrekturfaktorAufnahme(pPosition, pEinheit));
         }
      else if (AngebrocheneZeitraumBehandlung.ANTEILIG_PRO_AUFNAHME_TAGESPREIS.equals(behandlung))
         {
         // errechnet den Betrag des angebrochenen Zeitraums relativ zum Einzelpreis, der für den Tag gelten soll
         Double lDurchschnittImMonat = danConnection.getCurrentMandant().getDurchschnittlicheTageImMonat();
         // Without a client setting 30.42 is used. Example: 304.20 gives 10 per day, and 12
         // admitted days in the month of the position's start give 120.
         BigDecimal lDurchschnitt = BigDecimal.valueOf(lDurchschnittImMonat != null
               ? lDurchschnittImMonat.doubleValue() : 30.42);
         return pVLeistung.getEinzelpreis().divide(lDurchschnitt).multiply(ermittleTageAufgenommenImMonat(pPosition.getGueltigVon()));
         }
      else if (AngebrocheneZeitraumBehandlung.INKONTINENZ_NRW.equals(leistung.getAngebrocheneZeitraumBehandlung())
            || AngebrocheneZeitraumBehandlung.INKONTINENZ_NS.equals(leistung.getAngebrocheneZeitraumBehandlung())
            || AngebrocheneZeitraumBehandlung.INKONTINENZ_BW.equals(leistung.getAngebrocheneZeitraumBehandlung())
            || AngebrocheneZeitraumBehandlung.INKONTINENZ_SACHSEN_THUERINGEN.equals(leistung.getAngebrocheneZeitraumBehandlung()))
         {
         return getBetragAngebrochenerZeitraumInkoRegel(leistung, pPosition);
         }
      else
         {
         // An unknown rule is a hard error that ends planning through the constructor's catch.
         throw new DanException("F\u00fcr '" + behandlung + "' ist noch keine Behandlung programmiert.");
         }
      }

   /**
    * Liefert das Verhältnis der laut Aufnahmehistorien aufgenommenen Tage im Zeitraum der Position
    * zur Anzahl der Tage des Abrechnungsmonats.
    */
   private double getKorrekturfaktorAufnahme(RechnungsPosition pPosition, Einheit pEinheit) throws Exception
      {
      // Counts admitted days in the position's range from the histories and divides by the month
      // length, whatever the unit. Example: 15 days in a 30-day month give 0.5.
      ArrayList<Aufnahmehistorie> lAufnahmehistorienList = iCache.queryAufnahmehistorien(pPosition.getGueltigVon(), pPosition.getGueltigBis());

      int lAufgenommeneTageAusHistorien = getAufgenommeneTageAusHistorien(pPosition.getGueltigVon(), pPosition.getGueltigBis(), lAufnahmehistorienList);

      return (double) lAufgenommeneTageAusHistorien / iMonatsende.getDay();
      }

   /**
    * Liefert den Anteil der aufgenommenen Tage an der Dauer der Einheit (Monat, Quartal, Jahr);
    * für andere Einheiten 1.
    */
   private double getKorrekturfaktor(Einheit pEinheit) throws Exception
      {
      // Each branch first fills its cached admitted-day count, then divides by the length of
      // month, quarter or year. Example: 15 admitted days in a 30-day month give 0.5; other units
      // give 1.
      if (Einheit.MONAT.equals(pEinheit))
         {
         ermittleTageAufgenommenImMonat();
         return (double) iTageAufgenommenImMonat / iMonatsende.getDay();
         }
      else if (Einheit.QUARTAL.equals(pEinheit))
         {
         bewohnerWarImGanzenQuartalAnwesend();
         int dauerQuartal= iMonatsende.getQuartalsende().getDayOfYear() - iMonatsende.getQuartalsanfang().getDayOfYear() + 1;
         return (double) iTageAufgenommenImQuartal / dauerQuartal;
         }
      else if (Einheit.JAHR.equals(pEinheit))
         {
         bewohnerWarImGanzenJahrAnwesend();
         int dauerJahr= iMonatsende.getJahresende().getDayOfYear() - iMonatsende.getJahresanfang().getDayOfYear() + 1;
         return (double) iTageAufgenommenImJahr / dauerJahr;
         }
      else
         {
         return 1;
         }
      }

   /*
    * Erstellt für die Leistung einen Hinweis, wenn kein Einzelnachweis erfasst wurde.
    */
   private void checkEinzelnachweis(RechnungsPosition position) throws Exception
      {
      // Applies when the agreement requires proofs, or without agreement when the service does. A
      // zero quantity gives hint 20, and for agreements the parts of the month before and after
      // the position are searched for stray proofs.
      VereinbarteLeistung vLeistung= position.getVereinbarteLeistung();

      if (vLeistung != null
            && vLeistung.getIsEinzelnachweisErforderlich()
            || vLeistung == null
            && position.getLeistung().isEinzelnachweis())
         {
         if (position.getAnzahl().doubleValue() == 0)
            {
            String text= resources.getString("error.missingEinzelnachweis.part1");
            text= text + " ";
            text= text + position.getLeistungsNummer();
            text= text + " \"";
            text= text + position.getLeistung().getBezeichnung();
            text= text + "\" ";
            text= text + resources.getString("error.missingEinzelnachweis.part2");
            text= text + " ";
            text= text + position.getGueltigVon();
            text= text + " ";
            text= text + resources.getString("error.missingEinzelnachweis.part3");
            text= text + " ";
            text= text + position.getGueltigBis();
            text= text + " ";
            text= text + resources.getString("error.missingEinzelnachweis.part4");
            fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 20, text, iBewohner));
            }

         if (vLeistung != null && position.getGueltigVon().isGreaterThan(iMonatsanfang))
            checkUnmatchedEinzelnachweise(position, iMonatsanfang, position.getGueltigVon().getPreviousDay());

         if (vLeistung != null && iMonatsende.isGreaterThan(position.getGueltigBis()))
            checkUnmatchedEinzelnachweise(position, position.getGueltigBis().getNextDay(), iMonatsende);
         }
      }

   /**
    * Warnt, wenn für einen Betrachteten Zeitraum eine Leistung nicht mit der Pflegeart verrechnet werden kann,
    * in der der Bewohner eingestuft war.
    */
   protected void checkPflegeart(Leistung pLeistung, DanDate pVon, DanDate pBis) throws Exception
      {
      // nur pflegeartspezifische Leistungen werden geprüft
      if (pLeistung.getPflegeart() == null)
         return;

      // Pflegeart der Leistung
      Long velePflegeartId= pLeistung.getPflegeart().getId();

      if (iPflegeartenZeitraeume == null)
         iPflegeartenZeitraeume= getPflegeartenZeitraeume();

      // Each merged care period overlapping the range with a different, known care type adds its
      // own hint, so one service can raise several.
      for (int i= 0; i < iPflegeartenZeitraeume.size(); i++)
         {
         Zeitraum lZeitraum= (Zeitraum) iPflegeartenZeitraeume.get(i);
         if (pBis.isGreaterThanOrEqualTo(lZeitraum.getGueltigVon())
               && (lZeitraum.getGueltigBis() == null || lZeitraum.getGueltigBis().isGreaterThanOrEqualTo(pVon))
               && lZeitraum.getPflegeartId() != null
               && lZeitraum.getPflegeartId().equals(velePflegeartId) == false)
            {
            Pflegeart bewohnerPflegeart= iAbrechnungsCache.getPflegeart(lZeitraum.getPflegeartId());
            String text= resources.getString("error.falschePflegeart");
            text= text.replace("<leistung>", pLeistung.getNummer() + " " + pLeistung.getBezeichnung());
            text= text.replace("<LPflegeart>", pLeistung.getPflegeart().getBezeichnung());
            text= text.replace("<bewohner>", iBewohner.getVornameNachname());
            text= text.replace("<von>", lZeitraum.getGueltigVon().toString());
            text= text.replace("<BPflegeart>", bewohnerPflegeart.getBezeichnung());
            if (lZeitraum.getGueltigBis() == null)
               text= text.replace("<bis>", "...");
            else
               text= text.replace("<bis>", lZeitraum.getGueltigBis().toString());

            fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 70, text, iBewohner));
            }
         }
      }

   /**
    * Meldet einen Fehler, wenn im übergebenen Zeitraum außerhalb der Position Leistungsnachweise
    * zur Leistung erfasst sind.
    */
   private void checkUnmatchedEinzelnachweise(RechnungsPosition position, DanDate von, DanDate bis) throws Exception
      {

      // Wraps the position's service with the given range so the query finds proofs only there;
      // any hit is error 21 and marks the position faulty.
      WBLeistungsWrapper lWbLeistungsWrapper = new WBLeistungsWrapper(position);
      lWbLeistungsWrapper.setGueltigkeit(von, bis);
      if (!iCache.queryLeistungsnachweise(Stream.of(lWbLeistungsWrapper)
                                                .collect(Collectors.toCollection(ArrayList::new)),
                                          von, bis).isEmpty())
         {
         String text= resources.getString("error.unmatchedEinzelnachweis.part1");
         text= text + " ";
         text= text + position.getLeistungsNummer();
         text= text + " \"";
         text= text + position.getLeistung().getBezeichnung();
         text= text + "\" ";
         text= text + resources.getString("error.unmatchedEinzelnachweis.part2");
         text= text + " ";
         text= text + von;
         text= text + " ";
         text= text + resources.getString("error.unmatchedEinzelnachweis.part3");
         text= text + " ";
         text= text + bis;
         text= text + " ";
         text= text + resources.getString("error.unmatchedEinzelnachweis.part4");
         fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 21, text, iBewohner));
         position.setFehlerhaft();
         }
      }


  /**
   * Erzeugt eine Fehlermeldung, wenn im Monat Einzelnachweise für den Bewohner vorliegen.
   */
  private void checkEinzelnachweiseImMonat() throws Exception {

    // Called only when the month has no admission; any proof in the month is then an error.
    if (!iCache.queryLeistungsnachweise(null, iMonatsanfang, iMonatsende).isEmpty()) {

      //ERROR
      String text = resources.getString("error.einzelnachweisOhneAufnahme.part1") + " " +
          iMonatsanfang + " " +
          resources.getString("error.einzelnachweisOhneAufnahme.part2") + " " +
          iMonatsende + " " +
          resources.getString("error.einzelnachweisOhneAufnahme.part3") + " " +
              iBewohner.toString() + " " +
          resources.getString("error.einzelnachweisOhneAufnahme.part4");
      fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 22, text, iBewohner));
    }
    return;
  } // checkEinzelnachweiseImMonat


  /**
   * Fügt einen Hinweis hinzu, wenn die automatische Leistungsplanung ausgeschaltet ist.
   */
  private void addGgfFehlermeldungAutomatikAus(boolean pIsAutomatischeLeistungsplanung) throws Exception {

    if (pIsAutomatischeLeistungsplanung) {

      return;
    } // if

    String text = Messages_Abrechnung.getString(
        "Leistungsplanung.error.automatikAus");

    text = text.replace("<monat>",
                        DanDateUtil.getMonatsnamenJahrString(iMonatsanfang));
    fehlermeldungen.add(new
                        Fehlermeldung(Fehlermeldung.HINWEIS, 81, text, iBewohner));
  }

  /**
   * Erzeugt eine neue, regelmäßige RechnungsPosition mit den Daten der Leistung.
   */
  protected RechnungsPosition createNewRechnungsPosition(Leistung leistung, Long pPflegeartId) throws Exception {

    // Every position starts as regular, with number, label, unit, payer type and sort number from
    // the service; range, amount and quantity are set by the callers.
    RechnungsPosition position = new
        RechnungsPosition();

    position.setLeistungsNummer(leistung.getNummer());
    position.setLeistung(leistung);
    position.setKostentraegerArt(leistung.getKostentraegerArt());
    position.setBezeichnung(leistung.getBezeichnung());
    position.setEinheit(leistung.getEinheit());
    position.setSortierNr(getSortierNr(leistung.getLeistungstyp()));
    position.setRegelmaessig(Boolean.TRUE);
    position.setPflegeartIdFuerAbrechnung(pPflegeartId);

    // Replaces the service's care type with the cached full object, which changes the shared
    // Leistung for everyone holding it.
    if (leistung.getPflegeart() != null) {
      leistung.setPflegeart(iAbrechnungsCache.getPflegeart(leistung.getPflegeart().getId()));
    }

    return position;
  }


  /**
   * Teilt eine Position auf den ersten und den zweiten Rechnungsempfänger der
   * vereinbarten Leistung auf.
   *
   * Die bestehende Position wird für den ersten Empfänger angepasst, eine Kopie
   * für den zweiten Empfänger wird der Positionsliste hinzugefügt.
   * Bei prozentualer Aufteilung erhält der erste Empfänger seinen Anteil,
   * bei einem Maximalbetrag wird sein Betrag auf diesen begrenzt.
   */
  private void beruecksichtigeZweitenEmpfaenger(RechnungsPosition position, Money pZuzahlung) throws Exception {

    // Example without a maximum: amount 100 and share 0.6 give 60 to the first recipient and 40 to
    // the copy for the second.
    VereinbarteLeistung vLeistung = position.getVereinbarteLeistung();
    Money betragGesamt = position.getBetrag();
    double anzahlGesamt = position.getAnzahl();

    Money betragErsterEmpfaenger = (Money) betragGesamt.clone();
    Money zuzahlungGesamt = pZuzahlung;
    Money zuzahlungErsterEmpfaenger = null;

    String bezeichnung = position.getBezeichnung();

    if (vLeistung.getAnteilErsterRechnungsempfaenger() != null) {
      //zuerst den Betrag anhand des Anteils aufteilen
      double anteil =  vLeistung.getAnteilErsterRechnungsempfaenger().getValue();
      betragErsterEmpfaenger = betragErsterEmpfaenger.multiply(anteil);
      if (zuzahlungGesamt != null) {
        zuzahlungErsterEmpfaenger = zuzahlungGesamt.multiply(anteil);
      }
    }

    Money maxBetragEmpf1 = vLeistung.getMaxbetragErsterRechnungsempfaenger();
    double anzahlErsterEmpfaenger = anzahlGesamt;
    Money rest = betragGesamt.subtract(betragErsterEmpfaenger);
    Money restZuzahlung = null;
    if (pZuzahlung != null) {
      restZuzahlung = pZuzahlung.subtract(zuzahlungErsterEmpfaenger);
    }

    //Check ob max-Betrag-Regelung angewandt wird.
    if (maxBetragEmpf1 != null) {

      position.setMaxBetragEmpfaenger(maxBetragEmpf1);

      Money maxBetrag = (Money) maxBetragEmpf1.clone();
      // The cap compares the first recipient's total, amount times quantity, with the maximum.
      // Example: 5 per day for 30 days is 150; with a maximum of 100 the first recipient gets 100
      // once and the copy gets 150 minus 100, which is 50.
      if (betragErsterEmpfaenger.multiply(anzahlErsterEmpfaenger).isGreaterThan(maxBetrag)) {

        betragErsterEmpfaenger = maxBetrag;
        anzahlErsterEmpfaenger = 1.0;
        rest = betragGesamt.multiply(anzahlGesamt).subtract(betragErsterEmpfaenger.multiply(anzahlErsterEmpfaenger));
        if (pZuzahlung != null) {

          zuzahlungErsterEmpfaenger = pZuzahlung.multiply(betragErsterEmpfaenger.getWert().doubleValue() / betragGesamt.getWert().doubleValue());
          restZuzahlung = pZuzahlung.multiply(anzahlGesamt).subtract(zuzahlungErsterEmpfaenger);
        }


        //Tagesleistungen werden beim Maximalbetrag pauschal pro Monat abgerechnet
        if (Einheit.TAG.equals(position.getEinheit())) {
          // Day services capped this way are billed as one monthly lump, so the unit becomes month
          // and the label gets the flat-rate text; the copy inherits both.
          bezeichnung = bezeichnung + " " + resources.getString("positionsText.pauschal");
          position.setEinheit(Einheit.MONAT);
        }
      }
    }


    //In der bisherigen Position updaten
    position.setBetrag(betragErsterEmpfaenger);
    position.setAnzahl(new Double(anzahlErsterEmpfaenger));
    position.setBezeichnung(bezeichnung);
    position.setZuzahlung(zuzahlungErsterEmpfaenger);


    //Clone erstellen und für Rechnungsempfaenger 2 mit den Restbeträgen setzen
    RechnungsPosition position2 = (RechnungsPosition) position.clone();
    //maxBetragsregelung gilt nicht für den zweiten Empfänger
    position2.setMaxBetragEmpfaenger(null);
    // The copy keeps range, label, unit and quantity but gets the second recipient, its payer
    // type, the remainder and no cap.
    position2.setRechnungsEmpfaenger(vLeistung.getZweitenRechnungsEmpfaenger());
    position2.setKostentraegerArt(vLeistung.getKostentraegerArtZweiterRechnungsempfaenger());
    position2.setBetrag(rest);
    position2.setZuzahlung(restZuzahlung);

    //neue Position zu Liste hinzufügen
    getPositionen().add(position2);

  }

  /**
   * Überprüft für eine Leistung, ob ihre Pflegestufe im angegebenen Monat zu den
   * Pflegestufen des Bewohners passt. Wenn nicht, wird eine entsprechende Fehlermeldung
   * bzw. ein Hinweis abgesetzt.
   *
   * pIgnorePflegeartNull informiert, ob die Überprüfung den Sonderfall mit berücksichtigt,
   *    dass die Pflegestufe für eine Leistung null ist. Dieser Fall gilt dann
   *    als Standardleistung die für jede Pflegestufe zutrifft.
   */
  protected boolean isPflegestufeOK(VereinbarteLeistung vLeistung, boolean pIgnorePflegeartNull, boolean pIsFehler) throws Exception {

    // Checks the agreement's range, each open bound replaced by the month bound, against the
    // resident's care level histories; ZeitPeriode.split cuts the single base map at the history
    // bounds and copies the resident's level into each piece. The first piece overlapping the
    // month with a mismatch raises a message and returns false.
    String PFLEGESTUFE_LEISTUNG = "PFLEGESTUFE_LEISTUNG";
    String PFLEGESTUFE_BEWOHNER = "PFLEGESTUFE_BEWOHNER";

    //Gültigkeitsbereich der Vereinbarung ermitteln
    DanDate pruefBeginn = vLeistung.getGueltigVon();
    DanDate pruefEnde = vLeistung.getGueltigBis();
    if (pruefBeginn == null) {
      pruefBeginn = iMonatsanfang;
    }
    if (pruefEnde == null) {
      pruefEnde = iMonatsende;
    }

    ArrayList bewohnerListe = new ArrayList(1);
    bewohnerListe.add(iBewohner);

    //baseData////
    ArrayList baseListe = new ArrayList(1);
    HashMap baseHashMap = new HashMap(4);

    baseHashMap.put(ZeitPeriode.BEWOHNER_ID, iBewohner.getId());
    baseHashMap.put(ZeitPeriode.VON, pruefBeginn); //gültigVon/gültigBis-Auswahl s.o.
    baseHashMap.put(ZeitPeriode.BIS, pruefEnde);

    Pflegestufe stufe = vLeistung.getLeistung().getPflegestufe();
    if (stufe == null) {
      baseHashMap.put(PFLEGESTUFE_LEISTUNG, null);
    }
    else {
      baseHashMap.put(PFLEGESTUFE_LEISTUNG, stufe.getId());
    }
    baseListe.add(baseHashMap);
    //////////////

    ArrayList splitListe = new ArrayList(pflegestufenHistListe.size());

    // Sorts the shared list in place; other readers see the new order.
    Collections.sort(pflegestufenHistListe, Comparator.comparing(Pflegestufenhistorie::getGueltigVon));

    for (int i = 0; i < pflegestufenHistListe.size(); i++) {

      Pflegestufenhistorie lHistorie = (Pflegestufenhistorie)
          pflegestufenHistListe.
          get(i);

      HashMap splitHashMap = new HashMap(4);
      splitHashMap.put(ZeitPeriode.BEWOHNER_ID, iBewohner.getId());
      splitHashMap.put(ZeitPeriode.VON, lHistorie.getGueltigVon());
      splitHashMap.put(ZeitPeriode.BIS, lHistorie.getGueltigBis());
      splitHashMap.put(PFLEGESTUFE_BEWOHNER, lHistorie.getPflegestufe().getId());

      splitListe.add(splitHashMap);
    }

    // baseListe enthält danach die Überschneidungen zwischen Vereinbarung und Pflegestufenhistorie des Bewohners
    ZeitPeriode.split(bewohnerListe, baseListe, splitListe);

    //prüfen, ob PFLEGESTUFE_BEWOHNER != PFLEGESTUFE_LEISTUNG in irgendeiner Hashmap vorkommt und Warnung bzw Fehler erzeugen falls ja.
    for (int i = 0; i < baseListe.size(); i++) {
      HashMap pruefObject = (HashMap) baseListe.get(i);
      DanDate baseVon = (DanDate) pruefObject.get(ZeitPeriode.VON);
      DanDate baseBis = (DanDate) pruefObject.get(ZeitPeriode.BIS);

      Long pflegestufeId1 = (Long) pruefObject.get(PFLEGESTUFE_LEISTUNG);
      Long pflegestufeId2 = (Long) pruefObject.get(PFLEGESTUFE_BEWOHNER);





      // With pIgnorePflegeartNull a service without level fits any level, while a level on the
      // service needs the same level on the resident; without the flag any difference, including
      // one side missing, is a mismatch.
      if (ZeitPeriode.hatUeberschneidung(iMonatsanfang, iMonatsende, baseVon, baseBis) &&

          (pIgnorePflegeartNull && pflegestufeId1 != null && pflegestufeId2 != null &&
           !pflegestufeId1.equals(pflegestufeId2) ||
           pIgnorePflegeartNull && pflegestufeId1 != null && pflegestufeId2 == null ||
           !pIgnorePflegeartNull && DanUtil.hasValueChanged(pflegestufeId1, pflegestufeId2))) {

        addFehlermeldungFalschePflegestufe(baseVon, baseBis, pflegestufeId1, pflegestufeId2, vLeistung, pIsFehler);

        // As an error, every home-cost position is marked faulty, not only this agreement's.
        if (pIsFehler) {
          setzeHeimkostenPositionenFehlerhaft();
        } // if

        return false;
      } // if

    } // for

    return true;
  } // isPflegestufeOK



  private void addFehlermeldungFalschePflegestufe(DanDate pBaseVon, DanDate pBaseBis, Long pStufeIdLeistung, Long pStufeIdBewohner, VereinbarteLeistung pVLeistung, boolean pIsFehler) throws Exception {

    // The range in the message is clipped to the month; missing levels show as "keine".
    DanDate von = iPruefung.setGgfMonatsanfang(pBaseVon);
    DanDate bis = iPruefung.setGgfMonatsende(pBaseBis);

    String pflegestufeLeistung = "keine";
    String pflegestufeBewohner = "keine";
    if (pStufeIdLeistung != null) {
      pflegestufeLeistung = Pflegestufe.getPflegestufe(pStufeIdLeistung, danConnection).getBezeichnung();
    }
    if (pStufeIdBewohner != null) {
      pflegestufeBewohner = Pflegestufe.getPflegestufe(pStufeIdBewohner, danConnection).getBezeichnung();
    }
    String text = resources.getString("error.falschePflegestufe");

    text = text.replace("<von>", von.toString());
    text = text.replace("<bis>", bis.toString());
    text = text.replace("<bewohner>", iBewohner.toString());
    text = text.replace("<leistung>", pVLeistung.getLeistung().getNummer().toString() + " " + pVLeistung.getLeistung().getBezeichnung());
    text = text.replace("<pfst1>", pflegestufeBewohner);
    text = text.replace("<pfst2>", pflegestufeLeistung);

    if (pIsFehler) {

      if (pStufeIdBewohner == null) {
        text = text + " Bitte tragen Sie in diesem Zeitraum die Leistung nicht ein.";
      }

      fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 71, text, iBewohner));
    }
    else {
      fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 71, text, iBewohner));
    }
  }


  /**
   * Ermittelt den Betrag einer Position nach der Stichtagsregel: für jeden Monat des
   * Abrechnungszeitraums, in dem der Bewohner am Stichtag nicht aufgenommen oder
   * abwesend ist, wird der monatliche Anteil abgezogen.
   */
  private Money getBetragFuerInkontinenzregelNRW_NS(int pStichtag, RechnungsPosition position) throws Exception {

    // For each month of the unit's period, the year, the quarter or the position's own month,
    // subtracts a twelfth, a third or the whole price when the resident was not admitted or was
    // absent on that month's reference day. Example: quarterly 90, reference day 15, absent on one
    // month's 15th gives 60.
    if (position.getBetrag() == null) {
      return null;
    }

    Money alterWert = position.getBetrag();
    Money neuerWert = (Money) alterWert.clone();

    DanDate gueltigVon = position.getGueltigVon();
    DanDate gueltigBis = position.getGueltigBis();

    double nenner = 1.0;

    // Monthly items use the histories of the billing month; yearly and quarterly items reload
    // histories for the whole period.
    ArrayList lhistorien = iPflegeartenHist;

    Einheit einheit = position.getEinheit();

    if (einheit.equals(Einheit.JAHR)) {
      gueltigVon = gueltigVon.getJahresanfang();
      gueltigBis = gueltigVon.getJahresende();
      nenner = 12.0;
      lhistorien = iCache.queryAufnahmehistorien(gueltigVon, gueltigBis);
    }
    else if (einheit.equals(Einheit.QUARTAL)) {
      gueltigVon = gueltigVon.getQuartalsanfang();
      gueltigBis = gueltigVon.getQuartalsende();
      nenner = 3.0;
      lhistorien = iCache.queryAufnahmehistorien(gueltigVon, gueltigBis);
    }
    else if (einheit.equals(Einheit.MONAT)) {
      
      gueltigVon = gueltigVon.getMonatsanfang();
      gueltigBis = gueltigVon.getMonatsende();
      nenner = 1.0;
    }

    ArrayList relevanteAbwesenheiten =
        Abwesenheit.queryAbwesenheitenOhneAufenthaltsorte(iBewohner.getId(), gueltigVon, gueltigBis);

    //Flag um festzuhalten ob der Betrag verändert wird.
    boolean wertVeraendert = false;

    DanDate monat = gueltigVon.getMonatsanfang();

    while (gueltigBis.isGreaterThanOrEqualTo(monat)) {

      //Stichtag im aktuellen Monat
      DanDate lStichtag = new DanDate(pStichtag, monat.getMonth(), monat.getYear());

      if (!istAmStichtagAufgenommen(lStichtag, lhistorien) ||
          !istAmStichtagAnwesend(lStichtag, relevanteAbwesenheiten)) {
        neuerWert = neuerWert.subtract(alterWert.multiply(1.0 / nenner));
        if (einheit.equals(Einheit.QUARTAL)) {
          // Quarterly items record each affected reference day in the label.
          position.setBezeichnung(getBemerkungAbwesenheitNRW(position, lStichtag));
        }

        wertVeraendert = true;
      }

      // Advances the loop date in place by one month.
      monat.incrementMonths(1);

    } // while

    // A fully reduced amount comes back as null rather than zero.
    if (wertVeraendert && neuerWert.isNull()) {

      return null;
    }

    return neuerWert;

  } // getBetragFuerInkontinenzregelNRW_NS



 /**
  * True when any history's range includes the reference day.
  */
 private boolean istAmStichtagAufgenommen(DanDate pStichtag, ArrayList pHistorien) {

   for (int i = 0; i < pHistorien.size(); i++) {
     Aufnahmehistorie hist = (Aufnahmehistorie) pHistorien.get(i);
     if (DanDate.liegtZwischen(pStichtag,hist.getGueltigVon(),hist.getGueltigBis())) {
       return true;
     }
   }
   return false;
 }
 
 // Abreise- und Rückkehrtag zählen als anwesend
 private boolean istAmStichtagAnwesend(DanDate pStichtag, ArrayList pAbwesenheiten) {
   
   // Each absence is shrunk by one day at both ends, so departure and return days count as
   // present.
   for (int i = 0; i < pAbwesenheiten.size(); i++) {
     
     Abwesenheit abwesenheit = (Abwesenheit) pAbwesenheiten.get(i);
     DanDate bis = abwesenheit.getAbwesendBis();
     if (bis != null) {
       bis = bis.getPreviousDay();
     }     
      
     if (DanDate.liegtZwischen(pStichtag, abwesenheit.getAbwesendVon().getDatumOhneZeit().getNextDay(), bis)) {
       return false;
     }
     
   }
   return true;
 }

  /**
   * Ermittelt den Betrag einer Position bezüglich der Kürzungsregel für
   * Inkontinenzleistungen in NRW. Für jeden Monat des Abrechnungszeitraums,
   * dessen Monatsanfang in einer Abwesenheit liegt, wird der monatliche Anteil
   * des Betrages abgezogen.
   */
  private Money getBetragFuerInkontinenzregelNRWAlt(RechnungsPosition position) throws Exception {

    // For each absence, every month of the period whose first day lies inside the absence loses
    // its share; an open absence reaches the end of the period. Each absence is handled on its
    // own.
    if (position.getBetrag() == null) {
      return null;
    }

    Money alterWert = position.getBetrag();
    Money neuerWert = (Money) alterWert.clone();

    DanDate gueltigVon = position.getGueltigVon();
    DanDate gueltigBis = position.getGueltigBis();

    double nenner = 1.0;

    Einheit einheit = position.getEinheit();

    if (einheit.equals(Einheit.JAHR)) {
      gueltigVon = gueltigVon.getJahresanfang();
      gueltigBis = gueltigVon.getJahresende();
      nenner = 12.0;
    }
    if (einheit.equals(Einheit.QUARTAL)) {
      gueltigVon = gueltigVon.getQuartalsanfang();
      gueltigBis = gueltigVon.getQuartalsende();
      nenner = 3.0;
    }
    if (einheit.equals(Einheit.MONAT)) {
      gueltigVon = gueltigVon.getMonatsanfang();
      gueltigBis = gueltigVon.getMonatsende();
      nenner = 1.0;
    }

    ArrayList relevanteAbwesenheiten =
        Abwesenheit.queryAbwesenheitenOhneAufenthaltsorte(iBewohner.getId(), gueltigVon, gueltigBis);

    //Flag um festzuhalten ob der Betrag verändert wird.
    boolean wertVeraendert = false;

    for (int i = 0; i < relevanteAbwesenheiten.size(); i++) {

      Abwesenheit abwesenheit = (Abwesenheit) relevanteAbwesenheiten.get(i);

      DanDate abwesendVon = abwesenheit.getAbwesendVon();
      DanDate abwesendBis = abwesenheit.getAbwesendBis();

      // Überschneidung von Abrechnungszeitraum und Abwesenheit,
      // eine offene Abwesenheit reicht bis zum Ende des Zeitraums
      DanDate vonMonat = DanDate.getMaximum(gueltigVon, abwesendVon);
      // Without an end the absence covers the rest of the period.
      DanDate bisMonat = gueltigBis;
      if (abwesendBis != null) {
        bisMonat = DanDate.getMinimum(gueltigBis, abwesendBis);
      }

      DanDate monat = vonMonat.getMonatsanfang();
      while (bisMonat.isGreaterThanOrEqualTo(monat)) {

        if (monat.isGreaterThanOrEqualTo(abwesendVon) &&
            (abwesendBis == null || abwesendBis.isGreaterThanOrEqualTo(monat))) {

          neuerWert = neuerWert.subtract(alterWert.multiply(1.0 / nenner));

          if (einheit.equals(Einheit.QUARTAL)) {
            position.setBezeichnung(getBemerkungAbwesenheitNRW(position, monat));
          }

          wertVeraendert = true;

        } // if

        monat.incrementMonths(1);

      } // while

    } // for

    if (wertVeraendert && neuerWert.isNull()) {

      return null;
    }

    return neuerWert;

  } // getBetragFuerInkontinenzregelNRWAlt
	
	/**
	 * Per month of the unit's period, admitted days minus absent days inside admissions are
	 * compared with pMindestTageAnwesend; below it that month's share is subtracted. Example:
	 * monthly price, 15 days required, 20 admitted days and 8 absent days leave 12, so the whole
	 * price is dropped.
	 */
	private Money getBetragFuerInkontinenzregelBW( RechnungsPosition position, int pMindestTageAnwesend ) throws Exception
	{
		if ( position.getBetrag() == null )
		{
			return null;
		}
		
		Money alterWert = position.getBetrag();
		Money neuerWert = (Money)alterWert.clone();
		DanDate gueltigVon = position.getGueltigVon();
		DanDate gueltigBis = position.getGueltigBis();
		double nenner = 1;
		Einheit einheit = position.getEinheit();
		
		if ( einheit.equals( Einheit.JAHR ) )
		{
			gueltigVon = gueltigVon.getJahresanfang();
			gueltigBis = gueltigVon.getJahresende();
			nenner = 12;
		}
		
		if ( einheit.equals( Einheit.QUARTAL ) )
		{
			gueltigVon = gueltigVon.getQuartalsanfang();
			gueltigBis = gueltigVon.getQuartalsende();
			nenner = 3;
		}
		
		if ( einheit.equals( Einheit.MONAT ) )
		{
			gueltigVon = gueltigVon.getMonatsanfang();
			gueltigBis = gueltigVon.getMonatsende();
			nenner = 1;
		}
		
		ArrayList relevanteAbwesenheiten = Abwesenheit.queryAbwesenheitenOhneAufenthaltsorte( iBewohner.getId(), gueltigVon, gueltigBis );
		boolean wertVeraendert = false;
		
		DanDate monat = gueltigVon.getMonatsanfang();
		while ( gueltigBis.isGreaterThanOrEqualTo( monat ) )
		{
			// Counts admitted days for this month, whether or not it is the billing month.
			int tageAnwesend = ermittleTageAufgenommenImMonat(monat);
			int tageAbwesend = 0;
			if ( !relevanteAbwesenheiten.isEmpty() )
			{
				BereichHandler<DanDate> lBereichHandler = new BereichHandler<DanDate>();
				BereichHandler.WBBereicheComparatorDanDateOhneZeit lComparator = new BereichHandler.WBBereicheComparatorDanDateOhneZeit();
				BereichHandler.WBBereicheChangerDanDateTag lChanger = new BereichHandler.WBBereicheChangerDanDateTag();
				BereichHandler.WBBereicheMergeHandlerDefault<DanDate> lMergeHandler = new BereichHandler.WBBereicheMergeHandlerDefault<>();

				// Aufnahmebereiche
				ArrayList<BereichHandler.Bereich<DanDate>> lAufnahmeBereiche = new ArrayList<BereichHandler.Bereich<DanDate>>();
				ArrayList<Aufnahmehistorie> lAufnahmehistListe = iCache.queryAufnahmehistorien(monat.getMonatsanfang(), monat.getMonatsende() );
				for ( Aufnahmehistorie lAufnahmeHist : lAufnahmehistListe )
				{
					DanDate lAnfang = lAufnahmeHist.getGueltigVon();
					DanDate lEnde = lAufnahmeHist.getGueltigBis();
					lAufnahmeBereiche.add( new BereichHandler.WBBereich<DanDate>( lAnfang, lEnde ) );
				}
				lAufnahmeBereiche = lBereichHandler.sort( lAufnahmeBereiche, lComparator );

				// Abwesenheiten
				ArrayList<BereichHandler.Bereich<DanDate>> lAbwesendBereiche = new ArrayList<BereichHandler.Bereich<DanDate>>();
				for ( int i = 0; i < relevanteAbwesenheiten.size(); i++ )
				{
					Abwesenheit abwesenheit = (Abwesenheit)relevanteAbwesenheiten.get( i );
					DanDate abwesendVon = abwesenheit.getAbwesendVon();
					DanDate abwesendBis = abwesenheit.getAbwesendBis();
					
					// Nur da Relevanz, wo es Ueberschneidungen mit dem Monat gibt
					if ( ZeitPeriode.hatUeberschneidung(abwesendVon, abwesendBis, monat.getMonatsanfang(), monat.getMonatsende() ) )
					{
						// The departure day counts as present, so an absence starting inside the
						// month counts from the next day; one begun before the month counts from
						// its first day.
						if ( monat.getMonatsanfang().isGreaterThan(abwesendVon) )
						{
							abwesendVon = monat.getMonatsanfang();
						}
						else
						{
							abwesendVon = abwesendVon.getNextDay();
						}

						// The return day also counts as present; an absence ending after the month
						// or open-ended counts to the month end.
						if ( abwesendBis != null && !abwesendBis.isGreaterThan( monat.getMonatsende() ) )
						{
							abwesendBis = abwesendBis.getPreviousDay();
						}
						else
						{
							abwesendBis = monat.getMonatsende();
						}
						
						// Absent days after the end of the last admission do not count.
						if ( iLetzterEntlassungstagOhneGrund != null && abwesendBis.isGreaterThan( iLetzterEntlassungstagOhneGrund) )
						{
							abwesendBis = iLetzterEntlassungstagOhneGrund;
						}
						if ( abwesendBis.isGreaterThanOrEqualTo( abwesendVon) )
						{
							lAbwesendBereiche.add( new BereichHandler.WBBereich<DanDate>( abwesendVon, abwesendBis ) );
						}
					}
				}
				lAbwesendBereiche = lBereichHandler.sort( lAbwesendBereiche, lComparator );

				
				// Only absent days inside an admission range are counted.
				ArrayList<BereichHandler.Bereich<DanDate>> lRealAbwesendBereiche = lBereichHandler.getLogicalAND( lAufnahmeBereiche, lAbwesendBereiche, lComparator, lChanger, lMergeHandler );

				for (BereichHandler.Bereich<DanDate> lBereich : lRealAbwesendBereiche)
				{
					tageAbwesend = tageAbwesend + DanDate.getDifferenzInTagen( lBereich.getBis(), lBereich.getVon() ) + 1;
				}
			}
			if ( tageAnwesend - tageAbwesend < pMindestTageAnwesend )
			{
				neuerWert = neuerWert.subtract(alterWert.multiply( 1/nenner ) );
				if ( einheit.equals( Einheit.QUARTAL ) )
				{
					position.setBezeichnung( getBemerkungAbwesenheitBW(position, monat ) );
				}
				wertVeraendert = true;
			}
			monat.incrementMonths( 1 );
		}
		if ( wertVeraendert && neuerWert.isNull() )
		{
			return null;
		}
		else
		{
			return neuerWert;
		}
	}
	
	/**
	 * The first note puts the fixed text on a new line; later notes append the date after a comma.
	 */
	private String getBemerkungAbwesenheitNRW( RechnungsPosition pPosition, DanDate pStichtag )
	{
		String bemerkung = resources.getString( "abwesenheit.inkontinenz.nrw" );
		String text = pPosition.getBezeichnung();
		if ( text.indexOf(bemerkung) != -1 )
		{
			return text + ", " + pStichtag.toString();
		}
		else
		{
			return text + "\n" + bemerkung + pStichtag.toString();
		}
	}

	/**
	 * Same scheme as the NRW note, but with month name and year instead of a date.
	 */
	private String getBemerkungAbwesenheitBW( RechnungsPosition pPosition, DanDate pMonat )
	{
		String bemerkung = resources.getString( "abwesenheit.inkontinenz.bw" );
		String text = pPosition.getBezeichnung();
		if ( text.indexOf(bemerkung) != -1 )
		{
			return text + ", " + DanDateUtil.getMonatsnamenJahrString( pMonat );
		}
		else
		{
			return text + "\n" + bemerkung + DanDateUtil.getMonatsnamenJahrString( pMonat );
		}
	}
	
	/**
	 * Self-payers need no check; other persons must be known reference persons, else hint 50. All
	 * other payer types need a matching relation over the whole range, else error 51 and a faulty
	 * position.
	 */
	private void checkKostentraegerbeziehung( RechnungsPosition position ) throws Exception
	{
		Long empfaengerId = position.getRechnungsEmpfaenger().getId();
		KostentraegerArt kostentraegerArt = position.getKostentraegerArt();
		if ( kostentraegerArt.equals( KostentraegerArt.createSelbstzahlerKostentraegerArt() ) )
		{
			// Keine Prüfung nötig
			return;
		}
		if ( kostentraegerArt.equals( KostentraegerArt.createSonstigePersonKostentraegerArt() ) )
		{
			if ( !iCache.isBezugspersonBeziehung( empfaengerId ) )
			{
				NatuerlichePerson rechEmpfaenger = null;
				try
				{
					rechEmpfaenger = stammdatenQuery.getNatuerlichePerson( empfaengerId );
				}
				catch ( Exception ex )
				{
					// If the person cannot be loaded, a bare object with the id is used for the
					// text.
					ErrorHandling.printStackTraceOfException(ex, "Fehler in der Leistungsplanung" );
					rechEmpfaenger = new NatuerlichePerson( empfaengerId );
				}
				String text = resources.getString("error.ungueltigeBezugsperson.part1") + " \""
						+ rechEmpfaenger + "\" " + resources.getString("error.ungueltigeBezugsperson.part2") + " "
								+ position.getLeistungsNummer() + " \"" + position.getBezeichnung() + "\" "
								+ resources.getString("error.ungueltigeBezugsperson.part3");
				fehlermeldungen.add( new Fehlermeldung( Fehlermeldung.HINWEIS, 50, text, iBewohner) );
			}
			// Keine weitere Prüfung nötig
			return;
		}
		
		String fehlertext = checkKostentraegerBeziehung( position.getGueltigVon(),
				                                         position.getGueltigBis(),
				                                         position.getEinheit(),
				                                         iKostentraegerBeziehungen,
				                                         position.getKostentraegerArt(),
				                                         resources,
				                                         iBewohner,
				                                         position.getVereinbarteLeistung(),
				                                         position.getRechnungsEmpfaenger() );
		if ( fehlertext != null )
		{
            fehlermeldungen.add( new Fehlermeldung( Fehlermeldung.FEHLER, 51, fehlertext, iBewohner ) );
            position.setFehlerhaft();
		}
	}
	
	/**
	 * Validates an agreement on its own, outside planning: only legal-person recipients are
	 * checked, and a gap throws a validation exception carrying the text.
	 */
	public static void checkKostentraegerBeziehung( VereinbarteLeistung pVLeistung ) throws Exception
	{
		ResourceBundle resources = ResourceBundle.getBundle( "dan.resources.abrechnung" );
		Bewohner bewohner = pVLeistung.getBewohner();
		DanDate von = pVLeistung.getGueltigVon();
		DanDate bis = pVLeistung.getGueltigBis();
		ArrayList beziehungen = DanFactory.getStammdatenQueryHandler().queryKostentraegerBeziehungen( bewohner.getId(), von, bis );
		Person rechEmpf = pVLeistung.getRechnungsEmpfaenger();
		String fehlertext = null;
		if ( rechEmpf instanceof JuristischePerson )
		{
			fehlertext = checkKostentraegerBeziehung( von, bis, pVLeistung.getLeistung().getEinheit(), beziehungen, pVLeistung.getKostentraegerArt(), resources, bewohner, pVLeistung, rechEmpf );
			if ( fehlertext != null )
			{
				throw new DanValidationException( fehlertext );
			}
		}
		
	}
	
	
	// Wird auch verwendet, um zu prüfen, ob bei einer vereinbarten Leistung alle Kostenträgerbeziehungen gepflegt sind
	private static String checkKostentraegerBeziehung( DanDate pPruefenVon,
			                                           DanDate pPruefenBis,
			                                           Einheit pEinheit,
			                                           ArrayList pKostentraegerBeziehungen,
			                                           KostentraegerArt pKostentraegerArt,
			                                           ResourceBundle pResources,
			                                           Bewohner pBewohner,
			                                           VereinbarteLeistung pVLeistung,
			                                           Person pRechnungsEmpfaenger ) throws Exception
	{
		
		// Widens the range to whole years, quarters or months by unit, then narrows it to the
		// agreement's validity; an open end stays open.
		if ( pEinheit.equals( Einheit.JAHR ) )
		{
			pPruefenVon = pPruefenVon.getJahresanfang();
			if ( pPruefenBis != null )
			{
			    pPruefenBis = pPruefenBis.getJahresende();
			}
		}
		else if ( pEinheit.equals( Einheit.QUARTAL ) )
		{
			pPruefenVon = pPruefenVon.getQuartalsanfang();
			if ( pPruefenBis != null )
			{
			    pPruefenBis = pPruefenBis.getQuartalsende();
			}
		}
		else if ( pEinheit.equals( Einheit.MONAT ) )
		{
			pPruefenVon = pPruefenVon.getMonatsanfang();
			if ( pPruefenBis != null )
			{
			    pPruefenBis = pPruefenBis.getMonatsende();
			}

		}
		// pVLeistung is also needed for the message text built at the end.
		if ( pVLeistung != null )
		{
			// Prüfzeitraum auf die Gültigkeit der vereinbarten Leistung begrenzen
			if ( pVLeistung.getGueltigVon().isGreaterThan( pPruefenVon ) )
			{
				pPruefenVon = pVLeistung.getGueltigVon();
			}
			if ( pVLeistung.getGueltigBis() != null )
			{
				if ( pPruefenBis.isGreaterThan(pVLeistung.getGueltigBis() ) )
				{
				   pPruefenBis = pVLeistung.getGueltigBis();
				}
			}
		}
		// Zeitraeumeaufteilen
		String KOSTENTRAEGER = "KOSTENTRAEGER";
		HashMap baseHashMap = new HashMap(4);
		baseHashMap.put(ZeitPeriode.BEWOHNER_ID, pBewohner.getId() );
		baseHashMap.put(ZeitPeriode.VON, pPruefenVon );
		baseHashMap.put(ZeitPeriode.BIS, pPruefenBis );
		
		ArrayList baseListe = new ArrayList(1);
		baseListe.add( baseHashMap );
		
		// Nur die Beziehungen, die für diesen Fall relevant sind, übernehmen
		// und mit dem Träger als Dummy-Objekt versehen
		ArrayList splitListe = new ArrayList( 1 );
		for ( int i = 0; i < pKostentraegerBeziehungen.size(); i++ )
		{
			PflegekassenBeziehung beziehung = (PflegekassenBeziehung)pKostentraegerBeziehungen.get( i );
			// A relation fits when it belongs to the recipient and its type matches, or by the
			// accepted pairs: incontinence for health insurance, pension office or incontinence
			// for other, and other for pension office.
			KostentraegerArt beziehungKostentraegerArt = beziehung.getKostentraegerArt();
			
			// zunaechst der Kostenträger
			if ( beziehung.getPflegekasse().getId().equals( pRechnungsEmpfaenger.getId() ) &&
				 ( beziehungKostentraegerArt.equals( pKostentraegerArt ) ||
				   beziehungKostentraegerArt.equals( KostentraegerArt.createInkontinenzKostentraegerArt() ) &&
				   pKostentraegerArt.equals( KostentraegerArt.createKrankenkasseKostentraegerArt() ) ||
				   ( beziehungKostentraegerArt.equals( KostentraegerArt.createRentenstelleKostentraegerArt() ) ||
					 beziehungKostentraegerArt.equals( KostentraegerArt.createInkontinenzKostentraegerArt() ) ) && pKostentraegerArt.equals( KostentraegerArt.createSonstigeKostentraegerArt() ) ||
					 beziehungKostentraegerArt.equals( KostentraegerArt.createSonstigeKostentraegerArt() ) && pKostentraegerArt.equals( KostentraegerArt.createRentenstelleKostentraegerArt() ) ) )
			{
			    HashMap splitHashMap = new HashMap( 4 );
			    splitHashMap.put(ZeitPeriode.BEWOHNER_ID, pBewohner.getId() );
			    splitHashMap.put(ZeitPeriode.VON, beziehung.getGueltigVon() );
			    splitHashMap.put(ZeitPeriode.BIS, beziehung.getGueltigBis() );
			    splitHashMap.put( KOSTENTRAEGER, beziehung.getPflegekasse() );
			    splitListe.add( splitHashMap );
			}
			
		}
		ArrayList bewohnerListe = new ArrayList( 1 );
		bewohnerListe.add( pBewohner );
		// After the split each piece carries the payer found for its range, or none.
		ZeitPeriode.split( bewohnerListe, baseListe, splitListe );
		
		// Ergebnis analysieren
		
		String fehlertext = "";
		// Every piece without a payer adds its range to the message; an open end prints as "...".
		for ( int i = 0; i < baseListe.size(); i++ )
		{
			HashMap ergebnis = (HashMap)baseListe.get( i );
			// Es interessiert hier nur, ob für jeden Zeitraum ein Träger zugeordnet wurde.
			if ( ergebnis.get( KOSTENTRAEGER ) == null )
			{
			// es wurde kein Träger gefunden
				String bisString = "...";
				DanDate bis = (DanDate)ergebnis.get(ZeitPeriode.BIS );
				if ( bis != null )
				{
				    bisString = bis.toString();
				}
				fehlertext = fehlertext + "\n " + ergebnis.get(ZeitPeriode.VON ) + " - " + bisString;
			}
		}
		if ( !fehlertext.equals( "" ) )
		{
			fehlertext = pResources.getString( "error.kostentraegerNichtImmerGueltig" ) + fehlertext;
			fehlertext = fehlertext.replace( "<traeger>", pRechnungsEmpfaenger.toString() );
			fehlertext = fehlertext.replace( "<leisNr>", pVLeistung.getLeistung().getNummer() + " " + pVLeistung.getBezeichnung() );
			fehlertext = fehlertext.replace( "<typ>", pKostentraegerArt.toString() );
			return fehlertext;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Widens the range to the full year, quarter or month and queries prices there. One price must
	 * cover that whole range, else error 60; several give the newest with hint 61; none gives the
	 * missing-price error. Faults go to the position, or to the automatic-position flag when there
	 * is none.
	 */
	private Preis getGueltigenPreis( Leistung leistung, DanDate gueltigVon, DanDate gueltigBis, RechnungsPosition position ) throws Exception
	{
		DanDate positionGueltigVon = gueltigVon;
		DanDate positionGueltigBis = gueltigBis;
		Einheit einheit = leistung.getEinheit();
		
		if ( einheit.equals( Einheit.JAHR ) )
		{
			positionGueltigVon = positionGueltigVon.getJahresanfang();
			positionGueltigBis = positionGueltigVon.getJahresende();
		}
		
		if ( einheit.equals( Einheit.QUARTAL ) )
		{
			positionGueltigVon = positionGueltigVon.getQuartalsanfang();
			positionGueltigBis = positionGueltigVon.getQuartalsende();
		}
		
		if ( einheit.equals( Einheit.MONAT ) )
		{
			positionGueltigVon = positionGueltigVon.getMonatsanfang();
			positionGueltigBis = positionGueltigVon.getMonatsende();
		}
		
		Preis preis = null;
		ArrayList preise = Preis.queryPreise( leistung.getId(), positionGueltigVon, positionGueltigBis );
		if ( preise.size() == 1 )
		{
			preis = (Preis)preise.get( 0 );
			if ( ( preis.getGueltigBis() == null || preis.getGueltigBis().isGreaterThanOrEqualTo( positionGueltigBis ) ) &&
					( preis.getGueltigVon() == null || positionGueltigVon.isGreaterThanOrEqualTo( preis.getGueltigVon() ) ) ) // zeitlich OK
			{
				// nichts weiter zu tun
			}
			else
			{
				String text = resources.getString("error.preisGueltig1.part1") + " "
						+ leistung.getNummer() + " \"" + leistung.getBezeichnung() + "\" " + resources.getString("error.preisGueltig1.part2")
						+ " " + iBewohner.toString() + " " + resources.getString("error.preisGueltig1.part3") + " "
						+ positionGueltigVon.toString() + " " + resources.getString("error.preisGueltig1.part4") + " "
						+ positionGueltigBis.toString() + " " + resources.getString("error.preisGueltig1.part5");
				fehlermeldungen.add( new Fehlermeldung( Fehlermeldung.FEHLER, 60, text, iBewohner) );
				if ( position == null )
				{
				   fehlerInAutomatischenPositionen = true;
				}
				else
				{
				   position.setFehlerhaft();
				}
			}
		}
		// Wenn mehrere Preise gefunden werden, wird der neueste genommen und ein Hinweis erzeugt
		else if ( preise.size() > 1 )
		{
			Preis neuesterPreis = null;
			// An open-ended price wins at once; otherwise the price with the latest end.
			for (int i = 0; i < preise.size(); i++ )
			{
				preis = (Preis)preise.get( i );
				if ( preis.getGueltigBis() == null )
				{
					neuesterPreis = preis;
					break;
				}
				if ( neuesterPreis == null)
				{
					neuesterPreis = preis;
				}
				else if ( preis.getGueltigBis().isGreaterThan(neuesterPreis.getGueltigBis() ) )
				{
					neuesterPreis = preis;
				}
			}
			 String text = resources.getString("error.preisGueltig2.part1") + " " + leistung.getNummer()
					+ " \"" + leistung.getBezeichnung() + "\" " + resources.getString("error.preisGueltig2.part2") + " "
					+ iBewohner.toString() + " " + resources.getString("error.preisGueltig2.part3") + " "
							+ positionGueltigVon.toString() + " " + resources.getString("error.preisGueltig2.part4") + " "
									+ positionGueltigBis.toString() + " " + resources.getString("error.preisGueltig2.part5");
			 fehlermeldungen.add( new Fehlermeldung( Fehlermeldung.HINWEIS, 61, text, iBewohner) );
			 return neuesterPreis;
		}
		else // Preise sind nicht zugeordnet, also auf Fehler setzen
		{
			addMissingPreisError(leistung, gueltigVon, gueltigBis);
			if ( position == null )
			{
			   fehlerInAutomatischenPositionen = true;
			}
			else
			{
			   position.setFehlerhaft();
			}
		}
		return preis;
	}

	/**
	 * Order value by service type; a null type gets 15.
	 */
	public static Long getSortierNr( Leistungstyp leistungstyp )
	{

		if ( leistungstyp == null )
		{
			return new Long( 15 );
		}
		
		if ( leistungstyp.equals( Leistungstyp.createTypPflegeleistung() ) ||
				leistungstyp.equals( Leistungstyp.createTypAusbildungsumlage() ) )
		{
			return new Long( 1 );
		}
		if ( leistungstyp.equals( Leistungstyp.createTypUnterkunftUndVerpflegung() ) )
		{
			return new Long( 2 );
		}
		if ( leistungstyp.equals( Leistungstyp.createTypUnterkunft() ) )
		{
			return new Long( 3 );
		}
		if ( leistungstyp.equals( Leistungstyp.createTypVerpflegung() ) )
		{
			return new Long( 4 );
		}
		if ( leistungstyp.equals( Leistungstyp.createTypInvestition() ) )
		{
			return new Long( 5 );
		}
		if ( leistungstyp.equals( Leistungstyp.createTypZusatzleistungAbleben() ) ||
			 leistungstyp.equals( Leistungstyp.createTypZusatzleistungAuszug() ) )
		{
			return new Long( 6 );
		}
		if ( leistungstyp.equals( Leistungstyp.createTypInkontinenzpauschale() ) )
		{
			return new Long( 8 );
		}
		if ( leistungstyp.equals( Leistungstyp.createTypVerpflegung() ) )
		{
			return new Long( 9 );
		}
		
		if ( Leistungstyp.isPflegepauschale( leistungstyp ) )
		{
			return SORTIER_NR_PFLEGEPAUSCHALE;
		}
		
		if ( Leistungstyp.isEigenanteilSozialhilfe( leistungstyp ) )
		{
			return new Long( 12 );
		}
		
		if ( leistungstyp.equals( Leistungstyp.createTypEigenanteilKurzzeit() ) )
		{
			return new Long( 13 );
		}

		
		return SORTIER_NR_DEFAULT;
	}

  /**
   * Compares the lazily counted admitted days of the year with the year's length, taken as the
   * day-of-year number of its last day.
   */
  private boolean bewohnerWarImGanzenJahrAnwesend() throws Exception
  {
    if(iTageAufgenommenImJahr == -1)
    {
      iTageAufgenommenImJahr = getAufgenommeneTage(iMonatsende.getJahresanfang(),iMonatsende.getJahresende());
    }
    if(iTageAufgenommenImJahr < iMonatsende.getJahresende().getDayOfYear())
    {
      return false;
    }
    return true;
  }

  private int getAufgenommeneTage(DanDate pVon, DanDate pBis) throws Exception
  {
    ArrayList historien = iCache.queryAufnahmehistorien(pVon, pBis);
    return getAufgenommeneTageAusHistorien(pVon, pBis, historien);
  }

  /**
   * Clips each history to the range and adds inclusive day counts using day-of-year numbers, so
   * each range is measured within one calendar year.
   */
  private int getAufgenommeneTageAusHistorien(DanDate pVon, DanDate pBis, ArrayList historien)
  {
    int tageAufgenommen = 0;
    for(int i=0; i < historien.size(); i++)
    {
      Aufnahmehistorie aufnahmeHist = null;
      DanDate anfang = null;
      DanDate ende = null;
      aufnahmeHist = (Aufnahmehistorie)historien.get(i);

      anfang = aufnahmeHist.getGueltigVon();
      if(anfang == null || pVon.isGreaterThan(anfang))
      {
        anfang = pVon;
      }
      ende =  aufnahmeHist.getGueltigBis();
      if(ende == null || ende.isGreaterThan(pBis))
      {
        ende = pBis;
      }
      tageAufgenommen = tageAufgenommen + ende.getDayOfYear() - anfang.getDayOfYear() + 1;
    }
    return tageAufgenommen;
  }


  /**
   * The quarter's length is measured the same way, from the day-of-year numbers of its first and
   * last day.
   */
  private boolean bewohnerWarImGanzenQuartalAnwesend() throws Exception
  {
    DanDate quartalsanfang = iMonatsende.getQuartalsanfang();
    DanDate quartalsende = iMonatsende.getQuartalsende();

    if(iTageAufgenommenImQuartal == -1)
    {
      iTageAufgenommenImQuartal = getAufgenommeneTage(quartalsanfang, quartalsende);
    }
    if(iTageAufgenommenImQuartal < ((quartalsende.getDayOfYear()  - quartalsanfang.getDayOfYear())+1))
    {
      return false;
    }
    return true;
  }


  /**
   * True only when every day of the month is covered by counted admission days.
   */
  protected boolean bewohnerWarImGanzenMonatAnwesend() throws Exception
  {
    ermittleTageAufgenommenImMonat();
    if(iTageAufgenommenImMonat < iMonatsende.getDay())
    {
      return false;
    }
    return true;
  }

 /**
  * Berechnet die Anzahl der aufgenommenen Tage im Monat
  * und speichert diese in der Variablen this.iTageAufgenommenImMonat
  *
  */
  private void ermittleTageAufgenommenImMonat() throws Exception
  {
    // Counts once from the month's histories, each clipped to the month by iPruefung; the result
    // stays cached for the rest of the run. Example: admitted from the 11th of a 30-day month
    // gives 20.
    Aufnahmehistorie aufnahmeHist = null;
    DanDate anfang = null;
    DanDate ende = null;
    if(iTageAufgenommenImMonat == -1)
    {
      iTageAufgenommenImMonat = 0;
      for(int i=0; i < this.iPflegeartenHist.size(); i++)
      {
        aufnahmeHist = (Aufnahmehistorie)iPflegeartenHist.get(i);

        anfang = iPruefung.setGgfMonatsanfang(aufnahmeHist.getGueltigVon());

        ende = iPruefung.setGgfMonatsende(aufnahmeHist.getGueltigBis());

        iTageAufgenommenImMonat = iTageAufgenommenImMonat + ((ende.getDay() - anfang.getDay()) + 1);
      }
    }
  }

  /**
   * Uncached variant for any month: queries that month's histories and sums their clipped
   * inclusive day counts.
   */
  private int ermittleTageAufgenommenImMonat(DanDate monat) throws Exception
  {
    int tageImMonatAufgenommen = 0;
    DanDate pruefAnfang = monat.getMonatsanfang();
    DanDate pruefEnde = monat.getMonatsende();
    ArrayList aufnahmehistListe = iCache.queryAufnahmehistorien(pruefAnfang, pruefEnde);
    for(int i=0; i < aufnahmehistListe.size(); i++)
    {
      Aufnahmehistorie aufnahmeHist = (Aufnahmehistorie)aufnahmehistListe.get(i);
      DanDate anfang = aufnahmeHist.getGueltigVon();
      DanDate ende = aufnahmeHist.getGueltigBis();
      if(anfang == null  ||  pruefAnfang.isGreaterThan(anfang))
      {
        anfang = pruefAnfang;
      }
      if(ende == null ||  ende.isGreaterThan(pruefEnde))
      {
        ende = pruefEnde;
      }
      tageImMonatAufgenommen = tageImMonatAufgenommen + ((ende.getDay() - anfang.getDay()) + 1);
    }
    return tageImMonatAufgenommen;
  }


  /**
   * For each absence that is closed, or open and billable by the client setting, adds payout
   * positions for its reason, then reduces positions over its reduction periods; absences that
   * change nothing may still be listed.
   */
  private void beachteAbwesenheiten() throws Exception
  {
    Abwesenheit abwesenheit = null;
    DanDate systemzeit = Uhr.getTime();
    for(int i=0; i < iAbwesenheiten.size(); i++)
    {
      abwesenheit = (Abwesenheit)iAbwesenheiten.get(i);
      OffeneAbwesenheitsBehandlung offeneAbwesenheitenBehandlung = danConnection.getCurrentMandant().getOffeneAbwesenheitenAbrechnen();

      // Open absences count always, only for past months, or for past months and months reaching
      // the last discharge day, depending on the client setting.
      if(abwesenheit.getAbwesendBis() != null ||
         OffeneAbwesenheitsBehandlung.IMMER.equals(offeneAbwesenheitenBehandlung) ||
         OffeneAbwesenheitsBehandlung.NUR_VERGANGENE_MONATE.equals(offeneAbwesenheitenBehandlung) && systemzeit.getDatumOhneZeit().isGreaterThan(iMonatsende) ||
         OffeneAbwesenheitsBehandlung.NUR_VERGANGENE_MONATE_PLUS_ENTLASSENE.equals(offeneAbwesenheitenBehandlung) && (systemzeit.getDatumOhneZeit().isGreaterThan(iMonatsende) || iLetzterEntlassungstag != null && iMonatsende.isGreaterThanOrEqualTo(iLetzterEntlassungstag)))

      {
        // The absence is copied so later changes on the invoice record do not touch the loaded
        // absence.
        checkTagespflegeAbwesenheitsgrund(abwesenheit);
        RechnungsAbwesenheit rechAbwesenheit = new RechnungsAbwesenheit((Abwesenheit)abwesenheit.clone());

        ArrayList<VerminderteLeistung> auszuzahlendeLeistungen = iCache.queryVerminderteLeistungen(abwesenheit.getAbwesenheitsgrund(), VerminderteLeistungsTyp.AUSZUZAHLENDE_LEISTUNG);
        for (VerminderteLeistung vermAuszahlLeistung : auszuzahlendeLeistungen)
        {
          ZeitPeriode vonBis = abwesenheit.getAuszahlenVonBis(vermAuszahlLeistung, iMonatsanfang, iMonatsende, iZeitraeume, iCache);
          if(vonBis != null)
          {
            // A payout never goes beyond the latest billing day; an open end is cut there as well.
            if(vonBis.getBis() == null || vonBis.getBis().isGreaterThan(iMaximalerBerechnungstag))
            {
              vonBis = new ZeitPeriode(vonBis.getVon(), iMaximalerBerechnungstag);
            }
            // A start after the cut end means nothing is paid out this month.
            if(vonBis.getVon().isGreaterThan(vonBis.getBis()))
            {
              // die Periode für diesen Monat ist bereits vergangen
              // Abwesenheit ohne verminderte Leistung hinzufügen
              addGgfAbwesenheitenOhneMinderungen(rechAbwesenheit);
              continue;
            }

            // A reason names either one service, priced on its own, or a service type, whose
            // matching positions are copied.
            if(vermAuszahlLeistung.getLeistung() != null)
            {
              addAuszuzahlendeLeistungsPosition(vermAuszahlLeistung,vonBis.getVon(),vonBis.getBis(),rechAbwesenheit);
            }
            else if(vermAuszahlLeistung.getLeistungstyp() != null)
            {
              addAuszuzahlendeLeistungsPositionen(vermAuszahlLeistung,vonBis.getVon(),vonBis.getBis(),rechAbwesenheit);
            }
          }
        }


        //Abwesenheit nur dann beachten,
        //wenn es tatsächlich Minderungen gibt oder minderungen mindestens für
        //einen Tag anfallen
        if(abwesenheit.minderungenMuessenBeruecksichtigtWerden(iMonatsanfang, iMonatsende, iZeitraeume, iCache))
        {
          // Reductions are applied one reduced service after another; each call may replace the
          // position list.
          ArrayList verminderteLeistungen = iCache.queryVerminderteLeistungen(abwesenheit.getAbwesenheitsgrund(),VerminderteLeistungsTyp.VERMINDERTE_LEISTUNG);
          if(verminderteLeistungen.isEmpty())
          {
            // Abwesenheit ohne verminderte Leistung hinzufügen
            addGgfAbwesenheitenOhneMinderungen(rechAbwesenheit);
          }
          else
          {
            for(int k=0; k < verminderteLeistungen.size(); k++)
            {
              VerminderteLeistung vermLeistung = (VerminderteLeistung)verminderteLeistungen.get(k);
              ArrayList minderungszeitraeume = abwesenheit.getMinderungszeitraeume(vermLeistung, iZeitraeumeLeistungstypenPP, iMonatsanfang, iZeitraeume, iCache);
              vermindereRechnungspositionen(minderungszeitraeume,vermLeistung,rechAbwesenheit.getAbwesenheitsgrund(), rechAbwesenheit);
            }
          }
        }
        else
        {
          //Abwesenheiten ohne Minderungen nur drucken, wenn gewünscht
          addGgfAbwesenheitenOhneMinderungen(rechAbwesenheit);
        }
      }
    }
  }

  /**
   * A reason meant only for day care, used while a non-day-care admission overlaps the month,
   * gives hint 24.
   */
  private void checkTagespflegeAbwesenheitsgrund(Abwesenheit abwesenheit)
      throws Exception
  {
    // Prüfen, ob Abwesenheitsgrund für Art nutzbar ist.
    if (abwesenheit.getAbwesenheitsgrund().isTagespflegePflegetage()
        || abwesenheit.getAbwesenheitsgrund().isTagespflegeNurSelbstzahler())
    {
      ArrayList<Aufnahmehistorie> lAufnahmehistorienList = iCache
          .queryAufnahmehistorien(abwesenheit.getAbwesendVon(), abwesenheit.getAbwesendBis());
      if (lAufnahmehistorienList.stream().anyMatch(lHistorie -> ZeitPeriode
          .hatUeberschneidung(lHistorie.getGueltigVon(), lHistorie.getGueltigBis(), iMonatsanfang, iMonatsende)
          && !Boolean.TRUE.equals(lHistorie.getPflegeart().getIstTagespflege())))
      {
        fehlermeldungen
            .add(new Fehlermeldung(Fehlermeldung.HINWEIS, 24, resources.getString("error.tagespflege.abwesenheitsgrund.ohne.art")
                .replace("<Grund>", abwesenheit.getAbwesenheitsgrund().toString()), iBewohner));
      }
    }
  }

  /**
   * Fügt die Abwesenheit ohne Leistungskürzung zu den Abwesenheiten ohne Minderungen hinzu,
   * sofern dies beim Mandanten eingestellt ist.
   *
   * @param pRechAbwesenheit hinzuzufügende Abwesenheit
   */
  private void addGgfAbwesenheitenOhneMinderungen(
      RechnungsAbwesenheit pRechAbwesenheit)
  {
    // Null comes from discharge handling, which has no absence to list.
    if (pRechAbwesenheit == null)
    {
      return;
    }
    //Prüfen, ob beim Mandanten gesetzt ist, Abwesenheiten ohne Minderungen zu drucken
    if(danConnection.getCurrentMandant().getAbwesenheitenOhneMinderungenDrucken())
      iAbwesenheitenOhneMinderungen.add(pRechAbwesenheit);
  }


  /**
   * For each post-discharge range, every reduced service of the discharge reason is applied over
   * the whole range with the reason's rate and the default home-cost types, without an absence.
   */
  private void beachteEntlassungen() throws Exception
  {
    for(int i = 0; i < entlassungsZeitraeume.size();i++)
    {
      Zeitraum zeitraum = (Zeitraum)entlassungsZeitraeume.get(i);
      ArrayList verminderteLeistungen = VerminderteLeistung.queryVerminderteLeistungen(zeitraum.getEntlassungsgrund());

      //Minderungen f. die gesamte Abwesenheit mit default-Werten einrichten
      for(int k=0; k < verminderteLeistungen.size(); k++)
      {
        VerminderteLeistung vermLeistung = (VerminderteLeistung)verminderteLeistungen.get(k);
        ArrayList minderungszeitraeume = new ArrayList(1);
        Minderungszeitraum mindDefault = new Minderungszeitraum();
        mindDefault.setGueltigVon(zeitraum.getGueltigVon());
        mindDefault.setGueltigBis(zeitraum.getGueltigBis());
        mindDefault.setProzentsatz(vermLeistung.getProzentsatz());
        mindDefault.setLeistungstypenFuerPP(createHeimkostenLeistungstypenFuerPP());
        mindDefault.setAbwesenheitsgrundId(zeitraum.getEntlassungsgrund().getId());
        minderungszeitraeume.add(mindDefault);
         vermindereRechnungspositionen(minderungszeitraeume, vermLeistung,zeitraum.getEntlassungsgrund(),null);
      }
    }
  }

  /**
   * Erzeugt die Leistungstypen für PP.
   * Verwendet die Leistungstypen der Pflegepauschale, sofern diese zugeordnet sind, sonst die Defaulttypen
   */
  protected static ArrayList createHeimkostenLeistungstypenFuerPP(Leistung pPflegepauschale) throws Exception
  {
    // Uses the types linked to the given care lump sum when there are any, else wraps every
    // home-cost type in a new LeistungstypFuerPP.
    ArrayList typenFuerPP = null;
    if(pPflegepauschale != null)
    {
      typenFuerPP = LeistungstypFuerPP.queryLeistungstypenFuerPPperPflegepauschale(pPflegepauschale.getId());
      if(typenFuerPP != null && !typenFuerPP.isEmpty())
        return typenFuerPP;
    }
    ArrayList heimkostenLeistungstypen = Leistungstyp.getHeimkostenLeistungstypen();
    typenFuerPP = new ArrayList(heimkostenLeistungstypen.size());
    for(int i=0; i < heimkostenLeistungstypen.size(); i++)
    {
      LeistungstypFuerPP typ = new LeistungstypFuerPP();
      typ.setLeistungstyp((Leistungstyp)heimkostenLeistungstypen.get(i));
      typenFuerPP.add(typ);
    }
    return typenFuerPP;
  }

  private ArrayList createHeimkostenLeistungstypenFuerPP() throws Exception
  {
    return createHeimkostenLeistungstypenFuerPP(null);
  }

  /**
   * Copies each reducible, priced position of the reason's service type overlapping the payout
   * range, cut to the overlap, and turns the copy into a payout; wrong units only give hint 14.
   * Copies are added after the loop, because adding to the list while iterating over it would
   * fail.
   */
  private void addAuszuzahlendeLeistungsPositionen(VerminderteLeistung pVermAuszahlLeistung,
                                                   DanDate abwesendVon,
                                                   DanDate abwesendBis,
                                                   RechnungsAbwesenheit rechAbwesenheit) throws Exception
  {
    ArrayList<RechnungsPosition> zusatzPositionen = new ArrayList<RechnungsPosition>();

    for (RechnungsPosition position : getPositionen())
    {
      if(!ignoriereAbwesenheiten(position,rechAbwesenheit))
      {
        Leistungstyp leistungstyp = position.getLeistung().getLeistungstyp();
        if (leistungstyp != null && pVermAuszahlLeistung.getLeistungstyp() != null && leistungstyp.equals(pVermAuszahlLeistung.getLeistungstyp()))
        {
          if (position.getBetrag() != null && position.isMindernAllowed() &&
              position.getGueltigBis().getEndOfDay().isGreaterThanOrEqualTo(abwesendVon) &&
              abwesendBis.isGreaterThanOrEqualTo(position.getGueltigVon()))
          {
            Leistung leistung = position.getLeistung();
            if(!Einheit.getAuszuzahlendeLeistungEinheiten().contains(leistung.getEinheit()))
            {
              addHinweisFalscheEinheit(leistung, rechAbwesenheit);
              continue;
            }
            RechnungsPosition auszahlPosition = (RechnungsPosition)position.clone();
            auszahlPosition.setGueltigVon(DanDate.getMaximum(position.getGueltigVon(),abwesendVon));
            auszahlPosition.setGueltigBis(DanDate.getMinimum(position.getGueltigBis(),abwesendBis));
            setAuszahlLeistungsWerte(auszahlPosition, auszahlPosition.getBetrag(), pVermAuszahlLeistung, rechAbwesenheit);
            zusatzPositionen.add(auszahlPosition);
          }
        }
      }
    }
    if (zusatzPositionen.isEmpty())
      addGgfAbwesenheitenOhneMinderungen(rechAbwesenheit);
    else
      getPositionen().addAll(zusatzPositionen);
  }

 /**
  * Erzeugt aufgrundlage einer verminderten auszuzahlenden Leistung eine RechnungsPosition
  *
  * @param pVermAuszahlLeistung
  *              Eine nicht null Instanz von VerminderteLeistung
  * @param abwesendVon
  *              StartZeitpunkt der Periode innerhalb derer die  auszuzahlende Leistung berücksichtigt werden soll.
  * @param abwesendBis
  *              EndZeitpunkt der Periode innerhalb derer die  auszuzahlende Leistung berücksichtigt werden soll.
  */

  private void addAuszuzahlendeLeistungsPosition(VerminderteLeistung pVermAuszahlLeistung,
                                                 DanDate abwesendVon,
                                                 DanDate abwesendBis,
                                                 RechnungsAbwesenheit rechAbwesenheit) throws Exception
  {

    // Creates one payout position per price overlapping the range, cut to that price's validity;
    // pruefDatum tracks the earliest price start so a range start before it is reported as
    // unpriced.
    Leistung auszahlLeistung = pVermAuszahlLeistung.getLeistung();
    ArrayList preise = Preis.queryPreise(auszahlLeistung.getId(), abwesendVon, abwesendBis);
    if(preise.isEmpty())
    {
      // Keinen Preis in der Abwesenheitsperiode gefunden
      addMissingPreisError(auszahlLeistung, abwesendVon, abwesendBis);

      //markieren als Fehler in autom. Positionen
      fehlerInAutomatischenPositionen = true;
    }
    DanDate pruefDatum = this.iMonatsende;
    for(int i=0; i < preise.size(); i++)
    {

      Preis preis = (Preis)preise.get(i);
      DanDate preisGueltigVon = preis.getGueltigVon();
      DanDate preisGueltigBis = preis.getGueltigBis();
      // An open price start sets pruefDatum to null, and then no unpriced gap is reported.
      if(preisGueltigVon == null || pruefDatum.isGreaterThan(preisGueltigVon))
         pruefDatum = preisGueltigVon;
      DanDate gueltigVon = abwesendVon;
      DanDate gueltigBis = abwesendBis;
      if(preisGueltigVon != null)
      {
        gueltigVon = DanDate.getMaximum(abwesendVon, preisGueltigVon);
      }
      if(preisGueltigBis != null)
        gueltigBis = DanDate.getMinimum(abwesendBis, preisGueltigBis);


      RechnungsPosition position = createNewRechnungsPosition(auszahlLeistung,getPflegeartId(gueltigVon,gueltigBis));
      position.setRegelmaessig(java.lang.Boolean.TRUE);
      position.setBewohner(iBewohner);
      if(auszahlLeistung.getKostentraegerArt() != null)
      {
        position.setKostentraegerArt(auszahlLeistung.getKostentraegerArt());
      }
      else
      {
        // Without a payer type on the service it is derived from the social-welfare relations.
        position.setKostentraegerArt(getKostentraegerArt(gueltigVon,gueltigBis,auszahlLeistung));
      }

      position.setGueltigVon(gueltigVon);
      position.setGueltigBis(gueltigBis);
      Money betrag = preis.getBetrag();
      setAuszahlLeistungsWerte(position, betrag, pVermAuszahlLeistung, rechAbwesenheit);

      getPositionen().add(position);
    }
    if(pruefDatum != null && pruefDatum.isGreaterThan(abwesendVon))
    {
      // Keinen Preis für einen Teil der Abwesenheitsperiode gefunden
      addMissingPreisError(auszahlLeistung, abwesendVon, pruefDatum.getPreviousDay());

      //markieren als Fehler in autom. Positionen
      fehlerInAutomatischenPositionen = true;
    }
 }

  /**
   * Factor-rule payouts covering a full month get the average month length; otherwise the quantity
   * is the inclusive day count and the factor display is suppressed. The amount is the price times
   * the reason's rate, negated when the price is to be deducted.
   */
  private void setAuszahlLeistungsWerte(RechnungsPosition pPosition, Money pBetrag, VerminderteLeistung pVermAuszahlLeistung,
                                        RechnungsAbwesenheit pRechAbwesenheit) throws Exception
  {
    pPosition.setVeraenderungsgrund(pVermAuszahlLeistung.getVeraenderungsgrund());
    pPosition.setRechnungsAbwesenheit(pRechAbwesenheit);
    pPosition.setIsMindernAllowed(false);

    if((AuszahlLeistungRegel.REGEL_FAKTOR.equals(pVermAuszahlLeistung.getAuszahlLeistungRegel())
        || AuszahlLeistungRegel.REGEL_FAKTOR_MIN_MAX.equals(pVermAuszahlLeistung.getAuszahlLeistungRegel())) &&
       Einheit.FAKTOR.equals(pPosition.getEinheit()) && pPosition.getGueltigVon().isMonatsanfang() &&
       pPosition.getGueltigBis().isMonatsende()  &&
       Application.getInstance().getDanConnection().getCurrentMandant().getDurchschnittlicheTageImMonat() != null)
    {
      pPosition.setAnzahl(Application.getInstance().getDanConnection().getCurrentMandant().getDurchschnittlicheTageImMonat());
    }
    else
    {
      pPosition.setAnzahl(new Double(1.0+DanDate.getDifferenzInTagen(pPosition.getGueltigBis(),pPosition.getGueltigVon())));
      pPosition.setSuppressFaktor(true);
    }


    // Under cost splitting, positions that fall under a cost splitting get the fixed deduction
    // label with the rate.
    if(iAbrechnungsCache.getKostenaufteilung().isActive(iMonatsanfang) && isKostenaufteilung(pPosition))
      pPosition.setBezeichnung("Abzug bei Abwesenheit ("+pVermAuszahlLeistung.getProzentsatz().toStringGgfOhneKomma()+" %)");
    pBetrag = pBetrag.multiply(pVermAuszahlLeistung.getProzentsatz());
    if(Boolean.TRUE.equals(pVermAuszahlLeistung.getIsPreisAbziehen()))
      pBetrag = pBetrag.negate();
    pPosition.setBetrag(pBetrag);
  }

  /**
   * Error 62 naming service, resident and range; the callers decide whether positions or the
   * automatic flag are marked.
   */
  private void addMissingPreisError(Leistung leistung, DanDate gueltigVon, DanDate gueltigBis)
  {
    String text =
      resources.getString("error.missingPreis.part1")    + " " +
      leistung.getNummer()                               + " " +
      "\"" + leistung.getBezeichnung() + "\""            + " " +
      resources.getString("error.missingPreis.part2")    + " " +
      iBewohner.toString()                               + " " +
      resources.getString("error.missingPreis.part3")    + " " +
      gueltigVon.toString()                              + " " +
      resources.getString("error.missingPreis.part4")    + " " +
      gueltigBis.toString()                              + " " +
      resources.getString("error.missingPreis.part5");

    fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 62, text, iBewohner));
  }

  /**
   * For each reduction period, rebuilds the position list: positions of other services stay,
   * priced reducible ones overlapping the period are split by teileRechnungspositionenAuf, the
   * rest stay. The field is replaced after each period, so later periods work on the split pieces.
   */
  private void vermindereRechnungspositionen(ArrayList pMinderungszeitraeume, VerminderteLeistung vermLeistung, Veraenderungsgrund grund, RechnungsAbwesenheit rechAbwesenheit) throws Exception
  {
    boolean positionenGemindert = false;
    for (int m = 0; m < pMinderungszeitraeume.size(); m++)
    {
      Minderungszeitraum mindZeitraum = (Minderungszeitraum) pMinderungszeitraeume.get(m);

      ArrayList newPositionen = new ArrayList(getPositionen().size());

      for (RechnungsPosition position : getPositionen())
      {
        // Einzelnachweis-Positionen ignorieren, wenn Abwesenheit "Einzelnachweis" nicht gewuenscht ist
        if (ignoriereAbwesenheiten(position, rechAbwesenheit))
        {
          newPositionen.add(position);
          continue;
        }

        Leistungstyp leistungstyp = position.getLeistung().getLeistungstyp();
        String leistungsNr = position.getLeistungsNummer();
        // A position is left alone unless its service type equals the reduction's type or its
        // number equals the reduction's service number.
        if (((leistungstyp == null || vermLeistung.getLeistungstyp() == null)
             || !leistungstyp.equals(vermLeistung.getLeistungstyp())) && ((vermLeistung.getLeistung() == null) || (!leistungsNr.equals(vermLeistung.getLeistung().getNummer()))))
        {
          newPositionen.add(position);

          // Positionen, welche sich mit einem Zeitraum schneiden, sollen mit einem Hinweis gespeichert werden
          if ("E".equals(grund.getVeraenderungsArt()) &&
              position.getGueltigBis().getEndOfDay().isGreaterThanOrEqualTo(mindZeitraum.getGueltigVon()) &&
              mindZeitraum.getGueltigBis().isGreaterThanOrEqualTo(position.getGueltigVon()))
          {
            // For reasons of kind "E" overlapping positions still get the reason attached.
            position.setVeraenderungsgrund(grund);
          }
          continue;
        }

        // Short-stay own shares are reduced even where reduction is otherwise not allowed.
        if (position.getBetrag() == null ||
            !position.isMindernAllowed() && !Leistungstyp.createTypEigenanteilKurzzeit().equals(position.getLeistung().getLeistungstyp()))
        {
          newPositionen.add(position);
        }
        else
        {
          if ((position.getGueltigBis().getEndOfDay().isGreaterThanOrEqualTo(mindZeitraum.getGueltigVon())) &&
              (mindZeitraum.getGueltigBis().isGreaterThanOrEqualTo(position.getGueltigVon())))
          {
            // A rate of exactly 100 keeps the position unchanged, except for reasons limited to
            // day-care self-payers.
            if (mindZeitraum.getProzentsatz().getSatz().doubleValue() == 100 && !grund.isTagespflegeNurSelbstzahler())
            {
              newPositionen.add(position);
            }
            else
            {
              teileRechnungspositionenAuf(newPositionen, position, mindZeitraum, iMonatsanfang, iMonatsende, grund, rechAbwesenheit);
              positionenGemindert = true;
            }
          }
          else
          {
            newPositionen.add(position);
            continue;
          }
        }
      }
      iPositionen = newPositionen;
    }

    // Keine Position gemindert: Abwesenheit ggf. ohne Minderung vermerken
    if (!positionenGemindert)
    {
      addGgfAbwesenheitenOhneMinderungen(rechAbwesenheit);
    }
  }

  /**
   * Services requiring proofs are skipped by absence handling unless day-care absences are active;
   * if proofs fall inside the absence, hint 23 is added.
   */
  private boolean ignoriereAbwesenheiten(RechnungsPosition position, RechnungsAbwesenheit rechAbwesenheit)
      throws Exception
  {
    VereinbarteLeistung vLeistung = position.getVereinbarteLeistung();
    if (!isBeachteTagespflegeAbwesenheit() && ((vLeistung != null && vLeistung.getIsEinzelnachweisErforderlich()) || (vLeistung == null && position.getLeistung().isEinzelnachweis())))
    {
      if (rechAbwesenheit != null)
      {
        DanDate von = rechAbwesenheit.getAbwesendVon();
        DanDate bis = rechAbwesenheit.getAbwesendBis();
        if (bis == null)
        {
          bis = iMonatsende;
        }

        // Es wird nur ermittelt, ob in diesem Zeitraum Einzelnachweise vorliegen
        ArrayList<WBLeistungsWrapper> lList = new ArrayList<WBLeistungsWrapper>();
        lList.add(new WBLeistungsWrapper(position));
        if (!iCache.queryLeistungsnachweise(lList, von.getStartOfDay(), bis.getEndOfDay()).isEmpty())
        {
          String text = resources.getString("error.einzelnachweisBeiAbwesenheit.part1") + " " +
                        position.getLeistungsNummer()                                   + " " +
                        "\"" + position.getLeistung().getBezeichnung() + "\""           + " " +
                        resources.getString("error.einzelnachweisBeiAbwesenheit.part2") + " " +
                        von                                                             + " " +
                        resources.getString("error.einzelnachweisBeiAbwesenheit.part3") + " " +
                        bis                                                             + " " +
                        resources.getString("error.einzelnachweisBeiAbwesenheit.part4");
          fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 23, text, iBewohner));
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Active from the client's configured month onward.
   */
  private boolean isBeachteTagespflegeAbwesenheit()
  {
    DanDate lAbwesenheitTagespflegeSeit = danConnection.getCurrentMandant().getAbwesenheitTagespflegeSeit();
    return lAbwesenheitTagespflegeSeit != null && lAbwesenheitTagespflegeSeit.isSmallerThanOrEqualTo(iMonatsanfang);
  }

  /**
   * Splits a position against one reduction period into up to three pieces, before, during and
   * after. Only the middle piece gets the reduced amount, reason, absence and factor; outer pieces
   * keep the unit price, prorated for monthly units. Example: position for days 1 to 30 and
   * reduction 10 to 15 gives 1 to 9, 10 to 15 reduced, and 16 to 30.
   */
  private void teileRechnungspositionenAuf(ArrayList newPositionen, RechnungsPosition position, Minderungszeitraum mindZeitraum,
                                           DanDate monatsanfang, DanDate monatsende, Veraenderungsgrund grund, RechnungsAbwesenheit rechAbwesenheit) throws Exception
  {
    DanDate minderungVon = mindZeitraum.getGueltigVon().getDatumOhneZeit();
    DanDate minderungBis = mindZeitraum.getGueltigBis().getDatumOhneZeit();
    DanDate posGueltigVon = position.getGueltigVon();
    DanDate posGueltigBis = position.getGueltigBis();

    RechnungsPosition newPosition = null;
    String newText  = position.getBezeichnung();
    // The factor from the rate is applied to both amounts up front.
    double minderungsfaktor = mindZeitraum.getProzentsatz().getValue();
    Money newBetrag = position.getBetrag().multiply(minderungsfaktor);
    Money newBetragPK = position.getBetragPflegekasse();
    if (newBetragPK != null)
      newBetragPK = newBetragPK.multiply(minderungsfaktor);

    // Minderungszeitraum entspricht der Positionsgroesse
    if (posGueltigVon.isGreaterThanOrEqualTo(minderungVon) && minderungBis.isGreaterThanOrEqualTo(posGueltigBis))
    {
      position.setBezeichnung(newText);
      position.setBetrag(newBetrag);
      position.setBetragPflegekasse(newBetragPK);
      position.setVeraenderungsgrund(grund);
      position.setRechnungsAbwesenheit(rechAbwesenheit);
      position.setMinderungsfaktor(minderungsfaktor);

      // A reduced piece with zero amount is dropped and the absence listed as one without
      // reduction.
      if (!newBetrag.isNull())
        newPositionen.add(position);
      else
        addGgfAbwesenheitenOhneMinderungen(rechAbwesenheit);
    }
    // Ende der Position liegt ausserhalb des Minderungszeitraumes
    else if (posGueltigVon.isGreaterThanOrEqualTo(minderungVon) && posGueltigBis.isGreaterThan(minderungBis))
    {
      // Es muss eine Position angelegt werden, die von gueltigVon bis minderungBis geht
      newPosition = (RechnungsPosition) position.clone();
      newPosition.setGueltigBis(minderungBis);
      newPosition.setBezeichnung(newText);
      // Monthly amounts are prorated by the piece's days against the original range; day and
      // factor amounts stay per unit.
      newPosition.setBetrag(berechnePreisMitAltemZeitraum(newPosition.getEinheit(), newBetrag, newPosition.getGueltigVon(), newPosition.getGueltigBis(), position.getGueltigVon(), position.getGueltigBis(), monatsanfang, monatsende));
      newPosition.setBetragPflegekasse(berechnePreisMitAltemZeitraum(newPosition.getEinheit(), newBetragPK, newPosition.getGueltigVon(), newPosition.getGueltigBis(), position.getGueltigVon(), position.getGueltigBis(), monatsanfang, monatsende));
      newPosition.setVeraenderungsgrund(grund);
      newPosition.setAnzahl(getAnzahl(newPosition.getEinheit(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), monatsanfang, monatsende, newPosition.getLeistung(), newPosition.getVereinbarteLeistung(), iCache, danConnection));
      newPosition.setRechnungsAbwesenheit(rechAbwesenheit);
      newPosition.setMinderungsfaktor(minderungsfaktor);

      if (!newBetrag.isNull())
        newPositionen.add(newPosition);
      else
        addGgfAbwesenheitenOhneMinderungen(rechAbwesenheit);

      // Es muss eine Position angelegt werden, die von minderungBis + 1 bis gueltigBis geht
      newPosition = (RechnungsPosition) position.clone();
      newPosition.setGueltigVon(minderungBis.getNextDay());
      newPosition.setBetrag(berechnePreisMitAltemZeitraum(newPosition.getEinheit(), newPosition.getBetrag(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), position.getGueltigVon(), position.getGueltigBis(), monatsanfang, monatsende));
      newPosition.setBetragPflegekasse(berechnePreisMitAltemZeitraum(newPosition.getEinheit(), newPosition.getBetragPflegekasse(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), position.getGueltigVon(), position.getGueltigBis(), monatsanfang, monatsende));
      newPosition.setAnzahl(getAnzahl(newPosition.getEinheit(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), monatsanfang, monatsende, newPosition.getLeistung(), newPosition.getVereinbarteLeistung(), iCache, danConnection));

      newPositionen.add(newPosition);
    }
    // Anfang der Position liegt ausserhalb des Minderungszeitraumes
    else if (minderungVon.isGreaterThan(posGueltigVon) && minderungBis.isGreaterThanOrEqualTo(posGueltigBis))
    {
      // Es muss eine Position angelegt werden, die von gueltigVon bis minderungVon - 1 geht
      newPosition = (RechnungsPosition) position.clone();
      newPosition.setGueltigBis(minderungVon.getPreviousDay());
      newPosition.setBetrag(berechnePreisMitAltemZeitraum(newPosition.getEinheit(), newPosition.getBetrag(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), position.getGueltigVon(), position.getGueltigBis(), monatsanfang, monatsende));
      newPosition.setBetragPflegekasse(berechnePreisMitAltemZeitraum(newPosition.getEinheit(), newPosition.getBetragPflegekasse(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), position.getGueltigVon(), position.getGueltigBis(), monatsanfang, monatsende));
      newPosition.setAnzahl(getAnzahl(newPosition.getEinheit(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), monatsanfang, monatsende, newPosition.getLeistung(), newPosition.getVereinbarteLeistung(), iCache, danConnection));
      newPositionen.add(newPosition);

      // Es muss eine Position angelegt werden, die von minderungVon bis gueltigBis geht
      newPosition = (RechnungsPosition) position.clone();
      newPosition.setGueltigVon(minderungVon);
      newPosition.setBezeichnung(newText);
      newPosition.setBetrag(berechnePreisMitAltemZeitraum(newPosition.getEinheit(), newBetrag, newPosition.getGueltigVon(), newPosition.getGueltigBis(), position.getGueltigVon(), position.getGueltigBis(), monatsanfang, monatsende));
      newPosition.setBetragPflegekasse(berechnePreisMitAltemZeitraum(newPosition.getEinheit(), newBetragPK, newPosition.getGueltigVon(), newPosition.getGueltigBis(), position.getGueltigVon(), position.getGueltigBis(), monatsanfang, monatsende));
      newPosition.setVeraenderungsgrund(grund);
      newPosition.setAnzahl(getAnzahl(newPosition.getEinheit(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), monatsanfang, monatsende, newPosition.getLeistung(), newPosition.getVereinbarteLeistung(), iCache, danConnection));
      newPosition.setRechnungsAbwesenheit(rechAbwesenheit);
      newPosition.setMinderungsfaktor(minderungsfaktor);

      if (!newBetrag.isNull())
        newPositionen.add(newPosition);
      else
        addGgfAbwesenheitenOhneMinderungen(rechAbwesenheit);
    }
    // Der Minderungszeitraum liegt innerhalb der Position
    else
    {
      // Es muss eine Position angelegt werden, die von GueltigVon bis minderungVon - 1 geht
      if (minderungVon.getPreviousDay().isGreaterThanOrEqualTo(posGueltigVon))
      {
        // The leading piece keeps the original unit price for the days before the reduction
        // starts.
        newPosition = (RechnungsPosition) position.clone();
        newPosition.setGueltigBis(minderungVon.getPreviousDay());
        newPosition.setBetrag(berechnePreisMitAltemZeitraum(newPosition.getEinheit(), newPosition.getBetrag(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), position.getGueltigVon(), position.getGueltigBis(), monatsanfang, monatsende));
        newPosition.setBetragPflegekasse(berechnePreisMitAltemZeitraum(newPosition.getEinheit(), newPosition.getBetragPflegekasse(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), position.getGueltigVon(), position.getGueltigBis(), monatsanfang, monatsende));
        newPosition.setAnzahl(getAnzahl(newPosition.getEinheit(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), monatsanfang, monatsende, newPosition.getLeistung(), newPosition.getVereinbarteLeistung(), iCache, danConnection));
        newPositionen.add(newPosition);
      }

      // Es muss eine Position angelegt werden, die von minderungVon bis minderungBis geht
      newPosition = (RechnungsPosition) position.clone();
      newPosition.setGueltigVon(minderungVon);
      newPosition.setGueltigBis(minderungBis);
      newPosition.setBezeichnung(newText);
      newPosition.setBetrag(berechnePreisMitAltemZeitraum(newPosition.getEinheit(), newBetrag, newPosition.getGueltigVon(), newPosition.getGueltigBis(), position.getGueltigVon(), position.getGueltigBis(), monatsanfang, monatsende));
      newPosition.setBetragPflegekasse(berechnePreisMitAltemZeitraum(newPosition.getEinheit(), newBetragPK, newPosition.getGueltigVon(), newPosition.getGueltigBis(), position.getGueltigVon(), position.getGueltigBis(), monatsanfang, monatsende));
      newPosition.setVeraenderungsgrund(grund);
      newPosition.setAnzahl(getAnzahl(newPosition.getEinheit(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), monatsanfang, monatsende, newPosition.getLeistung(), newPosition.getVereinbarteLeistung(), iCache, danConnection));
      newPosition.setRechnungsAbwesenheit(rechAbwesenheit);
      newPosition.setMinderungsfaktor(minderungsfaktor);

      if (!newBetrag.isNull())
        newPositionen.add(newPosition);
      else
        addGgfAbwesenheitenOhneMinderungen(rechAbwesenheit);

      // Es muss eine Position angelegt werden, die von minderungBis + 1 bis gueltigBis geht
      newPosition = (RechnungsPosition) position.clone();
      newPosition.setGueltigVon(minderungBis.getNextDay());
      newPosition.setBetrag(berechnePreisMitAltemZeitraum(newPosition.getEinheit(), newPosition.getBetrag(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), position.getGueltigVon(), position.getGueltigBis(), monatsanfang, monatsende));
      newPosition.setBetragPflegekasse(berechnePreisMitAltemZeitraum(newPosition.getEinheit(), newPosition.getBetragPflegekasse(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), position.getGueltigVon(), position.getGueltigBis(), monatsanfang, monatsende));
      newPosition.setAnzahl(getAnzahl(newPosition.getEinheit(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), monatsanfang, monatsende, newPosition.getLeistung(), newPosition.getVereinbarteLeistung(), iCache, danConnection));

      newPositionen.add(newPosition);
    }
  }

  /**
   * Legt abhaengig von den automatischen Preisen und den Zeitraeumen
   * Rechnungspositionen an. Falls keine entsprechenden Preise
   * vorliegen, wird ein Fehler gemeldet.
   * @throws Exception
   */
  private void createPflegestufenUnabhaengigeRechnungspositionen(boolean pAutomatischeLeistungplanung) throws Exception
  {
    // Builds the care-type periods and payer splits on every call; only with automatic planning
    // does it add room positions and, per matching period, positions for automatic prices without
    // care level.
    addGgfFehlermeldungAutomatikAus(pAutomatischeLeistungplanung);

    boolean fehlerIstAufgetreten = createPflegeartAbhaengigeZeitraeume();
    createKostentraegerAbhaengigeZeitraeume();

    if (pAutomatischeLeistungplanung)
    {
      createZimmerabhaengigeRechnungspositionen();

      for (int i = 0; i < automatischePreise.size(); i++)
      {
        Preis preis = automatischePreise.get(i);
        Leistung leistung = preis.getLeistung();

        // The shared automatic prices are clipped to the month in place, which the care-level step
        // relies on later.
        if ((preis.getGueltigVon() == null) || (iMonatsanfang.isGreaterThanOrEqualTo(preis.getGueltigVon())))
        {
          preis.setGueltigVon(iMonatsanfang);
        }
        if ((preis.getGueltigBis() == null) || (preis.getGueltigBis().isGreaterThanOrEqualTo(iMonatsende)))
        {
          preis.setGueltigBis(iMonatsende);
        }

        // Auch wenn die Preise nicht Pflegestufenabhaengig sind, so ist
        // doch die Art der Pflege zu beruecksichtigen
        if (leistung.getPflegestufe() == null)
        {
          for (int k = 0; k < iZeitraeume.size(); k++)
          {
            Zeitraum zeitraum = (Zeitraum)iZeitraeume.get(k);

            // A period matches when the care type fits or is unset on the service, the payer type
            // fits or is unset or the service is a care-fund auto service, the ranges overlap, and
            // the service is automatic this month.
            if (((leistung.getPflegeart() == null) || (zeitraum.getPflegeartId().equals(leistung.getPflegeart().getId()))) &&
                (isPflegekassenAutoLeistung(leistung) || (leistung.getKostentraegerArt() == null) || (zeitraum.getKostentraegerArt().equals(leistung.getKostentraegerArt()))) &&
                ((preis.getGueltigBis().isGreaterThanOrEqualTo(zeitraum.getGueltigVon())) &&
                 ((zeitraum.getGueltigBis().isGreaterThanOrEqualTo(preis.getGueltigVon()))) &&
                  (isAutoLeistung(leistung))))
            {
              Preis preisClone = (Preis)preis.clone();
              // The copy's range is the intersection of period, price and the service's automatic
              // validity.
              preisClone.setGueltigVon(getMaximalesGueltigVon(zeitraum.getGueltigVon(), preis.getGueltigVon(), preis.getLeistung().getAutomatikGueltigVon()));
              preisClone.setGueltigBis(getMinimalesGueltigBis(zeitraum.getGueltigBis(), preis.getGueltigBis(), preis.getLeistung().getAutomatikGueltigBis()));

              if (preis.getBetrag() != null)
              {
                // pFehlerIstAufgetreten marks every created position faulty after a
                // discharge-reason problem; short-stay own shares are dropped when agreed ones
                // exist, so none is billed twice.
                ArrayList<RechnungsPosition> lPosition = createAutomatischeRechnungspositionen(preisClone, zeitraum, fehlerIstAufgetreten);

                // Wenn Kurzzeitpflege-Eigenanteile bereits vereinbart sind, keinen weiteren Eigenanteil Kurzzeit
                // anlegen, weil ansonsten doppelte Positionen fuer den Eigenanteil Kurzzeit entstehen
                if (!lPosition.isEmpty() && Leistungstyp.createTypEigenanteilKurzzeit().equals(lPosition.get(0).getLeistung().getLeistungstyp()) && esGibtVereinbarteEigenanteileKurzzeit())
                  continue;

                // Wenn der Zeitraum durch einen Veraenderungsgrund (Fehlzeit o.ae.) aufgetrennt wurde, so einfach
                // mehrere Positionen anlegen
                getPositionen().addAll(lPosition);
              }
              else
              {
                addMissingPreisError(preis.getLeistung(), preisClone.getGueltigVon(), preisClone.getGueltigBis());

                this.fehlerInAutomatischenPositionen = true;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Latest of period start, price start and automatic start, the latter moved to the month start
   * by iPruefung.
   */
  private DanDate getMaximalesGueltigVon(DanDate pZeitraumVon, DanDate pPreisVon, DanDate pAutomatikVon)
  {
    DanDate maxVon = DanDate.getMaximum(pZeitraumVon, pPreisVon);
    DanDate automatikVon = iPruefung.setGgfMonatsanfang(pAutomatikVon);
    return DanDate.getMaximum(maxVon, automatikVon);
  }

  /**
   * Earliest of period end, price end and automatic end; no automatic end means the month end.
   */
  private DanDate getMinimalesGueltigBis(DanDate pZeitraumBis, DanDate pPreisBis, DanDate pAutomatikBis)
  {
    DanDate minBis = DanDate.getMinimum(pZeitraumBis, pPreisBis);
    DanDate automatikBis = pAutomatikBis;
    if (automatikBis == null)
      automatikBis = iMonatsende;
    return DanDate.getMinimum(minBis, automatikBis);
  }



	/**
	 * For each period and each bed occupancy overlapping it, room services of the unit valid in
	 * the overlap create positions, filtered by care type and payer type when the room service
	 * asks for it. Factor positions are grouped so their quantities can be corrected afterwards.
	 */
	private void createZimmerabhaengigeRechnungspositionen() throws Exception
	{
		HashMap<String, ArrayList<RechnungsPosition>> lFaktorPositionenMap = new HashMap<String, ArrayList<RechnungsPosition>>();

		for (int m = 0; m < iZeitraeume.size(); m++) 
		{
			Zeitraum zeitraum = (Zeitraum)iZeitraeume.get(m);
			DanDate pflegeartBeginn = zeitraum.getGueltigVon();
			DanDate pflegeartEnde = zeitraum.getGueltigBis();

			if (pflegeartEnde == null || pflegeartEnde.isGreaterThan(iMonatsende)) 
			{
				pflegeartEnde = iMonatsende;
			}
			
			if (pflegeartBeginn.isGreaterThan(pflegeartEnde)) 
			{
				continue;
			}

			// The occupancies of the whole month are queried again for every period.
			ArrayList<Bettenbelegung> belegungen = iCache.queryBettenbelegungen(iMonatsanfang, iMonatsende);

			for(Bettenbelegung belegung : belegungen) 
			{ 
				DanDate belegtVon = belegung.getBelegtVon();
				DanDate belegtBis = belegung.getBelegtBis();
				
				if (belegtBis == null)
				{
					belegtBis = iMonatsende;
				}

				Wohneinheit wohneinheit = belegung.getBett().getWohneinheit();
				Long wohneinheitId = wohneinheit.getId();

				if (pflegeartEnde.isGreaterThanOrEqualTo(belegtVon) && belegtBis.isGreaterThanOrEqualTo(pflegeartBeginn)) 
				{
					// Suchgrenzen
					DanDate suchGrenzeVon = DanDate.getMaximum(pflegeartBeginn, belegtVon);
					DanDate suchGrenzeBis = DanDate.getMinimum(pflegeartEnde, belegtBis); 

					ArrayList zimmerLeistungen = ZimmerLeistung.queryZimmerLeistungen(wohneinheitId, suchGrenzeVon, suchGrenzeBis);

					for (int k = 0; k < zimmerLeistungen.size(); k++) 
					{
						ZimmerLeistung zimmerLeistung = (ZimmerLeistung)zimmerLeistungen.get(k);
						Leistung leistung = zimmerLeistung.getLeistung();

						// Care type only filters when the room service is set to bill by care type
						// and both sides have one.
						if (zimmerLeistung.getBerechnungNachPflegeart() &&
							leistung.getPflegeart() != null &&
							zeitraum.getPflegeartId() != null &&
							!zeitraum.getPflegeartId().equals(leistung.getPflegeart().getId())) 
						{
							continue;
						}
				
						if (zimmerLeistung.isBerechnungNachLeistungstraeger() &&
							leistung.getKostentraegerArt() != null &&
							zeitraum.getKostentraegerArt() != null && 
							!zeitraum.getKostentraegerArt().equals(leistung.getKostentraegerArt())) 
						{
							continue;
						}

						DanDate zimmerLeistungVon = zimmerLeistung.getGueltigVon();
						DanDate zimmerLeistungBis = zimmerLeistung.getGueltigBis();

						if (zimmerLeistungBis == null) 
						{
							zimmerLeistungBis = iMonatsende;
						}

						// Suchgrenzen
						zimmerLeistungVon = DanDate.getMaximum(zimmerLeistungVon, suchGrenzeVon);
						zimmerLeistungBis = DanDate.getMinimum(zimmerLeistungBis, suchGrenzeBis);

						// With false as flag, ranges without a care-fund relation are kept as
						// well, so the whole overlap is billed.
						createPositionsListProBereichList(new BereichHandler.WBBereich(zimmerLeistungVon, zimmerLeistungBis), false, zeitraum, (pBereich) ->
						{
							try
							{
								return createAndAddZimmerPosition(lFaktorPositionenMap, zeitraum, leistung, (DanDate) pBereich.getVon(), (DanDate) pBereich.getBis());
							}
							catch (Exception lEx)
							{
								throw new DanWrappedRunTimeException(lEx);
							}
						});
					}
				}
			}
		}
		
		passeZimmerpositionenFaktorAnzahlenAn(lFaktorPositionenMap);
	}

	/**
	 * Prices the position for its range; positions without an amount are returned but not added.
	 * Factor positions with an amount are grouped by service type, care level, care type and
	 * amount.
	 */
	private RechnungsPosition createAndAddZimmerPosition(HashMap<String, ArrayList<RechnungsPosition>> lFaktorPositionenMap, Zeitraum zeitraum, Leistung leistung, DanDate zimmerLeistungVon, DanDate zimmerLeistungBis) throws Exception
	{
		RechnungsPosition position = createNewRechnungsPosition(leistung, zeitraum.getPflegeartId());
		position.setAnzahl(getAnzahl(leistung.getEinheit(), zimmerLeistungVon, zimmerLeistungBis, iMonatsanfang, iMonatsende, leistung, null, iCache, danConnection));
		
		position.setBewohner(iBewohner);
		// Room positions sort like investment costs.
		position.setSortierNr(getSortierNr(Leistungstyp.createTypInvestition()));
		position.setKostentraegerArt(zeitraum.getKostentraegerArt());

		// Gueltig von und bis eintragen
		position.setGueltigVon(zimmerLeistungVon);
		position.setGueltigBis(zimmerLeistungBis);

		// Preis suchen
		Preis preis = getGueltigenPreis(leistung, zimmerLeistungVon, zimmerLeistungBis, position);
		if (preis != null) 
		{
			if (preis.getBetrag() != null)
			{
				position.setBetrag(berechnePreis(leistung.getEinheit(), preis.getBetrag(), zimmerLeistungVon, zimmerLeistungBis, position));
			}
			if (preis.getBetragPflegekasse() != null)
			{
				position.setBetragPflegekasse(berechnePreis(leistung.getEinheit(), preis.getBetragPflegekasse(), zimmerLeistungVon, zimmerLeistungBis, null));
			}

		}

		// Rechnungsposition zur Liste der Leistungspositionen hinzufuegen
		if (position.getBetrag() != null) 
		{
			getPositionen().add(position);

			if (Einheit.FAKTOR.equals(position.getEinheit()))
			{
				String lKey = (position.getLeistung().getLeistungstyp() == null ? "" : position.getLeistung().getLeistungstyp().getDatabaseTag())
					+ "#" + (position.getLeistung().getPflegestufe() == null ? "" : position.getLeistung().getPflegestufe().getId())
					+ "#" + (position.getLeistung().getPflegeart() == null ? "" : position.getLeistung().getPflegeart().getId())
					+ "#" + position.getBetrag();
				
				lFaktorPositionenMap.computeIfAbsent(lKey, (lLeistung) -> new ArrayList<RechnungsPosition>()).add(position);
			}
		}
		
		return position;
	}

	/**
	 * Under cost splitting with an average month length, a group of two or more pieces whose
	 * inclusive days add up to the month length gets one piece set to the average minus the
	 * others. Example: 31-day month, average 30.42, pieces of 10 and 21 days: if the 10-day piece
	 * is chosen it gets 9.42.
	 */
	private void passeZimmerpositionenFaktorAnzahlenAn(HashMap<String, ArrayList<RechnungsPosition>> pFaktorPositionenMap) throws Exception
	{
		if (!iAbrechnungsCache.getKostenaufteilung().isActive(iMonatsanfang))
		{
			return;
		}

		Double lDurchschnittlicheTageImMonat = danConnection.getCurrentMandant().getDurchschnittlicheTageImMonat();
		if (lDurchschnittlicheTageImMonat == null)
		{
			return;
		}
		
		for (ArrayList<RechnungsPosition> lPositionList : pFaktorPositionenMap.values())
		{
			if (lPositionList.size() <= 1)
			{
				continue;
			}
			
			long lTage = lPositionList.stream().mapToLong((pPosition) -> DanDate.getDifferenzInTagen(pPosition.getGueltigBis(), pPosition.getGueltigVon()) + 1).sum();
			if (lTage != iMonatsende.getDay())
			{
				continue;
			}

			RechnungsPosition lOhnePK = null;
			RechnungsPosition lOhneSOZ = null;
			RechnungsPosition lOhnePKuSOZ = null;
			
			for (RechnungsPosition lPositionInner : lPositionList) 
			{
				BereichHandler.WBBereich<DanDate> lBereich = new BereichHandler.WBBereich<DanDate>(lPositionInner.getGueltigVon(), lPositionInner.getGueltigBis());
				boolean lBereichOhnePK = getKostentraegerBereiche(lBereich, KostentraegerArt.createPflegekasseKostentraegerArt(), true).isEmpty();
				boolean lBereichOhneSoz = getKostentraegerBereiche(lBereich, KostentraegerArt.createSozialhilfeKostentraegerArt(), true).isEmpty();
				
				if (lOhnePK == null && lBereichOhnePK)
				{
					lOhnePK = lPositionInner;
				}
				if (lOhneSOZ == null && lBereichOhneSoz)
				{
					lOhneSOZ = lPositionInner;
				}
				if (lOhnePKuSOZ == null && lBereichOhnePK && lBereichOhneSoz)
				{
					lOhnePKuSOZ = lPositionInner;
				}
			}
			
			// The chosen piece is free of both care-fund and social-welfare relations, else free
			// of care fund, else of social welfare, else the first of the group.
			RechnungsPosition lPositionMitAnzahl = lPositionList.get(0);
			if (lOhnePKuSOZ != null)
			{
				lPositionMitAnzahl = lOhnePKuSOZ;
			}
			else if (lOhnePK != null)
			{
				lPositionMitAnzahl = lOhnePK;
			}
			else if (lOhneSOZ != null)
			{
				lPositionMitAnzahl = lOhneSOZ;
			}
			lPositionList.remove(lPositionMitAnzahl);
			
			lPositionMitAnzahl.setAnzahl(lDurchschnittlicheTageImMonat - lPositionList.stream().mapToDouble((RechnungsPosition::getAnzahl)).sum());
		}
	}

	/**
	 * Splits the periods by care level, then for each automatic price with a care level creates
	 * positions for periods of the same care type and level; care lump sums go to the old-model
	 * helper when none were agreed.
	 */
	private void createPflegestufenAbhaengigeRechnungspositionen(boolean pAutomatischeLeistungsplanung) throws Exception 
	{
		this.createPflegestufenAbhaengigeZeitraeume();
		
		if(pAutomatischeLeistungsplanung)
		{
			for (int i = 0; i < automatischePreise.size(); i++) 
			{
				Preis preis = (Preis)automatischePreise.get(i);
				Leistung leistung = preis.getLeistung();
				
				if(leistung.getPflegestufe() == null) 
				{
					continue;
				}
				
				for (int k = 0; k < iZeitraeume.size(); k++) 
				{
					Zeitraum zeitraum = (Zeitraum)iZeitraeume.get(k);
					
					// Ist Leistungserbringung fuer den Leistungstraeger nicht vorgesehen, dann nicht berechnen
					if (zeitraum.getPflegeartId().equals(leistung.getPflegeart().getId()) && 
						zeitraum.getPflegestufeId() != null && 
						zeitraum.getPflegestufeId().equals(leistung.getPflegestufe().getId()) &&
						(isPflegekassenAutoLeistung(leistung) ||
						 leistung.getKostentraegerArt() == null || 
                     zeitraum.getKostentraegerArt().equals(leistung.getKostentraegerArt()) ||
						 Leistungstyp.isPflegepauschale(leistung.getLeistungstyp()))
						&& preis.getGueltigBis().isGreaterThanOrEqualTo(zeitraum.getGueltigVon())
						&& zeitraum.getGueltigBis().isGreaterThanOrEqualTo(preis.getGueltigVon())
						&& isAutoLeistung(leistung))
					{ 
						Preis preisClone = (Preis)preis.clone();
						preisClone.setGueltigVon(getMaximalesGueltigVon(zeitraum.getGueltigVon(), preis.getGueltigVon(), preis.getLeistung().getAutomatikGueltigVon()));
						preisClone.setGueltigBis(getMinimalesGueltigBis(zeitraum.getGueltigBis(), preis.getGueltigBis(), preis.getLeistung().getAutomatikGueltigBis()));
						// The period's latest billing day, set for post-discharge histories,
						// travels with the price.
						preisClone.setMaximalerBerechnungstag(zeitraum.getMaximalerBerechnungstag());
						
						if(preisClone.getGueltigBis().isGreaterThanOrEqualTo(preisClone.getGueltigVon())) 
						{ 
							if (preis.getBetrag() != null)
							{
								if (Leistungstyp.isPflegepauschale(leistung.getLeistungstyp()))
								{
									// Pflegepauschalen nur berechnen, wenn keine vereinbart worden ist
									if (!iLeistungsplanungV1.esGibtVereinbartePflegepauschalen())
									{
										iLeistungsplanungV1.iPflegepauschalen.add(preisClone);
									}
								}
							    else
								{							
									getPositionen().addAll(createAutomatischeRechnungspositionen(preisClone, zeitraum, false));
								}
							}
							else
							{
								addMissingPreisError(preis.getLeistung(), preisClone.getGueltigVon(), preisClone.getGueltigBis());
								fehlerInAutomatischenPositionen = true;	
							}
						}
					}
				}
			}
		}
	}
	/**
	 * True under cost splitting for services whose payer type is care fund; such services ignore
	 * the period's payer type.
	 */
	private boolean isPflegekassenAutoLeistung(Leistung leistung) throws Exception
	{
		return getAbrechnungsCache().getKostenaufteilung().isActive(iMonatsanfang) 
			&& KostentraegerArt.createPflegekasseKostentraegerArt().equals(leistung.getKostentraegerArt());
	}
	
	private boolean esGibtVereinbarteEigenanteileKurzzeit() 
	{
		for(int i=0; i<iVereinbarteLeistungen.size(); i++) {
			VereinbarteLeistung vLeistung = (VereinbarteLeistung)iVereinbarteLeistungen.get(i);
			if(Leistungstyp.createTypEigenanteilKurzzeit().equals(vLeistung.getLeistung().getLeistungstyp())) {
				return true;
			}
		}
		
		return false;
	}
	
    // erstelle die Liste fuer die Pflegeart-abhaengigen Zeitraeume
	public boolean createPflegeartAbhaengigeZeitraeume() throws Exception 
	{
		// Turns each admission history into a period clipped to the month, tracks the last
		// discharge day and earliest and latest billing days, adds discharge-reason extras and
		// splits by intensive care. Returns true if a discharge reason failed with reason 100,
		// which marks this call's automatic positions faulty.
		boolean fehlerIstAufgetreten = false;
        Aufnahmehistorie aufnahmeHist = null;
        Zeitraum zeitraum = null;
        DanDate pflegeartGueltigVon = null;
        DanDate pflegeartGueltigBis = null;

		for (int i = 0; i < iPflegeartenHist.size(); i++) 
		{
			if (iZeitraeume == null) 
			{
                iZeitraeume = new ArrayList();
            }
			
			aufnahmeHist = (Aufnahmehistorie)iPflegeartenHist.get(i);
			Pflegeart pflegeart = aufnahmeHist.getPflegeart();
			zeitraum = new Zeitraum();
			zeitraum.setPflegeartId(pflegeart.getId());
			pflegeartGueltigVon = aufnahmeHist.getGueltigVon(); 
			pflegeartGueltigBis = aufnahmeHist.getGueltigBis();
			if (pflegeartGueltigVon == null) 
			{
				pflegeartGueltigVon = iMonatsanfang;
	        }

            // Da es sich bei NachEntlassungsHistorie nicht um
            // eine tatsaechlich belegte Pflegeart handelt,
            // merken wir uns den Entlasstag des Vormonats als
            // letztmoeglichen Berechnungstag.
            if (aufnahmeHist instanceof NachEntlassungsHistorie)
            {
                // The synthetic history is no real stay, so the previous month's last day present
                // becomes the period's latest billing day.
                iLetzterEntlassungstag = ((NachEntlassungsHistorie)aufnahmeHist).iEntlasstagVormonat;
                zeitraum.setMaximalerBerechnungstag(iLetzterEntlassungstag);
            }
			else 
			{
				iLetzterEntlassungstag = pflegeartGueltigBis;
			}
			// Equal to the tracked day unless a discharge reason below overrides it.
			iLetzterEntlassungstagOhneGrund = iLetzterEntlassungstag;
			
			// merke dir den minimalen Berechnungstag für alle Pflegearten
			if (iMinimalerBerechnungstag.isGreaterThan(pflegeartGueltigVon))
			{
				iMinimalerBerechnungstag = pflegeartGueltigVon;
			}

			// Short-stay or respite care starting this month records its used days and money for
			// the short-stay info.
			if(pflegeart.isKurzzeitOderVerhinderung() &&
			   pflegeartGueltigVon.getMonatsanfang().equals(iMonatsanfang)) 
			{ 
				long verbrauchKurzzeitTage = 0;
				if(aufnahmeHist.getVerbrauchKurzzeitTage() != null) 
				{
					verbrauchKurzzeitTage = aufnahmeHist.getVerbrauchKurzzeitTage().longValue();
				}
				 
				Money verbrauchKurzzeitMoney = Money.createMoneyMitBetragNull();
				if(aufnahmeHist.getVerbrauchKurzzeitMoney() != null) 
				{
					verbrauchKurzzeitMoney = aufnahmeHist.getVerbrauchKurzzeitMoney();
				}
				
				aufnahmeHist.setKurzzeitInfo(verbrauchKurzzeitMoney, 
											 verbrauchKurzzeitTage, 
											 verbrauchKurzzeitTage);  
			}


			// Abhaengig vom Aufnahmehistorieneintrag die Attribute fuer
			// Zeitraeume anlegen
			if (pflegeartGueltigVon.isGreaterThanOrEqualTo(iMonatsanfang)) 
			{
				zeitraum.setGueltigVon(pflegeartGueltigVon);
			} 
			else 
			{
				zeitraum.setGueltigVon(iMonatsanfang);
			}
			
			if (pflegeartGueltigBis == null) 
			{
				zeitraum.setGueltigBis(iMonatsende);
			} 
			else if (pflegeartGueltigBis.isGreaterThanOrEqualTo(iMonatsende)) 
			{
				zeitraum.setGueltigBis(iMonatsende);
			} 
			else 
			{
				zeitraum.setGueltigBis(pflegeartGueltigBis);

                if (aufnahmeHist instanceof NachEntlassungsHistorie)
                {
                    zeitraum.setLetzterAnwesenheitstag(((NachEntlassungsHistorie)aufnahmeHist).iEntlasstagVormonat);
                }
			}

			// falls eine Zeitbox auf einen Entlassungsgrund zu pruefen ist
			if (aufnahmeHist.getEntlassungsgrund() != null) 
			{
				// The reason is taken from the cache so its full settings are available.
				Entlassungsgrund grund = iAbrechnungsCache.getEntlassungsgrund(aufnahmeHist.getEntlassungsgrund().getId());

				// Reason 100 becomes error 80 and the returned flag; any other validation failure
				// is rethrown.
				try
				{ 
					// Nun Zeitraum fuer letzten moeglichen Berechnungstag anlegen
					iLetzterEntlassungstag = zeitraum.getLetzterEntlassungstag(aufnahmeHist, iPflegeartenHist, iZeitraeume, entlassungsZeitraeume, iMonatsende, iMonatsende);

					// wenn kein Entlassungsgrund verlangt ist, dann den letzten moeglichen
					// Berechnungstag auf den letzten Tag des Wohngruppenbelegungszeitraums setzen 
					iLetzterEntlassungstagOhneGrund = aufnahmeHist.getGueltigBis();

					// wenn für die Entlassungsgruppe Leistungen definiert sein sollten, dann erzeuge auch Zeitboxen für diese
					// ein(e) weitere(r) Zeitbox/Zeitboxen wird/werden automatisch erzeugt, um entlassungsgrundabhaengige Leistungen
					// zu berechnen. So muss keine eigene Leistungsberechnung fuer den Entlassungsfall geschrieben werden.				
					createEntlassungsgrundAbhaengigeLeistungen(grund, zeitraum, aufnahmeHist);
				}
				catch (DanRowValidationException ex)
				{
					if (ex.getReason() != 100)
					{
						ErrorHandling.printStackTraceOfException(ex);
						throw ex;
					}
					fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 80, ex.getMessage(), iBewohner));
					fehlerIstAufgetreten = true;
				}
			}
			
			// den spaetesten Berechnungstag aller tatsaechlich belegten Zeitraeume merken
			if (zeitraum.getGueltigBis().isGreaterThan(iMaximalerBerechnungstag) && !aufnahmeHist.isNachEntlassungHistorie()) 
			{
				// Synthetic post-discharge histories do not raise the latest billing day, which
				// was set from the last day present.
				iMaximalerBerechnungstag = zeitraum.getGueltigBis();
			}

			// Zeitraeume sammeln
			ArrayList<Zeitraum> lZeitraumList = splitZeitraumForIPReg(zeitraum);
			for (int j = 0; j < lZeitraumList.size(); j++)
			{
				Zeitraum lZeitraum = lZeitraumList.get(j);
				// Pieces ending before the month or with end before start are left out.
				if (iMonatsanfang.isGreaterThan(lZeitraum.getGueltigBis())) 
				{
					continue;
				}
				// falls die gueltig_von-, gueltig_bis Zeiten nicht stimmen, dann den Zeitbox-Eintrag komplett
				// ueberspringen
				if (!lZeitraum.getGueltigBis().isGreaterThanOrEqualTo(lZeitraum.getGueltigVon())) 
				{
					continue;
				}
				
				iZeitraeume.add(lZeitraum);
			}
		}
		return fehlerIstAufgetreten;
	}

	/**
	 * Teilt den Zeitraum an den Grenzen der Intensivpflegehistorien in Bereiche
	 * mit und ohne Intensivpflege.
	 * @param pZeitraum Zu Teilender Zeitraum
	 * @return Liste mit Zeitraeumen
	 * @throws Exception
	 */
	private ArrayList<Zeitraum> splitZeitraumForIPReg(Zeitraum pZeitraum) throws Exception {
		// Intersects the period with the intensive-care histories and adds the gaps, giving sorted
		// pieces with and without intensive care; each piece is a copy that differs only in its
		// range. With one piece the original is returned.
		ArrayList<BereichHandler.Bereich<DanDate>> lAufnahmeHistZeitraum = new ArrayList<BereichHandler.Bereich<DanDate>>();
		ArrayList<BereichHandler.Bereich<DanDate>> lIntensivPflegeList = new ArrayList<BereichHandler.Bereich<DanDate>>();
		ArrayList<Zeitraum> pZeitraumList = new ArrayList<Zeitraum>();
		ArrayList<Intensivpflege_Historie> lIntensivpflegehistorien = null;
		BereichHandler<DanDate> lBereichHandler = new BereichHandler<DanDate>();
		BereichHandler.WBBereicheComparatorDanDateOhneZeit lComparator = new BereichHandler.WBBereicheComparatorDanDateOhneZeit();
		BereichHandler.WBBereicheChangerDanDateTag lChanger = new BereichHandler.WBBereicheChangerDanDateTag();
		BereichHandler.WBBereicheMergeHandlerDefault<DanDate> lMergeHandler = new BereichHandler.WBBereicheMergeHandlerDefault<DanDate>();

		lIntensivpflegehistorien = iCache.queryIntensivhistorien(pZeitraum.getGueltigVon(),
				pZeitraum.getGueltigBis());

		//Erstelle Liste der Intensivpflegehistorien
		for (Intensivpflege_Historie lHistorie : lIntensivpflegehistorien) {
			lIntensivPflegeList.add(new BereichHandler.WBBereich(lHistorie.getGueltigVon(), lHistorie.getGueltigBis()));
		}
		//Sortiere den BereichList
		lIntensivPflegeList = lBereichHandler.sort(lIntensivPflegeList, lComparator);

		//Erstelle einen Bereich mit dem Zeitraum
		lAufnahmeHistZeitraum.add(new BereichHandler.WBBereich(pZeitraum.getGueltigVon(), pZeitraum.getGueltigBis()));

		//Verschneide die Listen
		ArrayList<BereichHandler.Bereich<DanDate>> lBereicheList = lBereichHandler.getLogicalAND(
				lAufnahmeHistZeitraum, lIntensivPflegeList, lComparator, lChanger, lMergeHandler);
		//Fuege dort die leeren Bereiche mit der Funktion sucheLeereBereiche
		lBereicheList
				.addAll(lBereichHandler.sucheLeereBereiche(pZeitraum.getGueltigVon(), pZeitraum.getGueltigBis(), lIntensivPflegeList,
						lComparator, lChanger, lMergeHandler));

		//Den BereichList erneut sortieren
		lBereicheList = lBereichHandler.sort(lBereicheList, lComparator);

		//Erzeugen des Array mit den zu teilenden Zeitraeumen
		if (lBereicheList.size() > 1) {
			for (BereichHandler.Bereich<DanDate> lBereich : lBereicheList) {
				//Erstelle den Klon des Zeitraums
				Zeitraum lClone = (Zeitraum) pZeitraum.clone();
				lClone.setGueltigVon((DanDate) lBereich.getVon());
				lClone.setGueltigBis((DanDate) lBereich.getBis());

				pZeitraumList.add(lClone);
			}
		} else {
			//Bei hoechstens einem Bereich wird der Zeitraum nicht gesplittet
			pZeitraumList.add(pZeitraum);
		}

		return pZeitraumList;
	}

	private void createEntlassungsgrundAbhaengigeLeistungen(Entlassungsgrund grund,
			Zeitraum zeitraum, Aufnahmehistorie aufnahmeHist) throws Exception {

		// Extras run from the day after the period end to an end taken from the history, the month
		// end when the reason says so, or the period end plus the reason's days; always clipped to
		// the month.
		DanDate berechnungsEnde = null;

		if (aufnahmeHist.getEndedatumZusatzleistungen() == null) {

			berechnungsEnde = zeitraum.getGueltigBis().clone();

			if (grund.getBerechnungBisMonatsendeZusatzleistung()){
				berechnungsEnde = iMonatsende;
			} else if (grund.getMaximaleTageBerechnenZusatzleistung() != null) {
				int zusatzTage = grund.getMaximaleTageBerechnenZusatzleistung().intValue();
				berechnungsEnde = berechnungsEnde.addDays(zusatzTage);
			}
		} else {
			berechnungsEnde = aufnahmeHist.getEndedatumZusatzleistungen();
		}

		if (berechnungsEnde.isGreaterThan(iMonatsende)){
			berechnungsEnde = iMonatsende;
		}

		DanDate berechnungsAnfang = zeitraum.getGueltigBis().getNextDay();

		if (berechnungsEnde.isGreaterThanOrEqualTo(berechnungsAnfang)) {
			createZusaetzlicheLeistungen(grund, berechnungsAnfang, berechnungsEnde,
					zeitraum.getKostentraegerArt(), zeitraum.getPflegeartId());
		}
	}

	private boolean createZusaetzlicheLeistungen(Entlassungsgrund grund, DanDate pBerechnungsAnfang,
			DanDate pBerechnungsEnde, KostentraegerArt kostentraegerArt,
			Long pPflegeartId) throws Exception {

		// For each extra of the reason, uses its own service or all services of its type in the
		// month, clips the range to the service's validity and creates a non-regular position with
		// the reason's rate applied to the valid price. Returns true if any position was added.
		boolean isZusatzleistungAngefallen = false;

		ArrayList zusaetzlicheLeistungen = VerminderteLeistung.queryZusatzLeistungen(grund);
		for (int i = 0; i < zusaetzlicheLeistungen.size(); i++) {
			VerminderteLeistung zusatzLeistung = (VerminderteLeistung) zusaetzlicheLeistungen
					.get(i);

			ArrayList leistungen = null;

			//zusatzLeistung kann eine Leistung und einen Leistungstyp enthalten
			if (zusatzLeistung.getLeistung() != null) {
				//leistung bereits vorhanden
				Leistung leistung = zusatzLeistung.getLeistung();
				//Das Sachkonto wird einzeln abgefragt, nicht innerhalb des Leistung ladens
				Sachkonto sachkonto = stammdatenQuery.getSachkonto(leistung.getSachkonto()
						.getId());
				// The ledger account is loaded separately and set on the service.
				leistung.setSachkonto(sachkonto);

				leistungen = new ArrayList(1);
				leistungen.add(leistung);
			} else {
				//Lade alle Leistungen des Typs im Abrechnungsmonat
				ArrayList leistungstypen = new ArrayList(1);
				leistungstypen.add(zusatzLeistung.getLeistungstyp());

				leistungen = Leistung.queryLeistungen(leistungstypen, iMonatsanfang, iMonatsende,
						false, false);
			}

			for (int k = 0; k < leistungen.size(); k++) {
				Leistung leistung = (Leistung) leistungen.get(k);
				Einheit einheit = leistung.getEinheit();
				RechnungsPosition position = createNewRechnungsPosition(leistung, pPflegeartId);

				//Berechnungszeitraum auf die Gueltigkeit der Leistung begrenzen
				DanDate von = pBerechnungsAnfang;
				DanDate bis = pBerechnungsEnde;
				DanDate leistungVon = leistung.getGueltigVon();
				DanDate leistungBis = leistung.getGueltigBis();
				if ((leistungVon != null) && (leistungVon.isGreaterThan(von))) {
					von = leistungVon;
				}
				if ((leistungBis != null) && (bis.isGreaterThan(leistungBis))) {
					bis = leistungBis;
				}

				double anzahl = 1.0;
				if (einheit.equals(Einheit.TAG)) {
					// Day units count inclusive days within the month; a range clipped to nothing
					// gives zero or less and is skipped.
					anzahl = bis.getDay() - von.getDay() + 1;
				}

				if (anzahl > 0) {
					position.setAnzahl(new Double(anzahl));
					position.setBewohner(iBewohner);
					position.setGueltigVon(von);
					position.setGueltigBis(bis);
					position.setKostentraegerArt(kostentraegerArt);
					position.setRegelmaessig(Boolean.FALSE);
					position.setVeraenderungsgrund(grund);

					Preis preis = getGueltigenPreis(leistung, position.getGueltigVon(), position
							.getGueltigBis(), position);
					if (preis != null) {
						if (preis.getBetrag() != null) {

							position.setBetrag(preis.getBetrag().multiply(//
									zusatzLeistung.getProzentsatz().getValue()));

							getPositionen().add(position);

							isZusatzleistungAngefallen = true;
						}
					}
				}
			}
		}

		return isZusatzleistungAngefallen;
	}

	/**
	 * Erzeugt fuer jeden Zeitraum der eine begonnene Pflegestufe enthaelt genau
	 * mindestens einen Zeitraum, mindestens dann zwei, wenn die Grenzen der
	 * Gueltigkeit der Pflegestufenhistorie ungleich der des Zeitraums sind.
	 */
	private void createPflegestufenAbhaengigeZeitraeume() {
		// For each care level history, rebuilds the period list: overlapping periods are cut into
		// pieces before, inside and after it, and only the inside piece carries the level.
		// Histories without dates are widened to the month in place. Example: period 1 to 31,
		// level from 10 to 20 gives 1 to 9, 10 to 20 with level, and 21 to 31.
		Pflegestufenhistorie pflegestufenHist = null;
		Zeitraum zeitraum = null;
		Zeitraum newZeitraum = null;

		for (int i = 0; i < pflegestufenHistListe.size(); i++) {
			pflegestufenHist = (Pflegestufenhistorie) pflegestufenHistListe.get(i);

			if (pflegestufenHist.getGueltigVon() == null) {
				pflegestufenHist.setGueltigVon(iMonatsanfang);
			}

			if (pflegestufenHist.getGueltigBis() == null) {
				pflegestufenHist.setGueltigBis(iMonatsende);
			}

			ArrayList newZeitraeume = new ArrayList();

			for (int k = 0; k < iZeitraeume.size(); k++) {
				zeitraum = (Zeitraum) iZeitraeume.get(k);

				// es muss einen Ueberlapper geben
				if ((zeitraum.getGueltigBis().isGreaterThanOrEqualTo(pflegestufenHist
						.getGueltigVon())) //
						&& (pflegestufenHist.getGueltigBis().isGreaterThanOrEqualTo(zeitraum
								.getGueltigVon()))) {
					if ((zeitraum.getGueltigVon().isGreaterThanOrEqualTo(pflegestufenHist
							.getGueltigVon()))
							&& (pflegestufenHist.getGueltigBis().isGreaterThanOrEqualTo(zeitraum
									.getGueltigBis()))) {
						// der Zeitraum liegt vollstaendig innerhalb der Historie
						zeitraum.setPflegestufeId(pflegestufenHist.getPflegestufe().getId());
						newZeitraeume.add(zeitraum);

					} else if ((zeitraum.getGueltigVon().isGreaterThanOrEqualTo(pflegestufenHist
							.getGueltigVon()))
							&& (zeitraum.getGueltigBis().isGreaterThan(pflegestufenHist
									.getGueltigBis()))) {
						// der Zeitraum beginnt mit der Historie und endet
						// hinter dem Ende
						// der Historie
						newZeitraum = (Zeitraum) zeitraum.clone();
						newZeitraum.setPflegestufeId(pflegestufenHist.getPflegestufe().getId());
						newZeitraum.setGueltigBis(pflegestufenHist.getGueltigBis());
						newZeitraeume.add(newZeitraum);

						newZeitraum = (Zeitraum) zeitraum.clone();
						newZeitraum.setGueltigVon(pflegestufenHist.getGueltigBis().getNextDay());
						newZeitraeume.add(newZeitraum);

					} else if ((pflegestufenHist.getGueltigVon().isGreaterThan(zeitraum
							.getGueltigVon()))
							&& (pflegestufenHist.getGueltigBis().isGreaterThanOrEqualTo(zeitraum
									.getGueltigBis()))) {
						// der Zeitraum beginnt vor der Historie und endet mit
						// der Historie
						newZeitraum = (Zeitraum) zeitraum.clone();
						newZeitraum.setGueltigBis(pflegestufenHist.getGueltigVon()
								.getPreviousDay());
						newZeitraeume.add(newZeitraum);

						newZeitraum = (Zeitraum) zeitraum.clone();
						newZeitraum.setPflegestufeId(pflegestufenHist.getPflegestufe().getId());
						newZeitraum.setGueltigVon(pflegestufenHist.getGueltigVon());
						newZeitraeume.add(newZeitraum);

					} else {
						// der Zeitraum beginnt vor der Historie und endet hinter
						// der Historie
						newZeitraum = (Zeitraum) zeitraum.clone();
						newZeitraum.setGueltigBis(pflegestufenHist.getGueltigVon()
								.getPreviousDay());
						newZeitraeume.add(newZeitraum);

						newZeitraum = (Zeitraum) zeitraum.clone();
						newZeitraum.setPflegestufeId(pflegestufenHist.getPflegestufe().getId());
						newZeitraum.setGueltigVon(pflegestufenHist.getGueltigVon());
						newZeitraum.setGueltigBis(pflegestufenHist.getGueltigBis());
						newZeitraeume.add(newZeitraum);

						newZeitraum = (Zeitraum) zeitraum.clone();
						newZeitraum.setGueltigVon(pflegestufenHist.getGueltigBis().getNextDay());
						newZeitraeume.add(newZeitraum);
					}
				} else {
					newZeitraeume.add(zeitraum);
				}
			}

			// Each history sees the pieces produced by the histories before it.
			iZeitraeume = newZeitraeume;
		}
	}

	/**
	 * Erzeugt plus alle bestehenden Zeitraeume mindestens einen Zeitraum, wenn
	 * der Kostentraeger Sozialhilfe ist.
	 */
	private void createKostentraegerAbhaengigeZeitraeume() {
		// The same cutting as for care levels, for social-welfare relations only: the inside piece
		// gets the social-welfare payer type, other pieces keep theirs.
		KostentraegerBeziehung beziehung = null;
		Zeitraum zeitraum = null;
		Zeitraum newZeitraum = null;

		for (int i = 0; i < iKostentraegerBeziehungen.size(); i++) {
			beziehung = (KostentraegerBeziehung) iKostentraegerBeziehungen.get(i);

			DanDate beziehungGueltigVon = beziehung.getGueltigVon();
			DanDate beziehungGueltigBis = beziehung.getGueltigBis();

			if (beziehungGueltigVon == null) {
				beziehungGueltigVon = iMonatsanfang;
			}

			if (beziehungGueltigBis == null) {
				beziehungGueltigBis = iMonatsende;
			}

			if (beziehung.getKostentraegerArt().equals(
					KostentraegerArt.createSozialhilfeKostentraegerArt())) {
				ArrayList newZeitraeume = new ArrayList();

				for (int k = 0; k < iZeitraeume.size(); k++) {
					zeitraum = (Zeitraum) iZeitraeume.get(k);

					// es muss einen ueberlapper geben
					if ((zeitraum.getGueltigBis().isGreaterThanOrEqualTo(beziehungGueltigVon)) //
							&& (beziehungGueltigBis.isGreaterThanOrEqualTo(zeitraum.getGueltigVon()))) {
						if ((zeitraum.getGueltigVon().isGreaterThanOrEqualTo(beziehungGueltigVon))
								&& (beziehungGueltigBis.isGreaterThanOrEqualTo(zeitraum
										.getGueltigBis()))) {
							// der Zeitraum liegt vollstaendig innerhalb der
							// Beziehung
							zeitraum.setKostentraegerArt(KostentraegerArt
									.createSozialhilfeKostentraegerArt());
							newZeitraeume.add(zeitraum);

						} else if ((zeitraum.getGueltigVon().isGreaterThanOrEqualTo(beziehungGueltigVon))
								&& (zeitraum.getGueltigBis().isGreaterThan(beziehungGueltigBis))) {
							// der Zeitraum beginnt mit der Beziehung und endet
							// hinter dem Ende der Beziehung
							newZeitraum = (Zeitraum) zeitraum.clone();
							newZeitraum.setKostentraegerArt(KostentraegerArt
									.createSozialhilfeKostentraegerArt());
							newZeitraum.setGueltigBis(beziehungGueltigBis);
							newZeitraeume.add(newZeitraum);

							newZeitraum = (Zeitraum) zeitraum.clone();
							newZeitraum.setGueltigVon(beziehungGueltigBis.getNextDay());
							newZeitraeume.add(newZeitraum);

						} else if ((beziehungGueltigVon.isGreaterThan(zeitraum.getGueltigVon()))
								&& (beziehungGueltigBis.isGreaterThanOrEqualTo(zeitraum
										.getGueltigBis()))) {
							// der Zeitraum beginnt vor der Beziehung und endet
							// mit der Beziehung
							newZeitraum = (Zeitraum) zeitraum.clone();
							newZeitraum.setGueltigBis(beziehungGueltigVon.getPreviousDay());
							newZeitraeume.add(newZeitraum);

							newZeitraum = (Zeitraum) zeitraum.clone();
							newZeitraum.setKostentraegerArt(KostentraegerArt
									.createSozialhilfeKostentraegerArt());
							newZeitraum.setGueltigVon(beziehungGueltigVon);
							newZeitraeume.add(newZeitraum);

						} else {
							// der Zeitraum beginnt vor der Beziehung und endet
							// hinter der Beziehung
							newZeitraum = (Zeitraum) zeitraum.clone();
							newZeitraum.setGueltigBis(beziehungGueltigVon.getPreviousDay());
							newZeitraeume.add(newZeitraum);

							newZeitraum = (Zeitraum) zeitraum.clone();
							newZeitraum.setKostentraegerArt(KostentraegerArt
									.createSozialhilfeKostentraegerArt());
							newZeitraum.setGueltigVon(beziehungGueltigVon);
							newZeitraum.setGueltigBis(beziehungGueltigBis);
							newZeitraeume.add(newZeitraum);

							newZeitraum = (Zeitraum) zeitraum.clone();
							newZeitraum.setGueltigVon(beziehungGueltigBis.getNextDay());
							newZeitraeume.add(newZeitraum);

						}
					} else {
						newZeitraeume.add(zeitraum);
					}
				}

				iZeitraeume = newZeitraeume;
			}
		}
	}

	/**
	 * Fuegt einen Hinweis hinzu, dass die Einheit der Leistung nicht zu den
	 * auszuzahlenden Einheiten passt.
	 *
	 * @param pLeistung
	 * @param pAbwesenheit
	 */
	private void addHinweisFalscheEinheit(Leistung pLeistung, RechnungsAbwesenheit pAbwesenheit)
			throws Exception {
		// Hint 14 ending with the allowed payout units, separated by commas.
		String text = Messages_Abrechnung.getString("Leistungsplanung.error.EINHEIT_AUSZAHL_LEISTUNG");
		text = text.replace("<leistung>", pLeistung.toString());
		text = text.replace("<abwesenheit>", pAbwesenheit.toString());
		// Erstelle Text mit auszuzahlenden Einheiten
		int i = 0;
		for (Einheit einheit : Einheit.getAuszuzahlendeLeistungEinheiten()) {
			if (i > 0)
				text += ",";
			text += " " + einheit;
			i++;
		}

		fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS,
				14, //
				text, iBewohner));
	}

	/**
	 * Marks only positions of home-cost service types.
	 */
	protected void setzeHeimkostenPositionenFehlerhaft() {
		for (RechnungsPosition position : getPositionen()) {
			Leistungstyp leistungstyp = position.getLeistung().getLeistungstyp();

			if (Leistungstyp.isHeimkostenLeistungstyp(leistungstyp)) {
				position.setFehlerhaft();
			}
		}
	}

	/**
	 * Erzeugt die automatischen Rechnungspositionen passend zu den gegebenen
	 * Preis auf Basis einer Leistung mit Leistungstyp.
	 *
	 * Da ein Preis noch nicht den genauen Bereich der zugehoerigen Pflegeart
	 * enthaelt, muss dieser noch ermittelt werden.
	 *
	 * @param pPreis
	 * @param pZeitraum Enthaelt das Ergebnis der Bereichsanalyse im Hinblick auf Pflegeart und Kostentraeger
	 * @param pFehlerIstAufgetreten Flag
	 * @return ArrayList von RechnungenPosition
	 * @throws Exception
	 */
	private ArrayList<RechnungsPosition> createAutomatischeRechnungspositionen(Preis pPreis, Zeitraum pZeitraum,
			boolean pFehlerIstAufgetreten) throws Exception {
		//Ermittle zuerst die zuzugrundeliegende Leistung
		Leistung lLeistung = pPreis.getLeistung();
		// For care-fund auto services of the two types tested here, nothing is created unless a
		// care grade 1 to 5 exists in the price range. Otherwise each payer range of the price
		// yields one position, with a missing amount set to zero.
		boolean lPflegekassenAutoLeistung = isPflegekassenAutoLeistung(lLeistung);

		if (lPflegekassenAutoLeistung && //Nicht abrechnen, wenn im Zeitraum kein Pflegegrad 1 bis 5 vorliegt
				(Leistungstyp.createTyp43bSGBXI().equals(lLeistung.getLeistungstyp())
						|| Leistungstyp.createTyp84Abs9SGBXI().equals(
						lLeistung.getLeistungstyp()))) {
			ArrayList<Pflegestufenhistorie> lHistorie = iCache.queryPflegestufenhistorie(pPreis
					.getGueltigVon(), pPreis.getGueltigBis());
			if (!lHistorie.stream().anyMatch(h -> h.getPflegestufe().isGrad1_5())) {
				return new ArrayList();
			}
		}
		// erzeuge die Rechnungspositionen pro Bereich einer Bereichliste (Pflege und Kostentraeger)
		return createPositionsListProBereichList((BereichHandler.Bereich) pPreis, lPflegekassenAutoLeistung, pZeitraum,
				pBereich -> {
					try {

						// Each piece gets its own copy of the price with the piece's range.
						Preis lClone = (Preis) pPreis.clone();
						lClone.setGueltigVon((DanDate) pBereich.getVon());
						lClone.setGueltigBis((DanDate) pBereich.getBis());
						//Erzeugen die Rechnungposition
						RechnungsPosition lPosition = createAutomatischeRechnungsposition(lClone, pZeitraum, pFehlerIstAufgetreten);
						if (lPosition.getBetrag() == null) {
							lPosition.setBetrag(Money.createMoneyMitBetragNull());
						}
						return lPosition;
					} catch (Exception lEx) {
						throw new DanWrappedRunTimeException(lEx);
					}

				});
	}


	/**
	 * Cuts the range into ranges of the payer type implied by the period's care type and applies
	 * the generator to each piece.
	 */
	private ArrayList<RechnungsPosition> createPositionsListProBereichList(BereichHandler.Bereich<DanDate> pPreis,
			boolean pPflegekassenAutoLeistung,
			Zeitraum pZeitraum,
			Function<BereichHandler.Bereich<DanDate>, RechnungsPosition> pGeneratePosition) throws Exception {
		ArrayList<RechnungsPosition> lArrayList = new ArrayList<RechnungsPosition>();
		ArrayList<BereichHandler.Bereich<DanDate>> lPositionsBereiche = getKostentraegerBereiche(pPreis, getKassenArt(pZeitraum.getPflegeartId()),
				pPflegekassenAutoLeistung);
		for (BereichHandler.Bereich<DanDate> lBereich : lPositionsBereiche) {
			lArrayList.add(pGeneratePosition.apply(lBereich));
		}
		return lArrayList;
	}

	//Ermittelt aufgrund der Pflegeart die KostentraegerArt
	private KostentraegerArt getKassenArt(Long pPflegeartID) throws Exception{
		// Short-term care of type 39c SGB V is billed to health insurance, everything else to the
		// care fund.
		Pflegeart lPflegeart = iAbrechnungsCache.getPflegeart(pPflegeartID);
		if (lPflegeart != null && PflegeartTyp.KURZZEITPFLEGE_39c_SGB_V.equals(lPflegeart.getTyp())){
			return KostentraegerArt.createKrankenkasseKostentraegerArt();
		} else {
			return KostentraegerArt.createPflegekasseKostentraegerArt();
		}
	}

  /**
   * Hier wird zu einem gegebenen Preis geprüft über welche möglichen versteckten übergreifenden
   * Kostenträgerbeziehungen sich der Preis wirklich erstreckt, und so mehrere Preispositionen
   * erzeugt werden
   * Zur Erstellung von Bereichen wird der BereichHandler benutzt welcher nach einem Merge-Verfahren
   * arbeitet :)
   * 
   * @param pPreis der Preis welcher aufgesplittet werden soll
   * @param pArt die Kostenträgerart über welche der Preis gesplittet werden soll
   * @param pNurKostentraegerBereiche wenn true, liefert diese Methode nur die Bereiche zurück
   *          an denen der Kostenträger aktiv ist, wenn false dann die kompletten Bereiche des Preises
   * @return Liste von Bereichen, die den Preis gesplittet wiedergeben
   * @throws Exception
   */
  private ArrayList<BereichHandler.Bereich<DanDate>> getKostentraegerBereiche(BereichHandler.Bereich<DanDate> pPreis,
      KostentraegerArt pArt, boolean pNurKostentraegerBereiche) throws Exception {
    // Without cost splitting the range comes back unchanged. Example: price 1 to 31 and care-fund
    // relation 10 to 31 give 10 to 31 with pNurKostentraegerBereiche, and additionally 1 to 9
    // without it, appended after the relation range.
    ArrayList<BereichHandler.Bereich<DanDate>> lPositionsBereiche = new ArrayList<>();
    lPositionsBereiche.add(pPreis);
    if (getAbrechnungsCache().getKostenaufteilung().isActive(iMonatsanfang)) {
      BereichHandler<DanDate> lBereichHandler = new BereichHandler<>();
      BereichHandler.WBBereicheComparatorDanDateOhneZeit lComparator = new BereichHandler.WBBereicheComparatorDanDateOhneZeit();
      BereichHandler.WBBereicheChangerDanDateTag lChanger = new BereichHandler.WBBereicheChangerDanDateTag();
      BereichHandler.WBBereicheMergeHandlerDefault<DanDate> lMergeHandler = new BereichHandler.WBBereicheMergeHandlerDefault<>();
      ArrayList<BereichHandler.Bereich<DanDate>> lKassenBereiche = new ArrayList<>();
      for (KostentraegerBeziehung lBeziehung : iKostentraegerBeziehungen) {
        if (pArt.equals(lBeziehung.getKostentraegerArt())) {
          ((ArrayList) lKassenBereiche).add(lBeziehung);
        }
      }
      lKassenBereiche = lBereichHandler.zusammenfuegenAlleZeitueberlappungen(lBereichHandler.sort(lKassenBereiche, lComparator),
          lComparator, lChanger, lMergeHandler);
      lPositionsBereiche = lBereichHandler.getLogicalAND(lPositionsBereiche, lKassenBereiche, lComparator, lChanger, lMergeHandler);

      // Wenn nicht gewünscht dass nur die Kostenträgerbereiche zurück
      // geliefert werden sollen, dann wird alle Zeit hingezuaddiert, an denen
      // der Preis gemeint ist, nur kein Kostenträger aktiv war
      if (!pNurKostentraegerBereiche) {
        lPositionsBereiche.addAll(((BereichHandler) lBereichHandler).sucheLeereBereiche(pPreis.getVon(), pPreis.getBis(),
            lPositionsBereiche, lComparator, lChanger, lMergeHandler));
      }
    }
    return lPositionsBereiche;
  }

  /**
   * Erzeugt zu einem automatischen Preis die Rechnungsposition für den
   * übergebenen Zeitraum mit Anzahl, Betrag und Betrag der Pflegekasse
   * 
   * @param pPreis
   * @param pZeitraum
   * @param fehlerIstAufgetreten wenn true, wird die Position als fehlerhaft markiert
   * @return RechnungsPosition
   */
  private RechnungsPosition createAutomatischeRechnungsposition(Preis pPreis, Zeitraum pZeitraum, boolean fehlerIstAufgetreten)
      throws Exception {
    // The payer type comes from the period, or from the service for care-fund auto services;
    // quantity and both amounts are derived from unit and range, and the period's discharge reason
    // becomes the change reason.
    Leistung lLeistung = pPreis.getLeistung();
    RechnungsPosition lRechnungsPosition = createNewRechnungsPosition(lLeistung, pZeitraum.getPflegeartId());
    lRechnungsPosition.setBewohner(iBewohner);
    lRechnungsPosition.setKostentraegerArt(pZeitraum.getKostentraegerArt());

    if (isPflegekassenAutoLeistung(lLeistung)) {
      lRechnungsPosition.setKostentraegerArt(lLeistung.getKostentraegerArt());
    }

    lRechnungsPosition.setGueltigVon(pPreis.getGueltigVon());
    lRechnungsPosition.setGueltigBis(pPreis.getGueltigBis());
    lRechnungsPosition.setAnzahl(
        getAnzahl(lLeistung.getEinheit(), pPreis.getGueltigVon(), pPreis.getGueltigBis(), iMonatsanfang, iMonatsende, lLeistung, null, iCache, danConnection));
    lRechnungsPosition.setBetrag(berechnePreis(lLeistung.getEinheit(), pPreis.getBetrag(), pPreis.getGueltigVon(),
        pPreis.getGueltigBis(), lRechnungsPosition));
    lRechnungsPosition.setBetragPflegekasse(
        berechnePreis(lLeistung.getEinheit(), pPreis.getBetragPflegekasse(), pPreis.getGueltigVon(), pPreis.getGueltigBis(), null));

    // Beträge von Eigenanteilen Kurzzeit müssen negativ sein
    if (Leistungstyp.createTypEigenanteilKurzzeit().equals(lRechnungsPosition.getLeistung().getLeistungstyp())) {
      lRechnungsPosition.setBetrag(lRechnungsPosition.getBetrag().negate());
    }
    if (fehlerIstAufgetreten) {
      lRechnungsPosition.setFehlerhaft();
    }
    lRechnungsPosition.setVeraenderungsgrund(pZeitraum.getEntlassungsgrund());
    return lRechnungsPosition;
  }

  /**
   * berechnet den korrekten Preis
   * 
   * @param pEinheit
   *          : Zeiteinheit für die der Preis ermittelt werden soll (Tag/Monat/...)
   * @param pEinzelpreis
   *          : zeiteinheitbezogener Preis
   * @param pGueltigVon
   *          : erster Tag für den der Preis zutrifft
   * @param pGueltigBis
   *          : letzter Tag für den der Preis zutrifft
   * @param pPosition
   *          kann null sein; ist sie gesetzt und die Kostenaufteilung aktiv, wird der
   *          Betrag über die Position ermittelt
   * @return Money korrekt anteiliger Gesamtpreis
   */
  private Money berechnePreis(Einheit pEinheit, Money pEinzelpreis, DanDate pGueltigVon, DanDate pGueltigBis, RechnungsPosition pPosition) {
    // Day, factor, kilometre and hour prices pass through unchanged; monthly prices stay whole for
    // a full month and are prorated by days otherwise. Example: 300 for days 11 to 30 of a 30-day
    // month gives 200. Under cost splitting with a position, monthly prices go through the
    // incontinence or broken-period rules instead.
    if (pEinheit.equals(Einheit.TAG) || pEinheit.equals(Einheit.FAKTOR) || pEinheit.equals(Einheit.KILOMETER)
        || pEinheit.equals(Einheit.STUNDE)) {
      // Zeiteinheit Tag, dabei Gültigkeitszeitraum des Preises frei -> Preis wird unveraendert uebernommen
      return pEinzelpreis;
    }
    if (pEinzelpreis == null) {
      // kein Preis hinterlegt
      return null;
    }

    if (pEinheit.equals(Einheit.MONAT)) {
      try {
        if (iMonatsanfang.isGreaterThanOrEqualTo(pGueltigVon) && pGueltigBis.isGreaterThanOrEqualTo(iMonatsende)) {
          // Preis wurde im ganzen Monat vereinbart -> Preis wird unveraendert uebernommen
          if (pPosition != null && iAbrechnungsCache.getKostenaufteilung().isActive(iMonatsanfang)) {
            // The amount is set first because the incontinence rule reads it from the position.
            pPosition.setBetrag(pEinzelpreis);
            return getBetragAngebrochenerZeitraumInkoRegel(pPosition.getLeistung(), pPosition);
          } else {
            return pEinzelpreis;
          }
        } else {
          if (pPosition != null && iAbrechnungsCache.getKostenaufteilung().isActive(iMonatsanfang)) {
            // A temporary agreement with service and price lets the agreed-service proration
            // handle automatic positions.
            VereinbarteLeistung lVereinbarteLeistung = new VereinbarteLeistung();
            lVereinbarteLeistung.setLeistung(pPosition.getLeistung());
            lVereinbarteLeistung.setEinzelpreis(pEinzelpreis);
            pPosition.setBetrag(pEinzelpreis);
            return getBetragImAngebrochenenZeitraum(lVereinbarteLeistung, pEinheit, pPosition);
          }
        }
      } catch (Exception lEx) {
        throw new DanWrappedRunTimeException(lEx);
      }
      // Preis im Monat nur anteilig vereinbart -> Tage, an den der Preis gezahlt wird,
      // werden durch die Tage des Monats geteilt, um auf einen Einzelpreis zu
      // kommen, dann werden aber wiederum die Tage, an den der Preis berechnet wird, mit dem Einzelpreis
      // multipliziert
      double anzTage = pGueltigBis.getDay() - pGueltigVon.getDay() + 1;
      return pEinzelpreis.multiply(anzTage / iMonatsende.getDay());
    } else {
      // sonstige Zeiteinheiten bislang nicht realsiert
      String meldungText = resources.getString("error.einheit.part1") + " " + pEinheit + " " + resources.getString("error.einheit.part3");
      // Other units give error 12 and no amount.
      fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 12, meldungText, iBewohner));
      return null;
    }
  }

  // Berechnet den anteiligen Preis für einen Zeitraum, bezogen auf einen
  // alten Zeitraum, für den der Einzelpreis galt
  public static Money berechnePreisMitAltemZeitraum(Einheit pEinheit, Money pEinzelpreis, DanDate pGueltigVon, DanDate pGueltigBis,
      DanDate pGueltigVonAlt, DanDate pGueltigBisAlt, DanDate pMonatsanfang, DanDate pMonatsende) {
    // Day and factor prices pass through; monthly prices are prorated against the old range.
    // Example: old range the whole 30-day month and new range 10 days give a third; old range days
    // 11 to 30 and new range 11 to 20 give half.
    if (pEinheit.equals(Einheit.TAG) || pEinheit.equals(Einheit.FAKTOR)) {
      // Zeiteinheit Tag, dabei Gültigkeitszeitraum des Preises frei -> Preis wird unveraendert uebernommen
      return pEinzelpreis;
    }
    if (pEinzelpreis == null) {
      // kein Preis hinterlegt
      return null;
    }

    if (pEinheit.equals(Einheit.MONAT)) {
      // Der neue Zeitraum entspricht dem alten. Der Preis bleibt gleich.
      if (pGueltigVon.equals(pGueltigVonAlt) && pGueltigBis.equals(pGueltigBisAlt)) {
        return pEinzelpreis;
      }
      // Die Tage des neuen Zeitraums werden durch die Tage geteilt, für die der
      // Einzelpreis galt, und mit dem Einzelpreis multipliziert
      double anzTage = pGueltigBis.getDay() - pGueltigVon.getDay() + 1;
      double teiler = 0;
      if (pMonatsanfang.isGreaterThanOrEqualTo(pGueltigVonAlt) && pGueltigBisAlt.isGreaterThanOrEqualTo(pMonatsende)) {
        // Alter Zeitraum umfasst den ganzen Monat -> Teiler sind die Tage des Monats
        teiler = pMonatsende.getDay();
      } else {
        // Alter Zeitraum nur anteilig im Monat -> Teiler sind die Tage des alten Zeitraums
        teiler = pGueltigBisAlt.getDay() - pGueltigVonAlt.getDay() + 1;
      }
      return pEinzelpreis.multiply(anzTage / teiler);
    }
    // Für sonstige Zeiteinheiten wird der Einzelpreis einfach zurückgegeben
    return pEinzelpreis;
  }

  /**
   * Anzahl ermitteln
   * 
   * @param pEinheit
   *          : Zeiteinheit für die die Anzahl berechnet werden soll
   * @param pGueltigVon
   *          : Start des Gültigkeitszeitraums
   * @param pGueltigBis
   *          : Ende des Gültigkeitszeitraums
   * @param pMonatsAnfang
   *          : Anfang des Abrechnungsmonats
   * @param pMonatsEnde
   *          : Ende des Abrechnungsmonats
   * @param pLeistung
   *          zu der die Anzahl ermittelt werden soll
   * @param pVereinbarteLeistung
   *          kann Null sein wenn das sich der Zeitraum nicht auf eine vereinbarte
   *          Leistung sondern auf eine Pflegekassen oder Staffellesitung bezieht
   * @param pCache
   *          kann null sein
   * @throws Exception
   */
  protected static Double getAnzahl(
      Einheit pEinheit,
      DanDate pGueltigVon,
      DanDate pGueltigBis,
      DanDate pMonatsAnfang,
      DanDate pMonatsEnde,
      Leistung pLeistung,
      VereinbarteLeistung pVereinbarteLeistung,
      LeistungsplanungsCache pCache,
      DanConnection pDanConnection) throws Exception {
    return getAnzahl(pEinheit,
        pGueltigVon,
        pGueltigBis,
        pMonatsAnfang,
        pMonatsEnde,
        null,
        pLeistung,
        pVereinbarteLeistung,
        pCache,
        pDanConnection);
  }

  /**
   * siehe andere Implementierung der Methode
   */
  private static Double getAnzahl(
                          Einheit pEinheit,
                          DanDate pGueltigVon,
                          DanDate pGueltigBis,
                          DanDate pMonatsAnfang,
                          DanDate pMonatsEnde,
                          Double pDefaultWert,
                          Leistung pLeistung,
                          VereinbarteLeistung pVLeistung,
                          LeistungsplanungsCache pCache,
                          DanConnection pDanConnection) throws Exception {
    return getAnzahl(pEinheit,
        pGueltigVon,
        pGueltigBis,
        pMonatsAnfang,
        pMonatsEnde,
        pDefaultWert,
        null,
        null,
        false,
        pLeistung,
        pVLeistung,
        pCache,
        pDanConnection);
  }

  /**
   * Anzahl ermitteln
   * 
   * @param pEinheit
   *          : Zeiteinheit für die die Anzahl berechnet werden soll
   * @param pGueltigVon
   *          : Start des Gültigkeitszeitraums
   * @param pGueltigBis
   *          : Ende des Gültigkeitszeitraums
   * @param pMonatsAnfang
   *          : Anfang des Abrechnungsmonats
   * @param pMonatsEnde
   *          : Ende des Abrechnungsmonats
   * @param pDefaultWert
   *          Default Anzahl
   * @param pAnzahl
   *          ursprüngliche Anzahl; ist sie negativ, wird auch das Ergebnis negativ
   * @param pImEinzelnachweisGespeicherteDauer
   *          Teiler für die anteilige Anzahl statt der Tage des Monats, kann null sein
   * @param pImEinzelnachweisGespeicherteDauerNichtBerücksichtigen
   *          wenn true, wird bei der Einheit Faktor nicht der Durchschnitt des Mandanten genommen
   * @param pLeistung
   *          zu der die Anzahl ermittelt werden soll
   * @param pVLeistung
   *          kann Null sein wenn das sich der Zeitraum nicht auf eine vereinbarte Leistung
   *          sondern auf eine Pflegekassen oder Staffellesitung bezieht
   * @param pCache
   *          kann null sein
   * @throws Exception
   */
  public static Double getAnzahl(
                          Einheit pEinheit,
                          DanDate pGueltigVon,
                          DanDate pGueltigBis,
                          DanDate pMonatsAnfang,
                          DanDate pMonatsEnde,
                          Double pDefaultWert,
                          Double pAnzahl,
                          Integer pImEinzelnachweisGespeicherteDauer,
                          boolean pImEinzelnachweisGespeicherteDauerNichtBerücksichtigen,
                          Leistung pLeistung,
                          VereinbarteLeistung pVLeistung,
                          LeistungsplanungsCache pCache,
                          DanConnection pDanConnection)
          throws Exception {
    // A negative original quantity turns a positive result negative. Example: a monthly service
    // with original quantity -2 gets 1 from its unit, returned as -1.
    Double lAnzahlInt = getAnzahlInternal(pEinheit,
        pGueltigVon,
        pGueltigBis,
        pMonatsAnfang,
        pMonatsEnde,
        pDefaultWert,
        pAnzahl,
        pImEinzelnachweisGespeicherteDauer,
        pImEinzelnachweisGespeicherteDauerNichtBerücksichtigen,
        pLeistung,
        pVLeistung,
        pCache,
        pDanConnection);
    if (pAnzahl != null && lAnzahlInt != null && pAnzahl < 0 && lAnzahlInt > 0) {
      return (lAnzahlInt * -1);
    }
    return lAnzahlInt;
  }

  /**
   * Interne Berechnung für {@link #getAnzahl(Einheit, DanDate, DanDate, DanDate, DanDate, Double, Double, Integer, boolean, Leistung, VereinbarteLeistung, LeistungsplanungsCache, DanConnection)}
   */
  private static Double getAnzahlInternal(
                          Einheit pEinheit,
                          DanDate pGueltigVon,
                          DanDate pGueltigBis,
                          DanDate pMonatsAnfang,
                          DanDate pMonatsEnde,
                          Double pDefaultWert,
                          Double pAnzahl,
                          Integer pImEinzelnachweisGespeicherteDauer,
                          boolean pImEinzelnachweisGespeicherteDauerNichtBerücksichtigen,
                          Leistung pLeistung,
                          VereinbarteLeistung pVLeistung,
                          LeistungsplanungsCache pCache,
                          DanConnection pDanConnection)
          throws Exception {
    // Order: proof sum when the agreement or service requires proofs; 1 for month, quarter and
    // year; inclusive days for day; average month length or day count for factor; the default; the
    // original quantity prorated by days; else null with a console message.
    WBLeistungsWrapper lLeistungsWrapper = null;
    if (pVLeistung != null) {
      // An agreement loaded without the proof flag is reloaded by id.
      if (pVLeistung.getIsEinzelnachweisErforderlich() == null) {
        pVLeistung = VereinbarteLeistung.getVereinbarteLeistung(pVLeistung.getId(), pDanConnection);
      }
      if (pVLeistung.getIsEinzelnachweisErforderlich()) {
        // Without a cache the proof sum comes straight from the database.
        if (pCache == null) {
          StammdatenQueryHandler lStammdatenQueryHandler = DanFactory.getStammdatenQueryHandler(pDanConnection);
          Long lAnzahl = lStammdatenQueryHandler.getSummeAnzahlLeistungsnachweise(pVLeistung.getId(), pGueltigVon, pGueltigBis);
          return new Double(lAnzahl.doubleValue());
        }
        lLeistungsWrapper = new WBLeistungsWrapper(pVLeistung);
      }
    }

    if (lLeistungsWrapper == null && pLeistung != null && pLeistung.isEinzelnachweis()) {
      lLeistungsWrapper = new WBLeistungsWrapper(pLeistung, null, pGueltigVon, pGueltigBis);
    }
    if (lLeistungsWrapper != null) {
      // In dem Fall stammt die Anzahl aus der Summe der Leistungsnachweise
      ArrayList<Leistungsnachweis> lLeistungsnachweiseList = pCache.queryLeistungsnachweise(
          Stream.of(lLeistungsWrapper).collect(Collectors.toCollection(ArrayList::new)),
          pGueltigVon,
          pGueltigBis);
      return lLeistungsnachweiseList.stream().mapToDouble(Leistungsnachweis::getAnzahl).sum();
    }
    if (pEinheit.equals(Einheit.MONAT) || pEinheit.equals(Einheit.QUARTAL) || pEinheit.equals(Einheit.JAHR)) {
      // Zeiteinheit Monat, Quartal oder Jahr -> Anzahl=1
      return ANZAHL_EINS;
    }

    if (pEinheit.equals(Einheit.TAG)) {
      int anzTage = DanDate.getDifferenzInTagen(pGueltigBis, pGueltigVon) + 1;
      return new Double(anzTage);
    }

    if (pEinheit.equals(Einheit.FAKTOR)) {
      // Durchschnittliche Tage im Monat laut Mandant
      Double anzTage = pDanConnection.getCurrentMandant().getDurchschnittlicheTageImMonat();
      // Der Durchschnittswert wird genommen, wenn:
      // - der Zeitraum den ganzen Monat abdeckt
      // - das NichtBerücksichtigungs-Flag nicht gesetzt ist
      if (anzTage != null && pMonatsAnfang.isGreaterThanOrEqualTo(pGueltigVon) && pGueltigBis.isGreaterThanOrEqualTo(pMonatsEnde)
          && !pImEinzelnachweisGespeicherteDauerNichtBerücksichtigen) {
        // Example: a factor service covering the whole month gets the client's average, such as
        // 30.42.
        return anzTage;
      } else {
        // Example: a factor service over days 1 to 15 gets 15.
        int lTageImHalbenMonat = pGueltigBis.getDay() - pGueltigVon.getDay() + 1;
        return new Double(lTageImHalbenMonat);
      }
    }
    if (pDefaultWert != null) {
      return pDefaultWert;
    }
    if (pAnzahl != null) {
      // Example: quantity 4 for 15 of 30 days gives 2; a stored duration replaces the month length
      // as divisor.
      int anzahlTage = pGueltigBis.getDay() - pGueltigVon.getDay() + 1;
      int monatsLänge = pMonatsEnde.getDay();
      if (pImEinzelnachweisGespeicherteDauer != null) {
        monatsLänge = pImEinzelnachweisGespeicherteDauer;
      }
      if (monatsLänge == anzahlTage) {
        return pAnzahl;
      } else {
        return new Double(pAnzahl.doubleValue() * anzahlTage / monatsLänge);
      }
    }
    System.err.println("Leistungsplanung.getAnzahl: F\u00fcr die Einheit " + pEinheit + " ist noch keine Behandlung implementiert");
    return null;
  }

  /**
   * Es werden für alle Positionen die Umsatzsteuersätze für den jeweiligen
   * Leistungsstichtag hinzugefügt und eine RechnungsSteuer-Kopie für die
   * Rechnungsposition erzeugt
   * 
   * @throws Exception
   */
  private void setRechnungsSteuern() throws Exception {
    // Skipped entirely when CustomID5182 is active; info positions get no tax.
    if (CustomID5182.isAktive()) {
      return;
    }
    RechnungsPosition lPosition;
    Umsatzsteuer lSteuer;
    for (Object element : getPositionen()) {
      lPosition = (RechnungsPosition) element;
      if (!lPosition.getIsInfoPosition()) {
        lSteuer = lPosition.getLeistung().getUmsatzsteuer();
        if (lSteuer != null) {
          lSteuer = getFromCache(lSteuer);
          lPosition.setRechnungsSteuer(getRechnungsSteuer(lPosition, lSteuer));
        }
      }
    }
  }

  /**
   * Sucht den Umsatzsteuersatz zur Position
   * 
   * @param pPosition
   * @param pSteuer
   * @return RechnungsSteuer
   * @throws Exception
   */
  private RechnungsSteuer getRechnungsSteuer(RechnungsPosition pPosition, Umsatzsteuer pSteuer) throws Exception {

    // The rate is chosen by the position's start day.
    DanDate lStichtag = pPosition.getGueltigVon();
    Steuersatz lSatz = getSteuersatz(pSteuer, lStichtag);
    if (lSatz == null) {
      // Es wurde kein Umsatzsteuersatz gefunden! -> Fehler -> Fehlermeldung
      String fehlerText = resources.getString("error.steuersatz");
      fehlerText = fehlerText.replace("<leistung>", pPosition.getLeistung().toString());
      fehlerText = fehlerText.replace("<monat>", DanDateUtil.getMonatsnamenJahrString(lStichtag));
      Fehlermeldung neueFehlermeldung = new Fehlermeldung(Fehlermeldung.FEHLER, 67, fehlerText, iBewohner);
      fehlermeldungen.add(neueFehlermeldung);
      // Position wurde nicht abgerechnet -> Position auf fehlerhaft setzen
      pPosition.setFehlerhaft();
      // A zero rate gives no tax record, unlike a missing rate, which is error 67 and marks the
      // position faulty.
      return null;
    } else if (lSatz.getSteuersatz().isUngleichNull()) {
      // Umsatzsteuersatz gefunden und dieser ungleich Null
      // -> RechnungsSteuer-Kopie erzeugen
      RechnungsSteuer lRechSteuer = new RechnungsSteuer();
      lRechSteuer.setUmsatzsteuer(lSatz.getUmsatzsteuer());
      lRechSteuer.setSteuersatz(lSatz.getSteuersatz());
      lRechSteuer.setBewohner(pPosition.getBewohner());
      return lRechSteuer;
    }
    // Umsatzsteuersatz gefunden, aber dieser auf Null -> keine RechnungsSteuer-Kopie erzeugen
    return null;
  }

  /**
   * Sucht den zum Zeitraum gehoerenden Umsatzsteuersatz in der Liste der
   * Steuersaetze
   * 
   * @param pUmsatzsteuer
   * @param pStichtag
   * @return Steuersatz
   */
  public static Steuersatz getSteuersatz(Umsatzsteuer pUmsatzsteuer, DanDate pStichtag) {
    // Returns the first rate in list order whose range includes the day.
    ArrayList lSteuersaetze = pUmsatzsteuer.getSteuersaetze();
    Steuersatz satz;
    for (int i = 0; i < lSteuersaetze.size(); i++) {
      satz = (Steuersatz) lSteuersaetze.get(i);
      if (DanDate.liegtZwischen(pStichtag, satz.getGueltigVon(), satz.getGueltigBis())) {
        return satz;
      }
    }
    return null;
  }

  /**
   * Gibt umsatzsteuer Objekt mit Steuersaetzen zurueck
   * 
   * @param pSteuer
   * @return Umsatzsteuer
   */
  private Umsatzsteuer getFromCache(Umsatzsteuer pSteuer) throws Exception {
    // Tax and uncancelled rates are loaded once per id.
    Umsatzsteuer lSteuer = (Umsatzsteuer) iSteuerCache.get(pSteuer.getId());
    if (lSteuer == null) {
      lSteuer = (Umsatzsteuer) BusinessObjectUtil.getBusinessObject(pSteuer.getId(), Umsatzsteuer.class);
      lSteuer.setSteuersaetze(Steuersatz.querySteuersaetzeNichtStorniert(pSteuer));
      iSteuerCache.put(pSteuer.getId(), lSteuer);
    }
    return lSteuer;
  }

  /**
   * Geht aus den KostentraegerBeziehungen die jeweils fuer die
   * Bewohnerabrechnung geltende Kostentraeger ermitteln. Prueft anhand der
   * Gueltigkeitsdaten des zu berechnenden Zeitraums, ob der
   * Sozialhilfekostentraeger greifen soll oder ob sich die Zeitraeume nur
   * teilweise ueberschneiden.
   * 
   * @param pGueltigVon
   *          DanDate von wann ab der Preis der Leistung zu berechnen ist
   * @param pGueltigBis
   *          DanDate bis wann der Preis der Leistung zu berechnen ist
   * @param pLeistung
   *          Leistung der Position, fuer die die Kostentraegerart ermittelt
   *          werden muss
   * @return KostentraegerArt
   */
  private KostentraegerArt getKostentraegerArt(DanDate pGueltigVon, DanDate pGueltigBis, Leistung pLeistung) {
    // Returns social welfare when a social-welfare relation covers the whole range; a partial
    // overlap gives hint 55 and self-payer; otherwise self-payer. The first relation that decides
    // ends the search.
    KostentraegerArt lKostentraegerArt = null;
    KostentraegerBeziehung lKostentraegerBeziehung = null;

    // ermittelt die Kostentraegerart fuer die Position parallel zum
    // Berechnungsdatum
    for (int i = 0; i < this.iKostentraegerBeziehungen.size(); i++) {
      lKostentraegerBeziehung = this.iKostentraegerBeziehungen.get(i);
      lKostentraegerArt = lKostentraegerBeziehung.getKostentraegerArt();
      if (lKostentraegerArt.equals(KostentraegerArt.createSozialhilfeKostentraegerArt())) {
        DanDate lGueltigVon = lKostentraegerBeziehung.getGueltigVon();
        DanDate lGueltigBis = lKostentraegerBeziehung.getGueltigBis();

        // Wenn Berechnungsdatum innerhalb des Gueltigkeitsdatums liegt:
        if ((lGueltigVon == null || pGueltigVon.isGreaterThanOrEqualTo(lGueltigVon))
            && (lGueltigBis == null || lGueltigBis.isGreaterThanOrEqualTo(pGueltigBis))) {
          return KostentraegerArt.createSozialhilfeKostentraegerArt();
        } else if ((lGueltigVon == null || pGueltigBis.isGreaterThanOrEqualTo(lGueltigVon))
            && (lGueltigBis == null || lGueltigBis.isGreaterThanOrEqualTo(pGueltigVon))) {
          // Wenn das Sozialhilfe Datum und das Berechnungsdatum
          // teilweise uebereinstimmen
          String fehlerText = resources.getString("error.kostentraegerUeberschneidung.part1") + " " + pLeistung.getNummer() + " \""
              + pLeistung.getBezeichnung() + "\" " + resources.getString("error.kostentraegerUeberschneidung.part2") + " "
              + iBewohner.toString() + " " + resources.getString("error.kostentraegerUeberschneidung.part3") + " " + pGueltigVon.toString()
              + " " + resources.getString("error.kostentraegerUeberschneidung.part4") + " " + pGueltigBis.toString() + " "
              + resources.getString("error.kostentraegerUeberschneidung.part5");
          Fehlermeldung neueFehlermeldung = new Fehlermeldung(Fehlermeldung.HINWEIS, 55, fehlerText, iBewohner);
          fehlermeldungen.add(neueFehlermeldung);
          return KostentraegerArt.createSelbstzahlerKostentraegerArt();
        }
      }
    }

    return KostentraegerArt.createSelbstzahlerKostentraegerArt();
  }

  // Gibt alle gehaltenen Referenzen frei
  public void cleanUp() {
    // Drops references so the object can be released; afterwards the getters return null and
    // planning methods must not be called.
    iMonatsanfang = null;
    iMonatsende = null;
    fehlermeldungen = null;
    iBewohner = null;
    danConnection = null;
    stammdatenQuery = null;
    automatischePreise = null;
    pflegestufenHistListe = null;
    iPflegeartenHist = null;
    iKostentraegerBeziehungen = null;
    iPositionen = null;
    iZeitraeume = null;
    iLeistungsplanungV1 = null;
    iVereinbarteLeistungen = null;
    iAbwesenheiten = null;
    resources = null;
    iMaximalerBerechnungstag = null;
  }

  /**
   * Hier wird der Geamtbetrag einer Rechnungsposition ermittelt.
   * 
   * @param pPosition
   *          RechnungsPosition
   * @return Money
   */
  public static Money getRechnungsPositionGesamtBetrag(RechnungsPosition pPosition) {
    // Quantity times unit price; a missing value gives zero.
    return getGesamtBetrag(pPosition.getAnzahl(), pPosition.getBetrag());
  }

  /**
   * Hier wird der Geamtbetrag einer Rechnungsposition ermittelt.
   * 
   * @param pAnzahl
   * @param pEinzelpreis
   * @return Money
   */
  public static Money getGesamtBetrag(Number pAnzahl, Money pEinzelpreis) {
    if (pAnzahl == null || pEinzelpreis == null) {
      return Money.createMoneyMitBetragNull();
    }
    return pEinzelpreis.multiply(pAnzahl.doubleValue());
  }

  private void printPositionen(String pStelle) {
    System.err.println(getClass().getSimpleName() + " " + pStelle);
    for (RechnungsPosition lRechnungsPosition : getPositionen()) {
      System.err.println("   " + lRechnungsPosition.toStringDebug());
    }
  }

	/**
	 * Needs a budget cache. Positions that are not info positions, have no second recipient, are
	 * under cost splitting for the month or belong to day care, and are listed in a cost splitting
	 * are moved out; disallowed service types only raise hint 608 and stay.
	 */
	private void doTagespflegeKostenaufteilung() throws Exception {
		if (iBudgetCache == null) {
			return;
		}
		// prüfen, ob ggf. Kostenaufteilung auf Automatik ausgeschaltet
		addFehlerGgfKostenaufteilungAutomatikAus();

		ArrayList<RechnungsPosition> lTagespflegeKostenaufteilungList = new ArrayList<RechnungsPosition>();
		for (int lIndex = 0; lIndex < getPositionen().size(); lIndex++) {                                          // !!! size() muss hier jedesmal neu abgefragt werden, weil Positionen entfernt werden
			RechnungsPosition lRechnungsPosition = getPositionen().get(lIndex);
			if (   !lRechnungsPosition.getIsInfoPosition()                                                         // Info-Positionen nicht betrachten
				&& (lRechnungsPosition.getVereinbarteLeistung() == null 												// keine vereinbarte Leistung oder kein zweiter Rechnungsempfänger
					|| lRechnungsPosition.getVereinbarteLeistung().getZweitenRechnungsEmpfaenger() == null )
			    && (    iAbrechnungsCache.getKostenaufteilung().isActive(iMonatsanfang)                         // wenn gewünscht
			    	 || (lRechnungsPosition.getLeistung().getPflegeart() != null											// oder Pflegeart == Tagespflege
			    		 && getCachedPflegeart(lRechnungsPosition).getIstTagespflege()))
			    && isKostenaufteilung(lRechnungsPosition)) {                                     					// und es für diese Leistung gilt
				if (! Leistungstyp.isTagespflegeKostenaufteilung(lRechnungsPosition.getLeistung().getLeistungstyp())) {                   // Prüfen, ob so etwas gemacht werden darf
					String text = resources.getString("error.kostenaufteilung.unzulaessiger.leistungstyp");
					text = text.replace("<Nr., Bezeichnung>", lRechnungsPosition.getLeistung().toString());
					text = text.replace("<Leistungstyp>", lRechnungsPosition.getLeistung().getLeistungstyp().getDisplayText());
					fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 608, text, iBewohner));
				} else {
					if (lRechnungsPosition.getLeistung().getPflegeart() != null) {
						lRechnungsPosition.getLeistung().setPflegeart(getCachedPflegeart(lRechnungsPosition));
					}
					lTagespflegeKostenaufteilungList.add(lRechnungsPosition);
					// Decrementing the index keeps the next element from being skipped after the
					// removal.
					getPositionen().remove(lIndex--);                                              // Position außerhalb der regulären Rechnungsstellung abhandeln
					iKostenaufteilungOriginal.add(lRechnungsPosition);
				}
			}
		}

		if (! lTagespflegeKostenaufteilungList.isEmpty()) {
			// The handler receives the moved positions and reports back through this object.
			new WBTagespflegeKostenaufteilungHandler(this).doKostenaufteilung(lTagespflegeKostenaufteilungList);
		}
	}

	/**
	 * Hint 609 when cost splitting is active, there are admissions this month, and the month
	 * overlaps a period with automatic splitting switched off.
	 */
	private void addFehlerGgfKostenaufteilungAutomatikAus() throws Exception {
		// Hinweis an den Bewohner hängen, falls die Kostenaufteilung im Abrechnungszeitraum nicht automatisch erfolgt
		if (    iAbrechnungsCache.getKostenaufteilung().isActive(iMonatsanfang)       // wenn Kostenaufteilung aktiv
			 && ! iCache
			    .queryAufnahmehistorien(iMonatsanfang, iMonatsende)   											   // und Aufnahmehistorien im Abrechnungszeitraum vorhanden
			    .isEmpty()) {
			ArrayList<BereichHandler.Bereich<DanDate>> lKostenaufteilungAutomatikAus = iCache.getKostenaufteilungAutomatikAus();
			ArrayList<BereichHandler.Bereich<DanDate>> lAbrechnungszeitraum = new ArrayList<BereichHandler.Bereich<DanDate>>();
			lAbrechnungszeitraum.add(new BereichHandler.WBBereich(iMonatsanfang, iMonatsende));

			BereichHandler<DanDate> lBereichHandler = new BereichHandler<DanDate>();
			BereichHandler.WBBereicheComparatorDanDateOhneZeit lComparator = new BereichHandler.WBBereicheComparatorDanDateOhneZeit();
			BereichHandler.WBBereicheChangerDanDateTag lChanger = new BereichHandler.WBBereicheChangerDanDateTag();
			BereichHandler.WBBereicheMergeHandlerDefault<DanDate> lMergeHandler =                              // überschneidungen wegmergen
					new BereichHandler.WBBereicheMergeHandlerDefault<>();

			// überschneidet sich der Abrechnungszeitraum mit Zeiten ohne Automatik, dann Hinweis
			if (! lBereichHandler.getLogicalAND(lAbrechnungszeitraum, lKostenaufteilungAutomatikAus, lComparator, lChanger, lMergeHandler).isEmpty()) {
				String text = Messages_Abrechnung.getString("error.kostenaufteilung.automatikAus");
				text = text.replace("<monat Jahr>", DanDateUtil.getMonatsnamenJahrString(iMonatsanfang));
				fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 609, text, iBewohner));
			}
		}
	}

	/**
	 * True when the month overlaps no period with automatic splitting switched off.
	 */
	private boolean isAutoKostenaufteilung() throws Exception  {
		ArrayList<BereichHandler.Bereich<DanDate>> lKostenaufteilungAutomatikAus = iCache.getKostenaufteilungAutomatikAus();
		ArrayList<BereichHandler.Bereich<DanDate>> lAbrechnungszeitraum = new ArrayList<BereichHandler.Bereich<DanDate>>();
		lAbrechnungszeitraum.add(new BereichHandler.WBBereich(iMonatsanfang, iMonatsende));

		BereichHandler<DanDate> lBereichHandler = new BereichHandler<DanDate>();
		BereichHandler.WBBereicheComparatorDanDateOhneZeit lComparator = new BereichHandler.WBBereicheComparatorDanDateOhneZeit();
		BereichHandler.WBBereicheChangerDanDateTag lChanger = new BereichHandler.WBBereicheChangerDanDateTag();
		BereichHandler.WBBereicheMergeHandlerDefault<DanDate> lMergeHandler =                              // überschneidungen wegmergen
				new BereichHandler.WBBereicheMergeHandlerDefault<>();

		// automatisch nur, wenn sich der Abrechnungszeitraum nicht mit Zeiten ohne Automatik überschneidet
		return lBereichHandler.getLogicalAND(lAbrechnungszeitraum, lKostenaufteilungAutomatikAus, lComparator, lChanger, lMergeHandler).isEmpty();
	}

    /**
     * True when a cost splitting overlapping the position lists its service through an alternative
     * id or lists its whole service type.
     */
    private boolean isKostenaufteilung(RechnungsPosition pPosition) throws Exception {
		Leistung lPositionsLeistung = pPosition.getLeistung();
		ArrayList<Long> lAlternativeLeistungsIDs = iAbrechnungsCache.getAlternativeLeistungsIDs(lPositionsLeistung);

    	ArrayList<KostenaufteilungStationaer> lQueryKostenaufteilung = iCache.queryKostenaufteilung(this);
        for (KostenaufteilungStationaer lKostenaufteilung : lQueryKostenaufteilung) {
            if (ZeitPeriode.hatUeberschneidung(pPosition.getGueltigVon(), pPosition.getGueltigBis().getEndOfDay(), lKostenaufteilung.getGueltigVon(), lKostenaufteilung.getGueltigBis())) {
                for (KostenaufteilungLeistung lLeistung : lKostenaufteilung.getLeistungsList()) {
					if (   lLeistung.getLeistung() != null && lAlternativeLeistungsIDs.contains(lLeistung.getLeistung().getId()) 		// Lstg wird in einer KO als Alternativ-ID geführt
						|| lLeistung.getLeistungsTyp() != null && lLeistung.getLeistungsTyp().equals(lPositionsLeistung.getLeistungstyp())) { // ganzer Leistungstyp eingetragen
                        return true;
                    }
                }
            }
        }

        return false;
    }

	protected boolean isNurFuerPlanung() {
		return iNurFuerPlanung;
	}
	protected LeistungsplanungsCache getCache() {
		return iCache;
	}
	protected AbrechnungsCache getAbrechnungsCache() {
		return iAbrechnungsCache;
	}
	protected WBBudgetCache getBudgetCache() {
		return iBudgetCache;
	}
	protected void addPositionen(ArrayList<RechnungsPosition> pPositionen) {
		getPositionen().addAll(pPositionen);
	}
    protected HashMap getSollRechnungslaufIDs() {
    	return iSollRechungslaufIDs;
    }

    protected void addHinweisLetzteKostenaufteilungNichtVorhanden(Leistung pLeistung, String pName, Money pRest) {
		String text = resources.getString("message.tagespflege.kostenaufteilung.rest");
		text = text.replace("<Nr, Bezeichnung>", pLeistung.toString());
		text = text.replace("<Name>", pName);
		text = text.replace("<betrag>", pRest.toString());
		fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 600, text, iBewohner));
	}

    /**
     * Lists, comma separated, each billing run used by positions that was not selected; with no
     * selection every used run is listed.
     */
    protected void addHinweisFehlenderRechnungslaeufe(HashSet<Long> pLaufList) throws Exception {
		String text = resources.getString("error.tagespflege.kostenaufteilung.rechnungslauf");
		StringBuilder lStringBuilder = new StringBuilder();
		for (Rechnungslauf lLauf : iAbrechnungsCache.getRechnungslaeufe()) {
			if (pLaufList.contains(lLauf.getId()))  {                        									// Rechnungslauf, der benötigt wird, weil an einer Position genutzt
				if (   getSollRechnungslaufIDs() == null
					|| ! getSollRechnungslaufIDs().containsKey(lLauf.getId())) {
					if (lStringBuilder.length() > 0) {
						lStringBuilder.append(", ");
					}
					lStringBuilder.append(lLauf.getBezeichnung());
				}
			}
		}

		text = text.replace("<Liste der notwendigen, nicht angekreuzten Rechnungsläufe>", lStringBuilder.toString());
		fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 601, text, iBewohner));
	}

	public void addFehlerPositionUeberschneidetKostenaufteilung(RechnungsPosition pPosition) {
		String lText = resources.getString("error.kostenaufteilung.positionen.ueberschneiden");
		lText = lText.replace("<Leistungsnummer, Leistungsname, von - bis>", pPosition.getLeistung().toString() + ", " + pPosition.getGueltigVon() + " - " + pPosition.getGueltigBis());
		fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 602, lText, iBewohner));
	}

	public void addFehlerPositionAusserhalbKostenaufteilung(RechnungsPosition pPosition) {
    	String lText = resources.getString("error.kostenaufteilung.positionen.ausserhalb");
    	lText = lText.replace("<Leistungsnummer, Leistungsname, von - bis>", pPosition.getLeistung().toString() + ", " + pPosition.getGueltigVon() + " - " + pPosition.getGueltigBis());
    	fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 603, lText, iBewohner));
	}
	/**
	 * Besides error 53, marks every home-cost position faulty.
	 */
	public void addKostenaufteilungPKUeberschneidungsFehler() {
		String lText = resources.getString("error.kostenaufteilung.pk.ueberschneidung");
		fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 53, lText, iBewohner));
		setzeHeimkostenPositionenFehlerhaft();
	}

	public void addHinweisKeinAnspruchInErhoehungsBudget(Budget pErhoehungsBudget) throws Exception {
		String lText = resources.getString("error.kostenaufteilung.gekoppeltes.budget.fehlt");
		lText = lText.replace("<gekoppeltes Budget>", pErhoehungsBudget.readFallsSpalteNull().toString());
		lText = lText.replace("<Abrechnungsmonat Abrechnungsjahr>", DanDateUtil.getMonatsnamenJahrString(iMonatsanfang));
		fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 604, lText, iBewohner));
	}

	public void addHinweisKeinErhoehungsBudgetInKostenaufteilung(Budget pErhoehungsBudget) throws Exception {
		String lText = resources.getString("error.kostenaufteilung.gekoppeltes.budget.ohne.anspruch");
		lText = lText.replace("<gekoppeltes Budget>", pErhoehungsBudget.readFallsSpalteNull().toString());
		lText = lText.replace("<Abrechnungsmonat Abrechnungsjahr>", DanDateUtil.getMonatsnamenJahrString(iMonatsanfang));
		fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 605, lText, iBewohner));
	}

	/**
	 * Open range ends print as "offen".
	 */
	public void addHinweisFehlenderEntlastungsAnspruch(Budget pBudget, ArrayList<BereichHandler.Bereich<DanDate>> pBereicheOhneAnspruecheList) {
		String lText = resources.getString("error.kostenaufteilung.fehlender.entlastungs.anspruch");
		lText = lText.replace("<Budget>", pBudget.toString());
		lText = lText.replace("<Liste>", pBereicheOhneAnspruecheList.stream().map(
				lBereich -> lBereich.getVon() + " - " + (lBereich.getBis() == null ? "offen" : (Serializable) lBereich.getBis())).collect(Collectors.joining(", ")));
		fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 606, lText, iBewohner));
	}

	public void addFehlerKostentraegerAusKostenaufteilungNichtGueltig(Person pEmpfaenger, KostentraegerArt pKostentraegerArt
																	, ArrayList<BereichHandler.Bereich<DanDate>> pBereicheOhneBeziehung) {
		String lText = resources.getString("error.kostenaufteilung.kostentraeger.ungueltig");
		lText = lText.replace("<Name>", pEmpfaenger.toString() + " (" + pKostentraegerArt.toString() + ")");
		lText = lText.replace("<Liste der von-bis-Zeiten>", pBereicheOhneBeziehung.stream().map(
				lBereich -> lBereich.getVon() + " - " + (lBereich.getBis() == null ? "offen" : (Serializable) lBereich.getBis())).collect(Collectors.joining(", ")));
		fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 607, lText, iBewohner));
	}

	public void addFehlerInkoAbweichungZuzahlungKostenaufteilung(RechnungsPosition pPosition
						, Money pZuzahlung, Money pKostenaufteilungSumme) throws Exception {
		Leistung lLeistung = pPosition.getLeistung();
		String lText = resources.getString("error.kostenaufteilung.inko.zuzahlung.abweichung");
		lText = lText.replace("<Nr, Bezeichnung>", lLeistung.getNummer() + ", " + lLeistung.getBezeichnung());
		lText = lText.replace("<Zuzahlung>", pZuzahlung.toStringOhneWaehrung());
		lText = lText.replace("<KostenaufteilungSumme>", pKostenaufteilungSumme.toStringOhneWaehrung());
		if (! isAutoKostenaufteilung()) {
			lText = lText.concat(" " + resources.getString("appendix.umstellung.automatik"));
		}
		fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 612, lText, iBewohner));
		pPosition.setFehlerhaft();
	}

	public void addFehlerBudgetTageNichtBeachtenKostenaufteilung(RechnungsPosition pPosition, Budget pBudget) throws Exception {
		Leistung lLeistung = pPosition.getLeistung();
		String lText = resources.getString("error.kostenaufteilung.budget.tage.nicht.beachten");
		lText = lText.replace("<Nr, Bezeichnung>", lLeistung.getNummer() + ", " + lLeistung.getBezeichnung());
		lText = lText.replace("<Bezeichnung>", pBudget.toString());
		fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 613, lText, iBewohner));
		pPosition.setFehlerhaft();
	}

	/**
	 * Tests admission and discharge month for the service's care type; in those months the
	 * service's own automatic flags decide, otherwise the service is automatic.
	 */
	private boolean isAutoLeistung(Leistung pLeistung) throws Exception {
    	// Leistung ist eine Automatikleistung, außer im Aufnahme- oder Entlassmonat ohne entsprechende Automatik-Einstellung

		ArrayList aufnahmehistorie = iCache.queryAufnahmehistorienAll();

		boolean lAufnahmeMonat  = isAufnahmemonatPflegeart(aufnahmehistorie, pLeistung.getPflegeart());
		boolean lEntlassMonat = isEntlassmonatPflegeart(aufnahmehistorie, pLeistung.getPflegeart());

		if (   (! lAufnahmeMonat && ! lEntlassMonat)                           // keine Aufnahme oder Entlassung in diesem Monat --> alles normal
			|| (lAufnahmeMonat && pLeistung.getAutomatikInAufnahmeMonat())
			|| (lEntlassMonat && pLeistung.getAutomatikInEntlassMonat())) {
			return true;
		}

		return false;
	}

	/**
	 * Always reads the current field, since the reduction steps replace the list.
	 */
	public ArrayList<RechnungsPosition> getPositionen() {
		return iPositionen;
	}
}
