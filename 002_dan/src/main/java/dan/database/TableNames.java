package dan.database;

/** Tabellennamen der Datenbank (die Klassen nennen die Tabellen heute direkt) */
public interface TableNames {
}
