package dan.util;

/** Prueft beim Start, ob die laufende Java-Version fuer das Programm reicht (mindestens Java 17). */
public class DanJavaVersion
{
  public static final int MINDEST_VERSION = 17;

  private static final DanJavaVersion sInstance = new DanJavaVersion();

  public static DanJavaVersion getInstance()
  {
    return sInstance;
  }

  /** null, wenn die Java-Version passt; sonst der Fehler (gefundene und verlangte Version) */
  public String check()
  {
    // The default "" makes a missing property fail parsing and end in the not-recognised message.
    String lVersion = System.getProperty("java.specification.version", "");
    int lFeature;
    try
    {
      // bis Java 8 "1.8", danach "17", "21", ...
      lFeature = Integer.parseInt(lVersion.startsWith("1.") ? lVersion.substring(2) : lVersion);
    }
    catch (NumberFormatException pEx)
    {
      return "Java " + lVersion + " nicht erkannt, verlangt ist mindestens Java " + MINDEST_VERSION;
    }
    // For example "1.8" gives 8 and is rejected, while "21" gives 21 and passes.
    if (lFeature < MINDEST_VERSION)
      return "Java " + lVersion + ", verlangt ist mindestens Java " + MINDEST_VERSION;
    return null;
  }
}
