/*
 * The base checked exception: the source is passed to the superclass as the cause and is also kept
 * for getSourceException.
 */
package dan.exceptionHandling;

/** Fachliche Ausnahme des Programms; die Ursprungs-Exception wird als Ursache gefuehrt. */
public class DanException extends Exception
{
  private static final long serialVersionUID = 1L;

  private final Exception iSourceException;

  public DanException(String pMessage)
  {
    super(pMessage);
    iSourceException = null;
  }

  public DanException(Exception pSourceException)
  {
    // The message defaults to the source's own message; a null source throws a
    // NullPointerException here.
    this(pSourceException, pSourceException.getMessage());
  }

  public DanException(Exception pSourceException, String pMessage)
  {
    super(pMessage, pSourceException);
    iSourceException = pSourceException;
  }

  public Exception getSourceException()
  {
    return iSourceException;
  }
}
