/*
 * Wraps a DanDialogReal window instead of being a JDialog itself, and forwards title, size,
 * modality, visibility and disposal calls to it. The window keeps a back reference to this
 * wrapper. The wrapper registers itself as the window's listener, so subclasses can override the
 * empty WindowListener methods to react to window events. Because it implements WindowConstants,
 * subclasses can use the close-operation constants without a prefix.
 */
package dan.gui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * Dialog der Anwendung; das Fenster selbst ist ein DanDialogReal, dessen Ereignisse hier ankommen.
 */
public class DanDialog implements WindowListener, WindowConstants {

	private final DanDialogReal iDialog;

	public DanDialog(Window pOwner, boolean pModal) {
		this(pOwner, null, pModal);
	}

	public DanDialog(Window pOwner, String pTitle, boolean pModal) {
		iDialog = new DanDialogReal(pOwner, this);
		iDialog.setModal(pModal);
		// A null title leaves the window's default title untouched.
		if (pTitle != null) {
			iDialog.setTitle(pTitle);
		}
		iDialog.addWindowListener(this);
	}

	public JDialog getDialog() {
		return iDialog;
	}

	public Window getWindow() {
		return iDialog;
	}

	public void setTitle(String pTitle) {
		iDialog.setTitle(pTitle);
	}

	public String getTitle() {
		return iDialog.getTitle();
	}

	public void setContentPane(Container pContentPane) {
		iDialog.setContentPane(pContentPane);
	}

	public void setDefaultCloseOperation(int pOperation) {
		iDialog.setDefaultCloseOperation(pOperation);
	}

	public void addWindowListener(WindowListener pListener) {
		iDialog.addWindowListener(pListener);
	}

	public void setSize(Dimension pSize) {
		iDialog.setSize(pSize);
	}

	public void setSize(int pWidth, int pHeight) {
		iDialog.setSize(pWidth, pHeight);
	}

	public void setModal(boolean pModal) {
		iDialog.setModal(pModal);
	}

	/** Zentriert den Dialog ueber seinem Besitzer */
	public void center() {
		// With a null owner, setLocationRelativeTo centres the dialog on the screen.
		iDialog.setLocationRelativeTo(iDialog.getOwner());
	}

	public void setVisible(boolean pVisible) {
		iDialog.setVisible(pVisible);
	}

	public boolean isVisible() {
		return iDialog.isVisible();
	}

	public boolean isShowing() {
		return iDialog.isShowing();
	}

	/** Zeigt den Dialog an (bei modalen Dialogen bis zum Schliessen) */
	public void show() {
		// For a modal dialog this call blocks until the dialog is hidden, so the caller's next
		// statement runs only after closing.
		iDialog.setVisible(true);
	}

	/** Schliesst den Dialog und gibt ihn frei */
	public void closeDialog() {
		// Hiding first returns control from a blocked modal show call. dispose then releases the
		// window's native resources.
		iDialog.setVisible(false);
		iDialog.dispose();
	}

	public void dispose() {
		iDialog.dispose();
	}

	@Override
	public void windowOpened(WindowEvent pEvent) {
	}

	@Override
	public void windowClosing(WindowEvent pEvent) {
	}

	@Override
	public void windowClosed(WindowEvent pEvent) {
	}

	@Override
	public void windowIconified(WindowEvent pEvent) {
	}

	@Override
	public void windowDeiconified(WindowEvent pEvent) {
	}

	@Override
	public void windowActivated(WindowEvent pEvent) {
	}

	@Override
	public void windowDeactivated(WindowEvent pEvent) {
	}
}
