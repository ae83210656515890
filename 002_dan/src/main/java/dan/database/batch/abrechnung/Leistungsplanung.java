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

public class Leistungsplanung implements ColumnNames, TableNames, SQLKeyWords 
{
	public final static String fABZUG_BEI_ABWESENHEIT_PRAEFIX= "Abzug bei Abwesenheit (";
	public final static String fABZUG_BEI_ABWESENHEIT_SUFFIX= " %)";
	
	public final static Long SORTIER_NR_PFLEGEPAUSCHALE			= new Long(10);
	public final static Long SORTIER_NR_EIGENANTEIL_VERTEILUNG	= new Long(14);
	public final static Long SORTIER_NR_DEFAULT 				= new Long(15);
	public final static Long SORTIER_NR_ANTEILE 				= new Long(16);
	
	protected final static Double ANZAHL_EINS= new Double(1);
	
	private DanDate iMonatsanfang= null;
	private DanDate iMonatsende= null;
	
	protected FehlermeldungenListe fehlermeldungen= null;
    private Bewohner iBewohner= null;
    protected boolean isBewerber = false;
    protected DanConnection danConnection= null;
    protected StammdatenQueryHandler stammdatenQuery = null;
    private ArrayList<Preis>		automatischePreise= null;
    
    private ArrayList	   		pflegestufenHistListe= null;
    protected ArrayList			iPflegeartenHist= null;
    protected ArrayList<KostentraegerBeziehung> iKostentraegerBeziehungen = null;
    protected ArrayList<RechnungsPosition> 	iPositionen		 = null;   
    protected ArrayList 		iZeitraeume		 = new ArrayList();
    protected ArrayList<RechnungsPosition>	iHeimleistungen	 = new ArrayList<>();
    protected ArrayList			iVereinbarteLeistungen	= null; 
    private ArrayList	iAbwesenheiten= null;
    	
    protected ArrayList			entlassungsZeitraeume = new ArrayList(1);
    protected ArrayList			iZeitraeumeLeistungstypenPP = new ArrayList(1);
    private ArrayList iAbwesenheitenOhneMinderungen = new ArrayList(2);
    protected ResourceBundle resources = ResourceBundle.getBundle("dan.resources.abrechnung");
	/**
	 * Start values that lie outside any real billing day: the maximum begins very early and the
	 * minimum very late, so that the first real day replaces each of them.
	 */
	protected DanDate iMaximalerBerechnungstag= new DanDate(1,1,1900);
	private	DanDate iMinimalerBerechnungstag= new DanDate(1,1,2500);
    /**
     * A value of -1 marks a day count that has not been computed yet.
     */
    private int iTageAufgenommenImJahr= -1;
	private int iTageAufgenommenImQuartal= -1;
	private int iTageAufgenommenImMonat= -1;
	protected boolean fehlerInAutomatischenPositionen = false;
	
	protected boolean iDoRekursion= true;
	
	protected boolean iNurAutomatischePflegepauschalen = false;
	private ArrayList iPflegeartenZeitraeume = null;
	
    private DanDate iLetzterEntlassungstag= null;
	private DanDate iLetzterEntlassungstagOhneGrund= null;

	private HashMap iSteuerCache= new HashMap();
	
	protected DanDate iSollRechnungsDatum;

    private LeistungsplanungsCache iCache;
    
    protected InkonsistenzPruefung iPruefung;
    
    private AbrechnungsCache iAbrechnungsCache;
    
    protected HashMap iSollRechungslaufIDs;
    
    private WBBudgetCache iBudgetCache;
    
    private ArrayList<RechnungsPosition> iKostenaufteilungOriginal = new ArrayList<>();
    
    protected boolean iNurFuerPlanung;
    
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
		// Recursion is enabled and the restriction to automatic care lump sums is disabled in this
		// constructor.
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
		try
		{
            fehlermeldungen= new FehlermeldungenListe();
			iDoRekursion= pDoRekursion; 
            iSollRechnungsDatum = pSollRechnungsDatum;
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

			this.iMonatsanfang= abrechnungsMonat.getMonatsanfang();
			this.iMonatsende= abrechnungsMonat.getMonatsende(); 
            iPruefung = new InkonsistenzPruefung( iCache, resources, iMonatsanfang, iMonatsende );
			// With pDoNothing no automatic prices are loaded and no planning runs; the object then
			// carries only the month bounds, connection and caches.
			automatischePreise = pDoNothing ? null : iAbrechnungsCache.getAutomatischePreise( iMonatsanfang, iMonatsende );
			
			if( ! pDoNothing )
				fuehreLeistungsplanungDurch();
		}  		
		catch ( Exception ex )
		{
			String message= resources.getString("error.gesamt.leistungsplanung");
			// iBewohner may still be null if the failure happened before it was assigned, in which
			// case the text shows null.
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
	
    public Iterable<RechnungsPosition> getHeimleistungsPositionen()
    {
        return iHeimleistungen;
    }
    
	private void fuehreLeistungsplanungDurch() throws Exception
	{
        // Reset on every run, so an error flag from a previous planning pass is never carried
        // over; only the steps below can set it again.
        fehlerInAutomatischenPositionen = false;
        
        //-- Pflegearten holen --//
        loadAufnahmen();
        
        DanDate entlasstagVormonat = null;

        if( iPflegeartenHist.isEmpty() )
        {
            //-- Einzelnachweise auswerten, wenn keine Pflegeart gepflegt wurde!! --//
            checkEinzelnachweiseImMonat();
        }
        
        NachEntlassungsHistorie nachEntlassungHistorie = getNachEntlassungHistorie( iMonatsanfang );
        if( nachEntlassungHistorie != null )
        {
            // Inserted at index 0 so that the follow-up history after a discharge comes before the
            // current care type history of this month.
            iPflegeartenHist.add( 0, nachEntlassungHistorie );
            entlasstagVormonat = nachEntlassungHistorie.iEntlasstagVormonat;
        }
        
        iLeistungsplanungV1 = new LeistungsplanungVersion1( this );
        iVereinbarteLeistungen = iCache.getVereinbarteLeistungen( iMonatsanfang, iMonatsende );
        
        // Positions are planned only if there is at least one care type period or one agreed
        // service in the month; otherwise only the previous month's discharges, tax rates and
        // consistency checks below are applied.
        if( (! iPflegeartenHist.isEmpty() ) || ( ! iVereinbarteLeistungen.isEmpty() ) )
        {
            pflegestufenHistListe = iCache.queryPflegestufenhistorie( iMonatsanfang, iMonatsende );
            iKostentraegerBeziehungen= iCache.queryKostentraegerBeziehungen( iMonatsanfang, iMonatsende );
            iAbwesenheiten= Abwesenheit.queryAbwesenheitenOhneAufenthaltsorte( iBewohner.getId(), iMonatsanfang, iMonatsende.getEndOfDay() );
            
            //-- Tagespflege --//
            checkTagespflegeAbwesenheiten();
            boolean automatischeLeistungsplanung = AutomatikHistorie.getAutomatischeLeistungsplanungAn( iBewohner.getId(), iMonatsanfang );

            createPflegestufenUnabhaengigeRechnungspositionen( automatischeLeistungsplanung );
            createPflegestufenAbhaengigeRechnungspositionen( automatischeLeistungsplanung );

            // Must run after both automatic position builders and before the individual proofs, so
            // that the proofs see the merged full-month position and not its partial pieces.
            mergeAutomatischeMonatspositionenInVollerHoehe();

            createSonstigeNachweisAutoRechnungspositionen( automatischeLeistungsplanung );
            
            //-- Einzelnachweise auswerten --//
            for( RechnungsPosition lPosition : getPositionen() )
            {
                checkEinzelnachweis( lPosition );
            }
            
            // in allen Faellen die vereinbarten Leistungen eintragen //
	        createVereinbarteRechnungspositionen();     
            
			//-- Abwesenheiten auswerten --//
			beachteAbwesenheiten();

			// Entlassungen auswerten
			beachteEntlassungen();
			
			passeGGFAutoFaktorAnzahlenAn();

			merkeHeimleistungen();

			// nur für alte Kostenaufteilung //
	        if( ! iAbrechnungsCache.getKostenaufteilung().isActive( iMonatsanfang ) )
	        {
	        	iLeistungsplanungV1.berechnePflegepauschalen();
                iLeistungsplanungV1.berechneEigenanteile();
	        	iLeistungsplanungV1.verteilePflegepauschalen();
                iLeistungsplanungV1.verteileEigenanteilE();
	        }

	        doTagespflegeKostenaufteilung();
	        doDTAInkoPruefungenFuerKostentraeger();
	        addInvestkostenInfoForPflegekasseInJanuar2022();
        }
		
		// Entlassungen des Vormonats berücksichtigen
		DanDate entlasstagVormonat2 = beruecksichtigeEntlassungenVormonat();
		// A discharge day found through the follow-up history of the previous month takes
		// precedence; the value from beruecksichtigeEntlassungenVormonat is used only when none
		// was found there.
		if( entlasstagVormonat == null )
		    entlasstagVormonat = entlasstagVormonat2;
		
		if( fehlerInAutomatischenPositionen )
		    setzePositionenFehlerhaft();
		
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
        
        fehlermeldungen.addAll( iPruefung.pruefe( getPositionen() ) );
	}
	
    private void addInvestkostenInfoForPflegekasseInJanuar2022()
    {
        // Does something only in the month given by Rechnung.START_LEISTUNGSZUSCHLAG_SGB_XI_43C;
        // in every other month it returns at once.
        if (!DanDate.isGleicherMonat(iMonatsanfang, Rechnung.START_LEISTUNGSZUSCHLAG_SGB_XI_43C))
            return;

        List<RechnungsPosition> lHeimkostenPflegekasseList = getPositionen().stream()
            .filter(pPosition -> KostentraegerArt.createPflegekasseKostentraegerArt().equals(pPosition.getKostentraegerArt()))
            .filter(pPosition -> pPosition.getRechnungsEmpfaenger() instanceof Kostentraeger)
            .filter(pPosition -> Leistungstyp.isHeimkostenLeistungstyp(pPosition.getLeistung().getLeistungstyp()))
            .filter(pPosition -> pPosition.getLeistung().getPflegeart() != null)
            .filter(pPosition -> PflegeartTyp.VOLLSTATIONAEREPFLEGE.equals(getCachedPflegeart(pPosition).getTyp()))
            .collect(Collectors.toList());
        if (!DanUtil.isEmpty(lHeimkostenPflegekasseList))
        {
            // Sum of all fully inpatient investment cost positions, regardless of cost bearer; it
            // starts at zero when no such position exists.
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
            // The same information object is attached to every matching care fund position; it is
            // not copied per position.
            lHeimkostenPflegekasseList.forEach(pPosition -> pPosition.addRechnungsInformationen(lRechnungsInformationen));
        }
    }

    /**
     * Checked exceptions from the cache are rethrown unchecked so the method can be used inside
     * stream lambdas.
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
                .map(pPosition -> new BereichHandler.WBBereich(pPosition.getGueltigVon(), pPosition.getGueltigBis()))
                .collect(Collectors.toCollection(ArrayList::new));

            // The periods must be sorted before merging, because overlaps and adjacent periods are
            // only combined after sorting with the same day-based comparator.
            lBereichList = lBereichHandler.sort(lBereichList, lComparator);
            lBereichList = lBereichHandler.zusammenfuegenAlleZeitueberlappungen(lBereichList, lComparator, lChanger, lMergeHandler);
            lBereichList = lBereichHandler.zusammenfuegenAlleNachbarn(lBereichList, lComparator, lChanger, lMergeHandler);
            // Only when the merged periods form exactly one gap-free span from the first to the
            // last day of the month are the partial positions replaced. Example: the 1st to the
            // 14th plus the 15th to the 31st in a 31-day month merge into one span and are
            // replaced, while the 1st to the 14th plus the 16th to the 31st remain two spans and
            // stay unchanged.
            if (lBereichList.size() == 1 && lBereichList.get(0).getVon().isMonatsanfang() && lBereichList.get(0).getBis().isMonatsende())
            {
                replaceTeilmonatPositionenWithMonatsposition(lPositionList, lBereichList.get(0).getBis());
            }
        }
    }

    private boolean isTeilmonatPositionInVollerHoehe(RechnungsPosition pPosition)
    {
        // Only monthly services that are billed in full even for a broken period count here; a
        // position starting on the first and ending on the last day of the month is already a full
        // month and is excluded.
        return Einheit.MONAT.equals(pPosition.getLeistung().getEinheit())
            && AngebrocheneZeitraumBehandlung.VOLLSTAENDIG.equals(pPosition.getLeistung().getAngebrocheneZeitraumBehandlung())
            && (!pPosition.getGueltigVon().isMonatsanfang()|| !pPosition.getGueltigBis().isMonatsende());
    }

    private void replaceTeilmonatPositionenWithMonatsposition(List<RechnungsPosition> pPositionList, DanDate pMonatsende)
    {
        // eine der Positionen wird als Monatsposition weiterbehandelt
        RechnungsPosition lFirstPosition = pPositionList.stream().sorted(Comparator.comparing(RechnungsPosition::getGueltigVon)).findFirst().get();
        lFirstPosition.setGueltigBis(pMonatsende);

        // alle Positionen entfernen
        getPositionen().removeAll(pPositionList);
        // lFirstPosition hinzuzufügen
        getPositionen().add(lFirstPosition);
    }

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
		// The adjustment applies only with the newer cost split active and a tenant average
		// days-per-month value set; if either is missing the amounts stay unchanged.
		if( !iAbrechnungsCache.getKostenaufteilung().isActive( iMonatsanfang ) )
			return;

		Double lDurchschnittlicheTageImMonat = danConnection.getCurrentMandant().getDurchschnittlicheTageImMonat();
		if( lDurchschnittlicheTageImMonat == null )
			return;

		// Applied once each for self-payers, social welfare and care fund, in that order.
		passeGGFAutoFaktorAnzahlenAn( lDurchschnittlicheTageImMonat, KostentraegerArt.createSelbstzahlerKostentraegerArt() );
		passeGGFAutoFaktorAnzahlenAn( lDurchschnittlicheTageImMonat, KostentraegerArt.createSozialhilfeKostentraegerArt() );
		passeGGFAutoFaktorAnzahlenAn( lDurchschnittlicheTageImMonat, KostentraegerArt.createPflegekasseKostentraegerArt() );
	}

}
