/*
 * Read from the settings file only, not from -D; a missing value or anything other than "true"
 * (any case) means off.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 125006 (Einstellung customid.125006). */
public class CustomID125006
{
  public static boolean isActive()
  {
    return SystemPropertiesHandler.getInstance().isCustomId("125006");
  }
}
