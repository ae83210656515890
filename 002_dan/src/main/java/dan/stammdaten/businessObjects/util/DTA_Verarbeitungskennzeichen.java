package dan.stammdaten.businessObjects.util;

import dan.database.DanPersistentEnum;

/** Das Verarbeitungskennzeichen einer Rechnung im Datentraegeraustausch (Segment FKT). */
public enum DTA_Verarbeitungskennzeichen implements DanPersistentEnum<DTA_Verarbeitungskennzeichen> {
	/** Abrechnung ohne Besonderheiten */
	ABRECHNUNG(1L),
	/** Nachforderung */
	NACHFORDERUNG(2L),
	/** Korrektur (Storno) */
	KORREKTUR(3L);

	/**
	 * No toString override, so the display is name(). The tags 1-3 are what both getters return.
	 */
	private final Long iDatabaseTag;

	DTA_Verarbeitungskennzeichen(Long pDatabaseTag) {
		iDatabaseTag = pDatabaseTag;
	}

	@Override
	public Long getDatabaseTag() {
		return iDatabaseTag;
	}

	@Override
	public Comparable<?> getInterimId() {
		return iDatabaseTag;
	}
}
