package dan.util;

import java.awt.Window;

/** Setzt die Position eines Fensters: mittig ueber seinem Besitzer (ohne Besitzer: mittig auf dem Bildschirm). */
public class DanWindowPositioning {

	private final Window iWindow;

	public DanWindowPositioning(Window pWindow) {
		iWindow = pWindow;
	}

	public void center() {
		// A null owner centers the window on the screen.
		iWindow.setLocationRelativeTo(iWindow.getOwner());
	}
}
