/*
 * Read from the settings file only, never from -D; a missing value or anything other than "true"
 * means off.
 */
package dan.controlling.systemproperties;

/** Kundenschalter 184493 (Einstellung customid.184493). */
public class CustomID184493
{
  public static boolean isAktive()
  {
    return SystemPropertiesHandler.getInstance().isCustomId("184493");
  }
}
