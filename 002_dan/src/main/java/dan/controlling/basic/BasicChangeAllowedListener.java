package dan.controlling.basic;

/**
 * Antwort auf die Frage "nicht gespeichert": entscheidet, ob der Wechsel (Datensatz, Filter) erlaubt ist.
 */
public interface BasicChangeAllowedListener {

	/**
	 * Each answer returns true if the change may go ahead afterwards.
	 */
	boolean allowedYes();

	boolean allowedNo();

	boolean allowedCancel();
}
