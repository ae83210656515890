/*
 * Orders MassnahmenDurchfuehrung objects by their resident's "surname, first name" text through
 * DanUtil.compareTo. An execution without a resident yields a null name, which is passed to that
 * comparison as is.
 */
package dan.stammdaten.businessObjects;

import dan.util.DanUtil;

import java.util.Comparator;

/** Ordnet Durchfuehrungen nach dem Namen ihres Bewohners (Nachname, Vorname). */
class DurchfuehrungComparatorByName implements Comparator<MassnahmenDurchfuehrung> {

	@Override
	public int compare(MassnahmenDurchfuehrung pErste, MassnahmenDurchfuehrung pZweite) {
		return DanUtil.compareTo(name(pErste), name(pZweite), true);
	}

	private static String name(MassnahmenDurchfuehrung pDurchf) {
		return pDurchf.getBewohner() == null ? null : pDurchf.getBewohner().getNachnameVorname();
	}
}
