/*
 * Builds a one-line text from the ventilation and blood gas values recorded on one Durchfuehrung.
 * It reads each field type's value from the Durchfuehrung and joins the filled ones as "label:
 * value".
 */
package dan.zippzapp.pflegedok.beatmung;

import java.util.ArrayList;

import dan.stammdaten.businessObjects.MassnahmenDurchfuehrung;
import de.danprodukte.amboff.database.types.DurchfuehrungsFeldTyp;

/** Die erfassten Beatmungs- und Blutgaswerte einer Durchfuehrung (aus ihren Durchfuehrungsfeldern). */
public class BeatmungsprotokollDataRaw {

	private final MassnahmenDurchfuehrung iDurchfuehrung;

	public BeatmungsprotokollDataRaw(MassnahmenDurchfuehrung pDurchfuehrung) {
		iDurchfuehrung = pDurchfuehrung;
	}

	/** "Bezeichnung: Wert" der belegten Felder, mit Komma getrennt */
	public String toTouchString() {
		// The types are copied into a new list, so appending the blood gas types below changes
		// only this local list and puts them after the ventilation parameters.
		ArrayList<DurchfuehrungsFeldTyp> lTypen = new ArrayList<>(DurchfuehrungsFeldTyp.getBeatmungsparameter());
		lTypen.addAll(DurchfuehrungsFeldTyp.getBlutgasAnalyse());
		StringBuilder lText = new StringBuilder();
		for (DurchfuehrungsFeldTyp lTyp : lTypen) {
			Object lWert = iDurchfuehrung.getDurchfuehrungsFeldWert(lTyp);
			// A value that is null or whose text is empty is skipped completely, label included.
			if (lWert != null && !lWert.toString().isEmpty()) {
				// The separator goes before every entry except the first, so two filled fields A=5
				// and B=7 give "A: 5, B: 7". With no filled field the result is "".
				if (lText.length() > 0) {
					lText.append(", ");
				}
				lText.append(lTyp).append(": ").append(lWert);
			}
		}
		return lText.toString();
	}
}
