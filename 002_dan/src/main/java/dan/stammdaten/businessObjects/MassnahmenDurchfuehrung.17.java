package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.util.DanAmbOfflineSperrenAllowedContainer;
import dan.stammdaten.businessObjects.util.DanAmbOfflineSperrenAllowedInterface;
import dan.touch.bo.TJournal;
import dan.util.DanDate;
import dan.util.DanIcon;
import dan.util.DanUtil;
import dan.util.DurchfuehrungIcon;
import dan.util.DurchfuehrungsStatus;
import dan.util.MassnahmeArt;
import dan.util.MassnahmenTerminTyp;
import dan.util.Schichten;
import dan.util.TBedarfsmassnahme;
import dan.util.Uhr;
import dan.util.logging.DanLogger;
import dan.zippzapp.pflegedok.WBDurchfuehrungValueFactory;
import dan.zippzapp.pflegedok.beatmung.BeatmungsprotokollDataRaw;
import dan.zippzapp.pflegedok.massnahme_sortierung.MassnahmenSortierungHandler;
import dan.zippzapp.transparanz.logik.TransparanzSchaltflaeche;
import de.danprodukte.amboff.database.types.DurchfuehrungsFeldTyp;

import java.awt.Color;
import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.ImageIcon;

public class MassnahmenDurchfuehrung extends BusinessObject
    implements StornierbarExtraText, Schichten, BewohnerAbhaengig, TJournal,
    RIAGesamt, DanAmbOfflineSperrenAllowedInterface, TransparanzSchaltflaeche
{
  // =========================================================================
  // Variablen
  // =========================================================================
  
  private BerichtRenderObject iBerichtRenderObject = new BerichtRenderObject(this);
  private GespeicherteDurchfuehrungen iGespeicherteDurchfuehrungen = new GespeicherteDurchfuehrungen();
  
  private MassnahmenDurchfuehrung iErledigteDurchfuehrung;

  private HashMap<DurchfuehrungsFeldTyp, ArrayList<Durchfuehrung_Feld>> iFeldMap;
  
  private DanAmbOfflineSperrenAllowedContainer iSperrContainer;

  private Object iWrapper;
  
  // Sonderbehandlung für die gespeicherten Durchführungen
  private boolean iSpecialInGespeichert;

  // =========================================================================
  // Logik
  // =========================================================================

  /*
   * Definiert den Text, der im Stornier dialog unterhalb der Ueberschrift
   * 'Bitte best\u00e4tigen Sie die Durchf\u00fchrung von' angezeigt wird.
   */
  @Override
  public String getStornoObjectName()
  {
    return "diese Durchf\u00fchrung";
  }

  /*
   * Definiert den zusaetzlichen Text, der im Stornier dialog vor der
   * abschlie\u00dfenden Frage, ob die Aktion stornieren soll, angezeigt wird.
   */
  @Override
  public String getExtraTextFuerStorno(ArrayList pAlteHistorien) throws Exception
  {
    String lZusatz = "";
    // Info Text: Bericht wird mit Storno gelöscht
    // Wenn "nicht durchgeführt" oder nachträglich erledigt
    if (DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals(getStatus())
        || isNachtraeglichErledigt(Application.getDanConnectionWhenInstance()))
    {
      lZusatz = lZusatz + "Der zugeh\u00f6rige Bericht wird ebenfalls storniert.";
    }
    return lZusatz;

  }
  
  public DanAmbOfflineSperrenAllowedContainer getErlaubteSperrenContainer()
  {
    // The container is created lazily on first access and then reused.
    if(iSperrContainer == null)
    {
      iSperrContainer = new DanAmbOfflineSperrenAllowedContainer();
    }
    return iSperrContainer;
  }
  
  /**
   * Liefert den Aufwand zum Trinkplan: 1 für die Einfuhr, 3 für die Ausfuhr, zusammen addiert.
   * Es wird 'null' geliefert, wenn nichts zu tun ist.
   */
  public static Long getTrinkplanAufwand(boolean pEinfuhr, boolean pAusfuhr)
  {
    // Einfuhr counts 1 and Ausfuhr 3, so the sum identifies the combination: 1 only Einfuhr, 3
    // only Ausfuhr, 4 both.
    long lAufwand = 0l;
    
    if(pEinfuhr)
    {
      lAufwand += 1l;
    }
    if(pAusfuhr)
    {
      lAufwand += 3l;
    }
    
    if(lAufwand > 0)
    {
      return lAufwand;
    }
    // Null instead of 0 means no Trinkplan effort at all.
    return null;
  }
  
  //==============================================
  // Implementation TransparanzSchaltflaeche
  //==============================================
  @Override
  public TransparanzSchaltflaecheHandler buildTransparanzHandler(DanConnection pDanConnection)
  {
    return new TransparanzSchaltflaecheHandlerDurchf(pDanConnection);
  }
  
  public static Color getSchichtColor(DanDate pDate, DanConnection pDanConnection)
  {
    if(pDate == null)
    {
      return null;
    }
    
    ArrayList<Schicht> lSchichtList = pDanConnection.getSchichten();
    // The first shift whose range contains the date wins; with no matching shift no color is used.
    for(Schicht lSchicht : lSchichtList)
    {
      if(lSchicht.isTimeInSchicht(pDate))
      {
        // Schicht gefunden
        return lSchicht.getColor();
      }
    }
    // keine Schicht gefunden ?!
    
    return null;
  }
  
  public static String getSchichtColorHtml(DanDate pDate, DanConnection pDanConnection)
  {
    Color lColor = getSchichtColor(pDate, pDanConnection);
    if(lColor == null)
    {
      return null;
    }
    // Color.getRGB packs alpha into the top byte, so the hex string has eight digits for an opaque
    // color; substring(2) drops the alpha pair and leaves RRGGBB, e.g. 0xFF336699 -> "ff336699" ->
    // "336699". A color whose alpha is below 0x10 would give fewer digits and this cut would be
    // off.
    return Integer.toHexString(lColor.getRGB()).substring(2);
  }
  
  private class TransparanzSchaltflaecheHandlerDurchf extends TransparanzSchaltflaecheHandlerDefault
  {
    private String iStart;
    private String iEnd;
    private String iColor;
    
    private String iSchichtColor;

    private TransparanzSchaltflaecheHandlerDurchf(DanConnection pDanConnection)
    {
      super(pDanConnection);

      // Start and end tags and the shift color are fixed once when the handler is built; later
      // changes to date or Termin are not picked up.
      checkFontColor();
    }
    
    protected void checkFontColor()
    {
      iStart = null;
      iEnd = null;
      
      WBDurchfuehrungValueFactory lValueFactory = new WBDurchfuehrungValueFactory();
      DanDate lDatum = (DanDate) lValueFactory.getDatum(MassnahmenDurchfuehrung.this);
      iSchichtColor = getSchichtColorHtml(lDatum, getDanConnection());
      
      // Termin types in the transparency coloring list get the fixed wine-red font, except
      // Touch-Dauermassnahmen, which get no font tag at all; all others use the shift color of
      // their date.
      if(isLila())
      {
        // isLila is only true with a Termin, so getMassnahmenTermin() is not null here.
        if(!MassnahmenTerminTyp.TOUCH_DAUERMASSNAME.equals(getMassnahmenTermin().getTyp()))
        {
          iStart = "<font color='#652E65'>"; // Weinrot
          iEnd = "</font>";
        }
      }
      else
      {
        if (lDatum != null)
        {
          iColor = iSchichtColor;
          if (iColor != null)
          {
            iStart = "<font color=#" + iColor + ">";
            iEnd = "</font>";
          }
        }
      }
    }
    
    private boolean isLila()
    {
      boolean lLila = false;
      // The Termin may be missing for a Durchführung, so it is checked for null before its type is
      // read.
      MassnahmenTermin lMassnahmenTermin = getMassnahmenTermin();// wg. NPE Risiko (kein Termin gefunden für Durchführung)
      if (lMassnahmenTermin != null)
      {
        List<MassnahmenTerminTyp> lTypes = MassnahmenTermin.buildTransparanzColoringList();
        lLila = lTypes.indexOf(lMassnahmenTermin.getTyp()) >= 0;
      }
      return lLila;
    }

    
    protected String getStart()
    {
      return iStart;
    }

    protected String getEnd()
    {
      return iEnd;
    }
    
    @Override
    public String getColorWeb()
    {
      return iSchichtColor;
    }

    @Override
    public DurchfuehrungIcon getDurchfuehrungIconWeb()
    {
      // erledigte Durchführung ist als iErledigteDurchfuehrung referenziert
      return DurchfuehrungIcon.getDurchfuehrungIconNoException(getErledigteDurchfuehrung(), getDanConnection());
    }

    @Override
    public Long getGgfMassnahmeartTagWeb()
    {
      if (getMassnahmeArt() != null)
      {
        return getMassnahmeArt().getDatabaseTag();
      }
      return null;
    }

    @Override
    public Long getGgfDurchfuehrungsArtWeb()
    {
      if (getTBedarfsmassnahme() != null)
      {
        // 2 marks a Bedarfsmassnahme, 1 every other Durchführung.
        return 2l;
      }
      return 1l;
    }

    @Override
    public String getDatum()
    {
      WBDurchfuehrungValueFactory lValueFactory = new WBDurchfuehrungValueFactory();
      Object lDatum = lValueFactory.getDatum(MassnahmenDurchfuehrung.this);
      if (lDatum == null)
      {
        return null;
      }
      
      String lStart = "";
      String lEnd   = "";
      
      String lColor = getSchichtColorHtml((DanDate)lDatum, getDanConnection());
      if(lColor != null)
      {
        lStart = "<font color=#" + lColor + ">";
        lEnd = "</font>";
      }
      
      return lStart + lDatum.toString() + " " + lValueFactory.getUhrzeitTouch(MassnahmenDurchfuehrung.this).toString() + lEnd;
    }

    @Override
    public DanDate getDateForWeb()
    {
      WBDurchfuehrungValueFactory lValueFactory = new WBDurchfuehrungValueFactory();
      Object lDatum = lValueFactory.getDatum(MassnahmenDurchfuehrung.this);
      if (lDatum != null)
      {
        if (lDatum instanceof DanDate)
        {
          return (DanDate) lDatum;
        }
      }
      return null;
    }

    @Override
    public String getZeitForWeb()
    {
      WBDurchfuehrungValueFactory lValueFactory = new WBDurchfuehrungValueFactory();
      Object lTime = lValueFactory.getUhrzeitTouch(MassnahmenDurchfuehrung.this);
      // A DanDate time gets the suffix " Uhr"; any other value is shown as it is and must not be
      // null.
      if (lTime instanceof DanDate) 
      {
        return lTime.toString() +" Uhr";
      }
      return lTime.toString();
    }

    @Override
    public String getUeberschrift()
    {
      return getTJournalHeaderText();
    }
    
    @Override
    public ImageIcon getUeberschriftIcon()
    {
      WBDurchfuehrungValueFactory lValueFactory = new WBDurchfuehrungValueFactory();
      DanIcon lErledigtIcon = lValueFactory.getErledigtIcon(getErledigteDurchfuehrung(), getDanConnection());
      if (lErledigtIcon != null)
      {
        return (ImageIcon) lErledigtIcon.getIcon();
      }
      return null;
    }

    @Override
    public String getText()
    {
      WBDurchfuehrungValueFactory lValueFactory = new WBDurchfuehrungValueFactory();
      String text = lValueFactory.getProblemNr(MassnahmenDurchfuehrung.this) + " " + lValueFactory.getMassnahmeTextTouch(MassnahmenDurchfuehrung.this, getDanConnection());
      
      TBedarfsmassnahme lTBedarfsmassnahme = getTBedarfsmassnahme();
      if(TBedarfsmassnahme.BEATMUNGSPARAMETER.equals(lTBedarfsmassnahme)
           || TBedarfsmassnahme.BLUTGASANALYSE.equals(lTBedarfsmassnahme))
      {
        // Beatmungswerte mit anfügen
        try
        {
          // Beatmungswerte laden ggf.
          if(getFeldMap() == null)
          {
            loadDurchfuehrungsFelder(getDanConnection());
          }
          
          text = text + ": " + new BeatmungsprotokollDataRaw(MassnahmenDurchfuehrung.this).toTouchString();
        }
        catch(Exception pEx)
        {
          DanLogger.getLogger().error("Fehler beim Beatmung Text: " + pEx.getMessage(), pEx);
        }
      }

      return text;
    }

    @Override
    public int getTextMaxLinesNr()
    {
      // The web text is limited to two lines.
      return 2 ;
    }

    
  }

  // =========================================================================
  // Wrapper-Objekt
  // =========================================================================

  public void setWrapper(Object pWrapper)
  {
    iWrapper = pWrapper;
  }

  public Object getWrapper()
  {
    return iWrapper;
  }

  /*
   * Setzt die Sonderbehandlung der gespeicherten Durchfuehrungen.
   */
  public void setSpecialHandling(boolean pSpecialHandling)
  {
    iSpecialInGespeichert = pSpecialHandling;
  }
  
  public Schmerz getSchmerz()
  {
    return (Schmerz) getValue("MSDU_SMRZ_ID");
  }

  /**
   * Liefert eine 'Uhr' für die Sortierung, ermittelt vom Sortier-Handler aus der Schichtzeit.
   * @param pSortHandler
   * @return 
   */
  public DanDate getSortierZeit(MassnahmenSortierungHandler pSortHandler)
  {
    try
    {
      return pSortHandler.getSortTime(this, getSchichtTime());
    }
    catch (Exception lEx)
    {
      // Checked exceptions from sorting are wrapped so callers such as comparators need not
      // declare them.
      throw new DanWrappedRunTimeException(lEx);
    }
  }

  /**
   * Check, ob die Durchführung zu spät dokumentiert wurde.
   * @param pDurchfuehrung
   * @return
   * @throws Exception
   */
  public static boolean isMaxErledigtStundenUeberschritten(MassnahmenDurchfuehrung pDurchfuehrung)
    throws Exception
  {
    // Passing null makes the check use the Durchführung's own ErledigtAmUm or, failing that, its
    // planned time.
    return isMaxErledigtStundenUeberschritten(pDurchfuehrung, null);
  }
  
  /**
   * Check, ob die Durchführung zu spät dokumentiert wurde.
   * @param pDurchfuehrung
   * @param pErledigtAmUm
   * @return
   * @throws Exception
   */
  public static boolean isMaxErledigtStundenUeberschritten(MassnahmenDurchfuehrung pDurchfuehrung, DanDate pErledigtAmUm)
    throws Exception
  {
    // Reference time is chosen in order: the passed time, then the stored ErledigtAmUm, then the
    // planned time; only when all three are null is a validation error on MSDU_ERLEDIGT_UM raised.
    DanDate lErledigtAmUm = pErledigtAmUm;
    if(lErledigtAmUm == null)
    {
      lErledigtAmUm = pDurchfuehrung.getErledigtAmUm();
    }
    if(lErledigtAmUm == null)
    {
      lErledigtAmUm = pDurchfuehrung.getGeplantAmUm();
    }
    
    if(lErledigtAmUm == null)
    {
    	throw new DanFieldValidationException(1, "MSDU_ERLEDIGT_UM", pDurchfuehrung);
    }
    // Runs the clock check before Uhr.getTime() is read, so the comparison below uses the checked
    // time.
    Uhr.checkGetTimeDanRed();
    // Late means the current time is after the reference time moved forward by the allowed hours
    // of this Massnahmenart/Bedarfsmassnahme, e.g. reference 08:00 with 4 hours allowed is late
    // from just after 12:00.
    return Uhr.getTime().isGreaterThan(
      lErledigtAmUm.getNextHour(getMaxErledigtStunden(
    		  pDurchfuehrung.getMassnahmenArt(), pDurchfuehrung.getTBedarfsmassnahme())));
  }

  // =========================================================================
  // Zusaetzliche Verlinkungen und Listen
  // =========================================================================
  
  public ArrayList<MassnahmenDurchfuehrung> getGespeicherteDurchf()
  {
    return iGespeicherteDurchfuehrungen.iGespeicherte;
  }

  /*
   * Liefert das 'BerichtRenderObject', welches die Darstellung der
   * Durchf\u00fchrung zusammen mit den dazugeh\u00f6renden Berichten auf den Ausdruck
   * regelt.
   */
  public BerichtRenderObject getBerichtRenderObject()
  {
    return iBerichtRenderObject;
  }

  // =========================================================================
  // Operationen
  // =========================================================================

  /*
   * Liefert das Icon: bei nicht durchgefuehrten Durchfuehrungen das
   * Durchfuehrungs-Icon, sonst ggf. das Ruhe- und/oder Belastungs-Icon des Engels.
   */
  public Image loadIcon() throws Exception
  {
    Image lOben = null;
    // Not-done Durchführungen always show the Durchführungs icon, even when an Engel is set.
    if(DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals(getStatus()))
    {
    	DanIcon lIcon = DurchfuehrungIcon.getIcon(this,
    			Application.getDanConnectionWhenInstance()).getIcon();
        lOben = (((javax.swing.ImageIcon) lIcon.getIcon()).getImage());
    }
    else if(getEngel() != null) // Ruhe-Belastungs-Engel normal anzeigen
    {
      boolean lRuhe = getEngel().isBeiRuhe();
      boolean lBelastung = getEngel().isBeiBelastung();
      // bei Ruhe, bei Belastung, bei Belastung und Ruhe
      String lIcon = null;
      if (lRuhe && lBelastung)
      {
        lIcon = "Ruhe- und Belastung.png";
      }
      else if (lRuhe)
      {
        lIcon = "Ruhe.png";
      }
      else if(lBelastung)
      {
        lIcon = "Belastung.png";
      }
      // An Engel that is neither at rest nor under strain shows no icon; the icon is scaled to
      // 16x16.
      if(lIcon != null)
      {
        ImageIcon lObenIcon = GUIFactory.getIcon(lIcon);
        lOben = DanUtil.scaleImage(lObenIcon.getImage(), 16, 16, Image.SCALE_SMOOTH);
      }
    }
    return lOben;
  }

  /*
   * Ermittelt an Hand der Massnahmenart und der Massnahme, ob es sich um
   * eine BESD-Massnahme handelt.
   */
  public boolean isBESDMassnahme()
  {
    return isBESDMassnahme(Application.getDanConnectionWhenInstance());
  }
  
  public boolean isBESDMassnahme(DanConnection pDanConnection)
  {
    boolean lIsBESD = false;
    if (MassnahmeArt.T_SCHMERZ.equals(getMassnahmenArt()))
    {
      if (getMassnahme() != null)
      {
        // The Massnahme fields must be loaded before isBESD, isBeatmungsparameter and similar
        // checks are asked.
        loadMassnahmenFelder(pDanConnection);
        lIsBESD = getMassnahme().isBESD();
      }
    }
    return lIsBESD;
  }
  
  /*
   * L\u00e4dt die MassnahmenFelder der zugeh\u00f6rigen Massnahme 
   */
  private void loadMassnahmenFelder()
  {
    loadMassnahmenFelder(Application.getInstance().getDanConnection());
  }
  
  private void loadMassnahmenFelder(DanConnection pDanConnection)
  {
    try
    {
      // Fields are loaded only once per Massnahme; any loading error is rethrown unchecked.
      if(getMassnahme().getFeldListe() == null)
      {
        getMassnahme().loadMassnahmenFelder(pDanConnection);
      }
    }
    catch(Exception pEx)
    {
      throw new DanWrappedRunTimeException(pEx);
    }
  }
  
  /*
   * Bestimmt, ob es sich um eine noch nicht durchgef\u00fchrte BESD-Massnahme handelt.
   */
  public boolean isNichtErledigteBESDMassnahme()
  {
    // Only not-done Durchführungen are checked for BESD; all others give false without loading
    // fields.
    if(DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals(getStatus()))
    {
      return isBESDMassnahme();
    }
    else
    {
      return false;
    }
  }
  
  // Basis für die WB Anzeige
  public MassnahmenDurchfuehrung getErledigteDurchfuehrung()
  {
    // Without a linked completed Durchführung this object itself serves as the base for display.
    if(iErledigteDurchfuehrung != null)
    {
      return iErledigteDurchfuehrung;
    }
    else
    {
      return this;
    }
  }
  
  public void setErledigteDurchfuehrung(MassnahmenDurchfuehrung pErledigteDurchfuehrung)
  {
    iErledigteDurchfuehrung = pErledigteDurchfuehrung;
  }
  
  // =========================================================================
  // Beatmungsparameter
  // =========================================================================
  
  /**
   * Check on Beatmungsparameter
   * @return
   */
  public boolean isBeatmungsparameter()
  {
    return isBeatmungsparameter(Application.getInstance().getDanConnection());
  }

  public boolean isBeatmungsparameter(DanConnection pDanConnection)
  {
    if (MassnahmeArt.T_BEATMUNG.equals(getMassnahmenArt()))
    {
      if(getMassnahme() != null)
      {
        loadMassnahmenFelder(pDanConnection);
        return getMassnahme().isBeatmungsparameter();
      }
      else
      {
        // Without a Massnahme the type is read from the Bedarfsmassnahme.
        return TBedarfsmassnahme.BEATMUNGSPARAMETER.equals(getTBedarfsmassnahme());
      }
    }
    return false;
  }

  public boolean isBlutgasAnalyse()
  {
    return isBlutgasAnalyse(Application.getInstance().getDanConnection());
  }

  public boolean isBlutgasAnalyse(DanConnection pDanConnection)
  {
    if (MassnahmeArt.T_BEATMUNG.equals(getMassnahmenArt()))
    {
      if(getMassnahme() != null)
      {
        loadMassnahmenFelder(pDanConnection);
        return getMassnahme().isBlutgasAnalyse();
      }
      else
      {
        return TBedarfsmassnahme.BLUTGASANALYSE.equals(getTBedarfsmassnahme());
      }
    }
    return false;
  }

  public boolean isAbsaugung()
  {
    return isAbsaugung(Application.getInstance().getDanConnection());
  }

  public boolean isAbsaugung(DanConnection pDanConnection)
  {
    if (MassnahmeArt.T_BEATMUNG.equals(getMassnahmenArt()))
    {
      if(getMassnahme() != null)
      {
        loadMassnahmenFelder(pDanConnection);
        return getMassnahme().isAbsaugung();
      }
      else
      {
        return TBedarfsmassnahme.ABSAUGUNG.equals(getTBedarfsmassnahme());
      }
    }
    return false;
  }

  public HashMap<DurchfuehrungsFeldTyp, ArrayList<Durchfuehrung_Feld>> getFeldMap()
  {
    return iFeldMap;
  }

  public void setFeldMap(HashMap<DurchfuehrungsFeldTyp, ArrayList<Durchfuehrung_Feld>> pFeldMap)
  {
    iFeldMap = pFeldMap;
  }

  public void loadDurchfuehrungsFelder() throws Exception
  {
    loadDurchfuehrungsFelder(Application.getInstance().getDanConnection());
  }
  
  public void loadDurchfuehrungsFelder(DanConnection pDanConnection) throws Exception
  {
    // Fields are only queried for persisted objects of Beatmung, Freiheit or Massnahmenarten that
    // allow ärztliche Verordnung; getMassnahmenArt() must not be null when the first two checks
    // fail.
    if (getId() != null
        && (MassnahmeArt.T_BEATMUNG.equals(getMassnahmenArt()) 
            || MassnahmeArt.T_FREIHEIT.equals(getMassnahmenArt()) || getMassnahmenArt().isAerztlicheVerordnungAllowed()))
    {
      setFeldMap(Durchfuehrung_Feld.queryDurchfuehrungsFelder(pDanConnection, this));
    }
    // Auf jeden Fall leere Map für nachfolgende Fkt. erzeugen
    if(getFeldMap() == null)
    {
      setFeldMap(new HashMap<DurchfuehrungsFeldTyp, ArrayList<Durchfuehrung_Feld>>());
    }
  }

  public void loadGgfDruchfuehrungsFelder() throws Exception
  {
    // An empty map also triggers a reload, so a map left empty by a previous load is queried again
    // on each call.
    if ((getFeldMap() == null || getFeldMap().isEmpty()))
    {
      loadDurchfuehrungsFelder();
    }
  }

  public void loadGgfDruchfuehrungsFelder(DanConnection pDanConnection) throws Exception
  {
    if ((getFeldMap() == null || getFeldMap().isEmpty()))
    {
      loadDurchfuehrungsFelder(pDanConnection);
    }
  }

  public Object getDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp pFeldTyp)
  {
    if (getFeldMap() == null)
    {
      return null;
    }
    return Durchfuehrung_Feld.getValueOfFields(pFeldTyp, getFeldMap().get(pFeldTyp));
  }

  public void setDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp pFeldTyp, Object pValue)
  {
    if (getFeldMap() == null)
    {
      setFeldMap(new HashMap<DurchfuehrungsFeldTyp, ArrayList<Durchfuehrung_Feld>>());
    }

    ArrayList<Durchfuehrung_Feld> lValueList = Durchfuehrung_Feld.setValueOfFields(
        this, pFeldTyp, pValue, getFeldMap().get(pFeldTyp));
    // A null result from setValueOfFields removes the key, so the map never holds a null list for
    // a Feldtyp.
    if (lValueList != null)
    {
      getFeldMap().put(pFeldTyp, lValueList);
    }
    else
    {
      getFeldMap().remove(pFeldTyp);
    }
  }

  private void saveDurchfuehrungsFelder(TransactionParameter pTransPara) throws Exception
  {
    // Only the field rows are saved here; a Feldtyp whose list was removed leaves no row to save.
    if (getFeldMap() != null && !getFeldMap().isEmpty())
    {
      for (DurchfuehrungsFeldTyp lTyp : getFeldMap().keySet())
      {
        ArrayList<Durchfuehrung_Feld> lArrayList = getFeldMap().get(lTyp);
        if (lArrayList != null && !lArrayList.isEmpty())
        {
          for (Durchfuehrung_Feld lFeld : lArrayList)
          {
            lFeld.save(pTransPara);
          }
        }
      }
    }
  }
  
  public void validateDurchfuehrungsFelder(DanConnection pDanConnection) throws Exception
  {
    // The checks are exclusive and ordered: Beatmungsparameter wins over Blutgasanalyse, which
    // wins over Absaugung; FEM is only validated when none of these apply.
    if(isBeatmungsparameter(pDanConnection))
    {
      validateBeatmungsparameter(pDanConnection);
    }
    else
    {
      if(isBlutgasAnalyse(pDanConnection))
      {
        validateBlutgasAnalyse();
      }
      else
      {
        if(isAbsaugung(pDanConnection))
        {
          // Loads via the application connection, not pDanConnection, and only when the map is
          // empty.
          loadGgfDruchfuehrungsFelder();
          // Absaugung allows only its own Feldtypen, with the flag set to true, unlike FEM.
          validateNurErlaubteFelder(DurchfuehrungsFeldTyp.getAbsaugung(), true);
        }
        else
        {
          if (MassnahmeArt.T_FREIHEIT.equals(getMassnahmenArt()))
          {
            validateFEM();
          }
        }
      }
    }
  }
  
  // =========================================================================
  // FreiheitsEinschraenkendeMassnahme
  // =========================================================================
  
  private void validateFEM() throws DanFieldValidationException
  {
    // Rejects fields that do not belong to FEM before the value combination is checked.
    validateNurErlaubteFelder(DurchfuehrungsFeldTyp.getFEM(), false);
    
    // double-Bedingung, Wenn Felder zum Werten vorhanden sind, müssen bestimmte Werte auch vorhanden sein
    if(!DanUtil.isEmpty((String)getDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.FEM_BEZEICHNUNG)) 
        || getDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.FEM_AKTION) != null)
    {
      if(getDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.FEM_AKTION) == null)
      {
        throw new DanFieldValidationException(1,
            "MSDF_DOUBLE", new Durchfuehrung_Feld());
      }
      else if(getDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.FEM_BEZEICHNUNG) == null)
      {
        throw new DanFieldValidationException(1,
            "MSDF_DATE", new Durchfuehrung_Feld());
      }
      else if(getDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.FEM_TYP) == null)
      {
        throw new DanFieldValidationException(1,
            "MSDF_TEXT", new Durchfuehrung_Feld());
      }
      // Ende double-Bedingung
    }

  }
  
}
