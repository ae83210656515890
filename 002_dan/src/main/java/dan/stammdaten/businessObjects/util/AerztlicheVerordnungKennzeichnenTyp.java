/*
 * Stores whether a prescription is marked for blister packing (tag 1) or for a drip plan (tag 2).
 * The tag doubles as interim id, and toString gives the German display name.
 */
package dan.stammdaten.businessObjects.util;

import dan.database.DanPersistentEnum;

/** Kennzeichnung einer Verordnung fuer Verblisterung oder Tropfplan */
public enum AerztlicheVerordnungKennzeichnenTyp implements DanPersistentEnum<AerztlicheVerordnungKennzeichnenTyp> {

	VERBLISTERUNG(1, "Verblisterung"),
	TROPFPLAN(2, "Tropfplan");

	private final Long iDatabaseTag;
	private final String iDisplayName;

	/**
	 * Takes a primitive long and boxes it once into the final Long field.
	 */
	private AerztlicheVerordnungKennzeichnenTyp(long pDatabaseTag, String pDisplayName) {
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
