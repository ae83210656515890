/*
 * Kinds of care with fixed numbers 1 to 6 and display texts; getDatabaseTag and getInterimId
 * return the number, and toString returns the text.
 */
package dan.stammdaten.businessObjects.util;

import dan.database.DanPersistentEnum;

import java.util.List;

/** Art der Pflege einer Pflegeart */
public enum PflegeartTyp implements DanPersistentEnum<PflegeartTyp> {

	VOLLSTATIONAEREPFLEGE(1, "Vollstationaere Pflege"),
	KURZZEITPFLEGE(2, "Kurzzeitpflege"),
	VERHINDERUNGSPFLEGE(3, "Verhinderungspflege"),
	TAGESPFLEGE(4, "Tagespflege"),
	HAEUSLICHE_PFLEGE(5, "Haeusliche Pflege"),
	KURZZEITPFLEGE_39c_SGB_V(6, "Kurzzeitpflege nach 39c SGB V");

	private final Long iDatabaseTag;
	private final String iDisplayName;

	private PflegeartTyp(long pDatabaseTag, String pDisplayName) {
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

	/** Die Pflegearten, die nach SGB XI per Datentraegeraustausch abgerechnet werden */
	public static List<PflegeartTyp> getDTA_SGBXI_PflegeartTypen() {
		// Lists four of the six kinds in a fixed order and leaves out home care (5) and short-term
		// care under 39c SGB V (6); List.of gives an unmodifiable list, so a caller must copy it
		// before changing it.
		return List.of(VOLLSTATIONAEREPFLEGE, KURZZEITPFLEGE, VERHINDERUNGSPFLEGE, TAGESPFLEGE);
	}

	@Override
	public String toString() {
		return iDisplayName;
	}
}
