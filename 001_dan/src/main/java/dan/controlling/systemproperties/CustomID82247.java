package dan.controlling.systemproperties;

import java.util.ArrayList;

/** Kundenschalter 82247: Sachkonten mit Buchungsart V0 (SAP-Schnittstelle). */
public class CustomID82247
{
  /** Die Sachkonten der Buchungsart V0 (customid.82247.sachkontenV0, durch Kommas getrennt) */
  public static ArrayList<String> getSachkontenV0List()
  {
    // Entries are trimmed and empty ones dropped. A missing setting gives an empty list, never
    // null.
    return SystemPropertiesHandler.getInstance().getCustomIdListe("82247", "sachkontenV0");
  }
}
