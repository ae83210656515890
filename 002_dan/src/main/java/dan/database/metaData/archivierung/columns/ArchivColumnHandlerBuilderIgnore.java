package dan.database.metaData.archivierung.columns;

/** Die Spalte kommt nicht ins Archiv */
public class ArchivColumnHandlerBuilderIgnore extends ArchivColumnHandlerBuilder {
}
