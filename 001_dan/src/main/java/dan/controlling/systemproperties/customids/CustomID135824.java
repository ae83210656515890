/*
 * Read from the settings file only, not from -D; a missing value or anything other than "true"
 * (any case) means off.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 135824 (Einstellung customid.135824). */
public class CustomID135824
{
  public static boolean isAktive()
  {
    return SystemPropertiesHandler.getInstance().isCustomId("135824");
  }
}
