/*
 * Read from the settings file only, not from -D; a missing value or anything other than "true"
 * (any case) means off.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 294509 (Einstellung customid.294509). */
public class CustomID294509
{
  public static boolean isAktive()
  {
    return SystemPropertiesHandler.getInstance().isCustomId("294509");
  }
}
