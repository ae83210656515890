package dan.gui;

/** Wird benachrichtigt, nachdem eine Maske ihre Daten neu geladen hat */
public interface BasicControllerRequeryListener {

	/**
	 * Has no parameters, so the listener only learns that a requery has finished.
	 */
	void requeryDone();
}
