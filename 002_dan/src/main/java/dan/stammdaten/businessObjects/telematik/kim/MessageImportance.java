/*
 * Persistable enum storing HIGH, NORMAL and LOW as tags 1, 2 and 3; getInterimId returns the same
 * tag as getDatabaseTag.
 */
package dan.stammdaten.businessObjects.telematik.kim;

import dan.database.DanPersistentEnum;

/** Kopfzeile Importance einer KIM-Nachricht */
public enum MessageImportance implements DanPersistentEnum<MessageImportance>
{
	HIGH(1L),
	NORMAL(2L),
	LOW(3L);

	private final Long iDatabaseTag;

	private MessageImportance(Long pDatabaseTag)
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
