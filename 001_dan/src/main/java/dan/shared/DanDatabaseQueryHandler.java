package dan.shared;

/** Datenbankabfragen eines Programms. */
public interface DanDatabaseQueryHandler
{
}
