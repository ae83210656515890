/*
 * Stores whether a prescription is regular, as-needed, or both, as database tags 1 to 3. The tag
 * also serves as interim id, and toString returns the German display name.
 */
package dan.stammdaten.businessObjects.util;

import dan.database.DanPersistentEnum;

/** Dauer- oder Bedarfsmedikation einer Verordnung */
public enum AerztlicheVerordnungBedarfTyp implements DanPersistentEnum<AerztlicheVerordnungBedarfTyp> {

	DAUERMEDIKATION(1, "Dauermedikation"),
	BEDARFSMEDIKATION(2, "Bedarfsmedikation"),
	DAUER_U_BEDARFSMEDIKATION(3, "Dauer- und Bedarfsmedikation");

	private final Long iDatabaseTag;
	private final String iDisplayName;

	private AerztlicheVerordnungBedarfTyp(long pDatabaseTag, String pDisplayName) {
		// The primitive tag is boxed once here, so getDatabaseTag and getInterimId return the same
		// Long object.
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
