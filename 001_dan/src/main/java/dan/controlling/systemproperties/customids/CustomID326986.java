/*
 * Read from the settings file only, not from -D; a missing value or anything other than "true"
 * (any case) means off.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 326986 (Einstellung customid.326986). */
public class CustomID326986
{
  public static boolean isActive()
  {
    return SystemPropertiesHandler.getInstance().isCustomId("326986");
  }
}
