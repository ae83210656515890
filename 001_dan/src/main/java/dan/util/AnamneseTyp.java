/*
 * Each anamnesis form carries a Long tag, SIS 1 and FREI 2, which serves as both database tag and
 * interim id.
 */
package dan.util;

import dan.database.DanPersistentEnum;

/** Form der Anamnese eines Bewohners: SIS oder freie Anamnese (gespeichert als Zahl). */
public enum AnamneseTyp implements DanPersistentEnum<AnamneseTyp>
{
  SIS(1L, "SIS"),
  FREI(2L, "Freie Anamnese");

  private final Long iDatabaseTag;
  private final String iDisplayText;

  private AnamneseTyp(Long pDatabaseTag, String pDisplayText)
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

  /**
   * String conversion yields the label, so FREI shows as "Freie Anamnese"; name() still gives the
   * constant name.
   */
  @Override
  public String toString()
  {
    return iDisplayText;
  }
}
