package dan.database.metaData;

/** Beschreibung einer Spalte. */
public interface ColumnInterface
{
}
