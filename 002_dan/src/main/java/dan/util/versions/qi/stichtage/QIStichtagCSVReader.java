package dan.util.versions.qi.stichtage;

import java.util.ArrayList;
import java.util.Comparator;

import dan.util.Bundesland;
import dan.util.DanDate;
import dan.util.Uhr;

/**
 * Liefert die Stichtage der Ergebniserfassung: je Jahr die beiden Stichtage einer Einrichtung
 * (Tag und Monat der eingestellten Daten) vom Beginn der Pflichterhebung (2019) bis ins naechste
 * Jahr, in zeitlicher Folge; der Zyklus ist "Jahr-1" bzw. "Jahr-2" nach der Folge im Jahr.
 */
public class QIStichtagCSVReader {

	private static final int ERSTES_JAHR = 2019;

	/** Die Stichtage zu den beiden eingestellten Daten (pBundesland: der Einrichtung, fuer alle gleich) */
	public ArrayList<QIStichtag> getStichtage(Bundesland pBundesland, DanDate pStichtag1, DanDate pStichtag2) {
		ArrayList<QIStichtag> lListe = new ArrayList<>();
		// Runs through the year after the current one, so the next cycles can already be chosen.
		for (int lJahr = ERSTES_JAHR; lJahr <= Uhr.getTime().getYear() + 1; lJahr++) {
			DanDate lErster = new DanDate(pStichtag1.getDay(), pStichtag1.getMonth(), lJahr);
			DanDate lZweiter = new DanDate(pStichtag2.getDay(), pStichtag2.getMonth(), lJahr);
			// When the second setting falls earlier in the year, the two are swapped so that "-1"
			// is always the earlier date within a year.
			if (lZweiter.isSmallerThan(lErster)) {
				DanDate lTemp = lErster;
				lErster = lZweiter;
				lZweiter = lTemp;
			}
			lListe.add(new QIStichtag(lErster, lJahr + "-1"));
			lListe.add(new QIStichtag(lZweiter, lJahr + "-2"));
		}
		// Sorting by date puts all years into one chronological sequence.
		lListe.sort(Comparator.comparing(QIStichtag::getStichtag));
		return lListe;
	}

	/** Der Stichtag pZieldatum mit dem Zyklus seines Halbjahres (ohne eingestellte Stichtage) */
	public ArrayList<QIStichtag> getStichtageByTargetDate(Bundesland pBundesland, DanDate pZieldatum) {
		ArrayList<QIStichtag> lListe = new ArrayList<>();
		// Months 1 to 6 give "-1" and months 7 to 12 give "-2"; a date in March gives "year-1".
		lListe.add(new QIStichtag(pZieldatum, pZieldatum.getYear() + "-" + (pZieldatum.getMonth() <= 6 ? 1 : 2)));
		return lListe;
	}
}
