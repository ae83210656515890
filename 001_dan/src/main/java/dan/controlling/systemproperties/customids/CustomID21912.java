/*
 * Read from the settings file only, not from -D; a missing value or anything other than "true"
 * means off.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 21912 (Einstellung customid.21912). */
public class CustomID21912
{
  public static boolean isAktive()
  {
    return SystemPropertiesHandler.getInstance().isCustomId("21912");
  }
}
