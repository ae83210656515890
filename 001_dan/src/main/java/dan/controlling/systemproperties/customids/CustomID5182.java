/*
 * Read from the settings file only, not from -D; a missing value or anything other than "true"
 * means off.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 5182 (Einstellung customid.5182). */
public class CustomID5182
{
  public static boolean isAktive()
  {
    return SystemPropertiesHandler.getInstance().isCustomId("5182");
  }
}
