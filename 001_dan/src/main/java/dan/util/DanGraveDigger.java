package dan.util;

import dan.util.logging.DanLogger;

/** Beendet die Anwendung und protokolliert dabei Version und Rechner. */
public class DanGraveDigger
{
  private static final DanGraveDigger sInstance = new DanGraveDigger();

  private String iVersion;
  private String iHostName;

  public static DanGraveDigger getInstance()
  {
    return sInstance;
  }

  public void setVersion(String pVersion)
  {
    iVersion = pVersion;
  }

  public void setHostName(String pHostName)
  {
    iHostName = pHostName;
  }

  /** Beendet die Anwendung mit dem Status pStatus; pMessage (oder null) wird mitprotokolliert. */
  public void exitNormal(int pStatus, String pMessage)
  {
    // Version and host name are left out while they are null.
    DanLogger.getLogger().info("Programmende (Status " + pStatus + ")" + (iVersion == null ? "" : ", Version " + iVersion)
        + (iHostName == null ? "" : iHostName) + (pMessage == null ? "" : ": " + pMessage));
    // System.exit does not return, so no code after this call runs.
    System.exit(pStatus);
  }
}
