package dan.application.sessions;

import javax.swing.JOptionPane;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/**
 * Wartung: steht in den Einstellungen wartung=true, startet das Programm nicht, sondern meldet die Wartung.
 */
public class DanWartungCheck {

	/** true, wenn gerade gewartet wird (dann wurde die Meldung schon gezeigt) */
	public static boolean startWartungCheckThread() {
		// The comparison ignores case. A missing property (null) never equals "true", so the
		// program starts.
		if ("true".equalsIgnoreCase(SystemPropertiesHandler.getInstance().getProperty("wartung"))) {
			// Runs on the calling thread and blocks until the message is closed. A null parent
			// centers it on screen.
			JOptionPane.showMessageDialog(null, "Das Programm wird gerade gewartet. Bitte versuchen Sie es später noch einmal.",
					"Wartung", JOptionPane.INFORMATION_MESSAGE);
			return true;
		}
		return false;
	}
}
