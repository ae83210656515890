/*
 * Read from the settings file only, not from -D; a missing value or anything other than "true"
 * (any case) means off.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 339349 (Einstellung customid.339349). */
public class CustomID339349
{
  public static boolean isAktive()
  {
    return SystemPropertiesHandler.getInstance().isCustomId("339349");
  }
}
