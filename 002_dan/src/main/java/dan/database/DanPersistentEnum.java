package dan.database;

/** Ein Aufzaehlungswert, der in der Datenbank unter seinem DatabaseTag gespeichert wird. */
public interface DanPersistentEnum<E>
{
  /**
   * The value written to and read from the database for this constant.
   */
  Long getDatabaseTag();

  Comparable<?> getInterimId();
}
