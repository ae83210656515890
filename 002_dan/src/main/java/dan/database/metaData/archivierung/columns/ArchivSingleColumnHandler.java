package dan.database.metaData.archivierung.columns;

/** Eine Spalte im Archiv */
public abstract class ArchivSingleColumnHandler {
}
