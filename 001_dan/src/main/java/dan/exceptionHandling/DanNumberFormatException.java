package dan.exceptionHandling;

/** Ein Text ist keine gueltige Zahl; die Meldung ist der abgewiesene Text, die Schalter nennen den erwarteten Zahltyp. */
public class DanNumberFormatException extends DanException
{
  private static final long serialVersionUID = 1L;

  private final boolean iDoubleFormatException;
  private final boolean iLongFormatException;

  public DanNumberFormatException(String pIncorrectNumberString, boolean pDoubleFormatException, boolean pLongFormatException)
  {
    // The message is the rejected text alone, without explanation. The flags say whether a double
    // or a long was expected, and both may be set.
    super(pIncorrectNumberString);
    iDoubleFormatException = pDoubleFormatException;
    iLongFormatException = pLongFormatException;
  }

  public boolean isDoubleFormatException()
  {
    return iDoubleFormatException;
  }

  public boolean isLongFormatException()
  {
    return iLongFormatException;
  }
}
