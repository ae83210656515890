package dan.util;

/** Wie die Aufnahme eines Bewohners zum Stichtag steht. */
public enum AufnahmeZeit
{
  AKTUELL("aktuell"),
  EHEMALIG("ehemalig"),
  ZUKUENFTIG("zukünftig");

  private final String iDisplayText;

  private AufnahmeZeit(String pDisplayText)
  {
    iDisplayText = pDisplayText;
  }

  /**
   * Returns the lower-case display text, e.g. "zukünftig".
   */
  @Override
  public String toString()
  {
    return iDisplayText;
  }
}
