package dan.util;

/** Die Einheit, in der ein Mandant Blutzuckerwerte angibt. */
public class BzEinheit extends UtilTypAdapter<Long>
{
  /**
   * Stored tags 1 and 2; the text is the unit shown to the user.
   */
  public static final BzEinheit MG_DL = new BzEinheit(1L, "mg/dl");
  public static final BzEinheit MMOL_L = new BzEinheit(2L, "mmol/l");

  private BzEinheit(Long pDatabaseTag, String pDisplayText)
  {
    super(BzEinheit.class, pDatabaseTag, pDisplayText);
  }
}
