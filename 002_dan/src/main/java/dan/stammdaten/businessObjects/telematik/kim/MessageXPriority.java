/*
 * Persistable enum storing HIGHEST, NORMAL and LOWEST as tags 1, 3 and 5, so tags 2 and 4 have no
 * constant; getInterimId reuses the tag.
 */
package dan.stammdaten.businessObjects.telematik.kim;

import dan.database.DanPersistentEnum;

/** Kopfzeile X-Priority einer KIM-Nachricht (1 hoechste, 5 niedrigste) */
public enum MessageXPriority implements DanPersistentEnum<MessageXPriority>
{
	HIGHEST(1L),
	NORMAL(3L),
	LOWEST(5L);

	private final Long iDatabaseTag;

	private MessageXPriority(Long pDatabaseTag)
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
