/*
 * Read from the settings file only, not from -D; a missing value or anything other than "true"
 * means off.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 63808 (Einstellung customid.63808). */
public class CustomID63808
{
  public static boolean isActive()
  {
    return SystemPropertiesHandler.getInstance().isCustomId("63808");
  }
}
