package dan.util.thread;

import java.awt.EventQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fuehrt eine Arbeit im Hintergrund aus und meldet ihr Ende im Event-Thread. Jeder start() beginnt
 * einen neuen Lauf; ein verworfener oder durch einen neueren Lauf ueberholter Lauf meldet sich nicht mehr.
 */
public class DanSwingBackgroundThread {

	/** Die Arbeit im Hintergrund */
	public interface BackgroundThread {
		void run() throws Exception;
	}

	/** Das Ende im Event-Thread: pException ist die Ausnahme der Arbeit oder null */
	public interface BackgroundFinished {
		void run(Exception pException);
	}

	private final BackgroundThread iThread;
	private final BackgroundFinished iFinished;
	private final AtomicInteger iLauf = new AtomicInteger();

	public DanSwingBackgroundThread(BackgroundThread pThread, BackgroundFinished pFinished) {
		iThread = pThread;
		iFinished = pFinished;
	}

	public void start() {
		// Each start takes a new run number. Only the run whose number is still current when its
		// end reaches the EDT calls iFinished.
		int lLauf = iLauf.incrementAndGet();
		Thread lThread = new Thread(() -> {
			Exception lException = null;
			try {
				iThread.run();
			} catch (Exception pEx) {
				lException = pEx;
			}
			// An effectively final copy, so the EDT lambda can capture it.
			Exception lErgebnis = lException;
			EventQueue.invokeLater(() -> {
				// Checked in the EDT, so a start() or reject() issued before this runs suppresses
				// the call. The work itself is not stopped.
				if (iLauf.get() == lLauf) {
					iFinished.run(lErgebnis);
				}
			});
		}, "DanSwingBackgroundThread");
		// A daemon thread, so unfinished work does not keep the JVM alive.
		lThread.setDaemon(true);
		lThread.start();
	}

	/** Verwirft den laufenden Lauf: sein Ende wird nicht mehr gemeldet */
	public void reject() {
		iLauf.incrementAndGet();
	}
}
