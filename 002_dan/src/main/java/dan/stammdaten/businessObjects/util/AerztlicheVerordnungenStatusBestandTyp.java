/*
 * Stores the stock status of a prescription as database tags 0 to 4, from "no stock keeping" up to
 * "used up". The tag is also the interim id, and toString returns the German display text.
 */
package dan.stammdaten.businessObjects.util;

import dan.database.DanPersistentEnum;

/** Der Stand des Bestands einer Verordnung (jetzt oder zu einem Prognosezeitpunkt). */
public enum AerztlicheVerordnungenStatusBestandTyp implements DanPersistentEnum<AerztlicheVerordnungenStatusBestandTyp>
{
	/**
	 * Tag 0 means stock is not tracked at all, unlike tag 1, where stock is tracked but not
	 * counted yet.
	 */
	OHNE_BESTANDSFUEHRUNG(0L, "ohne Bestandsführung"),
	KEIN_BESTAND_GEZAEHLT(1L, "kein Bestand gezählt"),
	AUSREICHEND(2L, "ausreichend"),
	BESTELLEN(3L, "bestellen"),
	AUFGEBRAUCHT(4L, "aufgebraucht");

	private final Long iDatabaseTag;
	private final String iDisplayText;

	private AerztlicheVerordnungenStatusBestandTyp(Long pDatabaseTag, String pDisplayText)
	{
		iDatabaseTag = pDatabaseTag;
		iDisplayText = pDisplayText;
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
		return iDisplayText;
	}
}
