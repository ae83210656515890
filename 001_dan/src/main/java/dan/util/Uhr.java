package dan.util;

import dan.database.DanConnection;
import dan.exceptionHandling.DanException;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.TransactionParameter;

/** Die Uhr des aktiven Programms. */
public class Uhr
{
  /**
   * The latest time that passed the check. It is null until the first call, which therefore always
   * passes.
   */
  private static DanDate sLetzteZeit;

  /** Die aktuelle Zeit nach der Uhr des aktiven Programms. */
  public static DanDate getTime()
  {
    return DanProgram.getActivatedProgram().getUhrHandler().getTime();
  }

  /**
   * Prueft vor einer Buchung mit der aktuellen Zeit, dass die Uhr nicht hinter eine schon geprüfte Zeit
   * zurueckgestellt wurde (eine Minute Toleranz), damit nichts rueckdatiert wird.
   */
  public static synchronized void checkGetTimeDanRed() throws DanException
  {
    DanDate lJetzt = getTime();
    if (sLetzteZeit != null && lJetzt.isSmallerThan(sLetzteZeit.getPreviousMinute()))
      throw new DanException("Die Uhr wurde zurückgestellt: " + lJetzt.toDateTimeString() + " liegt vor " + sLetzteZeit.toDateTimeString() + ".");
    // The reference only moves forward, so a clock set back within the tolerance does not lower
    // it.
    if (sLetzteZeit == null || lJetzt.isGreaterThan(sLetzteZeit))
      sLetzteZeit = lJetzt;
  }

  /**
   * Die Bezugszeit einer Buchung: nach der Pruefung checkGetTimeDanRed() die Zeit der Datenbank, in der mit pTransPara
   * gespeichert wird (ohne verbundene Datenbank die Uhr des Programms).
   */
  public static DanDate getTimeDanRed(TransactionParameter<?, ?> pTransPara) throws Exception
  {
    // The check runs even when the database time is returned.
    checkGetTimeDanRed();
    DanConnection lConnection;
    try
    {
      lConnection = TransactionParameter.getDanConnection(pTransPara);
    }
    catch (IllegalStateException pKeineVerbindung)
    {
      // pTransPara gives no connection, so the program clock is used.
      return getTime();
    }
    return lConnection.isConnected() ? lConnection.getStammdatenQuery().getDatabaseTime() : getTime();
  }
}
