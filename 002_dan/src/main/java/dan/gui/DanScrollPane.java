/*
 * Scroll pane used by the masks; only the three-argument constructor sets the vertical scroll
 * step, to one standard field height of 21 pixels.
 */
package dan.gui;

import java.awt.Component;

import javax.swing.JScrollPane;

public class DanScrollPane extends JScrollPane {

	public DanScrollPane() {
		super();
	}

	public DanScrollPane(Component pView) {
		super(pView);
	}

	public DanScrollPane(Component pView, int pVerticalPolicy, int pHorizontalPolicy) {
		super(pView, pVerticalPolicy, pHorizontalPolicy);
		getVerticalScrollBar().setUnitIncrement(GUIFactory.STANDARD_FIELD_HEIGHT);
	}

	/** Loest die Sicht vom Inhalt */
	public void cleanUp() {
		// Removing the view detaches the content, so it can be placed in another container.
		getViewport().setView(null);
	}
}
