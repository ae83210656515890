package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 258671: das PDF einer Rechnung heisst nur nach ihrer Belegnummer (customid.258671). */
public class CustomID258671
{
  public static boolean isPdfDateinameBelegnummer()
  {
    // A missing key or any value other than true leaves this false.
    return SystemPropertiesHandler.getInstance().isCustomId("258671");
  }
}
