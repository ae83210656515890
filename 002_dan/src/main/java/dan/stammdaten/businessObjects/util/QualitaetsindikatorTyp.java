/*
 * Five diagnosis groups, each with a numeric tag and a display name; getDatabaseTag and
 * getInterimId both return the tag, and toString returns the name.
 */
package dan.stammdaten.businessObjects.util;

import dan.database.DanPersistentEnum;

/** Diagnosegruppe fuer die Qualitaetsindikatoren */
public enum QualitaetsindikatorTyp implements DanPersistentEnum<QualitaetsindikatorTyp> {

	DEMENZ(1, "Demenz"),
	BOESARTIGE_TUMORERKRANKUNG(2, "Boesartige Tumorerkrankung"),
	APOPLEX(3, "Apoplex"),
	MORBUS_PARKINSON(4, "Morbus Parkinson"),
	MULTIPLE_SKLEROSE(5, "Multiple Sklerose");

	/**
	 * Boxed once from the long passed to the constructor, so both getters return the same Long;
	 * the tags run from 1 to 5 in declaration order.
	 */
	private final Long iDatabaseTag;
	private final String iDisplayName;

	private QualitaetsindikatorTyp(long pDatabaseTag, String pDisplayName) {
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
