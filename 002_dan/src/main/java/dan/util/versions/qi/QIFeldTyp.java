/*
 * Describes quality indicator survey fields in two enums, metadata and per-resident questions,
 * both keyed by fixed database tags. A field's value class decides, through getColumnName and
 * getEnumWerte, which QIVariable column holds it and which choices it offers. Questions also carry
 * a number for VERSION_0 and one for every other version, plus rules from a static block that mark
 * dependent questions as answered once a trigger answer is given; choices and rules are filtered
 * per version on request. Each choice wraps a Wert whose tag is its interface value and, plus one,
 * its bit number in a BI state.
 */
package dan.util.versions.qi;

import dan.database.DanPersistentEnum;
import dan.stammdaten.businessObjects.NBA_Stand;
import dan.util.DanDate;

import de.danprodukte.amboff.database.types.NBAItemTyp;
import de.danprodukte.amboff.nba.NBA_BitNr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ein Feld der Erhebung der Qualitaetsindikatoren (gespeichert als QIVariable): Metadaten der Erhebung oder eine Frage
 * des Erhebungsbogens zu einem Bewohner.
 */
public interface QIFeldTyp
{
	String getDisplayText();

	/** Die Spalte der QIVariable mit dem Wert: QVAR_LONG, QVAR_DATUM, QVAR_STRING oder QVAR_BITS */
	String getQIVariableColumnName();

	/** Die Werte eines Auswahl- oder Bitfelds, sonst null */
	ArrayList<QIFeldTyp_Variable.QIFeldTypEnum> getGgfEnumWerte();

	/** Long, DanDate, String, Boolean oder die Enum-Klasse der Werte */
	Class<?> getWertClass();

	/** Auswahl aus mehreren Werten (Bitfeld, je Wert "trifft zu") */
	boolean isBits();

	/**
	 * Bits win over the value class: AERZTLICHE_DIAGNOSEN has an enum class but gives QVAR_BITS.
	 * Only DanDate and String get their own column; Long, Boolean and single-choice enums all fall
	 * through to QVAR_LONG, for example FREIGABE.
	 */
	private static String getColumnName(Class<?> pWertClass, boolean pBits)
	{
		if (pBits)
			return "QVAR_BITS";
		if (pWertClass == DanDate.class)
			return "QVAR_DATUM";
		if (pWertClass == String.class)
			return "QVAR_STRING";
		return "QVAR_LONG";
	}

	/**
	 * Returns null for non-enum classes and for enums that do not implement QIFeldTypEnum.
	 * Otherwise it builds a new list in declaration order on each call, which callers may change
	 * without touching the enum.
	 */
	private static ArrayList<QIFeldTyp_Variable.QIFeldTypEnum> getEnumWerte(Class<?> pWertClass)
	{
		if (!pWertClass.isEnum() || !QIFeldTyp_Variable.QIFeldTypEnum.class.isAssignableFrom(pWertClass))
			return null;
		ArrayList<QIFeldTyp_Variable.QIFeldTypEnum> lWerte = new ArrayList<>();
		for (Object lWert : pWertClass.getEnumConstants())
			lWerte.add((QIFeldTyp_Variable.QIFeldTypEnum) lWert);
		return lWerte;
	}

	/** Metadaten einer Erhebung (ohne Bewohner) bzw. eines Bewohners in der Erhebung */
	public enum QIFeldTyp_MetaData implements QIFeldTyp, DanPersistentEnum<QIFeldTyp_MetaData>
	{
		/**
		 * Tags are given explicitly rather than taken from ordinal(), so reordering constants
		 * keeps getDatabaseTag and getInterimId stable.
		 */
		BELEGUNGSKAPAZITAET(1L, "Belegungskapazität", Long.class),
		BELEGUNG_AM_STICHTAG(2L, "Belegung am Stichtag", Long.class),
		/**
		 * Single-choice enum field: its class implements QIFeldTypEnum, so getGgfEnumWerte lists
		 * the three exclusion reasons, and the value is stored in QVAR_LONG.
		 */
		AUSSCHLUSSKRITERIUM_ENUM(3L, "Ausschlussgrund", AUSSCHLUSSKRITERIUM_Enum.class),
		FREIGABE(4L, "Freigegeben", Boolean.class),
		/** Datenbank-Tag des PflegeartTyps der Aufnahme am Stichtag */
		ERFASST_MIT_PFLEGEARTTYP(5L, "Pflegeart", Long.class),
		NBA_VERSION(6L, "Version des BI", Long.class),
		/** Register "Start" der externen Erhebung */
		KOMMENTIERUNG_BIS(7L, "Ende des Kommentierungszeitraums", DanDate.class);

		private final Long iDatabaseTag;
		private final String iText;
		private final Class<?> iWertClass;

		private QIFeldTyp_MetaData(Long pDatabaseTag, String pText, Class<?> pWertClass)
		{
			iDatabaseTag = pDatabaseTag;
			iText = pText;
			iWertClass = pWertClass;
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
		public String getDisplayText()
		{
			return iText;
		}

		@Override
		public String getQIVariableColumnName()
		{
			// Metadata are never bit fields, so only the value class decides the column.
			return getColumnName(iWertClass, false);
		}

		@Override
		public ArrayList<QIFeldTyp_Variable.QIFeldTypEnum> getGgfEnumWerte()
		{
			return getEnumWerte(iWertClass);
		}

		@Override
		public Class<?> getWertClass()
		{
			return iWertClass;
		}

		@Override
		public boolean isBits()
		{
			return false;
		}

		/** Schluessel des Hinweistexts in dan.resources.qualitaetsindikatoren (QISchaltflaechenFactory) */
		public String getQIButtonText()
		{
			// Example: KOMMENTIERUNG_BIS yields metadaten.kommentierung_bis.qi_button_text.
			return "metadaten." + name().toLowerCase() + ".qi_button_text";
		}

		/** Metadaten, die auf dem Register "Start" erfasst werden */
		public boolean isStartRegister()
		{
			// The other six constants all give false.
			return this == KOMMENTIERUNG_BIS;
		}

		@Override
		public String toString()
		{
			return iText;
		}

		public enum AUSSCHLUSSKRITERIUM_Enum implements QIFeldTyp_Variable.QIFeldTypEnum
		{
			/**
			 * The third constructor argument is false for all three, so each reason exists in
			 * every version.
			 */
			KURZZEITPFLEGEGAST(1L, "Kurzzeitpflegegast", false),
			EINZUGSDATUM_WENIGER_14_TAGE(2L, "Einzugsdatum weniger als 14 Tage vor dem Stichtag", false),
			ABWESEND_MIN_21_TAGE(3L, "mindestens 21 Tage am Stück abwesend", false);

			private final QIFeldTyp_Variable.Wert iWert;

			private AUSSCHLUSSKRITERIUM_Enum(Long pTag, String pText, boolean pNurAbVersion1_1)
			{
				iWert = new QIFeldTyp_Variable.Wert(pTag, pText, pNurAbVersion1_1);
			}

			@Override
			public QIFeldTyp_Variable.Wert getWert()
			{
				return iWert;
			}

			@Override
			public String toString()
			{
				return iWert.iText;
			}
		}
	}

	/** Die Fragen des Erhebungsbogens je Bewohner, mit ihrer Nummer in den Versionen (0: nicht in der Version) */
	public enum QIFeldTyp_Variable implements QIFeldTyp, DanPersistentEnum<QIFeldTyp_Variable>
	{
		/**
		 * Arguments: tag, question number in VERSION_0, number in every other version, category,
		 * text, value class, bit field. EINRICHTUNGSKENNUNG has 0 as its second number, so it
		 * exists only in VERSION_0. The questions after it, up to GESPRAECH_EINLEBEN_TEILNEHMER,
		 * are numbered one lower outside VERSION_0.
		 */
		EINRICHTUNGSKENNUNG(1L, 1, 0, QIKategorie.ALLGEMEIN, "Einrichtungskennung", String.class, false),
		BEWOHNERCODE_PSEUDONYM(2L, 2, 1, QIKategorie.ALLGEMEIN, "Bewohnercode", String.class, false),
		DATUM_DES_HEIMEINZUGS(3L, 3, 2, QIKategorie.ALLGEMEIN, "Datum des Heimeinzugs", DanDate.class, false),
		GEBURTSJAHR(4L, 4, 3, QIKategorie.ALLGEMEIN, "Geburtsjahr", Long.class, false),
		PFLEGEGRAD(5L, 5, 4, QIKategorie.ALLGEMEIN, "Pflegegrad", Long.class, false),
		KRANKENHAUSAUFENTHALT(6L, 6, 5, QIKategorie.KRANKENHAUS, "Krankenhausaufenthalt seit der letzten Ergebniserfassung", Enum_JaNein.class, false),
		KRANKENHAUS_TAGE(7L, 7, 6, QIKategorie.KRANKENHAUS, "Tage im Krankenhaus", Long.class, false),
		/**
		 * Bit field: the value goes to QVAR_BITS, and isBedingungErfuellt accepts a map of
		 * per-choice answers for such fields.
		 */
		AERZTLICHE_DIAGNOSEN(8L, 8, 7, QIKategorie.DIAGNOSEN, "Ärztliche Diagnosen", AERZTLICHE_DIAGNOSEN_Enum.class, true),
		SELBSTAENDIGKEIT_ESSEN(9L, 9, 8, QIKategorie.SELBSTVERSORGUNG, "Essen", Enum_Selbstaendig_Essen.class, false),
		/**
		 * Trinken and Toilette reuse the Essen scale class, so all three share the same four
		 * choices and bit numbers.
		 */
		SELBSTAENDIGKEIT_TRINKEN(10L, 10, 9, QIKategorie.SELBSTVERSORGUNG, "Trinken", Enum_Selbstaendig_Essen.class, false),
		SELBSTAENDIGKEIT_TOILETTE(11L, 11, 10, QIKategorie.SELBSTVERSORGUNG, "Benutzen einer Toilette oder eines Toilettenstuhls", Enum_Selbstaendig_Essen.class, false),
		BLASENKONTROLLE(12L, 12, 11, QIKategorie.SELBSTVERSORGUNG, "Blasenkontrolle/Harnkontinenz", Enum_Kontinenz.class, false),
		DARMKONTROLLE(13L, 13, 12, QIKategorie.SELBSTVERSORGUNG, "Darmkontrolle/Stuhlkontinenz", Enum_Kontinenz.class, false),
		GEWICHTSVERLUST(14L, 14, 13, QIKategorie.GEWICHT, "Gewichtsverlust von mehr als 5 % in den letzten 6 Monaten", Enum_JaNein.class, false),
		GRUND_GEWICHTSVERLUST(15L, 15, 14, QIKategorie.GEWICHT, "Gründe des Gewichtsverlusts", GRUND_GEWICHTSVERLUST_Enum.class, true),
		STURZ(16L, 16, 15, QIKategorie.STURZ, "Sturz seit der letzten Ergebniserfassung", Enum_JaNein.class, false),
		STURZFOLGEN(17L, 17, 16, QIKategorie.STURZ, "Sturzfolgen", STURZFOLGEN_Enum.class, true),
		LAENGER_ANDAUERNDER_SCHMERZ(18L, 18, 17, QIKategorie.SCHMERZ, "Länger andauernde Schmerzen", Enum_JaNein.class, false),
		MEDIKAMENTOES_SCHMERZFREI(19L, 19, 18, QIKategorie.SCHMERZ, "Durch Medikamente schmerzfrei", Enum_JaNein.class, false),
		DIFFERENTIELLE_SCMERZEINSCHAETZUNG(20L, 20, 19, QIKategorie.SCHMERZ, "Differenzierte Schmerzeinschätzung", Enum_JaNein.class, false),
		DATUM_SCHMERZEINSCHAETZUNG(21L, 21, 20, QIKategorie.SCHMERZ, "Datum der Schmerzeinschätzung", DanDate.class, false),
		ERGEBNIS_SCHMERZEINSCHAETZUNG(22L, 22, 21, QIKategorie.SCHMERZ, "Ergebnis der Schmerzeinschätzung", ERGEBNIS_SCHMERZEINSCHAETZUNG_Enum.class, true),
		INTEGRATIONSGESPRAECH(23L, 23, 22, QIKategorie.EINZUG, "Integrationsgespräch nach dem Einzug", Enum_JaNein.class, false),
		DATUM_INTEGRATIONSGESPRAECH(24L, 24, 23, QIKategorie.EINZUG, "Datum des Integrationsgesprächs", DanDate.class, false),
		GESPRAECH_EINLEBEN_TEILNEHMER(25L, 25, 24, QIKategorie.EINZUG, "Teilnehmer des Gesprächs", GESPRAECH_EINLEBEN_TEILNEHMER_Enum.class, true),
		/**
		 * Numbered 26 in VERSION_0 and 0 in every other version, so it exists only in VERSION_0.
		 * The choice GESPRAECH_EINLEBEN_TEILNEHMER_Enum.ANDERE_VERTRAUENSPERSON is flagged to
		 * exist only outside VERSION_0.
		 */
		ANDERE_VERTRAUENSPERSON(26L, 26, 0, QIKategorie.EINZUG, "Andere Vertrauensperson beteiligt", Enum_JaNein.class, false);

		/**
		 * Must stay above the static block: static initialisers run in textual order, and moving
		 * the map below the block would leave it null when regel is called. Enum constants are
		 * created before both, so the block can name them.
		 */
		private static final Map<QIFeldTyp_Variable, List<AutomatischBeantwortenRegel>> sREGELN = new HashMap<>();
		static
		{
			// Example: answering KRANKENHAUSAUFENTHALT with NEIN marks KRANKENHAUS_TAGE as
			// answered.
			regel(KRANKENHAUSAUFENTHALT, Enum_JaNein.NEIN, KRANKENHAUS_TAGE);
			regel(GEWICHTSVERLUST, Enum_JaNein.NEIN, GRUND_GEWICHTSVERLUST);
			regel(STURZ, Enum_JaNein.NEIN, STURZFOLGEN);
			// This code does not chain rules. LAENGER_ANDAUERNDER_SCHMERZ = NEIN lists all four
			// pain follow-ups itself, and the next two rules repeat the shorter tails for JA on
			// medication and NEIN on assessment.
			regel(LAENGER_ANDAUERNDER_SCHMERZ, Enum_JaNein.NEIN, MEDIKAMENTOES_SCHMERZFREI, DIFFERENTIELLE_SCMERZEINSCHAETZUNG, DATUM_SCHMERZEINSCHAETZUNG, ERGEBNIS_SCHMERZEINSCHAETZUNG);
			regel(MEDIKAMENTOES_SCHMERZFREI, Enum_JaNein.JA, DIFFERENTIELLE_SCMERZEINSCHAETZUNG, DATUM_SCHMERZEINSCHAETZUNG, ERGEBNIS_SCHMERZEINSCHAETZUNG);
			regel(DIFFERENTIELLE_SCMERZEINSCHAETZUNG, Enum_JaNein.NEIN, DATUM_SCHMERZEINSCHAETZUNG, ERGEBNIS_SCHMERZEINSCHAETZUNG);
			// ANDERE_VERTRAUENSPERSON is listed here but has number 0 outside VERSION_0, so
			// getGgfAutomatischBeantwortenRegeln drops it there and returns the rule with two
			// fields.
			regel(INTEGRATIONSGESPRAECH, Enum_JaNein.NEIN, DATUM_INTEGRATIONSGESPRAECH, GESPRAECH_EINLEBEN_TEILNEHMER, ANDERE_VERTRAUENSPERSON);
		}

		private static void regel(QIFeldTyp_Variable pFeld, QIFeldTypEnum pWert, QIFeldTyp_Variable... pAutoBeantwortet)
		{
			// computeIfAbsent lets a field collect several rules. Arrays.asList gives a fixed-size
			// list, so getGgfAutomatischBeantwortenRegeln copies it before removing entries.
			sREGELN.computeIfAbsent(pFeld, pKey -> new ArrayList<>()).add(new AutomatischBeantwortenRegel(pWert, Arrays.asList(pAutoBeantwortet)));
		}

		private final Long iDatabaseTag;
		private final int iNrVersion0;
		private final int iNrVersion1_1;
		private final QIKategorie iKategorie;
		private final String iText;
		private final Class<?> iWertClass;
		private final boolean iBits;

		private QIFeldTyp_Variable(Long pDatabaseTag, int pNrVersion0, int pNrVersion1_1, QIKategorie pKategorie, String pText, Class<?> pWertClass, boolean pBits)
		{
			iDatabaseTag = pDatabaseTag;
			iNrVersion0 = pNrVersion0;
			iNrVersion1_1 = pNrVersion1_1;
			iKategorie = pKategorie;
			iText = pText;
			iWertClass = pWertClass;
			iBits = pBits;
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
		public String getDisplayText()
		{
			return iText;
		}

		@Override
		public String getQIVariableColumnName()
		{
			return getColumnName(iWertClass, iBits);
		}

		@Override
		public ArrayList<QIFeldTypEnum> getGgfEnumWerte()
		{
			return getEnumWerte(iWertClass);
		}

		@Override
		public Class<?> getWertClass()
		{
			return iWertClass;
		}

		@Override
		public boolean isBits()
		{
			return iBits;
		}

		public QIKategorie getKategorie()
		{
			return iKategorie;
		}

		/** Die Nummer der Frage im Erhebungsbogen der Version, 0: nicht in der Version */
		int getNr(QIVersion pVersion)
		{
			// Any version other than VERSION_0, and also null, gets the number from the third
			// constructor argument.
			return QIVersion.VERSION_0.equals(pVersion) ? iNrVersion0 : iNrVersion1_1;
		}

		/** Die Werte, die es in der Version gibt, nach ihrem Wert in der Schnittstelle */
		public ArrayList<QIFeldTypEnum> getGgfEnumWerteSorted(QIVersion pVersion)
		{
			// getGgfEnumWerte returns a new list, so removing and sorting in place here leaves the
			// enum and other callers unaffected.
			ArrayList<QIFeldTypEnum> lWerte = getGgfEnumWerte();
			if (lWerte == null)
				return null;
			// Example for AERZTLICHE_DIAGNOSEN: in VERSION_0, KEINE has no interface value and is
			// removed, leaving tags 1 to 5; in other versions all six remain.
			lWerte.removeIf(pWert -> pWert.getDAS_XML_Value(pVersion) == null);
			// Sorting by tag makes the order independent of the order in which the constants are
			// declared.
			lWerte.sort((pWert1, pWert2) -> Long.compare(pWert1.getWert().iTag, pWert2.getWert().iTag));
			return lWerte;
		}

		/** Die Regeln, nach denen eine Antwort dieses Felds andere Felder der Version beantwortet, null ohne */
		public List<AutomatischBeantwortenRegel> getGgfAutomatischBeantwortenRegeln(QIVersion pVersion)
		{
			// Returns null both when this field is absent from the version and when it has no
			// rule, so callers must handle null rather than an empty list.
			if (getNr(pVersion) == 0 || !sREGELN.containsKey(this))
				return null;
			ArrayList<AutomatischBeantwortenRegel> lRegeln = new ArrayList<>();
			for (AutomatischBeantwortenRegel lRegel : sREGELN.get(this))
			{
				// Copied because the stored list comes from Arrays.asList, where removeIf throws
				// as soon as an entry is removed; the copy also keeps sREGELN unchanged for other
				// versions.
				ArrayList<QIFeldTyp_Variable> lFelder = new ArrayList<>(lRegel.getAutoBeantworteteFelder());
				lFelder.removeIf(pFeld -> pFeld.getNr(pVersion) == 0);
				// A rule whose fields are all absent would still be returned, with an empty list.
				lRegeln.add(new AutomatischBeantwortenRegel(lRegel.iWert, lFelder));
			}
			return lRegeln;
		}

		@Override
		public String toString()
		{
			return iText;
		}

		/** Ein Wert eines Auswahl- oder Bitfelds */
		public interface QIFeldTypEnum
		{
			Wert getWert();

			/**
			 * Boxes the tag of the Wert, the same number whose digits getDAS_XML_Value returns.
			 */
			default Long getDatabaseTag()
			{
				return getWert().iTag;
			}

			/** Der Wert in der Schnittstelle der DAS, null: nicht in der Version */
			default String getDAS_XML_Value(QIVersion pVersion)
			{
				// Example: AERZTLICHE_DIAGNOSEN.KEINE gives null in VERSION_0 and "0" otherwise,
				// while DEMENZ gives "5" in every version. A null version is not VERSION_0, so
				// flagged values are kept.
				if (getWert().iNurAbVersion1_1 && QIVersion.VERSION_0.equals(pVersion))
					return null;
				return String.valueOf(getWert().iTag);
			}
		}

		/** Schnittstellenwert (auch Bitnummer), Text und Version eines Werts */
		public static final class Wert
		{
			/**
			 * Serves as the interface value and, plus one, as the bit number in findSelected.
			 */
			final long iTag;
			final String iText;
			final boolean iNurAbVersion1_1;

			Wert(long pTag, String pText, boolean pNurAbVersion1_1)
			{
				iTag = pTag;
				iText = pText;
				iNurAbVersion1_1 = pNurAbVersion1_1;
			}
		}

		/** Der Wert, dessen Bit (Wert 0: Bit 1, ...) im BI-Stand beim Item gesetzt ist, null ohne */
		private static QIFeldTypEnum findSelected(QIFeldTypEnum[] pWerte, NBA_Stand pStand, NBAItemTyp pItem)
		{
			// Values are tried in array order, and the first one with a set bit wins, so when
			// several bits are set the earliest declared value is returned. Example:
			// Enum_Kontinenz.UEBERWIEGEND_INKONTINENT has tag 2 and checks bit 3. A value whose
			// bit number matches no NBA_BitNr is never found.
			for (QIFeldTypEnum lWert : pWerte)
			{
				int lBitNr = (int) lWert.getWert().iTag + 1;
				for (NBA_BitNr lBit : NBA_BitNr.values())
					if (lBit.getBitNr() == lBitNr && pStand.getItem(pItem, lBit))
						return lWert;
			}
			return null;
		}

		/** Wenn das Feld den Wert der Bedingung hat (bei Bitfeldern: der Wert trifft zu), sind die Felder beantwortet */
		public static class AutomatischBeantwortenRegel
		{
			private final QIFeldTypEnum iWert;
			private final List<QIFeldTyp_Variable> iFelder;

			AutomatischBeantwortenRegel(QIFeldTypEnum pWert, List<QIFeldTyp_Variable> pFelder)
			{
				iWert = pWert;
				iFelder = pFelder;
			}

			/**
			 * For bit fields, the answer is a map from each choice to Enum_TrifftZu; the result is
			 * true only if the rule's choice maps to TRIFFT_ZU, so a missing entry counts as
			 * false. Any other answer must equal the rule's value, and null gives false.
			 */
			public boolean isBedingungErfuellt(Object pWert)
			{
				if (pWert instanceof Map)
					return Enum_TrifftZu.TRIFFT_ZU.equals(((Map<?, ?>) pWert).get(iWert));
				return iWert.equals(pWert);
			}

			/**
			 * Returns the stored list as is; for rules in sREGELN that is the fixed-size list from
			 * Arrays.asList.
			 */
			public List<QIFeldTyp_Variable> getAutoBeantworteteFelder()
			{
				return iFelder;
			}
		}

		public enum Enum_JaNein implements QIFeldTypEnum
		{
			NEIN(0L, "nein"),
			JA(1L, "ja");

			private final Wert iWert;

			private Enum_JaNein(Long pTag, String pText)
			{
				iWert = new Wert(pTag, pText, false);
			}

			@Override
			public Wert getWert()
			{
				return iWert;
			}

			@Override
			public String toString()
			{
				return iWert.iText;
			}
		}

		/** Antwort je Wert eines Bitfelds */
		public enum Enum_TrifftZu implements QIFeldTypEnum
		{
			/**
			 * isBedingungErfuellt compares map entries against TRIFFT_ZU, so TRIFFT_NICHT_ZU and a
			 * missing entry count alike.
			 */
			TRIFFT_NICHT_ZU(0L, "trifft nicht zu"),
			TRIFFT_ZU(1L, "trifft zu");

			private final Wert iWert;

			private Enum_TrifftZu(Long pTag, String pText)
			{
				iWert = new Wert(pTag, pText, false);
			}

			@Override
			public Wert getWert()
			{
				return iWert;
			}

			@Override
			public String toString()
			{
				return iWert.iText;
			}
		}

		/** Die Stufen der Selbstaendigkeit beim Essen, Trinken und bei der Toilette */
		public enum Enum_Selbstaendig_Essen implements QIFeldTypEnum
		{
			/**
			 * In findSelected, tags 0 to 3 map to bits 1 to 4.
			 */
			SELBSTAENDIG(0L, "selbständig"),
			UEBERWIEGEND_SELBSTAENDIG(1L, "überwiegend selbständig"),
			UEBERWIEGEND_UNSELBSTAENDIG(2L, "überwiegend unselbständig"),
			UNSELBSTAENDIG(3L, "unselbständig");

			private final Wert iWert;

			private Enum_Selbstaendig_Essen(Long pTag, String pText)
			{
				iWert = new Wert(pTag, pText, false);
			}

			@Override
			public Wert getWert()
			{
				return iWert;
			}

			@Override
			public String toString()
			{
				return iWert.iText;
			}

			/**
			 * values() is in declaration order, so with several bits set the level declared first,
			 * starting at SELBSTAENDIG, wins.
			 */
			public static QIFeldTypEnum findSelected(NBA_Stand pStand, NBAItemTyp pItem)
			{
				return QIFeldTyp_Variable.findSelected(values(), pStand, pItem);
			}
		}

		/** Trinken und Toilette haben die Stufen von Enum_Selbstaendig_Essen */
		public interface Enum_Selbstaendig_Trinken_Toilette
		{
			/**
			 * A static interface method, called on the interface name. It returns
			 * Enum_Selbstaendig_Essen constants, since Trinken and Toilette have no enum of their
			 * own.
			 */
			static QIFeldTypEnum findSelected(NBA_Stand pStand, NBAItemTyp pItem)
			{
				return Enum_Selbstaendig_Essen.findSelected(pStand, pItem);
			}
		}

		public enum Enum_Kontinenz implements QIFeldTypEnum
		{
			KONTINENT(0L, "ständig kontinent"),
			UEBERWIEGEND_KONTINENT(1L, "überwiegend kontinent"),
			UEBERWIEGEND_INKONTINENT(2L, "überwiegend inkontinent"),
			KOMPLETT_INKONTINENT(3L, "komplett inkontinent"),
			/**
			 * Tag 4 maps to bit 5 in findSelected.
			 */
			KATHETER_STOMA(4L, "Dauerkatheter oder Stoma");

			private final Wert iWert;

			private Enum_Kontinenz(Long pTag, String pText)
			{
				iWert = new Wert(pTag, pText, false);
			}

			@Override
			public Wert getWert()
			{
				return iWert;
			}

			@Override
			public String toString()
			{
				return iWert.iText;
			}

			public static QIFeldTypEnum findSelected(NBA_Stand pStand, NBAItemTyp pItem)
			{
				return QIFeldTyp_Variable.findSelected(values(), pStand, pItem);
			}
		}

		public enum AERZTLICHE_DIAGNOSEN_Enum implements QIFeldTypEnum
		{
			/**
			 * KEINE is flagged, so VERSION_0 offers only the five diagnoses.
			 */
			KEINE(0L, "keine dieser Diagnosen", true),
			BOESARTIGE_TUMORERKRANKUNG(1L, "Bösartige Tumorerkrankung", false),
			APOPLEX(2L, "Apoplex", false),
			MORBUS_PARKINSON(3L, "Morbus Parkinson", false),
			MULTIPLE_SKLEROSE(4L, "Multiple Sklerose", false),
			DEMENZ(5L, "Demenz", false);

			private final Wert iWert;

			private AERZTLICHE_DIAGNOSEN_Enum(Long pTag, String pText, boolean pNurAbVersion1_1)
			{
				iWert = new Wert(pTag, pText, pNurAbVersion1_1);
			}

			@Override
			public Wert getWert()
			{
				return iWert;
			}

			@Override
			public String toString()
			{
				return iWert.iText;
			}
		}

		public enum GRUND_GEWICHTSVERLUST_Enum implements QIFeldTypEnum
		{
			/**
			 * As with the diagnoses, KEINE exists only outside VERSION_0.
			 */
			KEINE(0L, "keiner dieser Gründe", true),
			AUSSCHWEMMUNG(1L, "medikamentöse Ausschwemmung", false),
			DIAET(2L, "ärztlich angeordnete oder genehmigte Diät", false),
			ENTSCHEIDUNG_BEWOHNER(3L, "eigenständige Entscheidung des Bewohners", false);

			private final Wert iWert;

			private GRUND_GEWICHTSVERLUST_Enum(Long pTag, String pText, boolean pNurAbVersion1_1)
			{
				iWert = new Wert(pTag, pText, pNurAbVersion1_1);
			}

			@Override
			public Wert getWert()
			{
				return iWert;
			}

			@Override
			public String toString()
			{
				return iWert.iText;
			}
		}

		public enum STURZFOLGEN_Enum implements QIFeldTypEnum
		{
			/**
			 * Unlike the other KEINE values, this one is not flagged and exists in every version.
			 */
			KEINE(0L, "keine"),
			FRAKTUR(1L, "Fraktur"),
			WUNDE(2L, "ärztlich behandlungsbedürftige Wunde"),
			UNTERSTUETZUNG_ALLTAG(3L, "erhöhter Unterstützungsbedarf bei Alltagsverrichtungen"),
			UNTERSTUETZUNG_MOBILITAET(4L, "erhöhter Unterstützungsbedarf bei der Mobilität");

			private final Wert iWert;

			private STURZFOLGEN_Enum(Long pTag, String pText)
			{
				iWert = new Wert(pTag, pText, false);
			}

			@Override
			public Wert getWert()
			{
				return iWert;
			}

			@Override
			public String toString()
			{
				return iWert.iText;
			}
		}

		public enum ERGEBNIS_SCHMERZEINSCHAETZUNG_Enum implements QIFeldTypEnum
		{
			/**
			 * Only KEINE is missing from VERSION_0.
			 */
			KEINE(0L, "keine dieser Angaben", true),
			SCHMERZINTENSITAET(1L, "Schmerzintensität", false),
			SCHMERZLOKALISATION(2L, "Schmerzlokalisation", false),
			SCHMERZQUALITAET(3L, "Schmerzqualität", false),
			FOLGEN_FUER_LEBENSALLTAG(4L, "Folgen für den Lebensalltag", false);

			private final Wert iWert;

			private ERGEBNIS_SCHMERZEINSCHAETZUNG_Enum(Long pTag, String pText, boolean pNurAbVersion1_1)
			{
				iWert = new Wert(pTag, pText, pNurAbVersion1_1);
			}

			@Override
			public Wert getWert()
			{
				return iWert;
			}

			@Override
			public String toString()
			{
				return iWert.iText;
			}
		}

		public enum GESPRAECH_EINLEBEN_TEILNEHMER_Enum implements QIFeldTypEnum
		{
			/**
			 * KEINE and ANDERE_VERTRAUENSPERSON are both flagged, so VERSION_0 offers three
			 * participants.
			 */
			KEINE(0L, "keine weiteren Teilnehmer", true),
			BEWOHNER(1L, "Bewohner", false),
			ANGEHOERIGE(2L, "Angehörige", false),
			BETREUER(3L, "Betreuer", false),
			ANDERE_VERTRAUENSPERSON(4L, "andere Vertrauensperson", true);

			private final Wert iWert;

			private GESPRAECH_EINLEBEN_TEILNEHMER_Enum(Long pTag, String pText, boolean pNurAbVersion1_1)
			{
				iWert = new Wert(pTag, pText, pNurAbVersion1_1);
			}

			@Override
			public Wert getWert()
			{
				return iWert;
			}

			@Override
			public String toString()
			{
				return iWert.iText;
			}
		}
	}
}
