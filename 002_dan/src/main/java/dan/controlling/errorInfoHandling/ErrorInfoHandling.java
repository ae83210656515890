/*
 * Shows modal option-pane dialogs built from DanDialogOptions and returns the chosen option. A
 * call from any other thread is passed to the event dispatch thread and waits there for the
 * answer. The shorthand methods use one OK button and type 0, which maps to an information
 * message.
 */
package dan.controlling.errorInfoHandling;

import java.awt.EventQueue;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Zeigt Meldungen (Information, Warnung, Frage, Fehler) als modale Dialoge an.
 */
public class ErrorInfoHandling {

	public static final String YES_OPTION = "Ja";
	public static final String NO_OPTION = "Nein";
	public static final String OK_OPTION = "OK";
	public static final String SAVE_OPTION = "Speichern";
	public static final String CANCEL_OPTION = "Abbrechen";

	/**
	 * Zeigt die Meldung und liefert den gewaehlten Knopf. Wird das Fenster ohne Auswahl geschlossen,
	 * gilt der letzte Knopf (Abbrechen bzw. Nein bzw. OK).
	 */
	public static Object showDanMessageBox(final DanDialogOptions pOptions) {
		// Swing must be used on the event dispatch thread; invokeAndWait blocks the caller until
		// the recursive call there has stored its result.
		if (!EventQueue.isDispatchThread()) {
			final AtomicReference<Object> lResult = new AtomicReference<>();
			try {
				EventQueue.invokeAndWait(() -> lResult.set(showDanMessageBox(pOptions)));
			} catch (Exception pEx) {
				// An interruption or a failure inside the dialog is wrapped unchecked, so callers
				// need no throws clause.
				throw new RuntimeException(pEx);
			}
			return lResult.get();
		}
		Object[] lOptions = pOptions.getOptions();
		if (lOptions == null || lOptions.length == 0) {
			// The fallback guarantees a first and a last element for the lookups below.
			lOptions = new Object[] { OK_OPTION };
		}
		JOptionPane lPane = new JOptionPane(pOptions.getMessage(), toOptionPaneType(pOptions.getMessageType()),
				JOptionPane.DEFAULT_OPTION, pOptions.getIcon(), lOptions,
				pOptions.getInitialValue() != null ? pOptions.getInitialValue() : lOptions[0]);
		JDialog lDialog = lPane.createDialog(pOptions.getOwner(), pOptions.getTitle());
		lDialog.setResizable(true);
		// createDialog makes a modal dialog, so this call blocks until the user closes it.
		lDialog.setVisible(true);
		lDialog.dispose();
		// Holds the clicked option, or null when the window was closed without a choice.
		Object lValue = lPane.getValue();
		for (Object lOption : lOptions) {
			// equals matching returns the caller's own option object. For example, with options
			// {YES, NO, CANCEL} and the window closed without a click, nothing matches and CANCEL
			// is returned.
			if (lOption.equals(lValue)) {
				return lOption;
			}
		}
		return lOptions[lOptions.length - 1];
	}

	public static void showDanMessageBoxOk(String pMessage, String pTitle, Window pOwner) {
		showDanMessageBox(new DefaultDanDialogOptions(pOwner, pMessage, pTitle, 0, null, new Object[] { OK_OPTION }, OK_OPTION, null));
	}

	public static void showInformationMessageBox(String pTitle, String pMessage, Window pOwner) {
		// The parameter order differs: the title comes first here and the message first in
		// showDanMessageBoxOk.
		showDanMessageBoxOk(pMessage, pTitle, pOwner);
	}

	private static int toOptionPaneType(int pType) {
		switch (pType) {
		case 1:
			return JOptionPane.WARNING_MESSAGE;
		case 2:
		case 3:
			return JOptionPane.QUESTION_MESSAGE;
		case 4:
			return JOptionPane.ERROR_MESSAGE;
		default:
			// Any unlisted type, including the 0 used by showDanMessageBoxOk, is shown as
			// information.
			return JOptionPane.INFORMATION_MESSAGE;
		}
	}
}
