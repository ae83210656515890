package dan.stammdaten.businessObjects.util;

import java.util.HashSet;

/** Die Sperren, die fuer einen Datensatz im ambulanten Offline-Betrieb erlaubt sind. */
public class DanAmbOfflineSperrenAllowedContainer extends HashSet<String> {

	/**
	 * HashSet is Serializable, so the class declares its own version id.
	 */
	private static final long serialVersionUID = 1L;
}
