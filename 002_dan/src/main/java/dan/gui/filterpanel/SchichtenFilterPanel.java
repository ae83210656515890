package dan.gui.filterpanel;

/**
 * Filter der Durchfuehrungen nach Schichten. Neben den Schichten selbst kann die Filterliste diese
 * Eintraege enthalten.
 */
public class SchichtenFilterPanel {

	/**
	 * Fixed filter entries besides the shifts; each value is the full text of its entry.
	 */
	public static final String FILTER_TAEGLICH_GEPLANT = "täglich geplant";
	public static final String FILTER_NICHT_TAEGLICH_GEPLANT = "nicht täglich geplant";
	public static final String FILTER_BEI_BEDARF = "bei Bedarf";
	public static final String FILTER_ERLEDIGT = "erledigt";
	public static final String FILTER_OHNE_NACHWEIS = "ohne Nachweis";
}
