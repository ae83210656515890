/*
 * Read from the settings file only, not from -D; a missing value or anything other than "true"
 * (any case) means off.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 260235 (Einstellung customid.260235). */
public class CustomID260235
{
  public static boolean isAktive()
  {
    return SystemPropertiesHandler.getInstance().isCustomId("260235");
  }
}
