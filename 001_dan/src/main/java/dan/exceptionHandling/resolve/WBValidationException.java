package dan.exceptionHandling.resolve;

import dan.exceptionHandling.DanValidationException;

/** Eine Validierung ist fehlgeschlagen; DanUtil.getExceptionCause verfolgt die Ursachenkette nicht ueber sie hinaus. */
public class WBValidationException extends DanValidationException
{
  private static final long serialVersionUID = 1L;

  public WBValidationException(String pMessage)
  {
    // Only the message is carried; there is no cause to follow.
    super(pMessage);
  }
}
