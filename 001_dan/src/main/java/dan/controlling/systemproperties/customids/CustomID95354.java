/*
 * Read from the settings file only, not from -D; a missing value or anything other than "true"
 * means off.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 95354 (Einstellung customid.95354). */
public class CustomID95354
{
  public static boolean isAktive()
  {
    return SystemPropertiesHandler.getInstance().isCustomId("95354");
  }
}
