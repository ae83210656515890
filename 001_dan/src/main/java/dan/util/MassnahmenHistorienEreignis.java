package dan.util;

import dan.database.DanPersistentEnum;

/** Was in der Historie einer Massnahme vermerkt ist (gespeichert als Zahl). */
public enum MassnahmenHistorienEreignis implements DanPersistentEnum<MassnahmenHistorienEreignis>
{
  /** Die Massnahme wurde bei der Evaluierung als weiterhin aktuell bestaetigt */
  AKTUALITAET(1L, "Aktualität bestätigt"),
  /** Die Massnahme kam mit dem Umzug des Klienten aus einer anderen Einrichtung */
  UMZUG_KLIENT_BEWOHNER(2L, "Umzug des Klienten");

  /**
   * The tag is what gets stored, so existing constants must keep their numbers. toString yields
   * the display text.
   */
  private final Long iDatabaseTag;
  private final String iDisplayText;

  private MassnahmenHistorienEreignis(Long pDatabaseTag, String pDisplayText)
  {
    iDatabaseTag = pDatabaseTag;
    iDisplayText = pDisplayText;
  }

  @Override
  public Long getDatabaseTag()
  {
    return iDatabaseTag;
  }

  /**
   * The interim id is the database tag as well.
   */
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
