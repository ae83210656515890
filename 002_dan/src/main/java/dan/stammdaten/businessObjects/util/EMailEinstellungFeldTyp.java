package dan.stammdaten.businessObjects.util;

import dan.database.DanPersistentEnum;
import dan.util.email.DanEmailUtil.SmtpAuthMethod;

/** Eine Einstellung des Rechnungsversands per E-Mail (EMEI_TYP) mit ihrem Datentyp. */
public enum EMailEinstellungFeldTyp implements DanPersistentEnum<EMailEinstellungFeldTyp>
{
	/**
	 * Each number is the value getDatabaseTag reports for this setting. Keep the numbers unique
	 * and unchanged, or stored settings are read as a different field.
	 */
	VERSAND_MODUS(1L, VERSAND_MODUS.class),
	SMTP_ADRESSE(2L, String.class),
	SMTP_PORT(3L, Long.class),
	SMTP_STARTTLS(4L, Boolean.class),
	SMTP_AUTH(5L, SmtpAuthMethod.class),
	SMTP_BENUTZERNAME(6L, String.class),
	SMTP_KENNWORT(7L, String.class),
	SMTP_ABSENDER_HEIMADRESSE(8L, Boolean.class),
	SMTP_ABSENDER_FREI(9L, String.class),
	SMTP_BCC(10L, Boolean.class),
	BETREFF(11L, String.class),
	ANSCHREIBEN(12L, String.class);

	/** Wie die Rechnungen verschickt werden: ueber das Mailprogramm (MAPI) oder einen SMTP-Server */
	public enum VERSAND_MODUS implements DanPersistentEnum<VERSAND_MODUS>
	{
		/**
		 * The tags 1 and 2 are what the stored VERSAND_MODUS setting holds, not the ordinal.
		 */
		MAPI(1L),
		SMTP(2L);

		private final Long iDatabaseTag;

		private VERSAND_MODUS(Long pDatabaseTag)
		{
			iDatabaseTag = pDatabaseTag;
		}

		@Override
		public Long getDatabaseTag()
		{
			return iDatabaseTag;
		}

		/**
		 * The interim id is the database tag itself, so it is unique across constants.
		 */
		@Override
		public Comparable<?> getInterimId()
		{
			return iDatabaseTag;
		}
	}

	private final Long iDatabaseTag;
	private final Class<?> iDatenClass;

	private EMailEinstellungFeldTyp(Long pDatabaseTag, Class<?> pDatenClass)
	{
		iDatabaseTag = pDatabaseTag;
		iDatenClass = pDatenClass;
	}

	@Override
	public Long getDatabaseTag()
	{
		return iDatabaseTag;
	}

	/**
	 * Same value as the database tag.
	 */
	@Override
	public Comparable<?> getInterimId()
	{
		return iDatabaseTag;
	}

	/** String, Long, Boolean oder eine Aufzaehlung (gespeichert als ihr Datenbankwert) */
	public Class<?> getDatenClass()
	{
		return iDatenClass;
	}
}
