/*
 * Read from the settings file only, not from -D; a missing value or anything other than "true"
 * (any case) means off.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 172189 (Einstellung customid.172189). */
public class CustomID172189
{
  public static boolean isAktive()
  {
    return SystemPropertiesHandler.getInstance().isCustomId("172189");
  }
}
