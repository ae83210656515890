/*
 * True only if the settings file holds "true" (any case, trimmed); a missing key turns into the
 * string "null" and gives false.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Anwendungsverzeichnis im Fenstertitel zeigen (Einstellung custom.titelExtensionDir). */
public class CustomTitelExtensionDir
{
  public static boolean isAktive()
  {
    return Boolean.parseBoolean(String.valueOf(SystemPropertiesHandler.getInstance().getProperty("custom.titelExtensionDir")).trim());
  }
}
