/*
 * One shared Swing timer fires once after sixty seconds, switching the touch interface to the
 * screensaver mask and starting it. startTimer creates the timer on first use and always restarts
 * it, while restartTimer only restarts an existing one.
 */
package dan.touch;

import javax.swing.Timer;

/** Zeitgeber, nach dessen Ablauf die Touch-Oberflaeche in den Bildschirmschoner wechselt */
public class TBildschirmschonerPositionsTimer {

	private static final int DELAY_MILLIS = 60_000;
	private static Timer sTimer;

	public static synchronized void startTimer() {
		if (sTimer == null) {
			sTimer = new Timer(DELAY_MILLIS, pEvent -> {
				TCache.setCurrentMaskeClass(dan.util.TMaskeHandler.getInstance().getScreensaver());
				TCache.startMaske();
			});
			sTimer.setRepeats(false);
		}
		sTimer.restart();
	}

	public static synchronized boolean isRunningTimer() {
		return sTimer != null && sTimer.isRunning();
	}

	public static synchronized void restartTimer() {
		if (sTimer != null) {
			sTimer.restart();
		}
	}
}
