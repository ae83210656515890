/*
 * Keeps the touch UI's global state in static fields guarded by the class lock: the logged-in
 * employee, the current mask and an optional screensaver message. login stores the employee and
 * starts the screensaver position timer. logout clears the employee and can switch to the
 * screensaver mask and show it. startMaske reads all three values to build the window title and
 * shows the DanTouch window.
 */
package dan.touch;

import dan.stammdaten.businessObjects.Mitarbeiter;
import dan.util.TMaske;

/** Zustand der Touch-Oberflaeche: angemeldeter Mitarbeiter, aktuelle Maske, Bildschirmschoner-Meldung */
public class TCache {

	private static Mitarbeiter sMitarbeiter;
	private static TMaske sCurrentMaske;
	private static String sBildschirmSchonerMessage;

	public static synchronized void login(Mitarbeiter pMitarbeiter) {
		sMitarbeiter = pMitarbeiter;
		TBildschirmschonerPositionsTimer.startTimer();
	}

	/** pBildschirmschoner: danach in den Bildschirmschoner wechseln */
	public static synchronized void logout(boolean pBildschirmschoner) {
		sMitarbeiter = null;
		if (pBildschirmschoner) {
			// logout already holds the class lock here. The synchronized block in startMaske
			// re-enters that same lock, so it does not block.
			setCurrentMaskeClass(dan.util.TMaskeHandler.getInstance().getScreensaver());
			startMaske();
		}
	}

	public static synchronized void setBildschirmSchonerMessage(boolean pShow, String pMessage) {
		// Passing false clears the message whatever pMessage holds, so startMaske then leaves it
		// out of the title.
		sBildschirmSchonerMessage = pShow ? pMessage : null;
	}

	public static synchronized void setCurrentMaskeClass(TMaske pMaske) {
		sCurrentMaske = pMaske;
	}

	public static synchronized TMaske getCurrentMaskeClass() {
		return sCurrentMaske;
	}

	/** Zeigt das Touch-Fenster mit der aktuellen Maske, dem Mitarbeiter und ggf. der Bildschirmschoner-Meldung */
	public static void startMaske() {
		// StringBuilder.append(Object) writes a null mask as "null". With no mask, employee or
		// message set, the title reads "Pflegeverwaltung Touch - null".
		StringBuilder lTitle = new StringBuilder("Pflegeverwaltung Touch - ").append(getCurrentMaskeClass());
		synchronized (TCache.class) {
			if (sMitarbeiter != null) {
				lTitle.append(" - ").append(sMitarbeiter);
			}
			if (sBildschirmSchonerMessage != null) {
				lTitle.append(" - ").append(sBildschirmSchonerMessage);
			}
		}
		DanTouch lTouch = DanTouch.getInstance();
		lTouch.setTitle(lTitle.toString());
		lTouch.setVisible(true);
	}
}
