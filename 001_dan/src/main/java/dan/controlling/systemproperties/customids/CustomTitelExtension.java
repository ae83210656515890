package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Zusatz zum Titel des Hauptfensters. */
public class CustomTitelExtension
{
  /** Zusatz vor dem Fenstertitel (Einstellung custom.titelExtension); null: keiner */
  public static String getTitelExt()
  {
    // The value is returned untrimmed, and an empty value stays empty, not null.
    return SystemPropertiesHandler.getInstance().getProperty("custom.titelExtension");
  }
}
