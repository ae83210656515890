package dan.util;

import dan.database.DanPersistentEnum;

/**
 * Regel einer bei Abwesenheit auszuzahlenden Leistung: ohne Regel zaehlen die Abwesenheitstage; mit Faktor gilt ueber
 * einen ganzen Monat die durchschnittliche Tageszahl des Mandanten, mit Faktor Min/Max zudem hoechstens die beim
 * Abwesenheitsgrund angegebenen Tage.
 */
public enum AuszahlLeistungRegel implements DanPersistentEnum<AuszahlLeistungRegel>
{
	/**
	 * Stored as database tags 1 and 2. Keep the numbers when renaming rules or adding new ones.
	 */
	REGEL_FAKTOR(1, "Faktor"),
	REGEL_FAKTOR_MIN_MAX(2, "Faktor mit Höchsttagen");

	private final Long iDatabaseTag;
	private final String iDisplayName;

	private AuszahlLeistungRegel(long pDatabaseTag, String pDisplayName)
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

	@Override
	public String toString()
	{
		return iDisplayName;
	}
}
