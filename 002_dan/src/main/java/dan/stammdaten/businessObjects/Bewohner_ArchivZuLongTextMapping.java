package dan.stammdaten.businessObjects;

import dan.database.metaData.archivierung.ArchivZuLongTextMapping;

/** Die archivierten Spalten eines Bewohners, die als Langtext gezeigt werden: die Diagnosen (TEXT_DIAGNOSE). */
public class Bewohner_ArchivZuLongTextMapping implements ArchivZuLongTextMapping {
}
