/*
 * Persistable enum with the single constant POP3, stored as tag 1; getInterimId returns that tag
 * too.
 */
package dan.stammdaten.businessObjects.telematik.kim;

import dan.database.DanPersistentEnum;

/** Protokoll des Eingangsservers eines KIM-Postfachs */
public enum ReceptionServerType implements DanPersistentEnum<ReceptionServerType>
{
	POP3(1L);

	private final Long iDatabaseTag;

	private ReceptionServerType(Long pDatabaseTag)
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
