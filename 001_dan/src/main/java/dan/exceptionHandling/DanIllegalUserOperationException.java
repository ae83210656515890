package dan.exceptionHandling;

/** Der Anwender hat eine Aktion ausgeloest, die hier nicht erlaubt ist. */
public class DanIllegalUserOperationException extends DanException
{
  private static final long serialVersionUID = 1L;

  public DanIllegalUserOperationException()
  {
    // The message is fixed and carries no details about the operation.
    super("Diese Aktion ist hier nicht erlaubt.");
  }
}
