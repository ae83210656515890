/*
 * Read from the settings file only, not from -D; a missing value or anything other than "true"
 * (any case) means off.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 274159 (Einstellung customid.274159). */
public class CustomID274159
{
  public static boolean isAktive()
  {
    return SystemPropertiesHandler.getInstance().isCustomId("274159");
  }
}
