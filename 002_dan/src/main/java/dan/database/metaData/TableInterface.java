package dan.database.metaData;

/** Beschreibung einer Tabelle. */
public interface TableInterface
{
}
