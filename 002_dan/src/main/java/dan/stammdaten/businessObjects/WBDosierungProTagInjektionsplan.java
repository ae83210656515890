/*
 * Turns the time-of-day flags of an AerztlicheVerordnung into display text for dosing by injection
 * plan, reading the flag columns named by getTageszeitenColumnNamesInjektionsplan.
 */
package dan.stammdaten.businessObjects;

import dan.exceptionHandling.DanWrappedRunTimeException;

import java.util.ArrayList;

/** Die Dosierung einer Verordnung mit Injektionsplan: zu welchen Tageszeiten nach dem Plan gespritzt wird. */
public class WBDosierungProTagInjektionsplan {

	/**
	 * Index i matches column i of getTageszeitenColumnNamesInjektionsplan, so that array must list
	 * at most six columns in this order.
	 */
	private static final String[] TAGESZEITEN = { "morgens", "vormittags", "mittags", "nachmittags", "abends", "nachts" };

	private final AerztlicheVerordnung iVerordnung;

	public WBDosierungProTagInjektionsplan(AerztlicheVerordnung pVerordnung) {
		iVerordnung = pVerordnung;
	}

	/** z. B. "morgens, abends nach Injektionsplan" */
	public String buildDisplay() {
		try {
			String[] lSpalten = AerztlicheVerordnung.getTageszeitenColumnNamesInjektionsplan();
			ArrayList<String> lZeiten = new ArrayList<>();
			for (int i = 0; i < lSpalten.length; i++) {
				if (Boolean.TRUE.equals(iVerordnung.getValueOfFunctionColumn(lSpalten[i]))) {
					lZeiten.add(TAGESZEITEN[i]);
				}
			}
			// Flags on the first and fifth column give "morgens, abends nach Injektionsplan"; with
			// none set only "nach Injektionsplan" is returned.
			return (lZeiten.isEmpty() ? "" : String.join(", ", lZeiten) + " ") + "nach Injektionsplan";
		} catch (Exception pEx) {
			// Any exception, including an index beyond the six names, is rethrown as a
			// DanWrappedRunTimeException.
			throw new DanWrappedRunTimeException(pEx);
		}
	}
}
