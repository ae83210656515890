/*
 * Shows a controller's GUI panel in its own dialog, with a button row beneath it. Neu, Speichern
 * and Löschen call the controller directly. Schließen sends a window-closing event, so it takes
 * the same path as the title-bar close button, through BasicDisplayWindowHandler and the
 * controller's close request. closeDisplay closes the dialog and then reactivates the main frame's
 * register when a main frame exists.
 */
package dan.controlling.basic.display;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import dan.application.Application;
import dan.controlling.basic.BasicController;
import dan.gui.DanDialog;
import dan.gui.GUIFactory;

/**
 * Maske in einem eigenen Dialog, mit den Knoepfen Neu, Speichern, Loeschen und Schliessen fuer ihren Controller (die
 * Werkzeugleiste des Hauptfensters wirkt auf dessen Maske).
 */
public class BasicDisplayDialog extends BasicDisplay {

	private final DanDialog iDialog;

	public BasicDisplayDialog(BasicController pController, ResourceBundle pResources, Window pOwner, boolean pModal)
			throws Exception {
		super(pController, pResources);
		iDialog = new DanDialog(pOwner, pModal);
		// The window system must never close the dialog by itself; only the handler's close
		// request may do so.
		iDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		JPanel lKnoepfe = new JPanel();
		lKnoepfe.add(GUIFactory.getButtonText("Neu", pEvent -> iController.newData()));
		lKnoepfe.add(GUIFactory.getButtonText("Speichern", pEvent -> iController.save(false)));
		lKnoepfe.add(GUIFactory.getButtonText("Löschen", pEvent -> iController.delete()));
		// Dispatching WINDOW_CLOSING instead of closing directly makes this button go through the
		// handler's checks as well.
		lKnoepfe.add(GUIFactory.getButtonText("Schließen", pEvent -> getDialog().dispatchEvent(new WindowEvent(getDialog(),
				WindowEvent.WINDOW_CLOSING))));
		JPanel lInhalt = new JPanel(new BorderLayout());
		// buildGuiPanel can throw, which is why the constructor declares Exception.
		lInhalt.add(pController.buildGuiPanel(), BorderLayout.CENTER);
		lInhalt.add(lKnoepfe, BorderLayout.SOUTH);
		iDialog.setContentPane(lInhalt);
		// The handler receives this display and reads its controller on every event, so the events
		// stop reaching the controller once cleanUp has nulled it.
		iDialog.addWindowListener(new BasicDisplayWindowHandler(this));
		// Packing before center lets the dialog be centred at its final size.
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
		// The register is reactivated only when the application has a main frame; otherwise
		// closing stops here.
		if (Application.getInstance().getApplicationFrame() != null) {
			Application.getInstance().getApplicationFrame().aktiviereRegister();
		}
	}
}
