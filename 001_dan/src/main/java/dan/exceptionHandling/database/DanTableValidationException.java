package dan.exceptionHandling.database;

import dan.exceptionHandling.DanValidationException;

/** Die Daten einer Tabelle als Ganzes verletzen eine Regel; die Meldung geht an den Anwender. */
public class DanTableValidationException extends DanValidationException
{
  private static final long serialVersionUID = 1L;

  public DanTableValidationException(String pMessage)
  {
    // Table-level rule broken; the text is shown to the user as given.
    super(pMessage);
  }
}
