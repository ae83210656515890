package dan.util;

/** Wie die Pflege eines Bewohners dokumentiert wird (PERS_MAPPE): manuell oder ohne Mappe. */
public class CannylineMappeTyp extends UtilTypAdapter<Long>
{
  /**
   * The tags start at 2; no constant here has tag 1. Keep 2 and 3 as stored.
   */
  public static final CannylineMappeTyp MANUELLE_DOKUMENTATION = new CannylineMappeTyp(2L, "Manuelle Dokumentation");
  public static final CannylineMappeTyp KEINE_MAPPE = new CannylineMappeTyp(3L, "Dokumentation ohne Mappe");

  private CannylineMappeTyp(Long pDatabaseTag, String pDisplayText)
  {
    super(CannylineMappeTyp.class, pDatabaseTag, pDisplayText);
  }
}
