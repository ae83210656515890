/*
 * The method only reads switch customid.328288 from the settings file, not from -D; a missing
 * value or anything other than "true" gives false.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 328288: Schnittstellenspalten Debitorennummer und Profitcenter bearbeiten (customid.328288). */
public class CustomID328288
{
  public static boolean isEditOderSchnittstelle()
  {
    return SystemPropertiesHandler.getInstance().isCustomId("328288");
  }
}
