/*
 * Sorts prescriptions with active ones first, then by prescription date, then by medication.
 */
package dan.stammdaten.businessObjects.utilAEVO;

import dan.stammdaten.businessObjects.AerztlicheVerordnung;
import dan.util.DanUtil;

import java.util.Comparator;

/** Ordnet Verordnungen: nicht stornierte vor stornierten, dann nach Verordnungsdatum und Medikament. */
public class AerztlicheVerordnungComparator implements Comparator<AerztlicheVerordnung>
{
	@Override
	public int compare(AerztlicheVerordnung pErste, AerztlicheVerordnung pZweite)
	{
		// A null cancelled flag counts as not cancelled, and Boolean.compare puts false before
		// true, so active prescriptions sort ahead.
		int lErgebnis = Boolean.compare(Boolean.TRUE.equals(pErste.getStorniert()), Boolean.TRUE.equals(pZweite.getStorniert()));
		if (lErgebnis == 0)
			lErgebnis = DanUtil.compareTo(pErste.getVerordnungsdatum(), pZweite.getVerordnungsdatum(), true);
		// The medication only decides when both the cancelled state and the date are equal.
		if (lErgebnis == 0)
			lErgebnis = DanUtil.compareTo(pErste.getMedikament(), pZweite.getMedikament(), true);
		return lErgebnis;
	}
}
