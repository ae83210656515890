package dan.database;

/** Eine Verbindung des Programms zur Datenbank. */
public interface DanConnectionInterface
{
}
