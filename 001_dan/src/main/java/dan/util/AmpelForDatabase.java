package dan.util;

import dan.database.DanPersistentEnum;

/** Der Stand einer Ampel, wie er gespeichert wird: gruen (offen), gelb, rot (abgeschlossen). */
public enum AmpelForDatabase implements DanPersistentEnum<AmpelForDatabase>
{
  /**
   * The tags 1 to 3 are stored; keep them when adding or reordering states.
   */
  GREEN(1L),
  YELLOW(2L),
  RED(3L);

  private final Long iDatabaseTag;

  private AmpelForDatabase(Long pDatabaseTag)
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
    // The database tag also serves as the interim id.
    return iDatabaseTag;
  }
}
