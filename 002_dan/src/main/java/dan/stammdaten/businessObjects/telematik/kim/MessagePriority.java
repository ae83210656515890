/*
 * Persistable enum storing URGENT, NORMAL and NONURGENT as tags 1, 2 and 3, with getInterimId
 * returning the database tag as well.
 */
package dan.stammdaten.businessObjects.telematik.kim;

import dan.database.DanPersistentEnum;

/** Kopfzeile Priority einer KIM-Nachricht */
public enum MessagePriority implements DanPersistentEnum<MessagePriority>
{
	URGENT(1L),
	NORMAL(2L),
	NONURGENT(3L);

	private final Long iDatabaseTag;

	private MessagePriority(Long pDatabaseTag)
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
