/*
 * Reads the setting from the settings file only; a missing key becomes the string "null" via
 * String.valueOf and so counts as false.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** News-Ticker im Entwicklermodus (Einstellung custom.newsTicker.developerMode). */
public class CustomNewsTicker
{
  public static boolean isDeveloperMode()
  {
    return Boolean.parseBoolean(String.valueOf(SystemPropertiesHandler.getInstance().getProperty("custom.newsTicker.developerMode")).trim());
  }
}
