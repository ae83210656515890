/*
 * Orders Pflegekasse relations by their valid-from date, latest first, with relations that have no
 * date placed last.
 */
package dan.stammdaten.businessObjects;

import dan.util.DanDate;

import java.util.Comparator;

/** Ordnet Pflegekassenbeziehungen nach Beginn, die juengste zuerst (ohne Beginn zuletzt). */
public class PflegekassenComparator implements Comparator<PflegekassenBeziehung> {

	@Override
	public int compare(PflegekassenBeziehung pBeziehung1, PflegekassenBeziehung pBeziehung2) {
		DanDate lVon1 = pBeziehung1.getGueltigVon();
		DanDate lVon2 = pBeziehung2.getGueltigVon();
		if (lVon1 == null || lVon2 == null) {
			// Both null gives 0. Only the first null gives 1, which sorts it after the other.
			return lVon1 == lVon2 ? 0 : lVon1 == null ? 1 : -1;
		}
		// The arguments are swapped, which turns the order into descending.
		return lVon2.compareTo(lVon1);
	}
}
