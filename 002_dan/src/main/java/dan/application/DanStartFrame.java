package dan.application;

import dan.util.thread.DanSwingWorker;

/**
 * Startablauf: laedt im Hintergrund vor (construct) und oeffnet danach im EDT die Anmeldung (finished).
 */
public abstract class DanStartFrame extends DanSwingWorker {

	protected final Application iApplication;

	protected DanStartFrame(Application pApplication) {
		super("DanStartFrame");
		iApplication = pApplication;
	}

	@Override
	public Object construct() {
		// Runs in the background thread, off the EDT.
		Application.preLoadClasses();
		return null;
	}

	@Override
	public void finished() {
		// Runs after construct, so the login dialog opens only once the classes are preloaded.
		iApplication.startLoginDialog();
	}
}
