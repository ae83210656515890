/*
 * Formats a stored file can have; only PDF exists, with number 1 as both database tag and interim
 * id, and "PDF" as the text toString returns.
 */
package dan.stammdaten.businessObjects.util;

import dan.database.DanPersistentEnum;

/** Format einer gespeicherten Datei */
public enum DateiformatTyp implements DanPersistentEnum<DateiformatTyp> {

	PDF(1, "PDF");

	private final Long iDatabaseTag;
	private final String iDisplayName;

	private DateiformatTyp(long pDatabaseTag, String pDisplayName) {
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
