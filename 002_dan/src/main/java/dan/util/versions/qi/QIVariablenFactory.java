/*
 * Defines the per-version contract for building and replacing a survey's QIVariable objects, and
 * provides static checks that work on one resident's variables. Completeness is worked out in
 * stages. berechneAutomatischBeantworteteFragenFuerEinenBewohner collects the questions the
 * version's rules answer implicitly, and isBeantwortet and isAusgeschlossen classify the stored
 * values. berechneProzentBeantwortetFuerEinenBewohner or buildMeldungenVariablenAbVersion1_1 then
 * combine these into per-section percentages or message text. extrahiereDefekteVariablen finds
 * values the survey's version cannot express. Multi-choice answers appear as maps from an option
 * enum to Enum_TrifftZu, and several checks inspect those maps.
 */
package dan.util.versions.qi;

import dan.database.DanConnection;
import dan.gui.progressbar.DanProgressRunner;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.QIErhebung;
import dan.stammdaten.businessObjects.QIVariable;
import dan.util.DanDate;
import dan.util.Prozentsatz;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_MetaData;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable.AutomatischBeantwortenRegel;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable.Enum_TrifftZu;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable.QIFeldTypEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Erzeugt die Variablen einer Erhebung der Qualitaetsindikatoren aus der Pflegedokumentation (je Version eine Factory,
 * siehe QIVersion.getQIFactory) und prueft die Variablen eines Bewohners: automatisch beantwortete Fragen,
 * Vollzaehligkeit und Plausibilitaet.
 */
public abstract class QIVariablenFactory
{
	/** Fortschritt der Erzeugung (bis 100) in der Anzeige des Vorgangs */
	public static class ProgressCounter
	{
		/**
		 * May be null; every update then only changes the counter.
		 */
		private final DanProgressRunner iProgressRunner;
		/**
		 * Accumulated percentage, kept at or below 100 by increaseBy.
		 */
		private int iStand;

		public ProgressCounter(DanProgressRunner pProgressRunner)
		{
			iProgressRunner = pProgressRunner;
			// The scale is fixed at 100, so callers report each step as a share of the whole run.
			if (pProgressRunner != null)
				pProgressRunner.setMaxValue(100);
		}

		public void increaseBy(int pSchritte)
		{
			// Clamps the sum, so over-reported steps never pass the maximum; at 95, increaseBy(10)
			// gives 100.
			iStand = Math.min(100, iStand + pSchritte);
			if (iProgressRunner != null)
				iProgressRunner.setValue(iStand);
		}
	}

	/**
	 * Alle Variablen der Erhebung aus der aktuellen Pflegedokumentation (pBewohner: nur die dieses Bewohners, leer wenn er
	 * nicht mehr zur Erhebung gehoert), dazu Metadaten der Erhebung und Bewohner, denen ein Pseudonym vergeben wurde
     */
	public abstract ArrayList<BusinessObject> erzeugeAlleVariablen(QIErhebung pQIErhebung, Bewohner pBewohner, DanProgressRunner pProgressRunner,
			DanConnection pDanConnection) throws Exception;

	/**
	 * Die zu speichernden Objekte, wenn die Variablen pVariablen die bisherigen ihrer Bewohner in dieser Erhebung ersetzen;
	 * dazu ein Bewohner, dessen Bewohnercode geaendert wurde
	 */
	public abstract Collection<BusinessObject> modifiziereVariablenDiesesStandes(QIErhebung pQIErhebung, List<QIVariable> pVariablen,
			DanProgressRunner pProgressRunner, DanConnection pDanConnection) throws Exception;

	/** Die Fragen, die nach den Regeln der Version durch die Antworten des Bewohners beantwortet sind (nicht in pIgnorieren) */
	public static HashSet<QIFeldTyp_Variable> berechneAutomatischBeantworteteFragenFuerEinenBewohner(QIVersion pVersion, List<QIVariable> pVariablen,
			Collection<QIKategorie> pIgnorieren)
	{
		// Union over all variables, so a question made automatic by several rules appears once.
		HashSet<QIFeldTyp_Variable> lSet = new HashSet<>();
		for (QIVariable lVariable : pVariablen)
		{
			// Metadata fields have no rules and are skipped.
			if (!(lVariable.getFeldTyp() instanceof QIFeldTyp_Variable))
				continue;
			QIFeldTyp_Variable lTyp = (QIFeldTyp_Variable) lVariable.getFeldTyp();
			// Sections in pIgnorieren contribute no automatic answers; a null collection ignores
			// none.
			if (pIgnorieren != null && pIgnorieren.contains(lTyp.getKategorie()))
				continue;
			// Rules depend on the version; null means the field has no rule in it.
			List<AutomatischBeantwortenRegel> lRegeln = lTyp.getGgfAutomatischBeantwortenRegeln(pVersion);
			if (lRegeln == null)
				continue;
			// Each rule tests this variable's own value; when it matches, every field the rule
			// lists counts as answered.
			for (AutomatischBeantwortenRegel lRegel : lRegeln)
				if (lRegel.isBedingungErfuellt(lVariable.getWertAuto()))
					lSet.addAll(lRegel.getAutoBeantworteteFelder());
		}
		return lSet;
	}

	/** Nicht gespeicherte Variablen des Bewohners mit den Werten pWerte */
	public static ArrayList<QIVariable> createVirtualVariables(Bewohner pBewohner, QIErhebung pErhebung, Map<QIFeldTyp, Object> pWerte)
	{
		// One variable per map entry, with null as the fourth constructor argument, which other
		// callers fill with the source text.
		ArrayList<QIVariable> lListe = new ArrayList<>();
		for (Map.Entry<QIFeldTyp, Object> lEntry : pWerte.entrySet())
			lListe.add(new QIVariable(pErhebung, pBewohner, lEntry.getKey(), null, lEntry.getValue()));
		return lListe;
	}

	private static boolean isBeantwortet(QIVariable pVariable)
	{
		// A map value is a multi-choice answer; it counts only if some option is TRIFFT_ZU. In
		// version 0 any map counts, even one with no option set.
		Object lWert = pVariable.getWertAuto();
		if (lWert instanceof Map)
			return ((Map<?, ?>) lWert).containsValue(Enum_TrifftZu.TRIFFT_ZU) || QIVersion.VERSION_0.equals(pVariable.getErhebung().getVersion());
		// Other values count when they are neither null nor the empty string.
		return lWert != null && !"".equals(lWert);
	}

	/** Hat der Bewohner einen Ausschlussgrund? */
	private static boolean isAusgeschlossen(List<QIVariable> pVariablen)
	{
		// Any non-null exclusion criterion marks the resident as excluded, whatever its value.
		for (QIVariable lVariable : pVariablen)
			if (QIFeldTyp_MetaData.AUSSCHLUSSKRITERIUM_ENUM.equals(lVariable.getFeldTyp()) && lVariable.getWertAuto() != null)
				return true;
		return false;
	}

	/**
	 * Je Abschnitt der Anteil der beantworteten Fragen des Bewohners (pAutomatischeZaehlen: automatisch beantwortete
	 * zaehlen mit); mit Ausschlussgrund gelten nur die allgemeinen Angaben als Fragen
	 */
	public static HashMap<QIKategorie, Prozentsatz> berechneProzentBeantwortetFuerEinenBewohner(QIErhebung pErhebung, List<QIVariable> pVariablen,
			Set<QIFeldTyp_Variable> pAutomatischBeantwortet, boolean pAutomatischeZaehlen)
	{
		// Field types that have an answered value; several variables of the same type collapse
		// into one entry.
		HashSet<QIFeldTyp> lBeantwortet = new HashSet<>();
		for (QIVariable lVariable : pVariablen)
			if (isBeantwortet(lVariable))
				lBeantwortet.add(lVariable.getFeldTyp());
		boolean lAusschluss = isAusgeschlossen(pVariablen);
		HashMap<QIKategorie, Prozentsatz> lMap = new HashMap<>();
		// Each section maps question numbers to field types for the survey's version.
		for (Map.Entry<QIKategorie, LinkedHashMap<Integer, QIFeldTyp_Variable>> lEntry : pErhebung.getVersion().getKategorienMitVariablen().entrySet())
		{
			// For an excluded resident, every section except ALLGEMEIN reports 100 percent, since
			// its questions are not asked.
			if (lAusschluss && lEntry.getKey() != QIKategorie.ALLGEMEIN)
			{
				lMap.put(lEntry.getKey(), new Prozentsatz(Double.valueOf(100)));
				continue;
			}
			int lAnzahl = 0;
			// A question counts when answered directly, or, with pAutomatischeZaehlen, when it is
			// in the automatic set; a null set adds nothing.
			for (QIFeldTyp_Variable lTyp : lEntry.getValue().values())
				if (lBeantwortet.contains(lTyp) || (pAutomatischeZaehlen && pAutomatischBeantwortet != null && pAutomatischBeantwortet.contains(lTyp)))
					lAnzahl++;
			// Rounded to two decimals: 3 of 7 gives round(4285.71) = 4286, and 4286 / 100 = 42.86.
			// A section with no questions gives NaN, which Math.round turns into 0.
			lMap.put(lEntry.getKey(), new Prozentsatz(Double.valueOf(Math.round(lAnzahl * 10000.0 / lEntry.getValue().size()) / 100.0)));
		}
		return lMap;
	}

	/** Ist der Wert der Variablen in der Version der Erhebung moeglich? */
	private static boolean isGueltig(QIVariable pVariable, QIVersion pVersion)
	{
		QIFeldTyp lTyp = pVariable.getFeldTyp();
		// A variable number of 0 means the version has no number for this field, so the variable
		// is invalid.
		if (lTyp instanceof QIFeldTyp_Variable && pVersion.getVariableNr((QIFeldTyp_Variable) lTyp) == 0)
			return false;
		Object lWert = pVariable.getWertAuto();
		// A single enum value must have an XML value in this version.
		if (lWert instanceof QIFeldTypEnum)
			return ((QIFeldTypEnum) lWert).getDAS_XML_Value(pVersion) != null;
		// For maps, only the options marked TRIFFT_ZU must exist in the version; unselected
		// options are ignored. Keys are cast to QIFeldTypEnum.
		if (lWert instanceof Map)
			for (Map.Entry<?, ?> lEntry : ((Map<?, ?>) lWert).entrySet())
				if (Enum_TrifftZu.TRIFFT_ZU.equals(lEntry.getValue()) && ((QIFeldTypEnum) lEntry.getKey()).getDAS_XML_Value(pVersion) == null)
					return false;
		// Dates, numbers and text are not checked against the version.
		return true;
	}

	/**
	 * Die zu speichernden Variablen, deren Feld oder Wert es in der Version der Erhebung nicht gibt (pEntfernen: sie werden
	 * aus pBOs entfernt)
	 */
	public static ArrayList<QIVariable> extrahiereDefekteVariablen(QIErhebung pErhebung, List<? extends BusinessObject> pBOs, boolean pEntfernen)
	{
		ArrayList<QIVariable> lDefekt = new ArrayList<>();
		// Objects flagged for deletion and objects that are not variables are passed over.
		for (BusinessObject lBO : pBOs)
			if (lBO instanceof QIVariable && !lBO.isShouldBeDeleted() && !isGueltig((QIVariable) lBO, pErhebung.getVersion()))
				lDefekt.add((QIVariable) lBO);
		// With pEntfernen, pBOs must be modifiable; removeAll matches by equals.
		if (pEntfernen)
			pBOs.removeAll(lDefekt);
		return lDefekt;
	}

	/**
	 * Meldungen zu den zu speichernden Variablen ab der Version 1.1, je Bewohner (Bewohnercode): fehlende Angaben
	 * (pVollzaehligkeit) und unplausible Angaben (pPlausibilitaet); leer ohne Meldung
	 */
	public static String buildMeldungenVariablenAbVersion1_1(QIErhebung pErhebung, List<? extends BusinessObject> pBOs, boolean pVollzaehligkeit, boolean pPlausibilitaet)
	{
		QIVersion lVersion = pErhebung.getVersion();
		// Without a version, or for version 0, there are no messages.
		if (lVersion == null || QIVersion.VERSION_0.equals(lVersion))
			return "";
		// Groups by resident id and keeps the order of first appearance in pBOs. Variables without
		// a resident, such as survey metadata, are left out.
		LinkedHashMap<Long, ArrayList<QIVariable>> lJeBewohner = new LinkedHashMap<>();
		for (BusinessObject lBO : pBOs)
			if (lBO instanceof QIVariable && !lBO.isShouldBeDeleted() && ((QIVariable) lBO).getBewohner() != null)
				lJeBewohner.computeIfAbsent(((QIVariable) lBO).getBewohner().getId(), pId -> new ArrayList<>()).add((QIVariable) lBO);
		StringBuilder lMeldung = new StringBuilder();
		for (ArrayList<QIVariable> lVariablen : lJeBewohner.values())
		{
			// If a field type occurs more than once, the last variable of that type wins.
			HashMap<QIFeldTyp, QIVariable> lMap = new HashMap<>();
			for (QIVariable lVariable : lVariablen)
				lMap.put(lVariable.getFeldTyp(), lVariable);
			ArrayList<String> lTexte = new ArrayList<>();
			if (pVollzaehligkeit)
			{
				// Automatic answers honour the sections the survey tells the automatic rules to
				// ignore.
				HashSet<QIFeldTyp_Variable> lAuto = berechneAutomatischBeantworteteFragenFuerEinenBewohner(lVersion, lVariablen, pErhebung.getAutomatikIngoreKategorien());
				boolean lAusschluss = isAusgeschlossen(lVariablen);
				ArrayList<String> lFehlend = new ArrayList<>();
				for (QIFeldTyp_Variable lTyp : lVersion.getAlleVariablen())
				{
					// Skips questions answered automatically and, for excluded residents, every
					// question outside ALLGEMEIN, matching the percentage calculation.
					if (lAuto.contains(lTyp) || (lAusschluss && lTyp.getKategorie() != QIKategorie.ALLGEMEIN))
						continue;
					// A missing variable or an empty value lists the question number; missing
					// questions 12 and 15 give "fehlende Angaben zu den Fragen 12, 15".
					if (!lMap.containsKey(lTyp) || !isBeantwortet(lMap.get(lTyp)))
						lFehlend.add(String.valueOf(lVersion.getVariableNr(lTyp)));
				}
				if (!lFehlend.isEmpty())
					lTexte.add("fehlende Angaben zu den Fragen " + String.join(", ", lFehlend));
			}
			if (pPlausibilitaet)
				lTexte.addAll(pruefePlausibilitaet(pErhebung, lMap));
			if (!lTexte.isEmpty())
			{
				// The resident is named by the value of its resident-code variable; "(ohne)"
				// stands in when that variable is absent or its value is null.
				Object lCode = lMap.containsKey(QIFeldTyp_Variable.BEWOHNERCODE_PSEUDONYM) ? lMap.get(QIFeldTyp_Variable.BEWOHNERCODE_PSEUDONYM).getWertAuto() : null;
				// One line per resident that has findings, with the findings joined by "; ".
				lMeldung.append("Bewohnercode ").append(lCode == null ? "(ohne)" : lCode).append(": ").append(String.join("; ", lTexte)).append("\n");
			}
		}
		return lMeldung.toString();
	}

	private static DanDate getDatum(HashMap<QIFeldTyp, QIVariable> pMap, QIFeldTyp pTyp)
	{
		// The cast assumes the field holds a DanDate; an absent field gives null.
		return pMap.containsKey(pTyp) ? (DanDate) pMap.get(pTyp).getWertAuto() : null;
	}

	private static ArrayList<String> pruefePlausibilitaet(QIErhebung pErhebung, HashMap<QIFeldTyp, QIVariable> pMap)
	{
		ArrayList<String> lTexte = new ArrayList<>();
		// Date checks compare against the Stichtag without the time of day.
		DanDate lStichtag = pErhebung.getStichtag();
		DanDate lEinzug = getDatum(pMap, QIFeldTyp_Variable.DATUM_DES_HEIMEINZUGS);
		if (lEinzug != null && lEinzug.isGreaterThanOhneZeit(lStichtag))
			lTexte.add("das Datum des Heimeinzugs liegt nach dem Stichtag");
		DanDate lSchmerz = getDatum(pMap, QIFeldTyp_Variable.DATUM_SCHMERZEINSCHAETZUNG);
		if (lSchmerz != null && lSchmerz.isGreaterThanOhneZeit(lStichtag))
			lTexte.add("das Datum der Schmerzeinschätzung liegt nach dem Stichtag");
		DanDate lGespraech = getDatum(pMap, QIFeldTyp_Variable.DATUM_INTEGRATIONSGESPRAECH);
		// The integration talk must lie between move-in and the Stichtag; the lower bound is
		// checked only when a move-in date is present.
		if (lGespraech != null && (lGespraech.isGreaterThanOhneZeit(lStichtag) || (lEinzug != null && lGespraech.isSmallerThanOhneZeit(lEinzug))))
			lTexte.add("das Datum des Integrationsgesprächs liegt nicht zwischen Heimeinzug und Stichtag");
		QIVariable lJahr = pMap.get(QIFeldTyp_Variable.GEBURTSJAHR);
		// The birth year is compared with the Stichtag's year; a missing number is not checked.
		if (lJahr != null && lJahr.getWertLong() != null && lJahr.getWertLong().longValue() > lStichtag.getYear())
			lTexte.add("das Geburtsjahr liegt nach dem Stichtag");
		for (QIVariable lVariable : pMap.values())
		{
			// Only bit fields that hold a map value are checked.
			if (!lVariable.getFeldTyp().isBits() || !(lVariable.getWertAuto() instanceof Map))
				continue;
			Map<?, ?> lWerte = (Map<?, ?>) lVariable.getWertAuto();
			// The number of options marked TRIFFT_ZU. The option with database tag 0 conflicts
			// when more than one option is selected, so tag 0 plus one other option gives a count
			// of 2 and one message.
			long lZutreffend = lWerte.values().stream().filter(Enum_TrifftZu.TRIFFT_ZU::equals).count();
			// der Wert 0 eines Bitfelds ist "keine"
			for (Map.Entry<?, ?> lEntry : lWerte.entrySet())
				if (((QIFeldTypEnum) lEntry.getKey()).getDatabaseTag().longValue() == 0 && Enum_TrifftZu.TRIFFT_ZU.equals(lEntry.getValue()) && lZutreffend > 1)
					lTexte.add("bei \"" + lVariable.getFeldTyp().getDisplayText() + "\" ist \"" + lEntry.getKey() + "\" zusammen mit anderen Angaben gewählt");
		}
		return lTexte;
	}
}
