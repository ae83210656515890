package dan.bewegungsdaten.bewohner.archivierung;

/** Schreibt die Archivdateien eines Bewohners */
public interface ArchivFileWriteHandler {
}
