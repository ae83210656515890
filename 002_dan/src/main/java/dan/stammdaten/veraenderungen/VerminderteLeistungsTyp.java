/*
 * Two persistent values, each stored in the database as its number and shown by its display text;
 * the interim id is the same number as the database tag.
 */
package dan.stammdaten.veraenderungen;

import dan.database.DanPersistentEnum;

/** Ob eine Leistung bei einer Abwesenheit vermindert oder (als eigene Position) ausgezahlt wird. */
public enum VerminderteLeistungsTyp implements DanPersistentEnum<VerminderteLeistungsTyp>
{
	VERMINDERTE_LEISTUNG(1, "verminderte Leistung"),
	AUSZUZAHLENDE_LEISTUNG(2, "auszuzahlende Leistung");

	private final Long iDatabaseTag;
	private final String iDisplayName;

	private VerminderteLeistungsTyp(long pDatabaseTag, String pDisplayName)
	{
		iDatabaseTag = Long.valueOf(pDatabaseTag);
		iDisplayName = pDisplayName;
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

	/**
	 * Returning the display text means a list or combo box showing these values displays that text
	 * rather than the constant name.
	 */
	@Override
	public String toString()
	{
		return iDisplayName;
	}
}
