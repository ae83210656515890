package dan.controlling;

import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.database.DanConnection;
import dan.database.StammdatenQueryHandler;
import dan.database.StammdatenUpdateHandler;
import dan.database.implementation.DatabaseFormatter;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.util.DanList;

/** Liefert die Handler der Datenbank und die Einstellungen des Programms. */
public class DanFactory
{
  /** Die Abfragen ueber die Verbindung der Anwendung */
  public static StammdatenQueryHandler getStammdatenQueryHandler() throws Exception
  {
    // Without a connection argument the handler comes from BusinessObjectUtil, not from a
    // DanConnection.
    return BusinessObjectUtil.getQueryHandler();
  }

  public static StammdatenQueryHandler getStammdatenQueryHandler(DanConnection pDanConnection) throws Exception
  {
    return pDanConnection.getStammdatenQuery();
  }

  public static StammdatenUpdateHandler getStammdatenUpdateHandler(DanConnection pDanConnection)
  {
    return pDanConnection.getStammdatenUpdate();
  }

  public static DatabaseFormatter getDatabaseFormatter(DanConnection pDanConnection)
  {
    return pDanConnection.getDatabaseFormatter();
  }

  public static <T> DanList<T> getList()
  {
    // This is a new, empty list on every call, so callers never share one.
    return new DanList<>();
  }

  /** Die Einstellung pKey (SystemPropertiesHandler.getSystemProperty): null, wenn sie fehlt */
  public static String getSystemProperty(String pKey)
  {
    return SystemPropertiesHandler.getSystemProperty(false, pKey);
  }

  /** Wie getSystemProperty, aber ein leerer Wert zaehlt als fehlend (null). */
  public static String getSystemPropertyWithCheck(String pKey)
  {
    String lWert = getSystemProperty(pKey);
    // The value is trimmed for both the check and the result: "  x " gives "x", and "   " gives
    // null.
    return lWert == null || lWert.trim().isEmpty() ? null : lWert.trim();
  }
}
