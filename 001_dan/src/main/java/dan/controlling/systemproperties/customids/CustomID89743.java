/*
 * Read from the settings file only, not from -D; a missing value or anything other than "true"
 * means off.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 89743 (Einstellung customid.89743). */
public class CustomID89743
{
  public static boolean isAktive()
  {
    return SystemPropertiesHandler.getInstance().isCustomId("89743");
  }
}
