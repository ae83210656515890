package dan.util;

/** Art einer Rechnung: Rechnung oder Storno (gespeichert als Kuerzel). */
public class RechnungArt extends UtilStringTypAdapter
{
  /**
   * The codes R and S are what gets stored, so keep them unchanged.
   */
  public static final RechnungArt RECHNUNG = new RechnungArt("R", "Rechnung");
  public static final RechnungArt STORNO = new RechnungArt("S", "Storno");

  private RechnungArt(String pDatabaseTag, String pDisplayText)
  {
    super(RechnungArt.class, pDatabaseTag, pDisplayText);
  }
}
