/*
 * Read from the settings file only, not from -D; a missing value or anything other than "true"
 * (any case) means off.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 232755 (Einstellung customid.232755). */
public class CustomID232755
{
  public static boolean isAktive()
  {
    return SystemPropertiesHandler.getInstance().isCustomId("232755");
  }
}
