/*
 * Read from the settings file only, not from -D; a missing value or anything other than "true"
 * (any case) means off.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 197366 (Einstellung customid.197366). */
public class CustomID197366
{
  public static boolean isAktive()
  {
    return SystemPropertiesHandler.getInstance().isCustomId("197366");
  }
}
