package dan.gui;

/**
 * Eingabefeld fuer eine IBAN: angezeigt in Vierergruppen, gelesen ohne Leerzeichen in Grossbuchstaben.
 */
public class DanIBANField extends DanTextField {

	private static final int IBAN_MAX = 34;

	public DanIBANField() {
		super();
		// 34 characters plus one space between groups of four: 34 + 8 = 42.
		setMaximumLength(IBAN_MAX + IBAN_MAX / 4);
	}

	@Override
	public void setText(String pText) {
		super.setText(formatIBAN(pText));
	}

	/** Die IBAN in Vierergruppen, ohne eigene Leerzeichen, in Grossbuchstaben */
	public static String formatIBAN(String pIban) {
		// Example: "ab12 cd34ef" becomes "AB12 CD34 EF".
		String lIban = normalize(pIban);
		StringBuilder lText = new StringBuilder();
		for (int i = 0; i < lIban.length(); i++) {
			if (i > 0 && i % 4 == 0) {
				lText.append(' ');
			}
			lText.append(lIban.charAt(i));
		}
		return lText.toString();
	}

	@Override
	public String getText() {
		// Spaces are removed on reading, so callers get the IBAN without spaces, in upper case.
		return normalize(super.getText());
	}

	private static String normalize(String pText) {
		return pText == null ? "" : pText.replaceAll("\\s", "").toUpperCase();
	}
}
