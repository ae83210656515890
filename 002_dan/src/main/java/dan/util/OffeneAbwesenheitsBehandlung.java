/*
 * Persistent enum choosing when an open absence is reduced in billing. Its three constants carry
 * tags 1 to 3, returned by getDatabaseTag and getInterimId, and German display names returned by
 * toString.
 */
package dan.util;

import dan.database.DanPersistentEnum;

/** Ob eine noch offene Abwesenheit (ohne Rueckkehr) in der Abrechnung gemindert wird (Einstellung des Mandanten). */
public enum OffeneAbwesenheitsBehandlung implements DanPersistentEnum<OffeneAbwesenheitsBehandlung>
{
	IMMER(1, "immer"),
	NUR_VERGANGENE_MONATE(2, "nur in vergangenen Monaten"),
	NUR_VERGANGENE_MONATE_PLUS_ENTLASSENE(3, "nur in vergangenen Monaten und bei Entlassenen");

	private final Long iDatabaseTag;
	private final String iDisplayName;

	private OffeneAbwesenheitsBehandlung(long pDatabaseTag, String pDisplayName)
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
