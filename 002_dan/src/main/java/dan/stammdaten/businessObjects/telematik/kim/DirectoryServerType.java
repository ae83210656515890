/*
 * Persistable enum with the single constant LDAP, stored as database tag 1 and shown as "LDAP";
 * getInterimId returns the same tag as getDatabaseTag.
 */
package dan.stammdaten.businessObjects.telematik.kim;

import dan.database.DanPersistentEnum;

/** Art des Verzeichnisdienstes (VZD) hinter dem Konnektor */
public enum DirectoryServerType implements DanPersistentEnum<DirectoryServerType>
{
	LDAP(1L, "LDAP");

	private final Long iDatabaseTag;
	private final String iText;

	private DirectoryServerType(Long pDatabaseTag, String pText)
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
