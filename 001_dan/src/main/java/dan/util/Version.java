/*
 * Defines the known program and database versions as constants that register themselves as
 * selection values keyed by their text. Unlike other selection values, which sort by display text,
 * they sort by their dot-separated numbers. Each constant parses its text into an int array once,
 * at construction.
 */
package dan.util;

/**
 * Eine Programm- bzw. Datenbankversion "Haupt.Neben.Hotfix" (z.B. 5.0.05); gespeichert als dieser Text. Versionen
 * werden nach ihren Nummern geordnet.
 */
public class Version extends UtilStringTypAdapter implements VersionInterface
{
  public static final Version V_4_3_0 = new Version("4.3.0");
  public static final Version V_4_3_05 = new Version("4.3.05");
  public static final Version V_4_4_05 = new Version("4.4.05");
  public static final Version V_4_4_10 = new Version("4.4.10");
  public static final Version V_5_0_0 = new Version("5.0.0");
  public static final Version V_5_0_05 = new Version("5.0.05");
  public static final Version V_5_1_0 = new Version("5.1.0");
  public static final Version V_5_4_0 = new Version("5.4.0");

  /** Die Version dieses Programms */
  public static final Version CURRENT_DAN_VERSION = V_5_4_0;

  private final int[] iNummern;

  private Version(String pVersion)
  {
    super(Version.class, pVersion, pVersion);
    // Example: "5.0.05" splits into "5", "0", "05" and becomes {5, 0, 5}; a part that is not a
    // number throws NumberFormatException while the class initializes.
    String[] lTeile = pVersion.split("\\.");
    iNummern = new int[lTeile.length];
    for (int i = 0; i < lTeile.length; i++)
      iNummern[i] = Integer.parseInt(lTeile[i]);
  }

  /** Die letzte Nummer (5 bei 5.0.05) */
  public int getHotfixNr()
  {
    return iNummern[iNummern.length - 1];
  }

  @Override
  public int compareTo(UtilTyp<String> pAndere)
  {
    // pAndere must be a Version, otherwise this cast throws ClassCastException. Parts are compared
    // from the left, and when one array is a prefix of the other the shorter one sorts first, e.g.
    // 5.0 before 5.0.0.
    int[] lAndere = ((Version)pAndere).iNummern;
    for (int i = 0; i < Math.min(iNummern.length, lAndere.length); i++)
      if (iNummern[i] != lAndere[i])
        return Integer.compare(iNummern[i], lAndere[i]);
    return Integer.compare(iNummern.length, lAndere.length);
  }
}
