package dan.controlling.systemproperties;

/** Ein Schalter der Einstellungsdatei (true/false). */
public class DSPSchalter
{
  private final boolean iAktiv;

  /**
   * Package-private; the handler builds it, and a missing key gives false.
   */
  DSPSchalter(boolean pAktiv)
  {
    iAktiv = pAktiv;
  }

  public boolean isAktive()
  {
    return iAktiv;
  }
}
