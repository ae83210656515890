package dan.application.frame;

/** Aktualisiert die Anzeige nach Benutzer- oder Mandantenwechsel */
public interface DanAppFrameUserHandler {

	/**
	 * Refreshes the displayed user and client after a change.
	 */
	void refreshUser();
}
