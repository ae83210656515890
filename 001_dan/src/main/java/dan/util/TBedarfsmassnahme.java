/*
 * Lists the on-demand measures recorded at the touch terminal. Each has a stored Long tag that
 * also serves as the interim id, and a display text that both getDisplayText and toString return.
 * A third flag marks measures whose free text must describe what was done.
 */
package dan.util;

import dan.database.DanPersistentEnum;

/** Bedarfsmassnahme, die am Touch erfasst wird (gespeichert als Zahl). */
public enum TBedarfsmassnahme implements DanPersistentEnum<TBedarfsmassnahme>
{
  BEDARFSMEDIKATION(1L, "Bedarfsmedikation"),
  INJEKTION_SC_DIABETES(2L, "Injektion s.c. (Diabetes)"),
  SCHMERZ_LOKAL(3L, "Schmerz lokal"),
  /**
   * The only constant that passes true, so isTextAenderbar returns true for this measure alone.
   */
  ZUSAETZ_ANREICHUNG(4L, "Zusätzliche Anreicherung", true),
  FLUESSIGKEIT(5L, "Flüssigkeit"),
  TOILETTENGANG(6L, "Toilettengang"),
  MIKTION(7L, "Miktion"),
  INKONTINENZ(8L, "Inkontinenzversorgung"),
  STECKBECKENS(9L, "Steckbecken"),
  TOILETTENSTUHL(10L, "Toilettenstuhl"),
  URINBEUTEL_L(11L, "Urinbeutel leeren"),
  URINBEUTEL_W(12L, "Urinbeutel wechseln"),
  STOMABEUTEL_L(13L, "Stomabeutel leeren"),
  STOMABEUTEL_W(14L, "Stomabeutel wechseln"),
  POSITIONSWECHSEL(15L, "Positionswechsel"),
  UMLAGERN(16L, "Umlagern"),
  FEM(17L, "Freiheitsentziehende Maßnahme"),
  ABSAUGUNG(18L, "Absaugung"),
  BEATMUNGSPARAMETER(19L, "Beatmungsparameter"),
  BLUTGASANALYSE(20L, "Blutgasanalyse");

  private final Long iDatabaseTag;
  private final String iDisplayText;
  private final boolean iTextAenderbar;

  private TBedarfsmassnahme(Long pDatabaseTag, String pDisplayText)
  {
    // Delegating with false keeps the flag off for every constant that does not set it explicitly.
    this(pDatabaseTag, pDisplayText, false);
  }

  private TBedarfsmassnahme(Long pDatabaseTag, String pDisplayText, boolean pTextAenderbar)
  {
    iDatabaseTag = pDatabaseTag;
    iDisplayText = pDisplayText;
    iTextAenderbar = pTextAenderbar;
  }

  @Override
  public Long getDatabaseTag()
  {
    return iDatabaseTag;
  }

  @Override
  public Comparable<?> getInterimId()
  {
    return iDatabaseTag;
  }

  public String getDisplayText()
  {
    return iDisplayText;
  }

  /** Beschreibt der Text der Durchfuehrung (Besonderheit), was getan wurde? Dann muss er gefuellt sein. */
  public boolean isTextAenderbar()
  {
    return iTextAenderbar;
  }

  @Override
  public String toString()
  {
    return iDisplayText;
  }
}
