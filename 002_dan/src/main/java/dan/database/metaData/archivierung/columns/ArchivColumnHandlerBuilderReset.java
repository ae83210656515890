package dan.database.metaData.archivierung.columns;

/** Die Spalte kommt leer (zurueckgesetzt) ins Archiv */
public class ArchivColumnHandlerBuilderReset extends ArchivColumnHandlerBuilder {
}
