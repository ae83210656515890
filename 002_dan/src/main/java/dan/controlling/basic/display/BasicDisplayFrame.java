/*
 * Puts a controller's GUI panel into a separate frame. The default close operation does nothing,
 * so closing goes through BasicDisplayWindowHandler and the controller. closeDisplay then hides
 * and disposes the frame.
 */
package dan.controlling.basic.display;

import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import dan.controlling.basic.BasicController;
import dan.gui.DanFrame;

/**
 * Maske in einem eigenen Fenster neben dem Hauptfenster.
 */
public class BasicDisplayFrame extends BasicDisplay {

	private final DanFrame iFrame = new DanFrame();

	public BasicDisplayFrame(BasicController pController, ResourceBundle pResources) throws Exception {
		super(pController, pResources);
		// Without this, the frame could disappear before the controller's close request has run.
		iFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		iFrame.setContentPane(pController.buildGuiPanel());
		iFrame.addWindowListener(new BasicDisplayWindowHandler(this));
		iFrame.pack();
	}

	public JFrame getFrame() {
		return iFrame;
	}

	public Window getWindow() {
		return iFrame;
	}

	public void setVisible(boolean pVisible) {
		iFrame.setVisible(pVisible);
	}

	@Override
	protected void showTitle(String pTitle) {
		iFrame.setTitle(pTitle);
	}

	@Override
	public void closeDisplay() {
		iFrame.setVisible(false);
		// Disposing after hiding releases the frame's native window resources.
		iFrame.dispose();
	}
}
