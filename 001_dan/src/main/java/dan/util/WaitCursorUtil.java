package dan.util;

import java.awt.Cursor;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

/** Fuehrt etwas (z.B. eine Meldung) mit normalem Mauszeiger aus, auch wenn gerade der Wartezeiger aktiv ist. */
public class WaitCursorUtil {

	public static void deactivateCursor(Runnable pRunnable) {
		Map<Window, Cursor> lWartend = new HashMap<>();
		for (Window lWindow : Window.getWindows()) {
			// Only showing windows with the wait cursor are switched, and only those get it back.
			if (lWindow.isShowing() && lWindow.getCursor().getType() == Cursor.WAIT_CURSOR) {
				lWartend.put(lWindow, lWindow.getCursor());
				lWindow.setCursor(Cursor.getDefaultCursor());
			}
		}
		try {
			pRunnable.run();
		} finally {
			// Runs in finally, so the saved cursors come back even if the runnable throws.
			lWartend.forEach(Window::setCursor);
		}
	}
}
