/*
 * Gender stored as the one-letter tag M or W with a display text; the constructor is private, so
 * only these two constants exist.
 */
package dan.util;

/** Das Geschlecht einer Person (PERS_GESCHLECHT). */
public class Geschlecht extends UtilStringTypAdapter
{
  public static final Geschlecht MAENNLICH = new Geschlecht("M", "männlich");
  public static final Geschlecht WEIBLICH = new Geschlecht("W", "weiblich");

  private Geschlecht(String pDatabaseTag, String pDisplayText)
  {
    super(Geschlecht.class, pDatabaseTag, pDisplayText);
  }
}
