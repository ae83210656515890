package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.controlling.basic.BasicBewohnerCache;
import dan.database.DanConnection;
import dan.database.implementation.Validation;
import dan.database.metaData.DependendTable;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.util.AerztlicheVerordnungBedarfTyp;
import dan.stammdaten.businessObjects.util.EntbuerokratisierungsEinstellungKey;
import dan.stammdaten.businessObjects.util.MassnahmenplanungBitValue;
import dan.stammdaten.businessObjects.util.PflegedokuRegister;
import dan.stammdaten.businessObjects.util.QualifikationsgruppenNutzen;
import dan.util.AnamneseTyp;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.DanNumberFormat;
import dan.util.DanUtil;
import dan.util.Einheit;
import dan.util.MassnahmeArt;
import dan.util.Uhr;
import dan.util.UtilTypeHandler;
import dan.zippzapp.transparanz.logik.TransparanzSchaltflaeche;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class AerztlicheVerordnung extends BusinessObject implements Stornierbar, RIAGesamt,
                 TransparanzSchaltflaeche, BusinessObject.StornoMassnahmeBeziehung,
                 ErfasstAmVon
{
    private ArrayList<AerztlicheVerordnungTermin> iTermineList;

    /**
	 * Kopierkonstruktor. Fuehrt eine Deep-Copy der Verordnung durch ohne die Felder
	 * aus der Exclude-Liste zu kopieren.
	 * @param pVerordnung     Die zu kopierende Verordnung
     * @param pExclude        Liste der Felder, die nicht kopiert werden sollen
    */
    protected AerztlicheVerordnung(AerztlicheVerordnung pVerordnung, ArrayList pExclude)
    {
        super(pVerordnung, pExclude);
        
        //
        // Termine duplizieren
        //
        if ((pVerordnung.getTermine() != null) && (!pVerordnung.getTermine().isEmpty()))
        {
            // The list is only created when the source has Termine, so a copy of a Verordnung
            // without Termine keeps iTermineList as null, not empty.
            iTermineList = new ArrayList<AerztlicheVerordnungTermin>();
            
            for (AerztlicheVerordnungTermin lTermin : pVerordnung.getTermine())
            {
                AerztlicheVerordnungTermin lClone;
                
                // Remember the owning Verordnung so the finally block can restore the original
                // Termin even if clone() throws.
                AerztlicheVerordnung lAerztlicheVerordnung = (AerztlicheVerordnung)lTermin.getAerztlicheVerordnung();
                
                try
                {
                    // Losloesen der aktuellen Termine zu deren AerztlicheVerordnung,
                    // um eine Endlosrekursion beim Klonen zu vermeiden
                    lTermin.setAerztlicheVerordnung(null);
                                        
                    // Klonen der Termine
                    lClone = (AerztlicheVerordnungTermin)lTermin.clone();
                }
                finally
                {
                    // Beziehung des Originaltermins wiederherstellen
                    lTermin.setAerztlicheVerordnung((AerztlicheVerordnung)lAerztlicheVerordnung);
                }
                
                // Setzen der Beziehung zur (geklonten) Verordnung
                lClone.setAerztlicheVerordnung(this);
                
                iTermineList.add(lClone);
            }
        }
        
        // This flag is not a table field, so the field-based copy in super does not carry it over.
        setInsertMassnahmenTermine(pVerordnung.isInsertMassnahmenTermine());
    }    
    
    /**
	 * Kopierkonstruktor. Fuehrt eine Deep-Copy der Verordnung durch.
	 * @param pVerordnung     Die zu kopierende Verordnung
	 */
    protected AerztlicheVerordnung(AerztlicheVerordnung pVerordnung)
    {
        this(pVerordnung, null);
    }   

    @Override
    public Object clone()
    { 
        return new AerztlicheVerordnung(this); 
    }
        
    /** 
     * getStorniert
     * @return Boolean
     */
    @Override
    public Boolean getStorniert()
    {
        return (Boolean) getValue("AEVO_STORNIERT_KZ");
    }
    
    /** @return Stornogrund. */
    public String getStornogrund()
    {
        return (String) getValue("AEVO_STORNOGRUND");
    }
    
    /** @param pGrund Stornogrund. */
    public void setStornogrund(String pGrund)
    {
        setValue("AEVO_STORNOGRUND", pGrund);
    }
    
    /** @param pGenerikum Generikum. */    
    public void setGenerikum(String pGenerikum)
    {
        setValue("AEVO_GENERIKUM", pGenerikum);
    }
    
    /** @param pFlag Storniert J/N. */    
    public void setStorniert(Boolean pFlag)
    {
        setValue("AEVO_STORNIERT_KZ", pFlag);
    }
    
    /**
	 * @return umrechnungsEinheitMl  true wenn es sich bei der Einheit um eine
	 * Umrechnungseinheit handelt. (z.B. Tropfen).
	 */
    public boolean isUmrechnungsEinheit_ml()
    {
        return isUmrechnungsEinheit_ml(getEinheit());
    }

    /**
     * @param pEinheit zu pruefende Einheit
     * @return true bei Tropfen oder Hub
     */
    public static boolean isUmrechnungsEinheit_ml(Einheit pEinheit)
    {
        if (pEinheit == Einheit.TROPFEN || pEinheit == Einheit.HUB)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Setzt den Anzahlwert aus pAnzahl anhand des Umrechnungsfaktors von der Verordnung um.
     * 
     * @param pAnzahl Anzahl, die umgerechnet werden soll
     * @param pEinheit Einheit in der die Anzahl zur Verfuegung steht
     * @param pVerordnung Die Verordnung fuer die die Umrechnung vorgenommen werden soll
     * @return Umgerechnete Anzahl
     */
    public static Double getUmgerechnetAnzahl(Double pAnzahl, Einheit pEinheit, AerztlicheVerordnung pVerordnung)
    {
        // Conversion applies to drops and puffs, and to any unit that differs from the
        // stock-keeping unit. Example: 10 drops with a factor of 20 give round(10 / 20, 2) = 0.5.
        if((AerztlicheVerordnung.isUmrechnungsEinheit_ml(pEinheit)) ||
           (pVerordnung.getEinheitBestandsfuehrung() != null && !pVerordnung.getEinheitBestandsfuehrung().equals(pEinheit)))
        {
        	Double lUmrechnungFaktor = pVerordnung.getTropfenUmrechnungsfaktor();
            // A factor that is null or not above zero would divide by zero or give a meaningless
            // result, so it is not used.
            if((lUmrechnungFaktor != null) && (lUmrechnungFaktor > 0))
            {
                return new Double(DanNumberFormat.round(pAnzahl/lUmrechnungFaktor, 2));
            }
            else
            {
                // Wenn Version 3
                if (pVerordnung.isVersion3())
                {
                    // Version 3 falls back to the unconverted amount. Other versions return null,
                    // so callers must handle a missing result.
                    return pAnzahl;
                }
            }
            
            return null;
        }

        // The amount is already in the stock-keeping unit, or no stock-keeping unit is set, so it
        // is returned unchanged.
        return pAnzahl;
    }
    
    /**
     * Gibt den berechneten Verbrauch pro Tag zurueck
     * @return den berechneten Verbrauch pro Tag bzw. null bei einem Injektionsplan. 
     */
    public Double getVerbrauchProTagBerechnet()
    {
        if(isInjektionsplan())
        {
            return null;
        }
        // BigDecimal is built from toString() so that doses like 0.1 add up exactly instead of
        // carrying binary double error.
        BigDecimal lTagesZeitenResult = new BigDecimal("0.0");
        if(!isIntervall())
        {
            // Neue Version
            ArrayList<AerztlicheVerordnungTermin> lTermine = getTermine();
            if(isVersion2() && lTermine != null && !lTermine.isEmpty())
            {
                // freitextTermin, allXStunden und xteImMonat sollen nicht aufsummiert werden,
                // da einige dieser Termine sich unter der gleichen Uhrzeit stapeln.
                AerztlicheVerordnungTermin lFirstTermin = (AerztlicheVerordnungTermin) lTermine.get(0);
                // Only the first Termin decides whether the doses are summed, so all Termine are
                // expected to be of the same kind.
                if(lFirstTermin.getFreitext() == null
                        && lFirstTermin.getAlleXStunden() == null
                        && lFirstTermin.getXteImMonat() == null)
                {
                    // Summiere die Termindosiswerte
                    for(AerztlicheVerordnungTermin lTermin : lTermine)
                    {
                        // getDosis() must not be null here, or toString() throws.
                        lTagesZeitenResult = lTagesZeitenResult.add(new BigDecimal(lTermin.getDosis().toString()));
                    }
                }
            }
            // Alte Version
            if((lTermine == null || lTermine.isEmpty()))
            {
                for(String lTageszeit : AerztlicheVerordnung.getTageszeitenColumnNames())
                {
                    Double lValue = (Double) getValue(lTageszeit);
                    if(lValue != null)
                    {
                        lTagesZeitenResult = lTagesZeitenResult.add(new BigDecimal(lValue.toString()));
                    }
                }
            }
        }

        BigDecimal lResult;
        // Pruefen ob es sich um einen Tage-Zyklus handelt
        Long lAnzahlZyklusLong = (Long) getValue("AEVO_ZYKLUS");
        if(lAnzahlZyklusLong != null)
        {
            if(lAnzahlZyklusLong > 0)
            {
                // Day cycle: the daily sum is spread over the cycle length. Example: doses 1 + 1 +
                // 0.5 = 2.5 with AEVO_ZYKLUS 2 give 2.5 / 2 = 1.25 per day.
                lResult = lTagesZeitenResult.divide(new BigDecimal(lAnzahlZyklusLong.toString()), 2, BigDecimal.ROUND_HALF_UP);
            }
            else
            {
                // A cycle of zero or less counts as no consumption, which avoids dividing by zero.
                lResult = new BigDecimal("0.0");
            }
        }
        // Pruefen ob es sich um einen Wochentage-Zyklus handelt
        else
        {
            int lAnzahl = 0;
            // AEVO_TAGE must be set whenever AEVO_ZYKLUS is null, or getBit throws. Bits 0 to 6
            // are the weekdays.
            DanBit lTage = (DanBit) getValue("AEVO_TAGE");
            for(int i = 0; i < 7; i++)
            {
                if(lTage.getBit(i))
                {
                    lAnzahl++;
                }
            }
            
            if(lAnzahl != 0)
            {
                // Weekday plan: the daily sum is scaled to an average day. Example: 2.5 on 3 days
                // gives 3 * 2.5 / 7 = 1.07.
                lResult = (new BigDecimal(Integer.toString(lAnzahl)))
                        .multiply(lTagesZeitenResult)
                        .divide(new BigDecimal(7.0D), 2, BigDecimal.ROUND_HALF_UP);
            }
            else
            {
                lResult = new BigDecimal(0.0D);
            }
        }
        
        return new Double(lResult.doubleValue());
    }
    
    /** @return true, wenn bis heute abgesetzt, false sonst. */
    public boolean isAbgesetztHeute()
    {
        return isAbgesetzt(Uhr.getTime());
    }    

	/** 
	 * @param pDate  Datum
	 * @return true, wenn bis zu diesem Datum abgesetzt, false sonst.
	 */
    public boolean isAbgesetzt(DanDate pDate)
    {
        // Counts as discontinued on pDate when the discontinuation date is on or before pDate.
        return (isAbgesetzt() && (getAbsetzdatum().compareTo(pDate) <= 0));
    }
        
    /** @return true, wenn irgendwann abgesetzt. */
    public boolean isAbgesetzt()
    {
        // Both a discontinuing doctor and a date are needed. Either one alone does not count as
        // discontinued.
        return ((getAbsetzarzt() != null) && (getAbsetzdatum() != null));
    }

    /**
     * Loescht bei reiner Bedarfsmedikation die Tageszeitenfelder aus dem Objekt.
     */
    private void checkFuerBeiBedarf()
    {
        if (isOnlyBedarf())
        {
            for (String lTageszeitenColumn : getTageszeitenColumnNames()) 
            {
                setValue(lTageszeitenColumn, null);
            }    
        }
    }
    /**
     * Prueft und setzt das Flag fuer den Signalmeldungserzeugungsstatus
     * sowie Erfassungszeitpunkt und Erfasser.
     */       
    @Override
    public void preInsert() throws Exception
    {
        super.preInsert();
        
        // Signalmeldungserzeugungsstatus initial setzen
        if(getValue("AEVO_IN_SIGNAL_KZ") == null)
        {
            setValue("AEVO_IN_SIGNAL_KZ", Boolean.TRUE);
        }        
        
        // The recording time and author are also reset when the row is new and AEVO_ROOT_ID does
        // not point at this object, so a copy derived from an older root gets its own recording
        // data.
        if (getValue("AEVO_ERFASST_AM") == null
        		|| (!equals(getValue("AEVO_ROOT_ID")) && getId() == null))
        {
        	setValue("AEVO_ERFASST_AM", Uhr.getTime());
        }
        if (getValue("AEVO_ERFASST_VON") == null
        		|| (!equals(getValue("AEVO_ROOT_ID")) && getId() == null))
        {
        	setValue("AEVO_ERFASST_VON", Application.getInstance().getCurrentUser().getHandzeichen());
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected TransactionIdentification insert(TransactionParameter transPara)
            throws Exception
    {
        // Only the current version can be inserted. This means the version-1 branches below only
        // apply while version 1 is the current version.
        validateVersion();

        VerabreichungsForm verabreichForm = getVerabreichungsForm();
        boolean btmKz = isBetaeubungsmittelKz();
        
        if (getValue("AEVO_VER_ARZT_ID") == null)
        {
            throw new DanFieldValidationException(
                1, "AEVO_VER_ARZT_ID", this);
        }
        if (verabreichForm == null)
        {
            throw new DanFieldValidationException(1,
                    "AEVO_VAFO_ID", this);
        }
        if (getValue("AEVO_MEDIKAMENT") == null)
        {
            throw new DanFieldValidationException(1,
                    "AEVO_MEDIKAMENT", this);
        }
        
        if (getValue("AEVO_EINHEIT") == null)
        {
            throw new DanFieldValidationException(1,
                    "AEVO_EINHEIT", this);
        }

        if (UtilTypeHandler.getInstance().getPflegeStorages()
                .getAerztlicheVerordnungVersionStorage().getVersion_1().equals(getVersion())) 
        {
            if (isIntervall())
            {
                if ((getIntervallStunden() == null) || (getIntervallStunden()  <= 0))
                {
                     throw new DanRowValidationException(113, this);
                }
                // 0.01 is the smallest accepted interval dose. Injection plans may leave the dose
                // empty.
                if (((getIntervallDosis() == null) || (getIntervallDosis() <= 0.01d)) && !isInjektionsplan())
                {
                     throw new DanRowValidationException(114, this);
                }
            }
            else if (isInjektionsplan())
            {
            	if (isInjectionsTageszeitLeer())
                {
                    throw new DanRowValidationException(121, this);
                }
            }
            // A regular plan with no interval and no injections needs at least one time-of-day
            // column filled.
            if (!isOnlyBedarf() && !isIntervall() && !isInjektionsplan())        
            {
            	String[] tageszeitenColumnNames = getTageszeitenColumnNames();
            	boolean lTageszeitGesetzt = false;
                for (String lTageszeit : tageszeitenColumnNames)
                {
                    if (getValue(lTageszeit) != null)
                    {
                        lTageszeitGesetzt = true;
                        break;
                    }
                }
                if (!lTageszeitGesetzt)
                {
                    throw new DanRowValidationException(69, this);
                }
            }
        }
        
        if (isVersion5())
        {
        	// From version 5 on, narcotics may not be kept in stock in puffs or drops. Earlier
        	// versions only check puffs in the prescribed unit.
        	if (btmKz)
        	{
	            // Nur bei BTM
	            if (Einheit.HUB.equals(getEinheitBestandsfuehrung()))
	            {
	                throw new DanRowValidationException(72, this);
	            }
	
	            if (Einheit.TROPFEN.equals(getEinheitBestandsfuehrung()))
	            {
	                throw new DanRowValidationException(71, this);
	            }
        	}
        }
        else 
        {
	        if (Einheit.HUB.equals(getEinheit()) && btmKz)
	        {
	            throw new DanRowValidationException(72,
	                                                                     this);
	        }
        }
        
        if (UtilTypeHandler.getInstance().getPflegeStorages()
                .getAerztlicheVerordnungVersionStorage().getVersion_1().equals(getVersion()))
        {
            // Alte Pruefung
            if ((getValue("AEVO_ZYKLUS") == null)
                && (((DanBit) getValue("AEVO_TAGE")).getBitsInteger().intValue() == 0) 
                && !AerztlicheVerordnungBedarfTyp.BEDARFSMEDIKATION.equals(getValue("AEVO_BEDARF")))
            {
                throw new DanRowValidationException(70, this);
            }
        }
        
        if(getValue("AEVO_ZYKLUS") != null && (Long)getValue("AEVO_ZYKLUS") <= 0)
        {
            throw new DanFieldValidationException(11, "AEVO_ZYKLUS", this);
        }
        
        if (isBeiBedarf())
        {
        	if(!isInjektionsplan())
        	{
                if (getEinzelDosis() == null)
                {
                    throw new DanFieldValidationException(1, "AEVO_EINZELDOSIS", this);
                }
                if (getEinzelDosis() <= 0.0D)
                {
                    throw new DanFieldValidationException(5, "AEVO_EINZELDOSIS", this);
                }
        	}
        	if (getMaxDosis() != null)
        	{
        		if (getMaxDosis() <= 0.0D)
        		{
        			throw new DanFieldValidationException(5, "AEVO_MAX_DOSIS", this);
        		}
        		
        		// getEinzelDosis() is guaranteed non-null here only because the check above
        		// rejects null for anything that is not an injection plan.
        		if (!isInjektionsplan() && getEinzelDosis() > getMaxDosis())
        		{
        			throw new DanRowValidationException(68 , this);
        		}
        	}
            if (isVersion4())
            {
                Validation.checkNotNull(this, "AEVO_INDIKATION");
            }       
        }
        if (isDauer())
        {
        	TableDescription lTable = BusinessObject.getTableDescription(AerztlicheVerordnung.class);
        	for (String lTageszeit : getTageszeitenColumnNames())
        	{
        		// Every filled time-of-day dose of a long-term prescription must be at least 0.01.
        		// There is no upper limit.
        		Validation.validateLimits(lTable.getColumn(lTageszeit), this, 
        								  getValue(lTageszeit), new Double(.01), null);
        	}

        }

        if (UtilTypeHandler.getInstance().getPflegeStorages()
                .getAerztlicheVerordnungVersionStorage().getVersion_1().equals(getVersion()))
        {
            // Nicht benutzte Felder zuruecksetzen
            checkFuerBeiBedarf();
        }

        // Neue Pruefung mit Bezug auf die Versionen
        if(isVersion2())
        {
            // Version 2 needs either filled time-of-day columns or Termine, unless it is pure
            // on-demand or an injection plan.
            if(!isOnlyBedarf() && !isInjektionsplan() && !isTageszeitFiled() && (iTermineList == null || iTermineList.isEmpty()))
            {
                // Wenn die Verordnung nicht im Bedarfsfall ist, sollte eine Einnahme existieren
                throw new DanRowValidationException(69, this);
            }
        }

        checkAEVOSignal(false);

        // Reichweite bis Schwelle setzen
        if(getValue("AEVO_REICHT_BIS_SCHWELLE") == null)
        {
            // Wenn nicht Bedarf, keine Termine oder kein Freitext, kein Injektionsplan
            if(!isOnlyBedarf() &&
               (getTermine() == null || !isFreitext()) &&
               !isInjektionsplan())
            {
                // Schwelle wird gesetzt Default: 7
                setValue("AEVO_REICHT_BIS_SCHWELLE", 7L);
            }
        }
        
        if (getWirkungskontrolleNach() != null
            && !DanProgram.Behindertenhilfe.isActive()
            && Anamnese_Ordnung.getLastAnamnese(BasicBewohnerCache.getInstance().getBewohner(getBewohner())) == null)
        {
            throw new DanValidationException("Bevor eine Kontrollma\u00dfnahme automatisch angelegt werden kann, "
                                             + "muss zun\u00e4chst eine Anamnese erstellt werden. "
                                             + "Bitte entfernen Sie das H\u00e4kchen \"automatische Wirkungskontrolle\" oder erstellen Sie eine Anamnese.");
        }
        
        
        // This must be determined before super.insert, because afterwards the referenced root may
        // have an id and the self-reference could no longer be told apart.
        boolean lIsReferenzAufSichSelbst = getValue("AEVO_ROOT_ID") != null && 
                                           (((AerztlicheVerordnung)getValue("AEVO_ROOT_ID")).getId() == null);
        
        // eigentliches Einfuegen in die DB
        TransactionIdentification lTransId = super.insert(transPara);
        setTransactionIdentification(lTransId);

        // Ggf. Referenz auf sich Selbst setzen und Update
        if (lIsReferenzAufSichSelbst)
        {
            setValue("AEVO_ROOT_ID", this);
            lTransId.setTimestamp(update(transPara).getTimestamp());
        }
        
        PflegedokuRegister lRegister = PflegedokuRegister.SONSTIGE_VERORDNUNGEN;
        // Medicinal forms go to the prescription register. All others go to the register for other
        // prescriptions.
        if(getVerabreichungsForm().isMedikamentoes())
        {
            lRegister = PflegedokuRegister.VERORDNUNGEN;
        }
        Bewohner.updateGGFPflegedokuRegisterActive(TransactionParameter.getDanConnection(transPara),
                getBewohner(), 
                lRegister, 
                lTransId.getLastUser());
        
        // This runs last, so the measure links to a Verordnung that has already been stored.
        if(isAutoMassnahmenplan())
        {
            insertAutoMassnahme();
        }
        
        return lTransId;
    }
    
    /**
     * Diese Methode legt, wenn 'automatische Planung' aktiviert ist, nach dem Anlegen einer Verordnung auch eine Massnahme an.
     */
    private void insertAutoMassnahme() throws Exception
    {
        AnamneseTyp lAnamneseTyp = AnamneseTyp.FREI;
        
        // The care-record variant takes the assessment type from the latest assessment and
        // therefore needs one. Disability support uses FREI.
        if (!DanProgram.Behindertenhilfe.isActive())
        {
            // Ermittelt die aktuelle Anamnese des Bewohners...
            Anamnese lAnamneseOrdnung = Anamnese_Ordnung.getLastAnamnese(BasicBewohnerCache.getInstance().getBewohner(this.getBewohner()));
            
            if (lAnamneseOrdnung == null)
            {
                throw new DanValidationException("Bevor eine Ma\u00dfnahme automatisch angelegt werden kann, "
                                                 + "muss zun\u00e4chst eine Anamnese erstellt werden. "
                                                 + "Bitte entfernen Sie das H\u00e4kchen \"automatische Planung\" oder erstellen Sie eine Anamnese.");
            }
            
            // ... und nimmt von dieser den Anamnesetyp.
            lAnamneseTyp = lAnamneseOrdnung.getAnamneseTyp();
        }
        
        // Legt die neue Massnahme an
            Massnahme lMassnahme = new Massnahme();
            
            lMassnahme.setBewohner(getBewohner());
            
            // Belegt die einfache Variante direkt mit 1
            lMassnahme.setVariantenNummer(new Long(1));
            lMassnahme.setAnamneseTyp(lAnamneseTyp);
            
            DanConnection lDanConnection = Application.getInstance().getDanConnection();
            if (BasicBewohnerCache.getInstance().getBewohner(this.getBewohner()).isEntbuerokratisierung(lDanConnection))
            {
                DanBit lValue = (DanBit) lDanConnection.getCurrentMandant().getEntbuerokratisierungsEinstellung(lDanConnection,
                                                                                              EntbuerokratisierungsEinstellungKey.MASSNAHMEN_FELDER);
                lMassnahme.setValue("MASS_MASSNAHMEN_FELDER", lValue);
            }
            else
            {
                lMassnahme.setValue("MASS_MASSNAHMEN_FELDER", MassnahmenplanungBitValue.getDefaultNeueanlageMassnahme());
            }    
                    
            // Setzt die neue Problemnummer
            Long lLastProblemNr = Massnahme.queryHoechsteProblemNr(this.getBewohner(), null, Application.getInstance().getDanConnection());

            // The new problem number is the resident's highest plus one, or 1 for a resident
            // without measures.
            if(lLastProblemNr != null)
            {
                lMassnahme.setProblemNummer(new Long(lLastProblemNr.longValue() + 1));
            }
            else
            {
                lMassnahme.setProblemNummer(new Long(1));
            }
            
            // Setzt die Pflegemassnahme
            lMassnahme.setPflegemassnahme(getVerordnungstext(lDanConnection));
            
            MassnahmeArt lMassnahmenart = getMassnahmenart();
                lMassnahme.setMassnahmenArt(lMassnahmenart);
            
            if (new QualifikationsgruppenNutzen(lDanConnection).isQualifikationsgruppenNutzen())
            {
                ZuordnungQualifikationsGruppenEinstellungen lQualifikationsGruppe = 
                                    ZuordnungQualifikationsGruppenEinstellungen.queryQualifikationsGruppe(lMassnahmenart);
                if (lQualifikationsGruppe != null)
                {
                    lMassnahme.setQualifikationsGruppen(lQualifikationsGruppe.getQualifikationsGruppe());
                }
            }
                    
            lMassnahme.setGueltigVonMitZeit(getMassnahmenBeginn());
            
            if(getAbsetzdatum() != null)
            {
                lMassnahme.setGueltigBisMitZeit(getAbsetzdatum());
            }
            else
            {
                // Without a discontinuation date, the measure gets the open-ended end value.
                lMassnahme.setGueltigBisMitZeit(Massnahme.GUELTIG_BIS_NULL_VALUE);
            }
            
            lMassnahme.setWundVerhaeltnis(getWundVerhaeltnis());
            
            // Hinzufuegen der Massnahmenverordnung sowie Durchfuehrung des Save
            setInsertMassnahmenTermine(true);
            MassnahmenVerordnung lMassVerord = new MassnahmenVerordnung();
            lMassVerord.setAerztlicheVerordnung(this);
            lMassVerord.setMassnahme(lMassnahme);
            lMassnahme.setChangedMassnahmenVerordnungen(DanUtil.createArrayList(new MassnahmenVerordnung[] { lMassVerord }));

            try
            {
                lMassnahme.save(null);
            }
            catch (DanFieldValidationException pEx)
            {
                // Ergaenzt die Meldung, wenn die Massnahmenbeschreibung (Feld 'MASS_PFLEGE_MASSN') zu lang ist
                if (pEx.getReason() == 3 && "MASS_PFLEGE_MASSN".equals(pEx.getColumnName()))
                {
                    String lMeldung = "Der folgende Text ist um " + 
                                      (lMassnahme.getPflegemassnahme().length() - 4000) +
                                      " Zeichen zu lang:\n" + lMassnahme.getPflegemassnahme() +
                                      "\nBitte k\u00fcrzen Sie den Text oder schalten Sie die automatische Planung aus.";
                    pEx.setExtraMessage(lMeldung, true);
                }
                throw pEx;
            }
    }
    
    public MassnahmeArt getMassnahmenart()
    {
        
        // An explicitly stored type wins. Otherwise injection plans map to diabetes care and
        // everything else to treatment care.
        if(getValue("AEVO_MASSNAHM_ART") != null)
        {
            return (MassnahmeArt) getValue("AEVO_MASSNAHM_ART");
        }
        // Alte Methode
        else
        {
            if(isInjektionsplan())
            {
                return MassnahmeArt.T_DIABETES;
            }
            else
            {
                return MassnahmeArt.T_BEHANDLUNGSPFLEGE;
            }
        }
    }
    
    /**
     * Prueft, ob die richtige Version gesetzt wurde
     * @throws DanFieldValidationException
     */
    private void validateVersion() throws DanFieldValidationException
    {
        if (getValue("AEVO_VERSION") == null)
        {
            throw new DanFieldValidationException(1, "AEVO_VERSION", this);
        }
        else
        {
            if (!UtilTypeHandler.getInstance().getPflegeStorages()
                    .getAerztlicheVerordnungVersionStorage().getCurrentVersion().equals(getVersion()))
            {
                throw new DanFieldValidationException(5, "AEVO_VERSION", this);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void delete(TransactionParameter transPara) throws Exception
    {
        TransactionParameter lTransPara;
        
        ArrayList              dependenTabs = getTableDescription().getDependedTables();
        HashMap<Class, DependendTable> depTabsHash = new HashMap<Class, DependendTable>();

        //
        // Abhaengige Tabellen (Fremdschluessel) nach Klasse ablegen
        for (int i = 0; i < dependenTabs.size(); i++)
        {
            DependendTable depTable = (DependendTable) dependenTabs.get(i);
            
            depTabsHash.put(depTable.getCorrespondingClass(), depTable);
        }
        // Termine anhaengig?
        
        if (!DanProgram.getActivatedProgram().getPflege().isTouchBasisAllowed()
        		    && MassnahmenTermin.existsTermineFuerAerztlicheVerordnung(this))
        {
            throw new DanRowValidationException(true, this, (DependendTable) depTabsHash.get(MassnahmenTermin.class));
        }

        // Bestellung(en) vorhanden?
        if(Bestellung.existsBestellungenFuerAerztlicheVerordnung(this))
        {
            throw new DanRowValidationException(true, this, (DependendTable) depTabsHash.get(Bestellung.class));
        }

        // BTM(s) vorhanden?
        if(Betaeubungsmittel.existsBtmsFuerAerztlicheVerordnung(this))
        {
            throw new DanRowValidationException(true, this, (DependendTable) depTabsHash.get(Betaeubungsmittel.class));
        }

        // Signalmeldungserzeugungsstatus pruefen
        checkAEVOSignal(true);
        
        // Massnahmenplanung updaten
        checkMassnahmenplanung(null);
        
        // A null transaction parameter is replaced so the skip-validation marker can be passed on.
        lTransPara = transPara;
        if (lTransPara == null)
        {
            lTransPara = new TransactionParameter(1);
        }
        lTransPara.put("SKIP_VALIDATION", "SKIP_VALIDATION");
        
        // stornieren
        storniere(lTransPara);
    }    
}
