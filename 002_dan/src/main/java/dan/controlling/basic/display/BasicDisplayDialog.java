package dan.controlling.basic.display;

import java.awt.Dimension;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

import dan.controlling.basic.BasicController;
import dan.gui.DanDialog;

/**
 * Maske in einem eigenen Dialog.
 */
public class BasicDisplayDialog extends BasicDisplay {

	private final DanDialog iDialog;

	public BasicDisplayDialog(BasicController pController, ResourceBundle pResources, Window pOwner, boolean pModal)
			throws Exception {
		super(pController, pResources);
		iDialog = new DanDialog(pOwner, pModal);
		iDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		iDialog.setContentPane(pController.buildGuiPanel());
		iDialog.addWindowListener(new BasicDisplayWindowHandler(this));
		iDialog.getDialog().pack();
		iDialog.center();
	}

	public JDialog getDialog() {
		return iDialog.getDialog();
	}

	public void setVisible(boolean pVisible) {
		iDialog.setVisible(pVisible);
	}

	public void setSize(Dimension pSize) {
		iDialog.setSize(pSize);
	}

	public void setMinimumSize(Dimension pSize) {
		iDialog.getDialog().setMinimumSize(pSize);
	}

	public void setLocation(int pX, int pY) {
		iDialog.getDialog().setLocation(pX, pY);
	}

	public void center() {
		iDialog.center();
	}

	public void setModal(boolean pModal) {
		iDialog.setModal(pModal);
	}

	@Override
	protected void showTitle(String pTitle) {
		iDialog.setTitle(pTitle);
	}

	@Override
	public void closeDisplay() {
		iDialog.closeDialog();
	}
}
