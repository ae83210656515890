/*
 * Runs construct() and then finished(), blocking the caller until both are done. On the event
 * dispatch thread the work goes to a DanProgressSwingWorker while a modal dialog blocks the
 * caller; on any other thread construct() runs directly with no dialog. The progress setters hand
 * each Swing update to the event queue; exceptions end up in iReturn instead of being thrown.
 */
package dan.gui.progressbar;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

import dan.controlling.basic.BasicController;
import dan.util.DanProgressView;

/**
 * Fuehrt construct() im Hintergrund aus und zeigt solange einen modalen Fortschrittsdialog, danach
 * finished(). startProgress() kehrt erst nach dem Ende zurueck; getReturn() liefert das Ergebnis oder
 * die aufgetretene Exception.
 */
public abstract class DanProgressRunner implements DanProgressView {

	protected final BasicController iController;
	protected final Window iWindow;
	/**
	 * Volatile because the working thread writes these fields and other threads read them.
	 */
	private volatile Object iReturn;
	private volatile boolean iCancelled;
	private volatile boolean iCanBeCancelled;
	private JDialog iDialog;
	private final JLabel iText = new JLabel(" ");
	private final JProgressBar iBar = new JProgressBar();
	private final JButton iCancel = new JButton("Abbrechen");

	public DanProgressRunner(BasicController pController, Window pOwner) {
		iController = pController;
		iWindow = pOwner;
	}

	public abstract void construct() throws Exception;

	/** Startet den Vorgang und wartet auf sein Ende */
	public void startProgress() {
		if (iController != null) {
			iController.setActiveProgressThread(this);
		}
		try {
			if (!EventQueue.isDispatchThread()) {
				runConstruct();
			} else {
				// The worker starts before setVisible, since setVisible on a modal dialog blocks
				// until the dialog is hidden, as closeProgress does.
				iDialog = buildDialog();
				new DanProgressSwingWorker(this).start();
				iDialog.setVisible(true);
			}
			// finished() is skipped when construct() stored an exception; one thrown by finished()
			// itself replaces the result.
			if (!(iReturn instanceof Exception)) {
				finished();
			}
		} catch (Exception pEx) {
			iReturn = pEx;
		} finally {
			iDialog = null;
			// Clears the registration only if no other runner has replaced this one meanwhile.
			if (iController != null && iController.getActiveProgressThread() == this) {
				iController.setActiveProgressThread(null);
			}
		}
	}

	/** Nach fehlerfreiem construct(), im Thread des Aufrufers von startProgress(): Unterklassen zeigen hier das Ergebnis an */
	public void finished() throws Exception {
	}

	void runConstruct() {
		try {
			construct();
		} catch (Exception pEx) {
			iReturn = pEx;
		} catch (Throwable pEx) {
			// Errors are wrapped so the instanceof Exception check in startProgress also treats
			// them as failure.
			iReturn = new Exception(pEx);
		}
	}

	void closeProgress() {
		if (iDialog != null) {
			iDialog.setVisible(false);
			iDialog.dispose();
		}
	}

	private JDialog buildDialog() {
		JDialog lDialog = new JDialog(iWindow, "Bitte warten ...", JDialog.DEFAULT_MODALITY_TYPE);
		// The close button cannot hide the dialog and so release the caller before the work ends.
		lDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		iBar.setIndeterminate(true);
		// Picks up setCanBeCancelled calls made before the dialog exists.
		iCancel.setVisible(iCanBeCancelled);
		iCancel.addActionListener(pEvent -> iCancelled = true);
		JPanel lPanel = new JPanel(new BorderLayout(5, 5));
		lPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		lPanel.add(iText, BorderLayout.NORTH);
		lPanel.add(iBar, BorderLayout.CENTER);
		lPanel.add(iCancel, BorderLayout.SOUTH);
		lDialog.setContentPane(lPanel);
		lDialog.setSize(360, 130);
		lDialog.setLocationRelativeTo(iWindow);
		return lDialog;
	}

	/** Ergebnis (setReturn) oder die in construct() aufgetretene Exception */
	public Object getReturn() {
		return iReturn;
	}

	public void setReturn(Object pReturn) {
		iReturn = pReturn;
	}

	/** Fortschrittsdialog waehrend des Laufs, sonst der Besitzer */
	public Window getWindow() {
		// Reads the field once so the null check and the return use the same value.
		JDialog lDialog = iDialog;
		return lDialog != null ? lDialog : iWindow;
	}

	@Override
	public boolean isCancelled() {
		return iCancelled;
	}

	@Override
	public void setCanBeCancelled(boolean pCanBeCancelled) {
		iCanBeCancelled = pCanBeCancelled;
		// The flag is kept for a dialog built later; the button itself is changed on the event
		// queue.
		EventQueue.invokeLater(() -> iCancel.setVisible(pCanBeCancelled));
	}

	@Override
	public void setDisplayText(String pText) {
		EventQueue.invokeLater(() -> iText.setText(pText));
	}

	@Override
	public void setMaxValue(int pMax) {
		EventQueue.invokeLater(() -> {
			// Leaves the indeterminate mode set in buildDialog once a maximum is known.
			iBar.setIndeterminate(false);
			iBar.setMaximum(pMax);
		});
	}

	/** Wie setMaxValue; pShowRemainingTime: verbleibende Zeit anzeigen */
	public void setMaxValueWithoutRemainingTime(int pMax, boolean pShowRemainingTime) {
		setMaxValue(pMax);
		EventQueue.invokeLater(() -> iBar.setStringPainted(pShowRemainingTime));
	}

	@Override
	public void setValue(int pValue) {
		EventQueue.invokeLater(() -> iBar.setValue(pValue));
	}
}
