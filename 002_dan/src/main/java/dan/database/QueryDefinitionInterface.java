package dan.database;

/** Die Definition einer Abfrage auf Business-Objekte. */
public interface QueryDefinitionInterface
{
}
