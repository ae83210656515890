package dan.util;

import java.util.ArrayList;

/** Verfahren des Datentraegeraustauschs mit den Kassen (gespeichert als Verfahrenskennung 05 bzw. 06). */
public class DTA_Verfahren extends UtilStringTypAdapter
{
  /**
   * The tag is the procedure code "05" or "06", stored as a string, not a number.
   */
  public static final DTA_Verfahren SGB_V = new DTA_Verfahren("05", "SGB V", KostentraegerArt.createKrankenkasseKostentraegerArt());
  public static final DTA_Verfahren SGB_XI = new DTA_Verfahren("06", "SGB XI", KostentraegerArt.createPflegekasseKostentraegerArt());

  private final KostentraegerArt iKostentraegerArt;

  private DTA_Verfahren(String pDatabaseTag, String pDisplayText, KostentraegerArt pKostentraegerArt)
  {
    super(DTA_Verfahren.class, pDatabaseTag, pDisplayText);
    iKostentraegerArt = pKostentraegerArt;
  }

  /** Die Kostentraeger, mit denen nach diesem Verfahren abgerechnet wird (SGB V: Krankenkasse, SGB XI: Pflegekasse) */
  public ArrayList<KostentraegerArt> getKostentraegerArten()
  {
    // Builds a new one-entry list on every call, so callers may change it freely.
    ArrayList<KostentraegerArt> lArten = new ArrayList<>();
    lArten.add(iKostentraegerArt);
    return lArten;
  }
}
