/*
 * Whether a care level is an old Pflegestufe (1) or a Pflegegrad (2); getDatabaseTag and
 * getInterimId return the number, and toString returns the display text.
 */
package dan.stammdaten.businessObjects.util;

import dan.database.DanPersistentEnum;

/** Pflegestufe (alt) oder Pflegegrad */
public enum PflegestufenTyp implements DanPersistentEnum<PflegestufenTyp> {

	PFLEGESTUFE(1, "Pflegestufe"),
	PFLEGEGRAD(2, "Pflegegrad");

	private final Long iDatabaseTag;
	private final String iDisplayName;

	private PflegestufenTyp(long pDatabaseTag, String pDisplayName) {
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
