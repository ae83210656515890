package dan.util.win32native;

import dan.util.logging.DanLogger;

/**
 * Liefert den Handler fuer DOS-Dateifunktionen. Unter Windows nutzt er die native Bibliothek (dsm), die beim Start
 * vorgeladen wird; auf anderen Systemen gibt es keine native Bibliothek.
 */
public class DanDOSFileFactory
{
  private static final DanDOSFileFactory sInstance = new DanDOSFileFactory();

  /**
   * A missing os.name counts as not Windows.
   */
  private final DanDOSFileHandler iHandler = new DanDOSFileHandler(System.getProperty("os.name", "").startsWith("Windows"));

  public static DanDOSFileFactory getInstance()
  {
    return sInstance;
  }

  public DanDOSFileHandler getHandler()
  {
    return iHandler;
  }

  /** Die DOS-Dateifunktionen; nur unter Windows mit nativer Bibliothek. */
  public static class DanDOSFileHandler
  {
    private static final String DLL_NAME = "dsm";

    private final boolean iNative;

    DanDOSFileHandler(boolean pNative)
    {
      iNative = pNative;
    }

    /** Laedt die native Bibliothek vor; fehlt sie, wird das protokolliert. */
    public void preLoadDll()
    {
      if (!iNative)
      {
        DanLogger.getLogger().debug("Keine native DOS-Bibliothek auf " + System.getProperty("os.name"));
        return;
      }
      try
      {
        // Loaded once here so that later native calls find it; on Windows the name maps to
        // dsm.dll.
        System.loadLibrary(DLL_NAME);
      }
      catch (UnsatisfiedLinkError pError)
      {
        // Only logged: startup goes on without the library.
        DanLogger.getLogger().warn("Native Bibliothek " + DLL_NAME + " nicht geladen: " + pError.getMessage());
      }
    }
  }
}
