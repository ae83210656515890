package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Kundenschalter 327945: Rechnungen beim Fibu-Export als PDF ablegen (customid.327945). */
public class CustomID327945
{
  public static boolean isAktive()
  {
    // This switch reads the file only, unlike getExportPath.
    return SystemPropertiesHandler.getInstance().isCustomId("327945");
  }

  /** Das Verzeichnis fuer die PDFs der exportierten Rechnungen (customid.327945.exportPath, muss gesetzt sein) */
  public static String getExportPath()
  {
    // The path is mandatory: IllegalStateException if missing. A -D property of that name
    // overrides the file.
    return SystemPropertiesHandler.getSystemProperty(true, "customid.327945.exportPath");
  }
}
