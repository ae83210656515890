/*
 * Maps each appointment type of a measure to a fixed Long tag, which getDatabaseTag returns for
 * storage and getInterimId reuses as the identity key.
 */
package dan.util;

import dan.database.DanPersistentEnum;

/** Art eines Massnahmen-Termins (gespeichert als Zahl). */
public enum MassnahmenTerminTyp implements DanPersistentEnum<MassnahmenTerminTyp>
{
  /**
   * The numbers in parentheses are the stored values and must stay unique; the declaration order
   * plays no part in them.
   */
  BEI_BEDARF(1L),
  TOUCH_TAGESZEIT_OHNE_NACHWEIS(2L),
  TOUCH_UHRZEIT_OHNE_NACHWEIS(3L),
  TOUCH_DAUERMASSNAME(4L),
  DIABETES_BLUTZUCKER(5L);

  private final Long iDatabaseTag;

  private MassnahmenTerminTyp(Long pDatabaseTag)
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
