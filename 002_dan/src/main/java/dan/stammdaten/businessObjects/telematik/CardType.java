package dan.stammdaten.businessObjects.telematik;

import dan.database.DanPersistentEnum;

/** Art einer Karte im Kartenterminal, wie der Konnektor sie meldet (gespeichert als Zahl) */
public enum CardType implements DanPersistentEnum<CardType>
{
	/**
	 * The numbers are what the database stores, so renumbering breaks existing rows. The text is
	 * what toString shows.
	 */
	EGK(1L, "eGK"),
	HBA(2L, "HBA"),
	SMCB(3L, "SMC-B"),
	SMCKT(4L, "SMC-KT");

	private final Long iDatabaseTag;
	private final String iText;

	private CardType(Long pDatabaseTag, String pText)
	{
		iDatabaseTag = pDatabaseTag;
		iText = pText;
	}

	@Override
	public Long getDatabaseTag()
	{
		return iDatabaseTag;
	}

	@Override
	public Comparable<?> getInterimId()
	{
		// The interim id is the same as the database tag.
		return iDatabaseTag;
	}

	@Override
	public String toString()
	{
		return iText;
	}
}
