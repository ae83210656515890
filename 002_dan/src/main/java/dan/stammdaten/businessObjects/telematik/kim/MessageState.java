/*
 * Persistable enum of six message states stored as tags 1 to 6; toString gives a German display
 * text, and getInterimId reuses the database tag.
 */
package dan.stammdaten.businessObjects.telematik.kim;

import dan.database.DanPersistentEnum;

/** Zustand einer KIM-Nachricht */
public enum MessageState implements DanPersistentEnum<MessageState>
{
	TOBESENT(1L, "Zu senden"),
	SENT(2L, "Gesendet"),
	SENDINGFAILED(3L, "Senden fehlgeschlagen"),
	VALIDATIONFAILED(4L, "Prüfung fehlgeschlagen"),
	RECEIVED(5L, "Empfangen"),
	DELETED(6L, "Gelöscht");

	private final Long iDatabaseTag;
	private final String iText;

	private MessageState(Long pDatabaseTag, String pText)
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
		// Returns the German label rather than the constant name, for example "Gesendet" for SENT.
		return iText;
	}
}
