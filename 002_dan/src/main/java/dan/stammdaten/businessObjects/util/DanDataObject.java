package dan.stammdaten.businessObjects.util;

/** Ein Datenobjekt des Programms; Datenobjekte lassen sich untereinander ordnen. */
public interface DanDataObject extends Comparable<DanDataObject> {
}
