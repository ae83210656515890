/*
 * Names the report that a saved filter configuration belongs to. Its Long tag is both the stored
 * value and the interim id, and toString returns the display text.
 */
package dan.util;

import dan.database.DanPersistentEnum;

/** Auswertung, zu der eine gespeicherte Filter-Konfiguration gehoert (gespeichert als Zahl). */
public enum ReportTyp implements DanPersistentEnum<ReportTyp>
{
  /**
   * Tag 1 is the stored value; any further constant needs its own distinct tag.
   */
  PFLEGEKENNZAHLEN(1L, "Pflegekennzahlen");

  private final Long iDatabaseTag;
  private final String iDisplayText;

  private ReportTyp(Long pDatabaseTag, String pDisplayText)
  {
    iDatabaseTag = pDatabaseTag;
    iDisplayText = pDisplayText;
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

  @Override
  public String toString()
  {
    return iDisplayText;
  }
}
