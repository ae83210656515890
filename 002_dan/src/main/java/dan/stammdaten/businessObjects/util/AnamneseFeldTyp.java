package dan.stammdaten.businessObjects.util;

import dan.database.DanPersistentEnum;

/** Die Art eines Feldes der Anamnese bzw. der Massnahmenplanung (MAFE_FELD_TYP). */
public enum AnamneseFeldTyp implements DanPersistentEnum<AnamneseFeldTyp>
{
	/** Schmerzmassnahme mit BESD statt Fingertest */
	MASSNAHME_BESD(1L),
	/** Beatmungsmassnahme: Absaugung */
	MASSNAHME_ABSAUGUNG(2L),
	/** Beatmungsmassnahme: Beatmungsparameter */
	MASSNAHME_BEATMUNGSPARAMETER(3L),
	/** Beatmungsmassnahme: Blutgasanalyse */
	MASSNAHME_BLUTGASANALYSE(4L);

	private final Long iDatabaseTag;

	private AnamneseFeldTyp(Long pDatabaseTag)
	{
		iDatabaseTag = pDatabaseTag;
	}

	@Override
	public Long getDatabaseTag()
	{
		return iDatabaseTag;
	}

	@Override
	public Comparable<?> getInterimId()
	{
		return iDatabaseTag;
	}
}
