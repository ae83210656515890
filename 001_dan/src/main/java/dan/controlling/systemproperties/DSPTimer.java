package dan.controlling.systemproperties;

/** Eine Zeit in Millisekunden aus der Einstellungsdatei; ohne Eintrag gibt es keinen Timer. */
public abstract class DSPTimer
{
  private final Integer iTimer;

  protected DSPTimer(String pWert)
  {
    // A blank value means no timer, and non-numeric text throws NumberFormatException.
    iTimer = pWert == null || pWert.trim().isEmpty() ? null : Integer.valueOf(pWert.trim());
  }

  public boolean hasTimer()
  {
    return iTimer != null;
  }

  public int getTimer()
  {
    // Call only after hasTimer(), since unboxing null throws.
    return iTimer.intValue();
  }
}
