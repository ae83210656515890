package dan.framework;

import dan.database.DanConnection;
import dan.database.implementation.StammdatenInsert;
import dan.database.metaData.PreTransactionZustandCache;
import dan.database.metaData.TableDescription;
import dan.project.amabr.CannylineLeistungsplanungCache;
import dan.project.amabr.WBModuleAmAbrBridge;
import dan.project.amabrpfl.WBModuleAmAbrPflBridge;
import dan.project.reporter.export.WBModuleReportExportBridge;
import dan.shared.DanModule;
import dan.shared.DanModuleRegister;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.util.DTA_Verfahren;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Der Zugang der klassischen Programmteile zu den Modulen des neuen Frameworks: welche installiert sind, und was an
 * ihre Einstiegspunkte geht (Tabellen ergaenzen, Caches, Hinweise). Ist ein Modul nicht installiert, gilt das
 * Verhalten ohne dieses Modul.
 */
public class DanNewFrameworkReference
{
  private static final DanFramework sInstance = new DanFramework();

  public static DanFramework getInstance()
  {
    return sInstance;
  }

  /** Ruft den Einstiegspunkt pEinstieg bei jedem installierten Modul auf, das ihn hat. */
  private static void anModule(String pEinstieg, Object... pArgumente)
  {
    for (DanModule lModul : DanModuleRegister.getModule())
      if (lModul.isInstalled())
        try
        {
          lModul.start(pEinstieg, pArgumente);
        }
        catch (DanModule.DanCanNotFindEntryPoint pEx)
        {
          // dieses Modul hat dazu nichts beizutragen
        }
  }

  /** Welche Module installiert sind und ihre Bruecken. */
  public static class DanFramework
  {
    public boolean isModuleAmbulantAbrechnungInstalled()
    {
      return DanModuleRegister.MODULE_AMBULANT_ABRECHNUNG.isInstalled();
    }

    public boolean isModuleAmbulantPflegeInstalled()
    {
      return DanModuleRegister.MODULE_AMBULANT_PFLEGE.isInstalled();
    }

    /** Ist ein Modul der ambulanten Abrechnung oder Pflege installiert? */
    public boolean isModuleAmbulantInstalled()
    {
      return isModuleAmbulantAbrechnungInstalled() || isModuleAmbulantPflegeInstalled();
    }

    public boolean isModuleBehindertenhilfeInstalled()
    {
      return DanModuleRegister.MODULE_BEHINDERTENHILFE.isInstalled();
    }

    public WBModuleReportExportBridge getReportExportBridge()
    {
      return new WBModuleReportExportBridge();
    }

    /** Die installierten Module tragen ihre Tabellen ein, die auf pTable verweisen. */
    public void installClassicDependentTables(TableDescription pTable)
    {
      anModule("installClassicDependentTables", pTable);
    }

    /** Die installierten Module ergaenzen die Tabellenbeschreibung pTable (abgeleitet von pRoot) um ihre Spalten. */
    public void installClassicTableDescriptionColumns(TableDescription pRoot, TableDescription pTable)
    {
      anModule("installClassicTableDescriptionColumns", pRoot, pTable);
    }

    public CacheBridge getCacheBridge()
    {
      return new CacheBridge();
    }

    public NursingBridge getNursingBridge()
    {
      return new NursingBridge();
    }

    public WBModuleAmAbrBridge getAmAbrBridge()
    {
      return new AmAbrBridge();
    }

    /** Die Bruecke zum Modul ambulante Pflege; ohne das Modul gibt es keine Touren und keine Offline-Sperre. */
    public WBModuleAmAbrPflBridge getAmAbrPflBridge()
    {
      return new AmAbrPflOhneModul();
    }
  }

  /**
   * Das Modul ambulante Abrechnung. Ohne das Modul gibt es keine Intensivpflege-Klienten und keine Einschraenkung der
   * Listen; die Leistung bleibt in ihrem Katalog; was nur mit dem Modul geht, wird abgewiesen.
   */
  public static class AmAbrBridge implements WBModuleAmAbrBridge
  {
    private static IllegalStateException nichtInstalliert()
    {
      return new IllegalStateException("Das Modul ambulante Abrechnung ist nicht installiert.");
    }

    @Override
    public CannylineLeistungsplanungCache getCannylineCache(Object pLeistungsplanungsCache)
    {
      throw nichtInstalliert();
    }

    /** Zeigt die Konflikte (z.B. der Tourenplanung) des Mandanten pMandantId, wenn ein Modul welche kennt. */
    @Override
    public void getKonflikt(Long pMandantId)
    {
      anModule("getKonflikt", pMandantId);
    }

    @Override
    public ArrayList getIntensivPflegeKlientList()
    {
      return new ArrayList<>();
    }

    @Override
    public String buildExtraWhereRZZusammenhang(Object pFilter, Object pMandant)
    {
      return "";
    }

    @Override
    public ArrayList filterKlientenNachStammtour(Long pStammtourId, ArrayList pKlienten, Mandant pMandant)
    {
      return pKlienten;
    }

    @Override
    public ArrayList filterKlientenNachLeistungsgrundlagen(ArrayList<Long> pLeistungsgrundlagen, ArrayList pKlienten, boolean pUnd, Mandant pMandant)
    {
      return pKlienten;
    }

    @Override
    public ArrayList filterKlientenNachAuftraegenUndAngeboten(ArrayList<String> pStati, ArrayList pKlienten)
    {
      return pKlienten;
    }

    @Override
    public void deleteOldDependentDataRechnung(TransactionParameter pTransPara, BusinessObject pRechnung)
    {
      throw nichtInstalliert();
    }

    @Override
    public void createNewStornoRechnung(TransactionParameter pTransPara, StammdatenInsert pInsert, BusinessObject pRechnung, BusinessObject pGutschrift,
        HashMap pNeuePositionen)
    {
      throw nichtInstalliert();
    }

    @Override
    public String getAbrechnungscode(BusinessObject pRechnung, ArrayList pPositionen)
    {
      throw nichtInstalliert();
    }

    @Override
    public String getAbrechnungscodeButtonText(DTA_Verfahren pVerfahren)
    {
      throw nichtInstalliert();
    }

    @Override
    public boolean checkLeistungenAufIdentischenKatalog(BusinessObject pLeistung, BusinessObject pAlt)
    {
      return true;
    }

    @Override
    public boolean isPoolLeistungChanged(BusinessObject pLeistung, BusinessObject pAlt)
    {
      return false;
    }

    @Override
    public Object getPreCommitValidatorLeistung(BusinessObject pLeistung, PreTransactionZustandCache pCache, DanConnection pDanConnection,
        TransactionParameter pTransPara)
    {
      throw nichtInstalliert();
    }

    @Override
    public ArrayList queryLeistungenAndSortForUebernahme()
    {
      throw nichtInstalliert();
    }

    @Override
    public String setSachkontoUndKostentraeger(BusinessObject pPosition, ArrayList pExportErrors)
    {
      throw nichtInstalliert();
    }

    @Override
    public ArrayList setKostenstellenUndArten(ArrayList pPositionen, ArrayList pExportErrors)
    {
      throw nichtInstalliert();
    }

    @Override
    public ArrayList<String> checkSachkontenUndKostentraeger()
    {
      throw nichtInstalliert();
    }

    @Override
    public ArrayList fasseGgfZuschlaegeZusammen(ArrayList pPositionen)
    {
      throw nichtInstalliert();
    }

    @Override
    public ArrayList showAusbildungszuschlaegeJeRechnungsposition(ArrayList pPositionen)
    {
      throw nichtInstalliert();
    }

    @Override
    public String getVerguetungsgruppe(BusinessObject pPosition, Object pPflegeartCache)
    {
      throw nichtInstalliert();
    }

    @Override
    public boolean isAnteilsLeistung(BusinessObject pPosition)
    {
      throw nichtInstalliert();
    }

    @Override
    public java.util.Map<String, Boolean> getLeistungsgrundlagen(BusinessObject pRechnung)
    {
      throw nichtInstalliert();
    }

    @Override
    public void addDummyRechnungsPositionen(BusinessObject pRechnung, Object pRechnungQueryCache)
    {
      throw nichtInstalliert();
    }

    @Override
    public void setVerordnungsNrDatumArztBetrNrInRechnung(BusinessObject pRechnung)
    {
      throw nichtInstalliert();
    }

    @Override
    public void setLnwBezeichnungenInRechnung(BusinessObject pRechnung)
    {
      throw nichtInstalliert();
    }

    @Override
    public ArrayList getDependentTablesLeistungEinheitCheck(ArrayList pDependendTables)
    {
      return pDependendTables;
    }
  }

  /** Die Caches der Module */
  public static class CacheBridge
  {
    public CacheBewohnerBridge getCacheBewohnerBridge()
    {
      return new CacheBewohnerBridge();
    }
  }

  /** Die Bewohner-Caches der Module */
  public static class CacheBewohnerBridge
  {
    /** Der Bewohner pId wurde geaendert: die Module verwerfen ihn aus ihren Caches. */
    public void change(Long pId)
    {
      anModule("cacheBewohnerChange", pId);
    }
  }

  /** Das Modul Pflege (Hinweise) */
  public static class NursingBridge
  {
    /** Zeigt die wichtigen Hinweise des Moduls Pflege, wenn es welche hat. */
    public void checkForWichtigDialog()
    {
      anModule("checkForWichtigDialog");
    }
  }

  /** Ohne Modul ambulante Pflege: keine Touren, keine Sperre; was nur mit dem Modul geht, wird abgewiesen. */
  private static class AmAbrPflOhneModul implements WBModuleAmAbrPflBridge
  {
    private static IllegalStateException nichtInstalliert()
    {
      return new IllegalStateException("Das Modul ambulante Pflege ist nicht installiert.");
    }

    @Override
    public Object getColumnDescriptionForAmbulantBO(String pColumnName, TableDescription pTable, boolean pCanBeNull, String pKlassenName, int pLength,
        boolean pLabelFromColumnName)
    {
      throw nichtInstalliert();
    }

    @Override
    public void validateOfflineSperre(BusinessObject pBusinessObject, String pMeldung, DanConnection pDanConnection)
    {
      // ohne Touren ist nichts gesperrt
    }

    @Override
    public String getOfflineSperreSubSelectDurchfuerung(DanConnection pDanConnection, boolean pNegiert, String pVerknuepfung)
    {
      return "";
    }

    @Override
    public void changeWithLuEAndTP(Object pFilter, HashMap<?, ?> pDurchfuehrungen, ArrayList<?> pDbDurchfuehrungen, ArrayList<?> pTermine,
        DanConnection pDanConnection)
    {
      throw nichtInstalliert();
    }
  }
}
