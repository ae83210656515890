/*
 * Read from the settings file only, not from -D; a missing value or anything other than "true"
 * means off.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 94092 (Einstellung customid.94092). */
public class CustomID94092
{
  public static boolean isAktive()
  {
    return SystemPropertiesHandler.getInstance().isCustomId("94092");
  }
}
