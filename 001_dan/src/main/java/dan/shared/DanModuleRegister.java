package dan.shared;

import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.project.licence.WBModuleLicenceTypes.LICENCE;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.LongText;
import dan.util.DanDate;
import dan.util.Sammelgruppe;
import dan.util.ZeitPeriode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Die Module des Programms mit ihrer Lizenzart und ihrer Modulklasse. */
public class DanModuleRegister
{
  public static final DanModule MODULE_ENP = new DanModule("MODULE_ENP", LICENCE.ENP, "dan.module.DanModuleEnp");
  public static final DanModule MODULE_RIP = new DanModule("MODULE_RIP", LICENCE.RIP, "dan.module.DanModuleRip");
  public static final DanModule MODULE_TULIPAN = new DanModule("MODULE_TULIPAN", LICENCE.TULIPAN, "dan.module.DanModuleTulipan");
  public static final DanModule MODULE_ZIPPZAPP2 = new DanModule("MODULE_ZIPPZAPP2", LICENCE.ZIPPZAPP2, "dan.module.DanModuleZippZapp2");
  /**
   * The only instance, because the constructor is private. It registers under "MODULE_VSOFT" like
   * the others.
   */
  public static final WBModuleVSoft MODULE_VSOFT = new WBModuleVSoft();
  /**
   * A null licence type: this module is always allowed.
   */
  public static final DanModule MODULE_IDA = new DanModule("MODULE_IDA", null, "dan.module.DanModuleIda");
  public static final DanModule MODULE_AMBULANT_ABRECHNUNG = new DanModule("MODULE_AMBULANT_ABRECHNUNG", LICENCE.AMBULANT_ABRECHNUNG, "dan.module.DanModuleAmbulantAbrechnung");
  public static final DanModule MODULE_AMBULANT_PFLEGE = new DanModule("MODULE_AMBULANT_PFLEGE", LICENCE.AMBULANT_PFLEGE, "dan.module.DanModuleAmbulantPflege");
  public static final DanModule MODULE_BEHINDERTENHILFE = new DanModule("MODULE_BEHINDERTENHILFE", LICENCE.BEHINDERTENHILFE_PFLEGE, "dan.module.DanModuleBehindertenhilfe");
  public static final DanModule MODULE_DTAV = new DanModule("MODULE_DTAV", null, "dan.module.DanModuleDtav");
  public static final DanModule MODULE_KONTRAKTUR = new DanModule("MODULE_KONTRAKTUR", null, "dan.module.DanModuleKontraktur");
  public static final DanModule MODULE_NURSING = new DanModule("MODULE_NURSING", null, "dan.module.DanModuleNursing");
  public static final DanModule MODULE_COMDOXX = new DanModule("MODULE_COMDOXX", null, "dan.module.DanModuleComdoxx");

  /** Alle Module */
  public static List<DanModule> getModule()
  {
    // A new list on each call. Modules added above must also be listed here to be logged by
    // initialize().
    return Arrays.asList(MODULE_ENP, MODULE_RIP, MODULE_TULIPAN, MODULE_ZIPPZAPP2, MODULE_VSOFT, MODULE_IDA, MODULE_AMBULANT_ABRECHNUNG,
        MODULE_AMBULANT_PFLEGE, MODULE_BEHINDERTENHILFE, MODULE_DTAV, MODULE_KONTRAKTUR, MODULE_NURSING, MODULE_COMDOXX);
  }

  /** Das Modul der ambulanten Teile: Zugang zu Teilen, die stationaer und ambulant verschieden sind. */
  public static class WBModuleVSoft extends DanModule
  {
    private WBModuleVSoft()
    {
      super("MODULE_VSOFT", null, "dan.module.DanModuleVSoft");
    }

    /**
     * Transparenz-Zuordnungen und Diagnosen der Klienten fuehrt nur das installierte Modul; ohne es gibt es keine
     * Zuordnungen, die zu loesen, und keine Diagnosen, die zu speichern waeren.
     */
    public WBModuleAmbulantTransparanzBridge getAmbulantTransparanzBridge()
    {
      return new WBModuleAmbulantTransparanzBridge()
      {
        @Override
        public void solveConflictingReferencesInZMTE(BusinessObject pDurchfuehrung)
        {
          // Does nothing when the module is not installed. An installed module without this entry
          // point throws a wrapped DanCanNotFindEntryPoint.
          anModul("solveConflictingReferencesInZMTE", pDurchfuehrung);
        }

        @Override
        public Object getBewohnerDiagnoseLongTextImplementor(BusinessObject pBewohner)
        {
          // Always throws, installed or not. Callers must not ask this bridge for the diagnosis
          // text.
          throw new IllegalStateException("Die Diagnosen der Klienten fuehrt das Modul der ambulanten Teile; es liefert sie nicht an die klassischen Programmteile.");
        }

        @Override
        public void saveBewohnerDiagnoseLongTextList(BusinessObject pBewohner, LongText pDiagnosen)
        {
          anModul("saveBewohnerDiagnoseLongTextList", pBewohner, pDiagnosen);
        }
      };
    }

    /**
     * Silent no-op if not installed. Suits actions that have nothing to do without the module.
     */
    private void anModul(String pEinstieg, Object... pArgumente)
    {
      if (isInstalled())
        try
        {
          start(pEinstieg, pArgumente);
        }
        catch (DanCanNotFindEntryPoint pEx)
        {
          throw new DanWrappedRunTimeException(pEx);
        }
    }

    /** Die Dekubitus-Einschaetzungen des Moduls; ohne es gibt es keine. */
    public DekubitusBridge getDekubitusBridge()
    {
      return new DekubitusBridge();
    }

    public class DekubitusBridge
    {
      /** Die Zeitpunkte der Einschaetzungen des Bewohners im Modul (eine neue Liste) */
      @SuppressWarnings("unchecked")
      public ArrayList<DanDate> getLastStandDates(BusinessObject pBewohner) throws DanCanNotFindEntryPoint
      {
        // Not installed gives an empty list. Otherwise the module's list is copied, so callers may
        // change the result.
        return isInstalled() ? new ArrayList<>((List<DanDate>)start("getDekubitusLastStandDates", pBewohner)) : new ArrayList<>();
      }
    }

    /** Die notwendigen Leistungskomplexe der SIS (ambulante Abrechnung) fuehrt das Modul. */
    public AmAbrSISBridge getAmAbrSISBridge()
    {
      return new AmAbrSISBridge();
    }

    public class AmAbrSISBridge
    {
      /** Das Register der notwendigen Leistungskomplexe eines Themenfelds (ein WBNewFrameworkBasicPanelBridge) */
      @SuppressWarnings("unchecked")
      public <P> P getNotwendigeLeistungenPanel(Object pController, java.util.ResourceBundle pResources, Object pThemenfeld, Object pLogik)
      {
        try
        {
          // No isInstalled check here. Without the module this throws the wrapped
          // DanCanNotFindEntryPoint.
          return (P)start("getNotwendigeLeistungenPanel", pController, pResources, pThemenfeld, pLogik);
        }
        catch (DanCanNotFindEntryPoint pEx)
        {
          throw new DanWrappedRunTimeException(pEx);
        }
      }

      public void validateNotwendigeLeistungenPanel(Object pPanel) throws DanCanNotFindEntryPoint
      {
        // Also unguarded, but passes DanCanNotFindEntryPoint on as a checked exception.
        start("validateNotwendigeLeistungenPanel", pPanel);
      }
    }

    /** Die wichtigen Nachrichten zu Bewohnern fuehrt das Modul; ohne es gibt es keine. */
    public NursingBridge getNursingBridge()
    {
      return new NursingBridge();
    }

    public class NursingBridge
    {
      public Wichtig getWichtig()
      {
        return new Wichtig();
      }
    }

    public class Wichtig
    {
      /** Die wichtigen Nachrichten zum Bewohner pBewohner in einer Zeile; null, wenn es keine gibt */
      public String getMessageSingleLine(BusinessObject pBewohner) throws DanCanNotFindEntryPoint
      {
        // Null both when the module is not installed and when the module has no messages.
        return isInstalled() ? (String)start("getWichtigMessageSingleLine", pBewohner) : null;
      }
    }

    /** Die Feiertage fuehrt das Modul; ohne es gibt es keine, die zu laden waeren. */
    public FeiertageBridge getFeiertageBridge()
    {
      return new FeiertageBridge();
    }

    public class FeiertageBridge
    {
      public FeiertageCache getFeiertageCache()
      {
        return new FeiertageCache();
      }
    }

    public class FeiertageCache
    {
      /** Verwirft die gemerkten Feiertage der Mandanten im Zeitraum, sie werden neu gelesen. */
      public void reject(ZeitPeriode pZeitraum, List<? extends BusinessObject> pMandanten)
      {
        // No-op without the module, so callers may always call it after changing holidays.
        anModul("rejectFeiertageCache", pZeitraum, pMandanten);
      }
    }

    /** Das Register der persoenlichen Daten eines ambulanten Klienten liefert das Modul. */
    public KlientPersoenlicheDatenPanelAmbulantBridge getKlientPersoenlicheDatenPanelAmbulantBridge()
    {
      return new KlientPersoenlicheDatenPanelAmbulantBridge();
    }

    public class KlientPersoenlicheDatenPanelAmbulantBridge
    {
      /** Das Register (ein BasicPanel) fuer den Controller der Maske */
      @SuppressWarnings("unchecked")
      public <P> P getBasicPanelAmbulant(Object pController, java.util.ResourceBundle pResources, Object pParameter)
      {
        try
        {
          // Unguarded like getNotwendigeLeistungenPanel, so it needs the installed module.
          return (P)start("getBasicPanelAmbulant", pController, pResources, pParameter);
        }
        catch (DanCanNotFindEntryPoint pEx)
        {
          throw new DanWrappedRunTimeException(pEx);
        }
      }
    }

    /** Die Verordnungen erfasst das Modul DTA-Verordnungen; ohne es sind keine erfasst. */
    public WBModuleDTAVBridge getDTAVBridge()
    {
      return new WBModuleDTAVBridge()
      {
        @Override
        public DTAVerordnungInterface queryDTAVerordnung(DanDate pVon, DanDate pBis, BusinessObject pBewohner)
        {
          // Guarded by MODULE_DTAV being installed, not by this VSoft module.
          return MODULE_DTAV.isInstalled() ? (DTAVerordnungInterface)dtav("queryDTAVerordnung", pVon, pBis, pBewohner) : null;
        }

        @Override
        @SuppressWarnings("unchecked")
        public ArrayList<DTAVerordnungInterface> queryDTAVerordnungen(BusinessObject pRechnung, BusinessObject pBewohner,
            ArrayList<? extends BusinessObject> pPositionen, Sammelgruppe pSammelgruppe)
        {
          // Not installed gives a new empty list, never null.
          return MODULE_DTAV.isInstalled() ? (ArrayList<DTAVerordnungInterface>)dtav("queryDTAVerordnungen", pRechnung, pBewohner, pPositionen, pSammelgruppe)
              : new ArrayList<>();
        }

        @Override
        public boolean queryDTAZuordnungenVorhanden(DTAVerordnungInterface pVerordnung, BusinessObject pRechnung,
            ArrayList<? extends BusinessObject> pPositionen)
        {
          // A null or non-Boolean result from the module counts as false.
          return MODULE_DTAV.isInstalled() && Boolean.TRUE.equals(dtav("queryDTAZuordnungenVorhanden", pVerordnung, pRechnung, pPositionen));
        }
      };
    }

    /**
     * Runs against MODULE_DTAV. A missing entry point becomes an unchecked exception.
     */
    private Object dtav(String pEinstieg, Object... pArgumente)
    {
      try
      {
        return MODULE_DTAV.start(pEinstieg, pArgumente);
      }
      catch (DanCanNotFindEntryPoint pEx)
      {
        throw new DanWrappedRunTimeException(pEx);
      }
    }
  }
}
