package dan.application;

import java.awt.Window;

/** Zeichnet alle sichtbaren Fenster der Anwendung neu */
public class DanFrameRepaint implements Runnable {

	@Override
	public void run() {
		for (Window lWindow : Window.getWindows()) {
			// Hidden windows are skipped; repaint only queues a paint request.
			if (lWindow.isShowing()) {
				lWindow.repaint();
			}
		}
	}
}
