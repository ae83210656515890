package dan.stammdaten.businessObjects.util;

/** Ein Datenobjekt mit Datenbank-ID (getId) bzw. vorlaeufiger ID, solange es nicht gespeichert ist. */
public interface DanTulipanDataObject extends DanDataObject
{
  Long getId();

  /**
   * Identifies the object before it is saved, while getId has no value yet.
   */
  Comparable<?> getInterimId();
}
