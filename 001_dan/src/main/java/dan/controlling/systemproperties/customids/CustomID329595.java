/*
 * Read from the settings file only, not from -D; a missing value or anything other than "true"
 * (any case) means off.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 329595 (Einstellung customid.329595). */
public class CustomID329595
{
  public static boolean isAktive()
  {
    return SystemPropertiesHandler.getInstance().isCustomId("329595");
  }
}
