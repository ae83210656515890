package dan.stammdaten.businessObjects;

/** Wie der Terminierungstext einer Verordnung gebildet wird: mit erweitertem Zeittext (Uhrzeiten und Dosen). */
public class WBTerminierungsTextParameter {

	/**
	 * This is fixed to true and has no setter, so every instance asks for the extended time text.
	 */
	private final boolean iMitErweiterteZeitText = true;

	public boolean isMitErweiterteZeitText() {
		return iMitErweiterteZeitText;
	}
}
