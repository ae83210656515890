package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;
import java.util.ArrayList;

/** Kundenschalter 86318: Sachkonten ohne periodenfremde Buchung. */
public class CustomID86318
{
  /** Die Sachkonten, die nie periodenfremd gebucht werden (customid.86318.sachkonten, durch Kommas getrennt) */
  public static ArrayList<String> getSachkontenList()
  {
    // Entries are trimmed and empty ones dropped. Without the setting the list is empty, not null.
    return SystemPropertiesHandler.getInstance().getCustomIdListe("86318", "sachkonten");
  }
}
