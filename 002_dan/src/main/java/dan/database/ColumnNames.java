package dan.database;

/** Spaltennamen der Datenbank (die Klassen nennen die Spalten heute direkt) */
public interface ColumnNames {
}
