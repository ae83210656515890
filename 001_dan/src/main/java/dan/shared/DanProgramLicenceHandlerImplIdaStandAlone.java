package dan.shared;

/** Lizenz-Handler des Programms IdaStandAlone; wie alle Programme ohne Lizenzschluessel unregistriert. */
public class DanProgramLicenceHandlerImplIdaStandAlone extends WBLicenceHandler
{
  /**
   * Eager singleton, created when the class loads, so getInstance never returns null.
   */
  private static final DanProgramLicenceHandlerImplIdaStandAlone sInstance = new DanProgramLicenceHandlerImplIdaStandAlone();

  public static DanProgramLicenceHandlerImplIdaStandAlone getInstance()
  {
    return sInstance;
  }
}
