/*
 * Read from the settings file only, not from -D; a missing value or anything other than "true"
 * means off.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 92061 (Einstellung customid.92061). */
public class CustomID92061
{
  public static boolean isAktive()
  {
    return SystemPropertiesHandler.getInstance().isCustomId("92061");
  }
}
