/*
 * Four co-payment codes with the tags 0 to 3; getDatabaseTag and getInterimId return the tag, and
 * toString returns the display text.
 */
package dan.stammdaten.businessObjects.util;

import dan.database.DanPersistentEnum;

/** Zuzahlungskennzeichen eines Versicherten bei der Krankenkasse (Schluessel des Datenaustauschs nach 302 SGB V) */
public enum Zuzahlungskennzeichen implements DanPersistentEnum<Zuzahlungskennzeichen> {

	ZUZAHLUNGSPFLICHTIG(0, "zuzahlungspflichtig"),
	BEFREIT(1, "von der Zuzahlung befreit"),
	UEBERGANG_ZU_BEFREIT(2, "Übergang zuzahlungspflichtig zu befreit"),
	UEBERGANG_ZU_PFLICHTIG(3, "Übergang befreit zu zuzahlungspflichtig");

	/**
	 * Tags start at 0 here, not at 1 as in the other enums of this package, so ZUZAHLUNGSPFLICHTIG
	 * is stored as 0.
	 */
	private final Long iDatabaseTag;
	private final String iDisplayName;

	private Zuzahlungskennzeichen(long pDatabaseTag, String pDisplayName) {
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
