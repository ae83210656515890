package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.util.DanAmbOfflineSperrenAllowedInterface;
import dan.touch.bo.TJournal;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.DurchfuehrungsStatus;
import dan.util.MassnahmeArt;
import dan.util.MassnahmenTerminTyp;
import dan.util.Schichten;
import dan.util.TBedarfsmassnahme;
import dan.util.Tageszeit;
import dan.zippzapp.transparanz.logik.TransparanzSchaltflaeche;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Durchführung einer Massnahme für einen Bewohner.
 */

public class MassnahmenDurchfuehrung extends BusinessObject implements StornierbarExtraText, Schichten, 
                       BewohnerAbhaengig, TJournal, RIAGesamt, DanAmbOfflineSperrenAllowedInterface, TransparanzSchaltflaeche {
              		
    // Lokale Attribute, nicht persistent
    private boolean isVonPDA = false;
    private boolean isDauermassnahme = false;
    private int iAnzahlGeplantProTageszeit = 1;
    private GespeicherteDurchfuehrungen iGespeicherteDurchfuehrungen = new GespeicherteDurchfuehrungen();
    private int iRiaAnzahl = 0;

    /**
    *
    * Berechnen des Aufwand f&uuml;r eine Durchf&uuml;hrung<p> 
    *
    * Reihenfolge der Behandlung:
    * <OL>
    * <LI> Wenn der Termin hinterlegt ist, dann diesen Wert verwenden
    * <LI> Wenn der Wert vom Termin null ist, dann von der Massnahme
    * </OL>
    * <p>
    * Der Aufwand wird mit der Anzahl der Pflegepersonen der Massnahme multipliziert.
    *
    * @param pFaktorSammeldurchfuehrung	Faktor f&uuml;r geplante Sammeldurchf&uuml;hrungen, 0 wenn keiner
    * @return    Long, aufwand oder null
    */

    public Long getAufwandGeplant(int pFaktorSammeldurchfuehrung) {
    	Long aufwand = null;
    	// The appointment's effort wins over the measure's. The measure's value is only used when
    	// there is no appointment or its effort is null.
    	if (getMassnahmenTermin() != null) {
    		aufwand =  getMassnahmenTermin().getAufwand();
    	}
    	if (aufwand == null) {
    	  aufwand = getMassnahme().getAufwand();
    	}
    	// A null effort skips all scaling and is returned as null.
    	if (aufwand != null) {
    	  if (DurchfuehrungsStatus.GEPLANT.equals(getStatus())) {
    		// For planned grouped executions the effort is scaled by the factor first and then by
    		// the number of carers. For example, 10 with factor 3 and 2 carers gives 10 * 3 * 2 =
    		// 60.
    		if (pFaktorSammeldurchfuehrung > 0) {
                aufwand = new Long(aufwand.intValue() * pFaktorSammeldurchfuehrung);
    	    } else {
    	      // Without a factor, a planned execution reports effort only if it has an as-needed
    	      // appointment and the next carer to process is not number 2. Every other planned
    	      // case returns null, so no carer multiplication happens.
    	      if (getMassnahmenTermin() == null || 
    			  !MassnahmenTerminTyp.BEI_BEDARF.equals(getMassnahmenTermin().getTyp()) ||
    			  new Integer(2).equals(this.getAnzeigeNrNaechstePflegeperson())
    			  ) {
    		    return null;
    		  }
    		}
    	  }
          // Executions that are done or not planned still get multiplied by the carer count. For
          // example, 15 with 3 carers gives 45.
          if (getMassnahme() != null) {
              aufwand = new Long(aufwand.intValue() * getMassnahme().getAnzahlPflegepersonen().intValue());  
    	  }
    	}
        return aufwand;
    }
    
    
	public void setTrinkplanBilanzierung(TrinkplanBilanzierung pTrinkplan) {
		setValue("MSDU_TRBI_ID", pTrinkplan);
	}
	public TrinkplanBilanzierung getTrinkplanBilanzierung() {
		return (TrinkplanBilanzierung) getValue("MSDU_TRBI_ID");
	}
    public void setVitalwert(Vitalwert pVitalwert) {
        setValue("MSDU_VITA_ID", pVitalwert);
    }
    public Vitalwert getVitalwert() {
        return (Vitalwert) getValue("MSDU_VITA_ID");
    }
    public void setBESD(BESD pBESD) {
        setValue("MSDU_BESD_ID", pBESD);
    }
    public BESD getBESD() {
        return (BESD) getValue("MSDU_BESD_ID");
    }
    public void setWundbericht(Wundbericht pWundbericht) {
        setValue("MSDU_WDBE_ID", pWundbericht);
    }
    public Wundbericht getWundbericht() {
    	return (Wundbericht) getValue("MSDU_WDBE_ID");
    }
    public void setInkontinenzVersorgung(InkontinenzVersorgung pVersorgung) {
        setValue("MSDU_INVS_ID", pVersorgung);
    }
    public InkontinenzVersorgung getInkontinenzVersorgung() {
        return (InkontinenzVersorgung) getValue("MSDU_INVS_ID");
    }
    public void setInjektionen(Injektionen pInjektionen) {
        setValue("MSDU_INJE_ID", pInjektionen);
    }
    public Injektionen getInjektionen() {
        return (Injektionen) getValue("MSDU_INJE_ID");
    }
    public void setErnaehrung(Ernaehrung pErnaehrung) {
    	setValue("MSDU_ERNA_ID", pErnaehrung);
    }
    public Ernaehrung getErnaehrung() {
    	return (Ernaehrung) getValue("MSDU_ERNA_ID");
    }

    
    public void setHandzeichen(String pHandzeichen) {
        setValue("MSDU_HDZ", pHandzeichen);
    }

    public String getHandzeichen() {
        return (String) getValue("MSDU_HDZ");
    }
    
    public String getHandzeichenAlle() {
    	return iGespeicherteDurchfuehrungen.getHandzeichenAlle(this);
    }
    
    public MassnahmenDurchfuehrung getDurchfuehrung2TePflegeperson() {
    	return iGespeicherteDurchfuehrungen.getDurchfuehrung2TePflegeperson(this);
    }
    
    public void setBewohner(Bewohner pBewohner) {
        setValue("MSDU_PERSCLIENT_ID", pBewohner);
    }

    public Bewohner getBewohner() {
        return (Bewohner) getValue("MSDU_PERSCLIENT_ID");
    }

    
    public void setGruppenDurchfuehrung(MassnahmenDurchfuehrung pGruppenDurchf) {
        setValue("MSDU_GRUPPEN_ID", pGruppenDurchf);
    }

    public MassnahmenDurchfuehrung getGruppenDurchfuehrung() {
        return (MassnahmenDurchfuehrung) getValue("MSDU_GRUPPEN_ID");
    }
    
    
    public void setMassnahmenArt(MassnahmeArt pMassnahmenArt) {
        setValue("MSDU_MASSNAHM_ART", pMassnahmenArt);
    }
    
    /**
     * Alias für getMassnahmenArt()
     */
    public MassnahmeArt getMassnahmeArt() {
      return getMassnahmenArt();
    }
    
    public MassnahmeArt getMassnahmenArt() {
        return (MassnahmeArt) getValue("MSDU_MASSNAHM_ART");
    }
    
    /**
     * Liefert die MassnahmenArt der Durchführung oder, falls diese nicht gesetzt ist,
     * die MassnahmenArt der Massnahme.
     */
    @Deprecated
    public MassnahmeArt getMassnahmenArtMitMassnahme() {
    	MassnahmeArt lMassArt = this.getMassnahmenArt();
    	
    	if (lMassArt == null) {
    		Massnahme lMassnahme = this.getMassnahme();
    		if (lMassnahme != null) {
    			lMassArt = lMassnahme.getMassnahmenArt(); 
    		}
    	}
    	return lMassArt;
    }
    
    public void setBericht(Bericht pBericht) {
        setValue("MSDU_BERI_ID", pBericht);
    }

    
    /** Eigenen Bericht, der bei der Durchführung gespeichert wurde oder null */
    public Bericht getBericht() {
        return (Bericht) getValue("MSDU_BERI_ID");
    }
    
    /** Sicherheitsrechte Bericht */
    public DanUserAuthorization getRechtBericht() {
        MassnahmeArt lMassnahmenArt = this.getMassnahmenArt();
        if (lMassnahmenArt == null) {
        	return null;
        }
    	return lMassnahmenArt.getRechtBericht();
    }
    
    /** Liefert den eigenen Bericht der Durchführung oder, wenn es keinen solchen
     * eigenen Bericht gibt, den Bericht einer weiteren Durchführung mit dieser als Vater.
       */
    public Bericht getBerichtGesamt() {
    	Bericht bericht = getBericht();
    	if (bericht != null) {
    		return bericht;
    	}
    	MassnahmenDurchfuehrung durchf = iGespeicherteDurchfuehrungen.getDurchfMitBerichtNtePerson(this);
    	if (durchf != null ) {
    		return durchf.getBericht();
    	}
    	return null;
    }
    
    /** 
     * @return Durchführung, die den Bericht enthält, sonst diese Durchführung.
     * Eigener Bericht wird bevorzugt
     */
    public MassnahmenDurchfuehrung getDurchfuehrungZumBericht() {
        if (this.getBericht() != null) {
        	return this;
        } 
    	MassnahmenDurchfuehrung durchf = iGespeicherteDurchfuehrungen.getDurchfMitBerichtNtePerson(this);
    	if (durchf != null ) {
    		return durchf;
    	}
    	return this;
    }
    
    public void setTBedarfsmassnahme(TBedarfsmassnahme pMassnahme) {
        setValue("MSDU_BEDARF_MASSN", pMassnahme);
    }
    
    public TBedarfsmassnahme getTBedarfsmassnahme() {
        return (TBedarfsmassnahme) getValue("MSDU_BEDARF_MASSN");
    }

    /**
     * Gibt an ob die Durchführung von einem PDA eingegeben wurde oder nicht.
     * @return true = von PDA
     */
    public boolean isVonPDA() {
    	return isVonPDA;
    }
    public void setVonPDA(boolean b) {
    	isVonPDA = b;
    }

    /**
     * Gibt an, ob es sich bei dieser Massnahmen-Durchführung um eine Dauermassnahme handelt.
     */
	public boolean isDauermassnahme() {
		return isDauermassnahme;
	}
	public void setIsDauermassnahme(boolean pFlag) {
		isDauermassnahme = pFlag;
	}
    
	/**
	 * Wenn die Durchführung Gruppenarbeit verwendet
	 */
	public boolean isGruppenarbeit(DanConnection pDanConnection) {
		if ( getGruppenDurchfuehrung() != null) {
			return true;
		}
		// The resident counts as group work when it is the current mandant's group resident, even
		// without a linked group execution. This needs a resident on this execution and a group
		// resident on the mandant.
		return getBewohner().getId().equals(pDanConnection.getCurrentMandant().getGruppenBewohner().getId());
	}
    public void setTageszeit(Tageszeit pZeit) {
        setValue("MSDU_TAGESZEIT", pZeit);
    }
    public Tageszeit getTageszeit() {
        return (Tageszeit) getValue("MSDU_TAGESZEIT");
    }
    public void setEngel(Engel pEngel) {
        setValue("MSDU_ENGE_ID", pEngel);
    }
    /**
     * Liefert den Engel zu dieser MassnahmenDurchfuehrung.
     * Ist der Durchführung ein Schmerz zugeordnet und ist sie eine geplante Schmerz-Massnahme,
     * wird der letzte im Schmerz geplante Engel geliefert<br>
     * Der gefundene Engel wird ebenfalls in dieser MassnahmenDurchfuehrung gespeichert
     */
    public Engel getEngel() {
    	try {
    	  // Wraps the checked exception so callers without a connection can use a plain getter.
    	  return getEngel(Application.getInstance().getDanConnection());
    	}
    	catch (Exception lEx) {
    		throw new DanWrappedRunTimeException(lEx);
    	}
    }
    public Engel getEngel(DanConnection pDanConnection) throws Exception {
    	Engel lEngel = (Engel) getValue("MSDU_ENGE_ID");
    	// Only a planned pain measure with a linked pain record takes the engel from that record.
    	// All other executions return the stored value unchanged.
    	if (getSchmerz() != null
    		&& DurchfuehrungsStatus.GEPLANT.equals(getStatus())
    		&& (MassnahmeArt.SCHMERZ.equals(getMassnahmenArt()) || MassnahmeArt.T_SCHMERZ.equals(getMassnahmenArt())
    			)
    		) 
    	{
		  Schmerz lSchmerz = getSchmerz();
		  // The pain record is reread on demand. It and the found engel are written back into this
		  // execution, so this getter changes the object's values.
		  lSchmerz = (Schmerz)lSchmerz.readFallsSpalteNull(pDanConnection);
		
		  setValue("MSDU_SMRZ_ID", lSchmerz);
		  lEngel = lSchmerz.queryLastGeplantEngel(pDanConnection);
	      setValue("MSDU_ENGE_ID", lEngel);
    	}
    	return lEngel;
    }
    /**
     * Despite the name, failures are not swallowed. They are rethrown wrapped as a runtime
     * exception.
     */
    public Engel getEngelNoExection(DanConnection pDanConnection) {
    	try {
    	  return getEngel(pDanConnection);
    	}
    	catch (Exception lEx) {
    		throw new DanWrappedRunTimeException(lEx);
    	}
    }
    		
    
    
    public void setVaterDurchfuehrung(MassnahmenDurchfuehrung pVater) {
        setValue("MSDU_ERSTE_PPERSON_MSDU_ID", pVater);
    }
    public MassnahmenDurchfuehrung getVaterDurchfuehrung() {
        return (MassnahmenDurchfuehrung) getValue("MSDU_ERSTE_PPERSON_MSDU_ID");
    }

    public void setAusscheidung(DanBit pBit) {
        setValue("MSDU_AUSSCHEIDUNG", pBit);
    }
    public DanBit getAusscheidung() {
        return (DanBit) getValue("MSDU_AUSSCHEIDUNG");
    }
    
    public void setAnzahlGeplant(int pAnzahl) {
    	iAnzahlGeplantProTageszeit = pAnzahl;
    }
    public int getAnzahlGeplantProTageszeit() {
    	return iAnzahlGeplantProTageszeit;
    }
    
    /**
     * Gibt an, welche Pflegeperson bei Massnahmen mit mehreren Pflegepersonen als nächste bearbeitet
     * @return Nummer der Pflegeperson oder null
     */
    public Integer getAnzeigeNrNaechstePflegeperson() {
    	// Returns a 1-based carer number for planned, non-cancelled measures that need several
    	// carers. It returns null in every other case.
    	Massnahme massnahme = getMassnahme();
    	
    	if (DurchfuehrungsStatus.GEPLANT.equals(getStatus())
        	&& !getStorniert()
        	&& massnahme != null
        	&& massnahme.isNtePflegeperson()
        	)
    	{
    	  HashMap<Long, GespeicherteProVater> lGespeicherteProVaterMap = iGespeicherteDurchfuehrungen.getGespeicherteProVater();
    	
    	  int lAnzahlSollPersonen = massnahme.getAnzahlPflegepersonen().intValue();
    	  // An unsaved execution has no group yet. The carer number is taken from the first group
    	  // whose father is not cancelled and that has no saved planned entry. Which group is
    	  // first follows HashMap key order.
    	  if (getId() == null) {
    		// Neue Durchführung, welche gespeichert werden soll
    		// -> Welche Pflegeperson wird bearbeitet?
    	    for (Long vaterId : lGespeicherteProVaterMap.keySet()) {
    	    	GespeicherteProVater lGespeicherteProVater = lGespeicherteProVaterMap.get(vaterId);
    		  		
          	  if (!lGespeicherteProVater.getVater().getStorniert()) {
          		  if (!lGespeicherteProVater.isGeplantUndGespeichert()) {
	              	  int lAnzahlNichtGeplante = lGespeicherteProVater.getAnzahlAbgezeichnete();
	              	  // The next carer is the number of signed entries plus one, as long as that
	              	  // stays below the required count. For example, with 2 required and 1 signed,
	              	  // this returns 2.
	              	  if (lAnzahlNichtGeplante < lAnzahlSollPersonen) {
	              		return new Integer(lAnzahlNichtGeplante + 1);
	              	  } 
          		  }
          	  }
    	    }
    	  } 
    	  else {
    		// Existierende Geplante bzw. alte Durchführung
    		// -> Welche Pflegeperson wurde bearbeitet?
    		GespeicherteProVater lGespeicherteProVater = lGespeicherteProVaterMap.get(findVater().getId());
      	    int lAnzahlNichtGeplante = lGespeicherteProVater.getAnzahlAbgezeichnete();
      	    if (lAnzahlNichtGeplante < lAnzahlSollPersonen) {
      	      return new Integer(lAnzahlNichtGeplante + 1);
      	    } 
    	  }
    	  // Falls back to carer 1 when no group still needs a carer.
    	  return new Integer(1);
    	} 
    	return null;
    }
    
    
    /**
     * Only unsaved executions of multi-carer measures look for a father to attach to. Saved ones
     * and single-carer ones get null.
     */
    private Long getNextVaterDurchfuehrungId(ArrayList<MassnahmenDurchfuehrung> pErledigte) {
    	Massnahme lMassnahme = getMassnahme();
    	if (lMassnahme != null
    		&& lMassnahme.isNtePflegeperson()
    		&& this.getId() == null
    		) 
    	{
    		HashMap<Long, GespeicherteProVater> lGespeicherteProVater = iGespeicherteDurchfuehrungen.getGespeicherteProVater(pErledigte);
    		return getNextVaterDurchfuehrungId(lMassnahme, lGespeicherteProVater);
    	}
    	else  {
    	  return null;
    	}
    }

    private Long getNextVaterDurchfuehrungId(Massnahme pMassnahme, HashMap<Long, GespeicherteProVater> pGespeicherteProVaterMap) {
    	int lSollAnzahlPersonen = pMassnahme.getAnzahlPflegepersonen().intValue();
    	for (Long lDurchfId : pGespeicherteProVaterMap.keySet()) {
    	  GespeicherteProVater lGespeicherteProVater = pGespeicherteProVaterMap.get(lDurchfId);
    	  // The first group with fewer non-cancelled entries than required carers receives the new
    	  // execution. Planned entries count here, unlike in getAnzahlAbgezeichnete.
    	  if (lGespeicherteProVater.getAnzahlGespeicherte() < lSollAnzahlPersonen) {
    		return lDurchfId;
    	  } 
    	}
    	return null;
    }

    /**
     * The root of a carer group is the father execution, or this execution when it has no father.
     */
    private MassnahmenDurchfuehrung findVater() {
      MassnahmenDurchfuehrung lVater = getVaterDurchfuehrung();
      if (lVater == null) {
    	lVater = this;
      }
      return lVater;
    }
    
    

    /**
     * Collects the saved executions that share one father, so the carers of one measure can be
     * counted together.
     */
    private class GespeicherteProVater {
    	private final MassnahmenDurchfuehrung iVater;
    	private final ArrayList<MassnahmenDurchfuehrung> iGespeicherte;
    	
    	public GespeicherteProVater(MassnahmenDurchfuehrung pVater) {
    		iGespeicherte = new ArrayList<MassnahmenDurchfuehrung>();
    		iVater = pVater;
    	}
    	
    	
    	public boolean isAlleStorniert() {
    		// An empty group is never reported as fully cancelled.
    		if (iGespeicherte.isEmpty()) {
    			return false;
    		}
    		for (MassnahmenDurchfuehrung durchf : this.iGespeicherte) {
			  if (!durchf.getStorniert()) {
				return false;
			  }
    		}
    		return true;
    	}
    	
    	/**
    	 * True as soon as one entry is still planned, whether cancelled or not. Otherwise true
    	 * only when the non-cancelled entries exactly match the required carer count, which is 1
    	 * without a measure. For example, 2 required and 2 signed gives true, and 1 signed gives
    	 * false.
    	 */
    	public boolean isSeparatOderVollstaendigErledigt() {
    	   if (iGespeicherte.isEmpty()) {
    		 return false;
    	   }
     	   int sollPflegePersonen = 1;
    	   Massnahme massnahme = MassnahmenDurchfuehrung.this.getMassnahme();
    	   if (massnahme != null) {
    	     sollPflegePersonen = massnahme.getAnzahlPflegepersonen().intValue(); 
    	   }
    	   int abgezeichnete = 0;
    	   for (MassnahmenDurchfuehrung durchf : iGespeicherte) {
    		  if (DurchfuehrungsStatus.GEPLANT.equals(durchf.getStatus())) {
    			return true;
    		  } else if (!durchf.getStorniert())  {
    			abgezeichnete++;
    		  }
    	   }
    	   return sollPflegePersonen == abgezeichnete;
    	}
    	
    	public MassnahmenDurchfuehrung getVater() {
   		 return this.iVater;
   	    }
    	
    	public void add(MassnahmenDurchfuehrung pDurchfuehrung) {
    		iGespeicherte.add(pDurchfuehrung);
    	}

		public boolean  isGeplantUndGespeichert() {
    		for (MassnahmenDurchfuehrung durchf : iGespeicherte) {
    			if ( !durchf.getStorniert() && DurchfuehrungsStatus.GEPLANT.equals(durchf.getStatus())) {
    				return true;
    			}
    		}
    		return false;
    	}
		
		/**
		 * @return AnzahlAbgezeichnete
		 */
    	public int getAnzahlAbgezeichnete() {
    		int lAnzahl = 0;
    		for (MassnahmenDurchfuehrung durchf : iGespeicherte) {
    			if (!durchf.getStorniert() && !DurchfuehrungsStatus.GEPLANT.equals(durchf.getStatus())) {
    				lAnzahl++;
    			}
    		}
    		return lAnzahl;
    	}
    	
    	public int getAnzahlGespeicherte() {
    		int lAnzahl = 0;
    		for (MassnahmenDurchfuehrung durchf : iGespeicherte) {
    			if (!durchf.getStorniert()) {
    				lAnzahl++;
    			}
    		}
    		return lAnzahl;
    	}
    }


    /**
     * Saved executions related to this one. The list must be marked as loaded before it is read,
     * which the assertions check when assertions are enabled.
     */
    private class GespeicherteDurchfuehrungen implements Cloneable {
    	private boolean isGeladen = false;
       	private ArrayList<MassnahmenDurchfuehrung> iGespeicherte;
       	
       	@Override
       	public Object clone() {
       		GespeicherteDurchfuehrungen clone = new GespeicherteDurchfuehrungen(); 
       		clone.isGeladen = this.isGeladen;
       		if (iGespeicherte != null) {
       		  clone.iGespeicherte = (ArrayList<MassnahmenDurchfuehrung>) this.iGespeicherte.clone();
       		}
       		return clone;
       	}
       	
       	/**
       	 * Sucht eine nicht stornierte Durchführung mit <code>pVater</code> als Vater,
       	 * zu der ein Bericht gespeichert wurde.
       	 * @param pVater Durchführung des Vaters
       	 * @return Durchführung mit Bericht oder null
       	 */
       	public MassnahmenDurchfuehrung getDurchfMitBerichtNtePerson(MassnahmenDurchfuehrung pVater)  {
    		if (isEmpty()) {
     		  return null;
     	    }
     	    for (MassnahmenDurchfuehrung durchf : iGespeicherte) {
        	  if (!durchf.getStorniert()	
        		  && pVater.equals(durchf.getVaterDurchfuehrung())
    			  && durchf.getBericht() != null
    			  ) {
        		return durchf;
        	  }
    	    }
         	return null;
    	}

    	
       	/**
    	 * Berechnet den Aufwand aller nicht stornierten, erledigten Durchführungen zu der Durchführung <code>pVater</code>.
    	 * Ist die Liste leer, wird der Aufwand von <code>pVater</code> geliefert.
    	 * @param pVater
    	 * @return Kann null sein
    	 */
    	public Long getAufwandGesamtErledigte(MassnahmenDurchfuehrung pVater) {
    		// With no saved executions the father's own effort is returned, without filtering by
    		// status.
    		if (isEmpty()) {
    			return pVater.getAufwand(); 
    		}
    		long summe = 0;
    		for (MassnahmenDurchfuehrung durchf : iGespeicherte) {
    	      if (!durchf.getStorniert()
    	    	&& DurchfuehrungsStatus.ERLEDIGT.equals(durchf.getStatus())
    	    	&& durchf.getAufwand() != null
    	    	&& ( durchf.getId().equals(MassnahmenDurchfuehrung.this.getId()) || pVater.equals(durchf.getVaterDurchfuehrung()))) 
    	      {
                  summe = summe + durchf.getAufwand().longValue();
    	      }
    	    }
    		// A sum of 0 is reported as null, so zero efforts cannot be told apart from none. For
    		// example, 15 and 20 give 35, but two zeros give null.
    		if (summe == 0) {
    	  	   return null;
    		} 
  		    return new Long(summe);
    	}

      	/**
    	 * Berechnet den Aufwand aller Durchführungen zu der Durchführung <code>pVater</code>
    	 * indem die Liste der gespeicherten Durchführungen durchsucht wird.
    	 * @param pVater
    	 * @return Kann null sein
    	 */
    	public Long getAufwandGesamt(MassnahmenDurchfuehrung pVater) {
    		if (isEmpty()) {
    			return pVater.getAufwand();
    		}
    		long summe = 0;
    		for (MassnahmenDurchfuehrung durchf : iGespeicherte) {
    	      // Unlike getAufwandGesamtErledigte, cancelled and planned entries are included here.
    	      if (   durchf.getAufwand() != null
    	    	  && ( durchf.getId().equals(MassnahmenDurchfuehrung.this.getId()) || pVater.equals(durchf.getVaterDurchfuehrung()))) 
    	      {
                  summe = summe + durchf.getAufwand().longValue();
    	      }
    	    }
    		if (summe == 0) {
    	  	   return null;
    		} 
  		    return new Long(summe);
    	}
    	
       	public int getAnzahlNichtStornierte() {
    		if (isEmpty()) {
     		  return 0;
     	    }
     	    int anzahl = 0;
     	    for (MassnahmenDurchfuehrung durchf : iGespeicherte) {
        	  if (!durchf.getStorniert()) {
        		 anzahl++;
        	  }
    	    }
         	return anzahl;
    	}
       	
       	public ArrayList<MassnahmenDurchfuehrung> getInterneListe() {
       		assert isGeladen : "Abhängige Durchführungen wurden nicht geladen";
       		if (iGespeicherte == null) {
       			return new ArrayList<MassnahmenDurchfuehrung>(0);
       		}
       		return iGespeicherte;
       	}
       	
       	public String getHandzeichenAlle(MassnahmenDurchfuehrung pVater) {
       		String handzeichen = pVater.getHandzeichen();
       		// A father without a signature returns null without looking at the children. An empty
       		// list returns only the father's signature.
       		if (handzeichen == null || this.isEmpty()) {
       			return handzeichen;
       		}
       		handzeichen = "";
       		int i = 0;
       		for (MassnahmenDurchfuehrung durchf : iGespeicherte) {
			  // Takes the father and its children whose cancelled state matches the father's and
			  // that are not planned. The result is joined with ", ", for example "AB, CD".
			  if ((pVater.equals(durchf.getVaterDurchfuehrung())
				   || pVater.equals(durchf))
				   && !DanUtil.hasValueChanged(pVater.getStorniert(), durchf.getStorniert())
			       && !DurchfuehrungsStatus.GEPLANT.equals(durchf.getStatus())
			      ) 
			  {
				if (i > 0) {
				  handzeichen += ", ";	
				}
				handzeichen += durchf.getHandzeichen();
				i++;
			  }
		    }
       		return handzeichen;
       	}
       	
       	public MassnahmenDurchfuehrung getDurchfuehrung2TePflegeperson(MassnahmenDurchfuehrung pVater) {
    		if (this.isEmpty()) {
    			return null;
    		}
    		for (MassnahmenDurchfuehrung durchf : iGespeicherte) {
    		  // Cancelled children are accepted only when the father is cancelled too. The first
    		  // match in list order is returned.
    		  if ( (!durchf.getStorniert() || pVater.getStorniert()) // Status Storniert ignorieren wenn Vater auch Storniert
    				&& !DurchfuehrungsStatus.GEPLANT.equals(durchf.getStatus())
    				&& pVater.equals(durchf.getVaterDurchfuehrung())
    			) 
    		  {
    		    return durchf;
    		  }
    		}
    		return null;
       	}
       	
       	/**
       	 * A list that was never created counts as empty.
       	 */
       	public boolean isEmpty() {
       		assert isGeladen : "Abhängige Durchführungen wurden nicht geladen";
       		if (iGespeicherte == null) {
       			return true;
       		}
       		return iGespeicherte.isEmpty();
       	}
       	
       	public void add(MassnahmenDurchfuehrung pDurchf) {
       		if (iGespeicherte == null) {
       			iGespeicherte = new ArrayList<MassnahmenDurchfuehrung>();
       		}
       		iGespeicherte.add(pDurchf);
       	}
       	
       	public void setGeladen(boolean pFlag) {
       		isGeladen = pFlag;
       	}
       	
    	/**
    	 * Groups the given executions by the id of their root father, so a father and its children
    	 * share one entry. A null list gives an empty map.
    	 */
    	public HashMap<Long, GespeicherteProVater> getGespeicherteProVater(ArrayList<MassnahmenDurchfuehrung> pGespeicherte) {
        	 HashMap<Long, GespeicherteProVater> lGespeicherteProVaterMap = new HashMap<Long, GespeicherteProVater>();
        	 if (pGespeicherte == null) {
        		 return lGespeicherteProVaterMap;
        	 }
        	 for (MassnahmenDurchfuehrung durchf : pGespeicherte) {
        		MassnahmenDurchfuehrung vater = durchf.findVater();
                GespeicherteProVater lGespeicherteProVater = lGespeicherteProVaterMap.get(vater.getId());
          	    if (lGespeicherteProVater == null) {
          		  lGespeicherteProVater = new GespeicherteProVater(vater);
          		  lGespeicherteProVaterMap.put(vater.getId(), lGespeicherteProVater);
          	    }
          	
          	    lGespeicherteProVater.add(durchf);
        	 }		
           	 return lGespeicherteProVaterMap;	
         }
       	
       	public HashMap<Long, GespeicherteProVater> getGespeicherteProVater() {
       	  return this.getGespeicherteProVater(this.getInterneListe());
       	}
    	    
    	
    }
    
    public void addGespeicherteDurchfuehrung(MassnahmenDurchfuehrung pDurchf) {
       iGespeicherteDurchfuehrungen.add(pDurchf);	
    }
    
    /**Transparanz **************/
    
    public Bewohner getRIABewohner() {
	    return getBewohner() ;
	}
	
	public DanDate getRIADatumVon() {
		return getErledigtAmUm();
	}

	public DanDate getRIADatumBis() {
		// Needs a completion date. The period runs from completion to the end of that month.
		return this.getErledigtAmUm().getMonatsende();
	}

	public Object getRIAValue() throws Exception{
		return "X";
	}

	public String getRIAType() {
		return RIA_TYPE_SCHMERZ;
	}
    
    public void incrementRIAAnzahlSchmerz() {
    	this.iRiaAnzahl++;
    }
    
    public int getRiaAnzahl() { 
    	return this.iRiaAnzahl;
    }

    
}
