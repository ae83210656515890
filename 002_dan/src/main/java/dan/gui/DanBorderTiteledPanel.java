package dan.gui;

import javax.swing.BorderFactory;

/**
 * DanPanel mit Rahmen und Titel.
 */
public class DanBorderTiteledPanel extends DanPanel {

	public DanBorderTiteledPanel(String pTitle) {
		super();
		setBorder(pTitle);
	}

	/** Neuer Titel des Rahmens */
	public void setBorder(String pTitle) {
		// Replaces the whole border each time, not just its title.
		setBorder(BorderFactory.createTitledBorder(pTitle));
	}
}
