/*
 * Stores the result of transmitting a KIM message as database tags 0 to 2. The same tag also
 * serves as the interim id.
 */
package dan.stammdaten.businessObjects.telematik.kim;

import dan.database.DanPersistentEnum;

/** Ergebnis der Übertragung einer KIM-Nachricht durch den TI-Service */
public enum TransmissionState implements DanPersistentEnum<TransmissionState>
{
	/**
	 * NONE (0) is the default of TiKimMessage's TRANSMISSIONSTATE column.
	 */
	NONE(0L),
	SUCCESS(1L),
	ERROR(2L);

	private final Long iDatabaseTag;

	private TransmissionState(Long pDatabaseTag)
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
