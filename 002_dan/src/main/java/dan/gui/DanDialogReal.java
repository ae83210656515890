/*
 * The JDialog window of a DanDialog. It keeps a reference back to its wrapper, so code holding
 * only the window can reach the wrapper.
 */
package dan.gui;

import java.awt.Window;

import javax.swing.JDialog;

/**
 * Das eigentliche Fenster eines DanDialog.
 */
public class DanDialogReal extends JDialog {

	private final DanDialog iDanDialog;

	public DanDialogReal(Window pOwner, DanDialog pDanDialog) {
		super(pOwner);
		iDanDialog = pDanDialog;
	}

	public DanDialog getDanDialog() {
		return iDanDialog;
	}
}
