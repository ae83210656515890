/*
 * Read from the settings file only, not from -D; a missing value or anything other than "true"
 * means off.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 82531 (Einstellung customid.82531). */
public class CustomID82531
{
  public static boolean isAktive()
  {
    return SystemPropertiesHandler.getInstance().isCustomId("82531");
  }
}
