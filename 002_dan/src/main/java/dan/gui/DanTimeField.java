/*
 * Text field reading and writing a time of day as a DanDate in HH:mm form; getPreferredValue hides
 * parse errors, so unparsable input and an empty field both read as null.
 */
package dan.gui;

import dan.exceptionHandling.DanDateException;
import dan.util.DanDate;

/**
 * Eingabefeld fuer eine Uhrzeit (HH:mm).
 */
public class DanTimeField extends DanTextField {

	private static final String PATTERN = "HH:mm";

	/** Liefert die Uhrzeit (als DanDate), null bei leerem Feld */
	public DanDate getTime() throws DanDateException {
		String lText = getText().trim();
		if (lText.isEmpty()) {
			return null;
		}
		try {
			return new DanDate(lText, PATTERN);
		} catch (DanDateException pEx) {
			// Rethrown with the trimmed text and this field, replacing the parser's exception.
			throw new DanDateException(lText, this);
		}
	}

	public void setTime(DanDate pTime) {
		setText(pTime == null ? "" : pTime.toFreeFormatString(PATTERN));
	}

	@Override
	public void setPreferredValue(Object pValue) {
		// Any non-null value that is not a DanDate causes a ClassCastException.
		setTime((DanDate) pValue);
	}

	@Override
	public Object getPreferredValue() {
		try {
			return getTime();
		} catch (DanDateException pEx) {
			return null;
		}
	}
}
