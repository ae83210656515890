package dan.framework;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import dan.controlling.basic.WBNewFrameworkPanelHandler;

/** Wird das Register des neuen Frameworks in den Registern einer Maske gewaehlt, wird es neu aufgebaut und gezeichnet. */
public class WBNewFrameworkTabChangeListener implements ChangeListener {

	private final WBNewFrameworkPanelHandler iHandler;

	public WBNewFrameworkTabChangeListener(WBNewFrameworkPanelHandler pHandler) {
		iHandler = pHandler;
	}

	@Override
	public void stateChanged(ChangeEvent pEvent) {
		WBNewFrameworkBasicPanelBridge lPanel = iHandler.getPanel();
		// Only a JTabbedPane source whose selected component is this very panel triggers a
		// rebuild. Other sources and tabs are ignored.
		if (lPanel != null && pEvent.getSource() instanceof JTabbedPane && ((JTabbedPane) pEvent.getSource()).getSelectedComponent() == lPanel) {
			lPanel.revalidate();
			lPanel.repaint();
		}
	}
}
