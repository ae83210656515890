package dan.util;

/** Auf welchen Tag ihres Monats eine Rechnungsposition gebucht wird (Einstellung des Mandanten fuer die Fibu). */
public class Buchungsdatum extends UtilTypAdapter<Long>
{
  /**
   * Shared instances; the create methods return these same objects, not new ones.
   */
  private static final Buchungsdatum POSITION_ERSTER_DES_MONATS = new Buchungsdatum(1L, "Erster des Monats der Position");
  private static final Buchungsdatum POSITION_LETZTER_DES_MONATS = new Buchungsdatum(2L, "Letzter des Monats der Position");

  /**
   * Private, so only the two instances with tags 1 and 2 exist.
   */
  private Buchungsdatum(Long pDatabaseTag, String pDisplayText)
  {
    super(Buchungsdatum.class, pDatabaseTag, pDisplayText);
  }

  public static Buchungsdatum createBuchungsdatumPositionErsterDesMonats()
  {
    return POSITION_ERSTER_DES_MONATS;
  }

  public static Buchungsdatum createBuchungsdatumPositionLetzterDesMonats()
  {
    return POSITION_LETZTER_DES_MONATS;
  }
}
