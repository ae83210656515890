package dan.exceptionHandling;

/** Eine Eingabe oder ein Zustand verletzt eine fachliche Regel; die Meldung geht an den Anwender. */
public class DanValidationException extends DanException
{
  private static final long serialVersionUID = 1L;

  public DanValidationException(String pMessage)
  {
    // No cause is kept, so getSourceException returns null.
    super(pMessage);
  }
}
