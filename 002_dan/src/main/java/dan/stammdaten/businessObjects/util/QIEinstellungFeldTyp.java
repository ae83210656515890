package dan.stammdaten.businessObjects.util;

import dan.database.DanPersistentEnum;
import dan.util.DanDate;

/** Eine Einstellung einer Einrichtungskennung fuer die Qualitaetsindikatoren (QVES_TYP) mit ihrem Datentyp. */
public enum QIEinstellungFeldTyp implements DanPersistentEnum<QIEinstellungFeldTyp>
{
	/**
	 * Each number is the stored QVES_TYP value. The data class decides whether a date or a number
	 * is read for the setting.
	 */
	STICHTAG1(1L, "1. Stichtag", DanDate.class),
	STICHTAG2(2L, "2. Stichtag", DanDate.class),
	BELEGUNGSKAPAZITAET(3L, "Belegungskapazität", Long.class),
	/** Ein Stand des Begutachtungsinstruments geht nur ein, wenn er hoechstens so viele Monate vor dem Stichtag liegt */
	BI_MAX_ALTER_MONATE(4L, "BI höchstens Monate vor dem Stichtag", Long.class),
	/** Frist der Uebermittlung an die DAS in Tagen nach dem Stichtag */
	UEBERMITTLUNGSFRIST_TAGE(5L, "Übermittlung an die DAS bis Tage nach dem Stichtag", Long.class);

	private final Long iDatabaseTag;
	private final String iBezeichnung;
	private final Class<?> iDatenClass;

	private QIEinstellungFeldTyp(Long pDatabaseTag, String pBezeichnung, Class<?> pDatenClass)
	{
		iDatabaseTag = pDatabaseTag;
		iBezeichnung = pBezeichnung;
		iDatenClass = pDatenClass;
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

	/** Long (QVES_LONG) oder DanDate (QVES_DATUM) */
	public Class<?> getDatenClass()
	{
		return iDatenClass;
	}

	/**
	 * Returns the label for display. name() still gives the constant.
	 */
	@Override
	public String toString()
	{
		return iBezeichnung;
	}
}
