package dan.database;

/** Wie ein Feld eines Business-Objekts gespeichert wird. */
public interface WBFieldPersistence
{
}
