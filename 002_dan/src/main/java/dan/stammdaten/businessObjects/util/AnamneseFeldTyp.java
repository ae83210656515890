package dan.stammdaten.businessObjects.util;

import dan.database.DanPersistentEnum;
import dan.project.ambulant.DanAmbulant;
import dan.stammdaten.businessObjects.Sonstiges_Risiko;
import dan.util.DanBit;
import dan.util.TerminTyp;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Die Art eines Feldes der Anamnese (SIS) bzw. der Massnahmenplanung (ANFE_FELD_TYP, MAFE_FELD_TYP): die Texte der
 * Themenfelder, ihre Kennzeichen fuer die Massnahmenplanung und die Zeilen der Risikomatrix (Risiko je Themenfeld 1-5).
 */
public enum AnamneseFeldTyp implements DanPersistentEnum<AnamneseFeldTyp>
{
	/** Schmerzmassnahme mit BESD statt Fingertest */
	MASSNAHME_BESD(1L),
	/** Beatmungsmassnahme: Absaugung */
	MASSNAHME_ABSAUGUNG(2L),
	/** Beatmungsmassnahme: Beatmungsparameter */
	MASSNAHME_BEATMUNGSPARAMETER(3L),
	/** Beatmungsmassnahme: Blutgasanalyse */
	MASSNAHME_BLUTGASANALYSE(4L),

	/**
	 * Text fields: tag 10 plus the Themenfeld number; the second value is the Themenfeld (0 =
	 * Eingangsfrage). These tags are what the FELD_TYP columns hold, so they must not change.
	 */
	SIS_EINGANGSFRAGE(10L, 0L, String.class),
	SIS_THEMENFELD_1(11L, 1L, String.class),
	SIS_THEMENFELD_2(12L, 2L, String.class),
	SIS_THEMENFELD_3(13L, 3L, String.class),
	SIS_THEMENFELD_4(14L, 4L, String.class),
	SIS_THEMENFELD_5(15L, 5L, String.class),
	SIS_THEMENFELD_6(16L, 6L, String.class),

	/**
	 * The Kennzeichen repeat the text fields at tag 20 plus the Themenfeld number. isThemenfeld
	 * and convertToKZ find them by Themenfeld and Boolean class.
	 */
	SIS_EINGANGSFRAGE_KZ(20L, 0L, Boolean.class),
	SIS_THEMENFELD_1_KZ(21L, 1L, Boolean.class),
	SIS_THEMENFELD_2_KZ(22L, 2L, Boolean.class),
	SIS_THEMENFELD_3_KZ(23L, 3L, Boolean.class),
	SIS_THEMENFELD_4_KZ(24L, 4L, Boolean.class),
	SIS_THEMENFELD_5_KZ(25L, 5L, Boolean.class),
	SIS_THEMENFELD_6_KZ(26L, 6L, Boolean.class),

	/** Die Bereiche der Eingangsfrage, die Aussagen Dritter sind ("von-bis;von-bis") */
	SIS_EINGANGSFRAGE_DRITTE(30L, null, String.class),
	/** Die Pflegeart (DatabaseTag des PflegeartTyp), fuer die die SIS bzw. Massnahme erfasst ist */
	SIS_PflegeartTyp(40L, null, Long.class),
	/** Die Art des Gespraechs (Index in den Gespraechsarten der SIS) */
	SIS_GESPRAECHSART(41L, null, Long.class),

	/**
	 * Risk matrix rows: 100 plus 10 per risk plus the row, e.g. SIS_STURZ_3 = 110 + 3 = 113. The
	 * row (1-5) is also the colour index. Risk names are compared as text in getTerminTyp,
	 * getAssessmentBit, getBeratungsFeld and getRisiko, so renaming one means changing it there
	 * too.
	 */
	SIS_DEKUBITUS_1(101L, "Dekubitus", 1), SIS_DEKUBITUS_2(102L, "Dekubitus", 2), SIS_DEKUBITUS_3(103L, "Dekubitus", 3),
	SIS_DEKUBITUS_4(104L, "Dekubitus", 4), SIS_DEKUBITUS_5(105L, "Dekubitus", 5),
	SIS_STURZ_1(111L, "Sturz", 1), SIS_STURZ_2(112L, "Sturz", 2), SIS_STURZ_3(113L, "Sturz", 3), SIS_STURZ_4(114L, "Sturz", 4),
	SIS_STURZ_5(115L, "Sturz", 5),
	SIS_INKONTINENZ_1(121L, "Inkontinenz", 1), SIS_INKONTINENZ_2(122L, "Inkontinenz", 2), SIS_INKONTINENZ_3(123L, "Inkontinenz", 3),
	SIS_INKONTINENZ_4(124L, "Inkontinenz", 4), SIS_INKONTINENZ_5(125L, "Inkontinenz", 5),
	SIS_SCHMERZ_1(131L, "Schmerz", 1), SIS_SCHMERZ_2(132L, "Schmerz", 2), SIS_SCHMERZ_3(133L, "Schmerz", 3), SIS_SCHMERZ_4(134L, "Schmerz", 4),
	SIS_SCHMERZ_5(135L, "Schmerz", 5),
	SIS_ERNAEHRUNG_1(141L, "Ernährung", 1), SIS_ERNAEHRUNG_2(142L, "Ernährung", 2), SIS_ERNAEHRUNG_3(143L, "Ernährung", 3),
	SIS_ERNAEHRUNG_4(144L, "Ernährung", 4), SIS_ERNAEHRUNG_5(145L, "Ernährung", 5),
	SIS_SONSTIGES_1(151L, "Sonstiges", 1), SIS_SONSTIGES_2(152L, "Sonstiges", 2), SIS_SONSTIGES_3(153L, "Sonstiges", 3),
	SIS_SONSTIGES_4(154L, "Sonstiges", 4), SIS_SONSTIGES_5(155L, "Sonstiges", 5),

	/** Die Module des Begutachtungsinstruments (NBA), die zu den Themenfeldern gehoeren (nicht gespeichert) */
	NBA_MODUL_1(201L, "Modul 1: Mobilität", 0),
	/**
	 * NBA rows pass row 0, so they get no data class and the colour at index 0.
	 */
	NBA_MODUL_2(202L, "Modul 2: kognitive und kommunikative Fähigkeiten", 0),
	NBA_MODUL_3(203L, "Modul 3: Verhaltensweisen und psychische Problemlagen", 0),
	NBA_MODUL_4(204L, "Modul 4: Selbstversorgung", 0),
	NBA_MODUL_5(205L, "Modul 5: Umgang mit krankheits- und therapiebedingten Anforderungen", 0),
	NBA_MODUL_6(206L, "Modul 6: Gestaltung des Alltagslebens und sozialer Kontakte", 0);

	/**
	 * Titles for Themenfeld 0-5 only. Themenfeld 6 depends on the Pflegeart and is built in
	 * getThemenfeld6, so index 6 must never be looked up here.
	 */
	private static final String[] sTITEL = { "Was bewegt Sie im Augenblick? Was brauchen Sie? Was können wir für Sie tun?",
			"Themenfeld 1 - kognitive und kommunikative Fähigkeiten", "Themenfeld 2 - Mobilität und Beweglichkeit",
			"Themenfeld 3 - krankheitsbezogene Anforderungen und Belastungen", "Themenfeld 4 - Selbstversorgung",
			"Themenfeld 5 - Leben in sozialen Beziehungen" };
	/**
	 * "\n" marks a line break and "-\n" a hyphenated break. toShortString removes them except for
	 * Kennzeichen.
	 */
	private static final String[] sKURZ = { "Eingangsfrage", "Kognition und\nKommunikation", "Mobilität und\nBeweglichkeit",
			"Krankheitsbezogene\nAnforderungen", "Selbst-\nversorgung", "Leben in sozialen\nBeziehungen" };
	/**
	 * Seven colours, for Themenfeld 0-6. getColor indexes by Themenfeld or by matrix row, so both
	 * must stay within 0-6.
	 */
	private static final Color[] sFARBEN = { new Color(90, 90, 90), new Color(0, 114, 178), new Color(0, 140, 100), new Color(204, 102, 0),
			new Color(150, 60, 130), new Color(180, 40, 40), new Color(120, 95, 40) };

	private final Long iDatabaseTag;
	private final Long iThemenfeld;
	private final Class<?> iDatenClass;
	/** Risiko (bzw. NBA-Modul) einer Zeile der Risikomatrix, null sonst */
	private final String iRisiko;
	/** Themenfeld der Zeile der Risikomatrix */
	private final int iZeile;

	/**
	 * Massnahme flags have no Themenfeld and no data class, and take colour index 0.
	 */
	private AnamneseFeldTyp(Long pDatabaseTag)
	{
		this(pDatabaseTag, null, null);
	}

	private AnamneseFeldTyp(Long pDatabaseTag, Long pThemenfeld, Class<?> pDatenClass)
	{
		iDatabaseTag = pDatabaseTag;
		iThemenfeld = pThemenfeld;
		iDatenClass = pDatenClass;
		iRisiko = null;
		iZeile = 0;
	}

	/**
	 * Only matrix rows (row > 0) store a DanBit. NBA modules, with row 0, get no data class.
	 */
	private AnamneseFeldTyp(Long pDatabaseTag, String pRisiko, int pZeile)
	{
		iDatabaseTag = pDatabaseTag;
		iThemenfeld = null;
		iDatenClass = pZeile > 0 ? DanBit.class : null;
		iRisiko = pRisiko;
		iZeile = pZeile;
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

	/** Die Nummer des Themenfelds (0 fuer die Eingangsfrage) eines Themenfelds oder seines Kennzeichens, sonst null */
	public Long getThemenfeld()
	{
		return iThemenfeld;
	}

	/** Ist dies das Kennzeichen eines Themenfelds fuer die Massnahmenplanung? */
	public boolean isThemenfeld()
	{
		// True only for the *_KZ constants, SIS_EINGANGSFRAGE_KZ included. The text fields share
		// the Themenfeld but hold a String.
		return iThemenfeld != null && iDatenClass == Boolean.class;
	}

	/** Der Typ des gespeicherten Werts: String, Boolean, DanBit oder Long */
	public Class<?> getDatenClass()
	{
		return iDatenClass;
	}

	/** Die Farbe des Themenfelds (einer Risikozeile: die ihres Themenfelds) */
	public Color getColor()
	{
		// Entries with neither Themenfeld nor row (Massnahmen, DRITTE, Pflegeart, Gespraechsart,
		// NBA) fall to index 0.
		if (iThemenfeld != null)
		{
			return sFARBEN[iThemenfeld.intValue()];
		}
		return sFARBEN[iZeile];
	}

	/** Das Kennzeichen der Massnahmenplanung zu einem Themenfeld */
	public AnamneseFeldTyp convertToKZ()
	{
		// A Kennzeichen returns itself. Entries without a Themenfeld get null, since no
		// Kennzeichen has a null Themenfeld.
		for (AnamneseFeldTyp lTyp : values())
		{
			if (lTyp.isThemenfeld() && lTyp.iThemenfeld.equals(iThemenfeld))
			{
				return lTyp;
			}
		}
		return null;
	}

	/** Der Titel, bei Themenfeld 6 nach Pflegeart (null: ambulant oder stationaer, je nach Programm) */
	public String toDisplayString(PflegeartTyp pPflegeartTyp)
	{
		if (iThemenfeld == null)
		{
			return toString();
		}
		if (iThemenfeld.intValue() == 6)
		{
			return "Themenfeld 6 - " + getThemenfeld6(pPflegeartTyp, false);
		}
		return sTITEL[iThemenfeld.intValue()];
	}

	/** Der kurze Name; beim Kennzeichen eines Themenfelds zweizeilig (mit "\n") */
	public String toShortString(PflegeartTyp pPflegeartTyp)
	{
		if (iThemenfeld == null)
		{
			return toString();
		}
		String lText = iThemenfeld.intValue() == 6 ? getThemenfeld6(pPflegeartTyp, true) : sKURZ[iThemenfeld.intValue()];
		// Example: "Selbst-\nversorgung" becomes "Selbstversorgung" and "Wohnen/\nHäuslichkeit"
		// becomes "Wohnen/Häuslichkeit"; other breaks become spaces. Kennzeichen keep the two
		// lines.
		return isThemenfeld() ? lText : lText.replace("-\n", "").replace("/\n", "/").replace("\n", " ");
	}

	private static String getThemenfeld6(PflegeartTyp pPflegeartTyp, boolean pKurz)
	{
		// Without a Pflegeart, the running program decides: ambulant gives Haushaltsführung,
		// otherwise Wohnen/Häuslichkeit without a suffix.
		if (PflegeartTyp.HAEUSLICHE_PFLEGE.equals(pPflegeartTyp) || (pPflegeartTyp == null && DanAmbulant.isActive()))
		{
			return pKurz ? "Haushalts-\nführung" : "Haushaltsführung";
		}
		if (PflegeartTyp.TAGESPFLEGE.equals(pPflegeartTyp))
		{
			return pKurz ? "Alltags-\nfähigkeiten" : "Erhalt/Förderung von Alltagsfähigkeiten";
		}
		String lSuffix = getSuffixForType(pPflegeartTyp);
		// Tagespflege has already returned, so only the three Kurzzeitpflege types get a non-null
		// suffix here. All three append the same text.
		return (pKurz ? "Wohnen/\nHäuslichkeit" : "Wohnen/Häuslichkeit") + (lSuffix != null ? " (Kurzzeitpflege)" : "");
	}

	/** Der Zusatz der Texte (z.B. der Erlaeuterungen) fuer Tages- und Kurzzeitpflege, null fuer die uebrigen Pflegearten */
	public static String getSuffixForType(PflegeartTyp pPflegeartTyp)
	{
		if (PflegeartTyp.TAGESPFLEGE.equals(pPflegeartTyp))
		{
			return ".tagespflege";
		}
		if (PflegeartTyp.KURZZEITPFLEGE.equals(pPflegeartTyp) || PflegeartTyp.KURZZEITPFLEGE_39c_SGB_V.equals(pPflegeartTyp)
				|| PflegeartTyp.VERHINDERUNGSPFLEGE.equals(pPflegeartTyp))
		{
			return ".kurzzeitpflege";
		}
		return null;
	}

	@Override
	public String toString()
	{
		if (iRisiko != null)
		{
			return iRisiko;
		}
		if (iThemenfeld != null)
		{
			return iThemenfeld.intValue() == 0 ? sKURZ[0] : "Themenfeld " + iThemenfeld;
		}
		return name();
	}

	/** Der Erinnerungstermin eines Risikos */
	public TerminTyp getTerminTyp()
	{
		// A switch on a null String throws NullPointerException, so entries without a risk switch
		// on "" and fall to default. Sonstiges and the NBA modules also get null.
		switch (iRisiko == null ? "" : iRisiko)
		{
			case "Dekubitus":
				return TerminTyp.SIS_RISIKO_DEKUBITUS;
			case "Sturz":
				return TerminTyp.SIS_RISIKO_STURZ;
			case "Inkontinenz":
				return TerminTyp.SIS_RISIKO_INKONTINENZ;
			case "Schmerz":
				return TerminTyp.SIS_RISIKO_SCHMERZ;
			case "Ernährung":
				return TerminTyp.SIS_RISIKO_ERNAEHRUNG;
			case "Sonstiges":
				return TerminTyp.SIS_RISIKO_SONSTIGES;
			default:
				return null;
		}
	}

	/** Die Assessments, die mit dem Risiko verknuepft sind (ein Bit je SIS_SonstigesRisikoAssessmentBitValue), null ohne */
	public DanBit getAssessmentBit()
	{
		// Sonstiges and entries that are not risks return null. The others set one bit per linked
		// assessment.
		ArrayList<SIS_SonstigesRisikoAssessmentBitValue> lAssessments = new ArrayList<>();
		switch (iRisiko == null ? "" : iRisiko)
		{
			case "Dekubitus":
				lAssessments.add(SIS_SonstigesRisikoAssessmentBitValue.DEKUBITUS);
				lAssessments.add(SIS_SonstigesRisikoAssessmentBitValue.WUNDDOKUMENTATION);
				break;
			case "Sturz":
				lAssessments.add(SIS_SonstigesRisikoAssessmentBitValue.STURZ);
				break;
			case "Inkontinenz":
				lAssessments.add(SIS_SonstigesRisikoAssessmentBitValue.KONTINENZ);
				lAssessments.add(SIS_SonstigesRisikoAssessmentBitValue.ERNAEHRUNG_AUSSCHEIDUNG);
				break;
			case "Schmerz":
				lAssessments.add(SIS_SonstigesRisikoAssessmentBitValue.SCHMERZ);
				break;
			case "Ernährung":
				lAssessments.add(SIS_SonstigesRisikoAssessmentBitValue.ERNAEHRUNG);
				lAssessments.add(SIS_SonstigesRisikoAssessmentBitValue.KOSTFORM);
				lAssessments.add(SIS_SonstigesRisikoAssessmentBitValue.MUNDGESUNDHEIT);
				break;
			default:
				return null;
		}
		DanBit lBit = new DanBit(31);
		for (SIS_SonstigesRisikoAssessmentBitValue lAssessment : lAssessments)
		{
			lBit.setBit(lAssessment.getNrBit(), true);
		}
		return lBit;
	}

	/** Die Spalte des Beratungsgespraechs (BERA_..._KZ) zum Thema des Risikos */
	public String getBeratungsFeld(Sonstiges_Risiko pRisiko)
	{
		// The switch is null-safe as in getTerminTyp. Sonstiges, the NBA modules and all other
		// entries share the default, which picks Kontraktur only when the Sonstiges_Risiko reports
		// that assessment.
		switch (iRisiko == null ? "" : iRisiko)
		{
			case "Dekubitus":
				return "BERA_DEKUBITUSPROPHYLAXE_KZ";
			case "Sturz":
				return "BERA_STURZPROPHYLAXE_KZ";
			case "Inkontinenz":
				return "BERA_KONTINENZFOERDERUNG_KZ";
			case "Schmerz":
				return "BERA_SCHMERZMANAGEMENT_KZ";
			case "Ernährung":
				return "BERA_ERNAEHRUNGSMANAGEMENT_KZ";
			default:
				return pRisiko != null && pRisiko.isAssessmentBitKontraktur() ? "BERA_KONTRAKTUR_KZ" : "BERA_SONSTIGES_KZ";
		}
	}

	/**
	 * pRisiko must not be null. The list keeps declaration order, so a risk's rows come back as 1
	 * to 5.
	 */
	private static ArrayList<AnamneseFeldTyp> getRisiko(String pRisiko)
	{
		ArrayList<AnamneseFeldTyp> lListe = new ArrayList<>();
		for (AnamneseFeldTyp lTyp : values())
		{
			if (pRisiko.equals(lTyp.iRisiko))
			{
				lListe.add(lTyp);
			}
		}
		return lListe;
	}

	/** Die Themenfelder der Zeilen der Risikomatrix (1 bis 5) */
	public static ArrayList<AnamneseFeldTyp> getSISV1ThemenfelderRisiko()
	{
		return new ArrayList<>(Arrays.asList(SIS_THEMENFELD_1, SIS_THEMENFELD_2, SIS_THEMENFELD_3, SIS_THEMENFELD_4, SIS_THEMENFELD_5));
	}

	public static ArrayList<AnamneseFeldTyp> getSISV1Dekubitus()
	{
		return getRisiko("Dekubitus");
	}

	public static ArrayList<AnamneseFeldTyp> getSISV1Sturz()
	{
		return getRisiko("Sturz");
	}

	public static ArrayList<AnamneseFeldTyp> getSISV1Inkontinenz()
	{
		return getRisiko("Inkontinenz");
	}

	public static ArrayList<AnamneseFeldTyp> getSISV1Schmerz()
	{
		return getRisiko("Schmerz");
	}

	public static ArrayList<AnamneseFeldTyp> getSISV1Ernaehrung()
	{
		return getRisiko("Ernährung");
	}

	/** Die Zeilen eines sonstigen Risikos (je Sonstiges_Risiko gespeichert) */
	public static ArrayList<AnamneseFeldTyp> getSISV1SonstigeRisiken()
	{
		return getRisiko("Sonstiges");
	}

	/** Die Module des Begutachtungsinstruments zu einem Themenfeld (leer fuer die Eingangsfrage und Themenfeld 6) */
	public static ArrayList<AnamneseFeldTyp> getNBAForFeld(AnamneseFeldTyp pThemenfeld)
	{
		ArrayList<AnamneseFeldTyp> lListe = new ArrayList<>();
		// pThemenfeld must not be null, since a switch on a null enum throws NullPointerException.
		// Only SIS_THEMENFELD_1 to 5 have modules, and Themenfeld 1 maps to two.
		switch (pThemenfeld)
		{
			case SIS_THEMENFELD_1:
				lListe.add(NBA_MODUL_2);
				lListe.add(NBA_MODUL_3);
				break;
			case SIS_THEMENFELD_2:
				lListe.add(NBA_MODUL_1);
				break;
			case SIS_THEMENFELD_3:
				lListe.add(NBA_MODUL_5);
				break;
			case SIS_THEMENFELD_4:
				lListe.add(NBA_MODUL_4);
				break;
			case SIS_THEMENFELD_5:
				lListe.add(NBA_MODUL_6);
				break;
			default:
				break;
		}
		return lListe;
	}

	/** Der gespeicherte Text eines Werts (Boolean als 1/0, DanBit als Bitfolge) */
	public String toWertString(Object pWert)
	{
		if (pWert == null)
		{
			return null;
		}
		if (pWert instanceof Boolean)
		{
			// Stored as "1"/"0", which fromWertString reads back.
			return ((Boolean) pWert) ? "1" : "0";
		}
		return pWert.toString();
	}

	/** Der Wert aus seinem gespeicherten Text (Gegenstueck zu toWertString) */
	public Object fromWertString(String pWert)
	{
		if (pWert == null)
		{
			return null;
		}
		if (iDatenClass == Boolean.class)
		{
			// Any text other than "1", "true" included, reads as false.
			return Boolean.valueOf("1".equals(pWert));
		}
		if (iDatenClass == Long.class)
		{
			// Throws NumberFormatException for text that is not a whole number.
			return Long.valueOf(pWert);
		}
		if (iDatenClass == DanBit.class)
		{
			// One position per character, set where the character is '1'; e.g. "0101" sets
			// positions 1 and 3.
			DanBit lBit = new DanBit(pWert.length());
			for (int i = 0; i < pWert.length(); i++)
			{
				lBit.setBit(i, pWert.charAt(i) == '1');
			}
			return lBit;
		}
		// String fields, and entries without a data class, return the text unchanged.
		return pWert;
	}
}
