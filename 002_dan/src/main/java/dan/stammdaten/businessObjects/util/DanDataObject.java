package dan.stammdaten.businessObjects.util;

/** Ein Datenobjekt des Programms. */
public interface DanDataObject
{
}
