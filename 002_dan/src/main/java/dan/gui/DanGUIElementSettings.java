package dan.gui;

/**
 * Geaenderte Einstellung eines Bedienelements (z.B. Spaltenbreiten), die beim Abmelden gespeichert wird.
 */
public interface DanGUIElementSettings {

	/** Eindeutiger Name des Bedienelements */
	String getUniqueName();

	/** Speichert die geaenderten Einstellungen */
	void flushModifiedSettings() throws Exception;
}
