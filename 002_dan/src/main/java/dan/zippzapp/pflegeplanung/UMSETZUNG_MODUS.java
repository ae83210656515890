package dan.zippzapp.pflegeplanung;

/** Wie ein Kaestchen der Massnahmenplanung anzeigt, dass die SIS zu seinem Feld eine Massnahme erwartet: farbiger Hintergrund oder Rahmen um das Kaestchen. */
public enum UMSETZUNG_MODUS {
	/**
	 * The whole checkbox background takes the highlight colour.
	 */
	BACKGROUND,
	/**
	 * A two-pixel frame is drawn around the box; the background stays.
	 */
	CHECKBOX
}
