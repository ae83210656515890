/*
 * Reasons a resident is not weighed: refused (1) or not possible (2). Each constant keeps its
 * number as a Long for getDatabaseTag and getInterimId, and its display text for toString.
 */
package dan.stammdaten.businessObjects.util;

import dan.database.DanPersistentEnum;

/** Grund, warum ein Bewohner nicht gewogen wird */
public enum KeinWiegenTyp implements DanPersistentEnum<KeinWiegenTyp> {

	ABGELEHNT(1, "Wiegen abgelehnt"),
	NICHT_MOEGLICH(2, "Wiegen nicht moeglich");

	private final Long iDatabaseTag;
	private final String iDisplayName;

	private KeinWiegenTyp(long pDatabaseTag, String pDisplayName) {
		iDatabaseTag = Long.valueOf(pDatabaseTag);
		iDisplayName = pDisplayName;
	}

	@Override
	public Long getDatabaseTag() {
		return iDatabaseTag;
	}

	@Override
	public Comparable<?> getInterimId() {
		return iDatabaseTag;
	}

	@Override
	public String toString() {
		return iDisplayName;
	}
}
