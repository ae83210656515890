package dan.exceptionHandling;

/** Fuer die Aktion ist kein Datensatz ausgewaehlt. */
public class DanNoSelectException extends DanException
{
  private static final long serialVersionUID = 1L;

  public DanNoSelectException()
  {
    // The message is fixed, whatever the action was.
    super("Es ist kein Datensatz ausgewählt.");
  }
}
