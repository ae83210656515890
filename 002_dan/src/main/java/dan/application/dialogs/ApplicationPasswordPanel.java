/*
 * Modal dialog in which the logged-in user changes their own password, using one field for the old
 * password and two for the new one. OK runs aendern, which looks up the employee by the current
 * user's initials and compares the hash of the upper-cased old entry with the stored value. It
 * then checks the new entry and saves its hash through TransactionHandler. Each rejected case and
 * each exception is shown in red in the message label, and the dialog stays open.
 */
package dan.application.dialogs;

import java.awt.Color;

import dan.application.Application;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.database.DanConnection;
import dan.gui.DanButton;
import dan.gui.DanDialog;
import dan.gui.DanLabel;
import dan.gui.DanPanel;
import dan.gui.DanPasswordField;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.Mitarbeiter;
import dan.stammdaten.businessObjects.TransactionHandler;

/**
 * Aendern des eigenen Kennworts: altes Kennwort, neues zweimal; gespeichert wird der Hash.
 */
public class ApplicationPasswordPanel extends DanDialog {

	private final Application iApplication;
	private final DanPasswordField iAlt = GUIFactory.getFieldPasswort(160, null);
	private final DanPasswordField iNeu = GUIFactory.getFieldPasswort(160, null);
	private final DanPasswordField iNeu2 = GUIFactory.getFieldPasswort(160, null);
	/**
	 * Starts as a single space rather than empty text, so the row already has text height when the
	 * dialog is first packed.
	 */
	private final DanLabel iMessage = GUIFactory.getLabelWithout(" ");

	public ApplicationPasswordPanel(Application pApplication) {
		super(pApplication.getOwner(), "Kennwort ändern", true);
		iApplication = pApplication;
		DanButton lOk = GUIFactory.getButtonText("OK", pEvent -> aendern());
		DanButton lAbbrechen = GUIFactory.getButtonText("Abbrechen", pEvent -> closeDialog());
		DanPanel lPanel = GUIFactory.getPanel();
		lPanel.setMarginRightColumnNr(1);
		lPanel.addToPanel(GUIFactory.getLabel("Altes Kennwort:"), 0, 0);
		lPanel.addToPanel(iAlt, 1, 0, DanPanel.HORIZONTAL);
		lPanel.addToPanel(GUIFactory.getLabel("Neues Kennwort:"), 0, 1);
		lPanel.addToPanel(iNeu, 1, 1, DanPanel.HORIZONTAL);
		lPanel.addToPanel(GUIFactory.getLabel("Wiederholung:"), 0, 2);
		lPanel.addToPanel(iNeu2, 1, 2, DanPanel.HORIZONTAL);
		lPanel.addToPanel(iMessage, 0, 3, 2, DanPanel.HORIZONTAL);
		lPanel.setMarginBottomRowNrColumnNr(4);
		lPanel.addToPanel(lOk, 0, 4);
		lPanel.addToPanel(lAbbrechen, 1, 4);
		setContentPane(lPanel);
		getDialog().pack();
		center();
	}

	private void aendern() {
		DanConnection lConnection = iApplication.getDanConnection();
		// Both the check and the new value are hashed in upper case, so passwords compare without
		// regard to case; "abc" and "ABC" give the same hash.
		String lAlt = new String(iAlt.getPassword());
		String lNeu = new String(iNeu.getPassword());
		try {
			Mitarbeiter lMitarbeiter = Mitarbeiter.queryMitarbeiterMitHandzeichen(lConnection, lConnection.getCurrentUser().getHandzeichen());
			// The stored value of the employee found by the current user's initials is what the
			// hash of the old entry must equal.
			if (!lConnection.buildPasswordHash(lAlt.toUpperCase()).equals(lMitarbeiter.getKennwort())) {
				fehler("Das alte Kennwort ist falsch.");
			} else if (lNeu.isEmpty() || !lNeu.equals(new String(iNeu2.getPassword()))) {
				fehler("Die neuen Kennwörter stimmen nicht überein.");
			} else if (lNeu.equalsIgnoreCase(lMitarbeiter.getHandzeichen())) {
				fehler("Das Kennwort darf nicht dem Handzeichen entsprechen.");
			} else {
				lMitarbeiter.setKennwort(lConnection.buildPasswordHash(lNeu.toUpperCase()));
				// The dialog closes only if the save returns normally; a failing save goes to the
				// catch, and its message is shown while the dialog stays open.
				TransactionHandler.save(lMitarbeiter);
				closeDialog();
			}
		} catch (Exception pEx) {
			ErrorHandling.printStackTraceOfException(pEx);
			fehler(ErrorHandling.getExceptionMessage(pEx));
		}
	}

	/**
	 * Packs again so that a longer message fits.
	 */
	private void fehler(String pText) {
		iMessage.setForeground(Color.RED);
		iMessage.setText(pText);
		getDialog().pack();
	}
}
