/*
 * Read from the settings file only, not from -D; a missing value or anything other than "true"
 * means off.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 95294 (Einstellung customid.95294). */
public class CustomID95294
{
  public static boolean isAktive()
  {
    return SystemPropertiesHandler.getInstance().isCustomId("95294");
  }
}
