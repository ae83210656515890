package dan.stammdaten.veraenderungen;

import dan.database.DanPersistentEnum;

/** Art einer Leistung eines Veraenderungsgrundes: bei Abwesenheit vermindert oder ausgezahlt. */
public enum VerminderteLeistungsTyp implements DanPersistentEnum<VerminderteLeistungsTyp> {
	VERMINDERTE_LEISTUNG(1),
	AUSZUZAHLENDE_LEISTUNG(2);

	private final long iDatabaseTag;

	private VerminderteLeistungsTyp(long pDatabaseTag) {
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
