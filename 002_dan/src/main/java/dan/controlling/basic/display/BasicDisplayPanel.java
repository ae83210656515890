/*
 * Wraps the controller's GUI panel in a BorderLayout panel that the caller adds to its own
 * container. Since there is no window, the title is only stored as the component name. Closing
 * removes the panel from whatever parent holds it.
 */
package dan.controlling.basic.display;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.gui.DanPanel;

/**
 * Maske als Panel, das der Aufrufer in einen eigenen Container legt (getPanel()).
 */
public class BasicDisplayPanel extends BasicDisplay {

	private final DanPanel iPanel = new DanPanel(new BorderLayout());

	public BasicDisplayPanel(BasicController pController, ResourceBundle pResources) throws Exception {
		super(pController, pResources);
		iPanel.add(pController.buildGuiPanel(), BorderLayout.CENTER);
	}

	public DanPanel getPanel() {
		return iPanel;
	}

	public void setSize(Dimension pSize) {
		// Only sets the preferred size, so it takes effect through the parent's layout.
		iPanel.setPreferredSize(pSize);
	}

	/** Das Panel soll im umgebenden Container zentriert werden */
	public void setCenter(boolean pCenter) {
		// 0.5 centres the panel in layouts that honour X alignment, such as BoxLayout, and 0
		// aligns it left.
		iPanel.setAlignmentX(pCenter ? 0.5f : 0f);
	}

	@Override
	protected void showTitle(String pTitle) {
		iPanel.setName(pTitle);
	}

	@Override
	public void closeDisplay() {
		// A panel not yet added to a container has no parent, and closing then does nothing.
		if (iPanel.getParent() != null) {
			iPanel.getParent().remove(iPanel);
		}
	}
}
