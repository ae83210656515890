/*
 * Read from the settings file only, not from -D; a missing value or anything other than "true"
 * (any case) means off.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 311668 (Einstellung customid.311668). */
public class CustomID311668
{
  public static boolean isAktive()
  {
    return SystemPropertiesHandler.getInstance().isCustomId("311668");
  }
}
