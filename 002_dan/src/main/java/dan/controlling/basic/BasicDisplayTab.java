/*
 * Wraps the controller's GUI panel in a BorderLayout panel that the main frame shows as a tab, and
 * passes title changes and closing on to the application frame. The tab label comes from the
 * controller's name-change handler if it supplies one, otherwise from the title. Each
 * ChangeListener added here gets an event whose source is this tab.
 */
package dan.controlling.basic;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import dan.application.Application;
import dan.application.ApplicationFrame;
import dan.controlling.DanController.FIXED_TAG;
import dan.controlling.basic.display.BasicDisplay;
import dan.gui.DanPanel;

/**
 * Maske als Register im Hauptfenster. Listener werden benachrichtigt, wenn das Register aktiviert
 * oder verlassen wird.
 */
public class BasicDisplayTab extends BasicDisplay {

	private final DanPanel iPanel = new DanPanel(new BorderLayout());
	private final EventListenerList iTabChangeListeners = new EventListenerList();
	private final BasicDisplayTabNameChangeHandler iNameChangeHandler;
	private final FIXED_TAG iFixedTag;

	public BasicDisplayTab(BasicController pController, ResourceBundle pResources) throws Exception {
		super(pController, pResources);
		// May be null; getTabName then uses the plain title.
		iNameChangeHandler = pController.buildBasicDisplayTabNameChangeHandler();
		iFixedTag = pController.getFixedTab();
		iPanel.add(pController.buildGuiPanel(), BorderLayout.CENTER);
		// Stores this object on the Swing panel under the class key, so code that holds only the
		// panel can find its tab through getClientProperty.
		iPanel.putClientProperty(BasicDisplayTab.class, this);
	}

	public DanPanel getPanel() {
		return iPanel;
	}

	public BasicController getController() {
		return iController;
	}

	public FIXED_TAG getFixedTag() {
		return iFixedTag;
	}

	/** Beschriftung des Registers */
	public String getTabName() {
		return iNameChangeHandler == null ? getTitle() : iNameChangeHandler.getTabName(getTitle());
	}

	public void addTabChangeListener(ChangeListener pListener) {
		iTabChangeListeners.add(ChangeListener.class, pListener);
	}

	/** Vom Hauptfenster aufgerufen, wenn dieses Register aktiviert oder verlassen wird */
	public void fireTabChanged() {
		ChangeEvent lEvent = new ChangeEvent(this);
		// getListeners returns a new array, so listeners added during notification do not change
		// this loop.
		for (ChangeListener lListener : iTabChangeListeners.getListeners(ChangeListener.class)) {
			lListener.stateChanged(lEvent);
		}
	}

	@Override
	protected void showTitle(String pTitle) {
		// Without an application instance there is no frame, and the title change is not shown
		// anywhere; the frame receives the tab itself, not pTitle.
		ApplicationFrame lFrame = Application.isInstance() ? Application.getInstance().getApplicationFrame() : null;
		if (lFrame != null) {
			lFrame.updateMDIChildTitle(this);
		}
	}

	@Override
	public void closeDisplay() {
		ApplicationFrame lFrame = Application.getInstance().getApplicationFrame();
		if (lFrame != null) {
			lFrame.removeMDIChild(this);
		}
	}
}
