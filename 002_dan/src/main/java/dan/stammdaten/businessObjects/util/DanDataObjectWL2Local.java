package dan.stammdaten.businessObjects.util;

/** Ein nur lokal gehaltenes Datenobjekt; es hat keinen Text fuer Exporte. */
public interface DanDataObjectWL2Local {
}
