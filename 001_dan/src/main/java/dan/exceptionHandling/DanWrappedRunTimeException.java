package dan.exceptionHandling;

/** Verpackt eine geprueften Exception als RuntimeException; sie bleibt die Ursache (getCause()). */
public class DanWrappedRunTimeException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public DanWrappedRunTimeException(Exception pException)
  {
    // The message is copied from the wrapped exception, which must not be null.
    super(pException.getMessage(), pException);
  }
}
