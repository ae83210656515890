package dan.exceptionHandling.database;

import dan.exceptionHandling.DanException;

/** Der Anwender oder eine Pruefung bricht den Vorgang ab. */
public class DanAbbruchException extends DanException
{
  /**
   * Without a text of its own the exception carries "Abbruch".
   */
  private static final long serialVersionUID = 1L;

  public DanAbbruchException()
  {
    this("Abbruch");
  }

  public DanAbbruchException(String pMessage)
  {
    super(pMessage);
  }
}
