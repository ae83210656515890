/*
 * Wraps a driver SQLException with its own message, keeping the driver's error code and whether
 * the stack trace should be printed.
 */
package dan.exceptionHandling.database;

import dan.exceptionHandling.DanException;

import java.sql.SQLException;

/** Fehler der Datenbank; traegt den nativen Fehlercode des Treibers (-1: keiner). */
public class DanSQLException extends DanException
{
  private static final long serialVersionUID = 1L;

  private final int iErrorCode;
  private final boolean iPrintStackTrace;

  public DanSQLException(SQLException pSourceException, String pMessage, boolean pPrintStackTrace)
  {
    super(pSourceException, pMessage);
    // A driver code of zero becomes -1, so getErrorCode() never returns 0; any other code passes
    // through unchanged.
    iErrorCode = pSourceException.getErrorCode() == 0 ? -1 : pSourceException.getErrorCode();
    iPrintStackTrace = pPrintStackTrace;
  }

  public int getErrorCode()
  {
    return iErrorCode;
  }

  public boolean isPrintStackTrace()
  {
    return iPrintStackTrace;
  }
}
