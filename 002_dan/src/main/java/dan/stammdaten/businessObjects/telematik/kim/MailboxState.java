/*
 * Persistable enum storing IDLE as tag 0 and ERROR as tag 1; getInterimId reuses the database tag,
 * and no display text is defined.
 */
package dan.stammdaten.businessObjects.telematik.kim;

import dan.database.DanPersistentEnum;

/** Zustand eines KIM-Postfachs nach dem letzten Senden/Empfangen des TI-Service */
public enum MailboxState implements DanPersistentEnum<MailboxState>
{
	IDLE(0L),
	ERROR(1L);

	private final Long iDatabaseTag;

	private MailboxState(Long pDatabaseTag)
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
