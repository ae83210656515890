package dan.database.metaData.archivierung;

/** Welche archivierten Spalten einer Tabelle als Langtext gezeigt werden */
public interface ArchivZuLongTextMapping {
}
