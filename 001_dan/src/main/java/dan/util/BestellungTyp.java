/*
 * Maps each stock booking kind to a fixed Long tag from 1 to 5, used as both database tag and
 * interim id, and shows the German label through toString.
 */
package dan.util;

import dan.database.DanPersistentEnum;

/** Art einer Buchung im Medikamentenbestand (gespeichert als Zahl). */
public enum BestellungTyp implements DanPersistentEnum<BestellungTyp>
{
  /**
   * A kind is identified by its number, not by declaration order, so each tag has to stay unique
   * and unchanged.
   */
  ZUGANG(1L, "Zugang"),
  ABGANG(2L, "Abgang"),
  BESTANDSKORREKTUR(3L, "Bestandskorrektur"),
  BESTANDSBESTAETIGUNG(4L, "Bestandsbestätigung"),
  GABE_ALT(5L, "Gabe (alt)");

  private final Long iDatabaseTag;
  private final String iDisplayText;

  private BestellungTyp(Long pDatabaseTag, String pDisplayText)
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
