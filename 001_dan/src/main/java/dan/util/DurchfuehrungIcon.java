package dan.util;

import dan.database.DanConnection;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.logging.DanLogger;

/** Das Symbol zum Stand einer Massnahmen-Durchfuehrung (MSDU_STATUS): geplant, erledigt, nicht durchgefuehrt. */
public class DurchfuehrungIcon
{
  private final DurchfuehrungsStatus iStatus;
  private final DanIcon iIcon;

  private DurchfuehrungIcon(DurchfuehrungsStatus pStatus)
  {
    iStatus = pStatus;
    // The file name comes from the status, e.g. ERLEDIGT gives "durchfuehrung_erledigt.png".
    iIcon = new DanIcon("durchfuehrung_" + pStatus.name().toLowerCase() + ".png");
  }

  /** Das Symbol zum Stand von pDurchfuehrung (die Symbole gelten fuer jeden Mandanten von pDanConnection) */
  public static DurchfuehrungIcon getIcon(BusinessObject pDurchfuehrung, DanConnection pDanConnection) throws Exception
  {
    Object lStatus = pDurchfuehrung.getValue("MSDU_STATUS");
    // A missing value or one of another type is an error; instanceof also rejects null.
    if (!(lStatus instanceof DurchfuehrungsStatus))
      throw new IllegalStateException("Durchführung ohne Stand: " + pDurchfuehrung);
    return new DurchfuehrungIcon((DurchfuehrungsStatus)lStatus);
  }

  /** Wie getIcon; null ohne Durchfuehrung oder wenn das Symbol nicht zu bestimmen ist */
  public static DurchfuehrungIcon getDurchfuehrungIconNoException(BusinessObject pDurchfuehrung, DanConnection pDanConnection)
  {
    if (pDurchfuehrung == null)
      return null;
    try
    {
      // Any failure is logged as a warning and turned into null, so callers show no icon instead
      // of failing.
      return getIcon(pDurchfuehrung, pDanConnection);
    }
    catch (Exception pEx)
    {
      DanLogger.getLogger().warn("Kein Symbol zur Durchführung " + pDurchfuehrung + ": " + pEx.getMessage());
      return null;
    }
  }

  public DanIcon getIcon()
  {
    return iIcon;
  }

  @Override
  public String toString()
  {
    return iStatus.toString();
  }
}
