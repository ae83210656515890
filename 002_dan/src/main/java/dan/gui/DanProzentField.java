/*
 * Text field that reads and writes a Prozentsatz, accepting an optional percent sign and a decimal
 * comma.
 */
package dan.gui;

import dan.exceptionHandling.DanNumberFormatException;
import dan.util.Prozentsatz;

/**
 * Eingabefeld fuer einen Prozentsatz (Dezimalkomma erlaubt).
 */
public class DanProzentField extends DanTextField {

	/** Der eingegebene Prozentsatz, null bei leerem Feld */
	public Prozentsatz getProzentsatz() throws DanNumberFormatException {
		// " 12,5 % " becomes "12,5" here, then "12.5" below, giving 12.5.
		String lText = getText().trim().replace("%", "").trim();
		if (lText.isEmpty()) {
			return null;
		}
		try {
			return new Prozentsatz(Double.valueOf(lText.replace(',', '.')));
		} catch (NumberFormatException pEx) {
			// The exception reports the cleaned text, without the percent sign.
			throw new DanNumberFormatException(lText, true, false);
		}
	}

	public void setProzentsatz(Prozentsatz pProzentsatz) {
		setText(pProzentsatz == null ? "" : pProzentsatz.toStringGgfOhneKomma());
	}
}
