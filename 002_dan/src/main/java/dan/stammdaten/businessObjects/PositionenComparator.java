/*
 * Orders invoice items first by sort number and then by the start of their validity, sorting a
 * missing value of either key last.
 */
package dan.stammdaten.businessObjects;

import dan.util.DanDate;

import java.util.Comparator;

/** Ordnet Rechnungspositionen nach Sortiernummer, dann nach Beginn ihres Zeitraums (ohne Wert zuletzt). */
public class PositionenComparator implements Comparator<RechnungsPosition> {

	@Override
	public int compare(RechnungsPosition pPosition1, RechnungsPosition pPosition2) {
		int lErgebnis = Comparator.nullsLast(Comparator.<Long> naturalOrder()).compare(pPosition1.getSortierNr(), pPosition2.getSortierNr());
		if (lErgebnis != 0) {
			return lErgebnis;
		}
		DanDate lVon1 = pPosition1.getGueltigVon();
		DanDate lVon2 = pPosition2.getGueltigVon();
		if (lVon1 == null || lVon2 == null) {
			// When exactly one start is missing, the item without a start sorts after the other (1
			// when the first lacks it). Two missing starts compare as equal.
			return lVon1 == lVon2 ? 0 : lVon1 == null ? 1 : -1;
		}
		return lVon1.isGreaterThan(lVon2) ? 1 : lVon2.isGreaterThan(lVon1) ? -1 : 0;
	}
}
