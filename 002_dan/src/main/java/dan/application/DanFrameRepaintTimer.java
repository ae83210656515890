/*
 * Waits the given number of milliseconds in a background worker, then queues a DanFrameRepaint on
 * the event dispatch thread to repaint every showing window.
 */
package dan.application;

import java.awt.EventQueue;

import dan.util.thread.DanSwingWorker;

/** Zeichnet die Fenster nach einer Wartezeit (Millisekunden) neu */
public class DanFrameRepaintTimer extends DanSwingWorker {

	private final int iMillis;

	public DanFrameRepaintTimer(int pMillis) {
		super("DanFrameRepaintTimer");
		iMillis = pMillis;
		setAddToSwingWorkerList(false);
	}

	@Override
	public Object construct() {
		try {
			Thread.sleep(iMillis);
		} catch (InterruptedException pEx) {
			// An interrupt ends the wait early and restores the thread's interrupt flag.
			Thread.currentThread().interrupt();
		}
		return null;
	}

	@Override
	public void finished() {
		EventQueue.invokeLater(new DanFrameRepaint());
	}
}
