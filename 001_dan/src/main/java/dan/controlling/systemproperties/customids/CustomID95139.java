/*
 * Read from the settings file only, not from -D; a missing value or anything other than "true"
 * means off.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 95139 (Einstellung customid.95139). */
public class CustomID95139
{
  public static boolean isAktive()
  {
    return SystemPropertiesHandler.getInstance().isCustomId("95139");
  }
}
