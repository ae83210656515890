/*
 * Persistable Konnektor interface type with a single value, SOAPGEMATIK404, stored as tag 1 and
 * shown as "SOAP (gematik)".
 */
package dan.stammdaten.businessObjects.telematik.konnektor;

import dan.database.DanPersistentEnum;

/** Schnittstelle des Konnektors */
public enum ServerType implements DanPersistentEnum<ServerType>
{
	SOAPGEMATIK404(1L, "SOAP (gematik)");

	private final Long iDatabaseTag;
	private final String iText;

	private ServerType(Long pDatabaseTag, String pText)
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
