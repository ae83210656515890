package dan.shared;

/** Abfrage-Handler eines Programms ohne eigene Abfragen. */
public class DanDatabaseQueryHandlerDefault implements DanDatabaseQueryHandler
{
}
