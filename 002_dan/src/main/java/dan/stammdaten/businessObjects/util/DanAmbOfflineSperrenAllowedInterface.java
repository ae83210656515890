package dan.stammdaten.businessObjects.util;

/** Ein Datensatz, fuer den der ambulante Offline-Betrieb festhaelt, welche Sperren erlaubt sind. */
public interface DanAmbOfflineSperrenAllowedInterface {

	/**
	 * Callers read the allowed Sperren as Strings from this set.
	 */
	DanAmbOfflineSperrenAllowedContainer getErlaubteSperrenContainer();
}
