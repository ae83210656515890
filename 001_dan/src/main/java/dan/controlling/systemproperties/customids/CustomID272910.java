/*
 * Read from the settings file only, not from -D; a missing value or anything other than "true"
 * (any case) means off.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 272910 (Einstellung customid.272910). */
public class CustomID272910
{
  public static boolean isAktive()
  {
    return SystemPropertiesHandler.getInstance().isCustomId("272910");
  }
}
