/*
 * Persistable enum with the single constant SMTP, stored as tag 1; getInterimId returns that tag
 * too.
 */
package dan.stammdaten.businessObjects.telematik.kim;

import dan.database.DanPersistentEnum;

/** Protokoll des Ausgangsservers eines KIM-Postfachs */
public enum SendServerType implements DanPersistentEnum<SendServerType>
{
	SMTP(1L);

	private final Long iDatabaseTag;

	private SendServerType(Long pDatabaseTag)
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
