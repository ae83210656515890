/*
 * Fixed set of seven case statuses, each carrying a numeric database tag, a sort number, a German
 * display text and a FallstatusStatusDataTyp that says which extra value goes with that status.
 */
package dan.util;

import dan.database.DanPersistentEnum;

public enum FallstatusTyp implements DanPersistentEnum<FallstatusTyp> {
	/**
	 * Tag and sort number are equal for every constant, 1 through 7, so database order and sort
	 * order match.
	 */
	TYP1(1, 1, "Forderungsmanagement wartet auf Unterlagen/Klärung", FallstatusStatusDataTyp.OHNE),
	TYP2(2, 2, "Mahnbescheid beantragt am", FallstatusStatusDataTyp.DATUM),
	TYP3(3, 3, "Vollstreckungsbescheid beantragt am", FallstatusStatusDataTyp.DATUM),
	TYP4(4, 4, "Klageverfahren beauftragt am", FallstatusStatusDataTyp.DATUM),
	TYP5(5, 5, "Vollstreckungsmaßnahmen beauftragt (max. 2 Versuche)", FallstatusStatusDataTyp.OHNE),
	TYP6(6, 6, "Verfahren beendet – Zahlung", FallstatusStatusDataTyp.BETRAG),
	TYP7(7, 7, "Verfahren beendet – Info an Einrichtung, Ausbuchung OP", FallstatusStatusDataTyp.DATUM_BETRAG);

	private long iDatabaseTag;

	private Long iSortierNr;

	private String iDisplayName;

	private FallstatusStatusDataTyp iTyp;

	private FallstatusTyp(long pDatabaseTag, long pSortierNr, String pDisplayName, FallstatusStatusDataTyp pTyp) {
		iDatabaseTag = pDatabaseTag;
		iSortierNr = pSortierNr;
		iDisplayName = pDisplayName;
		iTyp = pTyp;
	}

	@Override
	public Long getDatabaseTag() {
		return iDatabaseTag;
	}

	/**
	 * Returns the same tag as getDatabaseTag, boxed to Long, so both identify a constant by the
	 * same number.
	 */
	public Comparable<?> getInterimId() {
		return iDatabaseTag;
	}

	public String getDisplayText() {
		return iDisplayName;
	}

	/**
	 * Tells callers which kind of extra value a status carries: DATUM for TYP2 to TYP4, BETRAG for
	 * TYP6, OHNE for TYP1 and TYP5.
	 */
	public FallstatusStatusDataTyp getDataTyp() {
		return iTyp;
	}

}
