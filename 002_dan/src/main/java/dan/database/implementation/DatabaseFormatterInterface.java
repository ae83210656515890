package dan.database.implementation;

/** Formatiert Werte fuer die SQL-Syntax einer Datenbank. */
public interface DatabaseFormatterInterface
{
}
