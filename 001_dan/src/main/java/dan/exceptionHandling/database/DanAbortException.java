package dan.exceptionHandling.database;

/** Ein Abbruch, der ohne Meldung bis zum Aufrufer durchgereicht wird (DanUtil.checkForAbortException). */
public class DanAbortException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public DanAbortException()
  {
    // Unchecked, so it passes through methods without a throws clause.
    super("Abbruch");
  }
}
