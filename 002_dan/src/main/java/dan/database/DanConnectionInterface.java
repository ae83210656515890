package dan.database;

/** Eine Verbindung des Programms zur Datenbank. */
public interface DanConnectionInterface
{
  /** Ob auf der Verbindung gerade eine Transaktion laeuft */
  boolean isInTransaction();
}
