package dan.database.metaData.archivierung.columns;

/** Baut, wie eine Spalte (oder eine Gruppe von Spalten) ins Archiv kommt */
public abstract class ArchivColumnHandlerBuilder {
}
