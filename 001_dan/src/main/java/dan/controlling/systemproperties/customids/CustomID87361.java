/*
 * Read from the settings file only, not from -D; a missing value or anything other than "true"
 * means off.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 87361 (Einstellung customid.87361). */
public class CustomID87361
{
  public static boolean isAktive()
  {
    return SystemPropertiesHandler.getInstance().isCustomId("87361");
  }
}
