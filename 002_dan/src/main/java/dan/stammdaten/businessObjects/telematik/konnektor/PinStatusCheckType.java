/*
 * Stores whether the card's PIN status is checked: NEVER as 0, LOGIN as 1. The tag doubles as
 * interim id, and toString returns the German label.
 */
package dan.stammdaten.businessObjects.telematik.konnektor;

import dan.database.DanPersistentEnum;

/** Ob der PIN-Status der Karte eines Aufrufkontexts bei der Anmeldung geprüft wird */
public enum PinStatusCheckType implements DanPersistentEnum<PinStatusCheckType>
{
	/**
	 * NEVER is the default of TiAufrufKontext's PINSTATUSCHECK column.
	 */
	NEVER(0L, "Nie"),
	LOGIN(1L, "Bei der Anmeldung");

	private final Long iDatabaseTag;
	private final String iText;

	private PinStatusCheckType(Long pDatabaseTag, String pText)
	{
		iDatabaseTag = pDatabaseTag;
		iText = pText;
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
		return iText;
	}
}
