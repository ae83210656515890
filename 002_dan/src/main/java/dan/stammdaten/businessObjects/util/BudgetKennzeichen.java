/*
 * Four kinds of budget in the cost split, each tied to a fixed number from 1 to 4 and a display
 * text that toString returns.
 */
package dan.stammdaten.businessObjects.util;

import dan.database.DanPersistentEnum;

/** Art eines Budgets der Kostenaufteilung */
public enum BudgetKennzeichen implements DanPersistentEnum<BudgetKennzeichen> {

	ANTEIL_PFLEGEKASSE(1, "Anteil Pflegekasse"),
	ANTEIL_PFLEGEKASSE_AUTOMATISCH(2, "Anteil Pflegekasse (automatisch)"),
	LEISTUNGSZUSCHLAG_43C(3, "Leistungszuschlag 43c SGB XI"),
	SOZIALHILFE(4, "Sozialhilfe");

	private final Long iDatabaseTag;
	private final String iDisplayName;

	private BudgetKennzeichen(long pDatabaseTag, String pDisplayName) {
		iDatabaseTag = Long.valueOf(pDatabaseTag);
		iDisplayName = pDisplayName;
	}

	@Override
	public Long getDatabaseTag() {
		return iDatabaseTag;
	}

	/**
	 * Returns the database tag again, so both ids of a constant are the same number.
	 */
	@Override
	public Comparable<?> getInterimId() {
		return iDatabaseTag;
	}

	@Override
	public String toString() {
		return iDisplayName;
	}
}
