package dan.bewegungsdaten.bewohner;

import javax.swing.SwingUtilities;

import dan.controlling.errorInfoHandling.ErrorHandling;

/** Eine Arbeit, die erst nach den anstehenden Ereignissen der Oberflaeche (etwa einer laufenden Fortschrittsanzeige) laeuft. */
public abstract class InvokeLaterProgressBarDetectionThread {

	protected abstract void run() throws Exception;

	/** Reiht die Arbeit in die Ereignis-Warteschlange ein */
	public void invokeLater() {
		SwingUtilities.invokeLater(() -> {
			try {
				run();
			} catch (Exception pEx) {
				ErrorHandling.printStackTraceOfException(pEx);
			}
		});
	}
}
