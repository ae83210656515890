package dan.stammdaten.businessObjects.util;

import dan.database.DanPersistentEnum;

/**
 * Die Fragen der Schmerzeinschaetzung zu einem Schmerz (SMFR_KEY). Fragen mit Antworttexten werden
 * als Bitfeld beantwortet (Bit i = Antwort i), die uebrigen mit einer Zahl.
 */
public enum Schmerz_Frage_Key implements DanPersistentEnum<Schmerz_Frage_Key>
{
	/**
	 * The order of the answer texts is the bit order. For SCHMERZART, bit 1 means "chronisch".
	 * Inserting or reordering texts changes the meaning of stored bitfields.
	 */
	SCHMERZART(1L, "Schmerzart", "akut", "chronisch", "unklar"),
	/**
	 * No answer texts, so this question is answered with a number.
	 */
	LOKALISATION_MAX_SCHMERZMASS(2L, "Maximales, akzeptables Schmerzmaß"),
	SCHMERZFREIHEI_DURCH_MEDIKAMENTE(3L, "Schmerzfreiheit durch Medikamente", "ja", "nein"),
	SCHMERZ_ABGEKLUNGEN(4L, "Schmerz abgeklungen", "ja", "nein"),
	SCHMERZLOKALISATION(5L, "Schmerzlokalisation", "Kopf", "Rücken", "Gelenke", "Bauch", "sonstige"),
	SCHMERZINTENSITAET(6L, "Schmerzintensität (0 bis 10)"),
	SCHMERZQUALITAET(7L, "Schmerzqualität", "stechend", "brennend", "dumpf", "ziehend", "drückend"),
	FOLGEN_LEBENSALLTAG(8L, "Folgen für den Lebensalltag", "Schlaf", "Mobilität", "Appetit", "Stimmung", "soziale Kontakte");

	private final Long iDatabaseTag;
	private final String iFrage;
	private final String[] iAntworten;

	private Schmerz_Frage_Key(Long pDatabaseTag, String pFrage, String... pAntworten)
	{
		iDatabaseTag = pDatabaseTag;
		iFrage = pFrage;
		// With no texts the varargs array is empty, never null, so length checks work.
		iAntworten = pAntworten;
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

	/** Wird die Frage mit Antworttexten (Bitfeld) beantwortet? */
	public boolean isMitAntworten()
	{
		return iAntworten.length > 0;
	}

	public int getAnzahlAntworten()
	{
		return iAntworten.length;
	}

	/** Der Text der Antwort mit der Nummer pNr (ab 0) */
	public String getAntwortText(int pNr) throws Exception
	{
		// Only 0 to count-1 are accepted. For questions without texts every number is rejected.
		if (pNr < 0 || pNr >= iAntworten.length)
			throw new IllegalArgumentException("Frage " + name() + " hat keine Antwort " + pNr);
		return iAntworten[pNr];
	}

	@Override
	public String toString()
	{
		return iFrage;
	}
}
