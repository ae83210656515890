/*
 * Read from the settings file only, not from -D; a missing value or anything other than "true"
 * (any case) means off.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 117991 (Einstellung customid.117991). */
public class CustomID117991
{
  public static boolean isAktive()
  {
    return SystemPropertiesHandler.getInstance().isCustomId("117991");
  }
}
