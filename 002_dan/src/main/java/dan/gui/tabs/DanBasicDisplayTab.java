package dan.gui.tabs;

import javax.swing.JTabbedPane;

import dan.gui.DanDesktopPane;

/**
 * Register des Hauptfensters; das erste Register ist die Startseite.
 */
public class DanBasicDisplayTab extends JTabbedPane {

	private final DanDesktopPane iDesktopPane = new DanDesktopPane();

	public DanBasicDisplayTab() {
		addTab("Start", iDesktopPane);
	}

	public DanDesktopPane getDanDesktopPane() {
		return iDesktopPane;
	}
}
