/*
 * Lists how the client system authenticates at the Konnektor. Each constant is stored as tag 0 to
 * 2, reuses that tag as its interim id, and shows a German label through toString.
 */
package dan.stammdaten.businessObjects.telematik.konnektor;

import dan.database.DanPersistentEnum;

/** Anmeldung des Clientsystems am Konnektor */
public enum AuthenticationType implements DanPersistentEnum<AuthenticationType>
{
	NONE(0L, "Keine"),
	USERNAMEANDPASSWORD(1L, "Benutzername und Kennwort"),
	SSLCLIENTCERTIFICATE(2L, "Client-Zertifikat");

	private final Long iDatabaseTag;
	private final String iText;

	private AuthenticationType(Long pDatabaseTag, String pText)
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
		// The label, not the constant name, is what lists and combo boxes show, e.g.
		// "Client-Zertifikat" for tag 2.
		return iText;
	}
}
