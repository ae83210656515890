package dan.database.metaData.archivierung;

/** Stand der Ampel eines Objekts im Archiv (rot, gelb, gruen) */
public interface Ampel {
}
