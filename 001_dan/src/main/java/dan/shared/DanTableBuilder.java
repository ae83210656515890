package dan.shared;

/** Baut eine Tabellenbeschreibung (DanDatabaseHandler.executeTableBuilder). */
public interface DanTableBuilder
{
}
