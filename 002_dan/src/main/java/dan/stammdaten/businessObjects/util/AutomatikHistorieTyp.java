/*
 * Two kinds of automatic whose switching on or off a history entry can record, each with a fixed
 * number and a display name; getDatabaseTag and getInterimId both return that number, and toString
 * returns the name.
 */
package dan.stammdaten.businessObjects.util;

import dan.database.DanPersistentEnum;

/** Wofuer eine Automatik ein- oder ausgeschaltet wurde */
public enum AutomatikHistorieTyp implements DanPersistentEnum<AutomatikHistorieTyp> {

	LEISTUNGSPLANUNG(1, "Leistungsplanung"),
	KOSTENAUFTEILUNG(2, "Kostenaufteilung");

	private final Long iDatabaseTag;
	private final String iDisplayName;

	private AutomatikHistorieTyp(long pDatabaseTag, String pDisplayName) {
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
