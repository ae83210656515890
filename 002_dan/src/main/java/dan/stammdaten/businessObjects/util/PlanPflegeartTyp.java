/*
 * Fixed set of two planning kinds for a care type; each carries a numeric tag, which both
 * getDatabaseTag and getInterimId return, and a display text, which toString returns.
 */
package dan.stammdaten.businessObjects.util;

import dan.database.DanPersistentEnum;

/** Planungsart einer Pflegeart fuer Auswertungen */
public enum PlanPflegeartTyp implements DanPersistentEnum<PlanPflegeartTyp> {

	STATIONAER(1, "Stationaer"),
	BETREUTES_WOHNEN(2, "Betreutes Wohnen");

	/**
	 * Boxed once in the constructor, so getDatabaseTag and getInterimId hand out the same Long
	 * instance.
	 */
	private final Long iDatabaseTag;
	private final String iDisplayName;

	private PlanPflegeartTyp(long pDatabaseTag, String pDisplayName) {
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
