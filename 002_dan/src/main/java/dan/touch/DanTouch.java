/*
 * Keeps at most one touch window per program: getInstance creates it lazily and maximized, and
 * closeDanTouch hides, disposes and forgets it, so the next getInstance builds a new window. All
 * three methods synchronize on the class.
 */
package dan.touch;

import dan.touch.gui.TFrame;

/** Das Touch-Fenster der Anwendung (nur eines je Programm) */
public class DanTouch extends TFrame {

	private static DanTouch sInstance;

	private DanTouch() {
		super();
		setTitle("Pflegeverwaltung Touch");
		setExtendedState(MAXIMIZED_BOTH);
	}

	public static synchronized DanTouch getInstance() {
		if (sInstance == null) {
			sInstance = new DanTouch();
		}
		return sInstance;
	}

	public static synchronized boolean isInstance() {
		return sInstance != null;
	}

	/** Schliesst das Touch-Fenster */
	public static synchronized void closeDanTouch() {
		if (sInstance != null) {
			sInstance.setVisible(false);
			sInstance.dispose();
			sInstance = null;
		}
	}
}
