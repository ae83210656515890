package dan.zippzapp.gruppenarbeit;

import java.util.HashMap;

import dan.stammdaten.businessObjects.Bericht;

/** Die Berichte, die eine Gruppenarbeit je Bewohner (Id) anlegt; null nimmt den Bericht wieder heraus. */
public class GruppenarbeitModel {

	private final HashMap<Long, Bericht> iBewohnerBerichte = new HashMap<>();

	public void addBewohnerBericht(Long pBewohnerId, Bericht pBericht) {
		// Passing null removes the entry, so the map never holds a null report. A second report
		// for the same Bewohner replaces the first.
		if (pBericht == null) {
			iBewohnerBerichte.remove(pBewohnerId);
		} else {
			iBewohnerBerichte.put(pBewohnerId, pBericht);
		}
	}
}
