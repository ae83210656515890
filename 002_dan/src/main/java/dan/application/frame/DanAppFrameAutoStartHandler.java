package dan.application.frame;

/** Startet nach der Anmeldung die automatisch zu oeffnenden Masken */
public interface DanAppFrameAutoStartHandler {

	/**
	 * Opens the masks that are set to start automatically.
	 */
	void startAutostarter();
}
