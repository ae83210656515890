/*
 * Execution status, persisted as the numbers 1 to 3; getDatabaseTag and getInterimId return the
 * same number.
 */
package dan.util;

import dan.database.DanPersistentEnum;

/** Stand einer Massnahmen-Durchfuehrung (gespeichert als Zahl). */
public enum DurchfuehrungsStatus implements DanPersistentEnum<DurchfuehrungsStatus>
{
  /**
   * These numbers are what gets stored, so changing one changes the meaning of saved rows.
   */
  GEPLANT(1L),
  ERLEDIGT(2L),
  NICHT_DURCHGEFUEHRT(3L);

  private final Long iDatabaseTag;

  private DurchfuehrungsStatus(Long pDatabaseTag)
  {
    iDatabaseTag = pDatabaseTag;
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
}
