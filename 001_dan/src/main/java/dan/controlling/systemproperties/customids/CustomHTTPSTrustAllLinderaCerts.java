/*
 * Reads a true/false setting from the settings file; a missing key becomes the string "null" via
 * String.valueOf, so it counts as false.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Allen Zertifikaten des Lindera-Servers vertrauen (Einstellung custom.httpsTrustAllLinderaCerts). */
public class CustomHTTPSTrustAllLinderaCerts
{
  public static boolean isAktive()
  {
    return Boolean.parseBoolean(String.valueOf(SystemPropertiesHandler.getInstance().getProperty("custom.httpsTrustAllLinderaCerts")).trim());
  }
}
