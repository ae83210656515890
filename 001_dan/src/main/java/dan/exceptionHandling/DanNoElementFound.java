package dan.exceptionHandling;

/** Eine Abfrage oder ein Report hat keine Daten gefunden: kein Fehler, sondern ein leeres Ergebnis. */
public class DanNoElementFound extends DanException
{
  private static final long serialVersionUID = 1L;

  public DanNoElementFound(String pMessage)
  {
    // pMessage becomes the exception message without any prefix.
    super(pMessage);
  }
}
