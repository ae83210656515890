package dan.util;

/** Wie viel von einer Mahlzeit gegessen wurde (ERNA_STATUS). */
public class VerbrauchteMenge extends UtilTypAdapter<Long>
{
  public static final VerbrauchteMenge KEINE = new VerbrauchteMenge(0L, "nichts");
  public static final VerbrauchteMenge VIERTEL = new VerbrauchteMenge(1L, "ein Viertel");
  public static final VerbrauchteMenge HALB = new VerbrauchteMenge(2L, "die Hälfte");
  public static final VerbrauchteMenge DREIVIERTEL = new VerbrauchteMenge(3L, "drei Viertel");
  public static final VerbrauchteMenge ALLES = new VerbrauchteMenge(4L, "alles");

  private VerbrauchteMenge(Long pDatabaseTag, String pDisplayText)
  {
    super(VerbrauchteMenge.class, pDatabaseTag, pDisplayText);
  }

  /** Der gegessene Anteil der Mahlzeit, z. B. 0,5 fuer die Haelfte */
  public Double getFaktor()
  {
    // The tag counts quarters, so 0 to 4 maps to 0.0 to 1.0. For example, 3 gives 0.75.
    return Double.valueOf(getDatabaseTag().longValue() / 4.0);
  }
}
