package dan.stammdaten.businessObjects;

import dan.database.DanPersistentEnum;

/** Die Version einer Rechnung (RECG_VERSION); die Datenbankwerte steigen mit der Version. */
public enum RechnungsVersion implements DanPersistentEnum<RechnungsVersion> {
	VERSION_1(1L),
	VERSION_2(2L),
	VERSION_3(3L),
	VERSION_4(4L),
	VERSION_5(5L),
	VERSION_6(6L);

	/**
	 * The value stored in RECG_VERSION. Existing constants keep their numbers, and a new version
	 * takes the next higher one.
	 */
	private final Long iDatabaseTag;

	RechnungsVersion(Long pDatabaseTag) {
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
