package dan.shared;

import dan.database.DanConnection;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.project.licence.WBModuleLicenceTypes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;

/**
 * Ein Modul des Programms (DanModuleRegister). Erlaubt ist es, wenn seine Lizenz gueltig ist; installiert, wenn seine
 * Modulklasse (dan.module.DanModule...) vorhanden ist. start(Einstieg, Argumente) ruft die gleichnamige statische
 * Methode der Modulklasse auf.
 */
public class DanModule
{
  /**
   * Created with the class, so every DanModule constructor can register itself into it.
   */
  private static final Handler sHandler = new Handler();

  private final String iName;
  private final WBModuleLicenceTypes.LICENCE iLicence;
  private final String iModulKlasse;

  protected DanModule(String pName, WBModuleLicenceTypes.LICENCE pLicence, String pModulKlasse)
  {
    iName = pName;
    iLicence = pLicence;
    iModulKlasse = pModulKlasse;
    // The map is only touched under its own lock. A second module with the same name replaces the
    // first one in find.
    synchronized (sHandler.iModule)
    {
      sHandler.iModule.put(pName, this);
    }
  }

  public static Handler getHandler()
  {
    return sHandler;
  }

  public String getName()
  {
    return iName;
  }

  /**
   * Resolved on every call, so a missing module class costs a failed Class.forName each time. Null
   * means not installed.
   */
  private Class<?> getModulKlasse()
  {
    try
    {
      return Class.forName(iModulKlasse);
    }
    catch (ClassNotFoundException pEx)
    {
      return null;
    }
  }

  /** Ist die Modulklasse in diesem Programm vorhanden? */
  public boolean isInstalled()
  {
    return getModulKlasse() != null;
  }

  /** Ist das Modul lizenziert (ohne Lizenzart: immer)? */
  public boolean isAllowed()
  {
    // No licence type means the module is always allowed. Otherwise the program-wide licence
    // decides.
    return iLicence == null || DanLicence.getHandler().getLicence(iLicence).isValid();
  }

  /** Ist das Modul fuer den aktuellen Mandanten der Verbindung lizenziert? */
  public boolean isAllowed(DanConnection pDanConnection)
  {
    // Same rule as isAllowed(), but checked against the connection's current Mandant.
    return iLicence == null || DanLicenceUtil.getInstance().checkLicence(iLicence, pDanConnection.getCurrentMandant());
  }

  /** Ruft die statische Methode pEinstieg der Modulklasse mit pArgumente auf und liefert ihr Ergebnis (null bei void). */
  public Object start(String pEinstieg, Object... pArgumente) throws DanCanNotFindEntryPoint
  {
    // An uninstalled module has no methods to search, so it ends in DanCanNotFindEntryPoint like a
    // missing entry point.
    Class<?> lKlasse = getModulKlasse();
    if (lKlasse != null)
      for (Method lMethode : lKlasse.getMethods())
        if (lMethode.getName().equals(pEinstieg) && Modifier.isStatic(lMethode.getModifiers()) && passt(lMethode.getParameterTypes(), pArgumente))
        {
          try
          {
            // Only public static methods are searched (getMethods). The first match by name and
            // arguments wins, so overloads should differ in arity or types.
            return lMethode.invoke(null, pArgumente);
          }
          catch (InvocationTargetException pEx)
          {
            // Unchecked throwables from the module pass through unchanged. Checked ones are
            // wrapped, so callers only ever see DanCanNotFindEntryPoint as a checked exception.
            if (pEx.getCause() instanceof RuntimeException)
              throw (RuntimeException)pEx.getCause();
            if (pEx.getCause() instanceof Error)
              throw (Error)pEx.getCause();
            throw new DanWrappedRunTimeException((Exception)pEx.getCause());
          }
          catch (IllegalAccessException pEx)
          {
            throw new DanWrappedRunTimeException(pEx);
          }
        }
    throw new DanCanNotFindEntryPoint(iName, pEinstieg);
  }

  /**
   * Arity must be equal. A null argument matches any parameter type. A primitive parameter accepts
   * any non-null argument here, and invoke does the unboxing.
   */
  private static boolean passt(Class<?>[] pTypen, Object[] pArgumente)
  {
    if (pTypen.length != pArgumente.length)
      return false;
    for (int i = 0; i < pTypen.length; i++)
      if (pArgumente[i] != null && !(pTypen[i].isPrimitive() || pTypen[i].isInstance(pArgumente[i])))
        return false;
    return true;
  }

  /** Die Module nach Namen. */
  public static class Handler
  {
    private final LinkedHashMap<String, DanModule> iModule = new LinkedHashMap<>();

    /** Meldet die Module des Programms an (DanModuleRegister) und protokolliert, welche installiert sind. */
    public void initialize()
    {
      // Iterating the register also initialises it, which registers every module before logging.
      for (DanModule lModul : DanModuleRegister.getModule())
        LogManager.getLogger(DanModule.class).info("Modul {}: {}", lModul.getName(), lModul.isInstalled() ? "installiert" : "nicht installiert");
    }

    /** Das Modul mit dem Namen pName (z.B. "MODULE_VSOFT") */
    public DanModule find(String pName)
    {
      // Touching DanModuleRegister forces its static fields to be created, and so registered,
      // before the lookup.
      DanModuleRegister.getModule();
      synchronized (iModule)
      {
        DanModule lModul = iModule.get(pName);
        // An unknown name is a programming error, so it throws instead of returning null.
        if (lModul == null)
          throw new IllegalArgumentException("Unbekanntes Modul: " + pName);
        return lModul;
      }
    }
  }

  /** Das Modul hat den verlangten Einstiegspunkt nicht (oder ist in diesem Programm nicht installiert). */
  public static class DanCanNotFindEntryPoint extends Exception
  {
    private static final long serialVersionUID = 1L;

    public DanCanNotFindEntryPoint(String pModul, String pEinstieg)
    {
      super("Das Modul " + pModul + " hat keinen Einstiegspunkt " + pEinstieg + ".");
    }
  }
}
