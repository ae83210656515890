package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;
import java.nio.charset.Charset;

/** Kundenschalter 309046: Zeichensatz der Fibu-Exportdateien. */
public class CustomID309046
{
  /** Der Zeichensatz der Exportdateien (customid.309046.charset); null: der des Systems */
  public static Charset getCharset()
  {
    String lName = SystemPropertiesHandler.getInstance().getCustomIdWert("309046", "charset");
    // An unknown or illegal name throws an exception rather than falling back to the system
    // charset.
    return lName == null ? null : Charset.forName(lName);
  }
}
