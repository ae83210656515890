package dan.exceptionHandling.database;

import dan.exceptionHandling.DanException;

/** Eine Aenderung an der Fibu-Kontonummer ist nicht erlaubt; getReason() nennt den Fall (1: Aenderung abgelehnt, alte Nummer wiederherstellen). */
public class DanFibuException extends DanException
{
  private static final long serialVersionUID = 1L;

  private final int iReason;

  public DanFibuException(int pReason)
  {
    // Only reason 1 has its own text; any other reason appears in the message with its number.
    super(pReason == 1 ? "Die Änderung der Fibu-Kontonummer wurde abgelehnt." : "Fibu-Fehler (Grund " + pReason + ").");
    iReason = pReason;
  }

  public int getReason()
  {
    return iReason;
  }
}
