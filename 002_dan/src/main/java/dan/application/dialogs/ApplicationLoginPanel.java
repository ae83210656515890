/*
 * Login dialog. login connects with the entered Handzeichen and password, runs the version and
 * database administration checks, shows the main frame, then the Mandant choice and, if requested,
 * the password change. The iLoggingIn flag marks a running login so that acceptsLogin can report
 * it, and getUsername and getPassword expose the typed credentials. Closing the window or pressing
 * Beenden ends the program.
 */
package dan.application.dialogs;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.WindowConstants;

import dan.application.Application;
import dan.application.ApplicationFrame;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.database.DanConnection;
import dan.gui.DanButton;
import dan.gui.DanDialog;
import dan.gui.DanLabel;
import dan.gui.DanPanel;
import dan.gui.DanPasswordField;
import dan.gui.DanTextField;
import dan.gui.GUIFactory;
import dan.util.logging.DanLogger;

/**
 * Anmeldung mit Handzeichen und Kennwort (geprueft gegen die Mitarbeiter-Tabelle), danach
 * Versionspruefung, Wahl des Mandanten und das Hauptfenster.
 */
public class ApplicationLoginPanel extends DanDialog {

	private final DanTextField iHandzeichen = GUIFactory.getFieldText(160, null);
	private final DanPasswordField iPassword = GUIFactory.getFieldPasswort(160, null);
	private final DanLabel iMessage = GUIFactory.getLabelWithout(" ");
	private final boolean iKennwortAendern;
	private boolean iLoggingIn;

	/** pKennwortAendern: nach der Anmeldung das Kennwort aendern lassen; pHandzeichen: vorbelegt */
	public ApplicationLoginPanel(Window pOwner, boolean pKennwortAendern, String pHandzeichen) {
		super(pOwner, Application.getProgramName() + " - Anmeldung", true);
		iKennwortAendern = pKennwortAendern;
		iHandzeichen.setName("Handzeichen");
		iPassword.setName("Kennwort");
		if (pHandzeichen != null) {
			iHandzeichen.setText(pHandzeichen);
		}
		DanButton lAnmelden = GUIFactory.getButtonText("Anmelden", pEvent -> login(iHandzeichen.getText().trim(),
				new String(iPassword.getPassword()), false));
		lAnmelden.setName("Anmelden");
		DanButton lBeenden = GUIFactory.getButtonText("Beenden", pEvent -> Application.systemExit(0));
		lBeenden.setName("Beenden");
		// Pressing Enter in the password field triggers the same action as the Anmelden button.
		iPassword.addActionListener(pEvent -> lAnmelden.doClick());
		DanPanel lPanel = GUIFactory.getPanel();
		lPanel.setMarginRightColumnNr(1);
		lPanel.addToPanel(GUIFactory.getLabel("Handzeichen:"), 0, 0);
		lPanel.addToPanel(iHandzeichen, 1, 0, DanPanel.HORIZONTAL);
		lPanel.addToPanel(GUIFactory.getLabel("Kennwort:"), 0, 1);
		lPanel.addToPanel(iPassword, 1, 1, DanPanel.HORIZONTAL);
		lPanel.addToPanel(iMessage, 0, 2, 2, DanPanel.HORIZONTAL);
		DanPanel lButtons = GUIFactory.getPanelSub();
		lButtons.addToPanel(lAnmelden, 0, 0);
		lButtons.addToPanel(lBeenden, 1, 0);
		lPanel.setMarginBottomRowNrColumnNr(3);
		lPanel.addToPanel(lButtons, 0, 3, 2, DanPanel.NONE);
		setContentPane(lPanel);
		// DO_NOTHING_ON_CLOSE together with the listener below makes the close box end the program
		// instead of just hiding the dialog.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent pEvent) {
				Application.systemExit(0);
			}
		});
		getDialog().getRootPane().setDefaultButton(lAnmelden);
		getDialog().pack();
		center();
	}

	/**
	 * Meldet an: Verbindung mit Handzeichen und Kennwort, Versionspruefung, Hauptfenster, Mandantenwahl.
	 * Ein Fehler wird im Dialog angezeigt, der Dialog bleibt offen.
	 */
	public void login(String pHandzeichen, String pPassword, boolean pPerSchluessel) {
		iLoggingIn = true;
		try {
			DanConnection lConnection = DanConnection.getDanConnection();
			lConnection.connect(pHandzeichen, pPassword);
			Application lApplication = Application.getInstance();
			// The connection is set on the application before the checks run; if a check throws,
			// it stays set and the dialog shows the error.
			lApplication.setDanConnection(lConnection);
			Application.checkVersion(lConnection);
			lApplication.checkDatenbankadministration();
			ApplicationFrame lFrame = lApplication.getApplicationFrame();
			// The main frame is created only on the first successful login and is reused after
			// that.
			if (lFrame == null) {
				lFrame = new ApplicationFrame(lApplication);
				lApplication.setApplicationFrame(lFrame);
			}
			Window lWelcome = Application.getActiveMainFrame();
			Application.setActiveMainFrame(lFrame);
			// A previous active main window other than this frame is disposed only after the frame
			// has become the active one.
			if (lWelcome != null && lWelcome != lFrame) {
				lWelcome.dispose();
			}
			DanLogger.getLogger().info("Anmeldung " + pHandzeichen.toUpperCase() + (pPerSchluessel ? " per Schlüssel" : ""));
			// The dialog is hidden before the main frame and the Mandant choice appear, and it is
			// disposed only after all of them have been shown.
			setVisible(false);
			Application.refreshUser();
			lFrame.setVisible(true);
			lApplication.getMandantFrame().show();
			if (iKennwortAendern) {
				lApplication.getPasswordFrame().show();
			}
			dispose();
		} catch (Exception pEx) {
			ErrorHandling.printStackTraceOfException(pEx, false);
			displayText(ErrorHandling.getExceptionMessage(pEx), true);
			// On failure the dialog is shown again with the message in red; the finally block
			// clears iLoggingIn on both paths.
			setVisible(true);
		} finally {
			iLoggingIn = false;
		}
	}

	/** Zeigt eine Meldung im Dialog (pFehler: rot) */
	public void displayText(String pText, boolean pFehler) {
		iMessage.setForeground(pFehler ? Color.RED : Color.BLACK);
		iMessage.setText(pText);
		getDialog().pack();
	}

	/** Nimmt der Dialog gerade eine Anmeldung an (laeuft keine)? */
	public boolean acceptsLogin() {
		return !iLoggingIn;
	}

	public String getUsername() {
		String lText = iHandzeichen.getText().trim();
		return lText.isEmpty() ? null : lText;
	}

	/** Das eingegebene Kennwort, wenn es zum Handzeichen pUsername gehoert */
	public String getPassword(String pUsername) {
		// The password is returned only when pUsername matches the typed Handzeichen ignoring
		// case, e.g. abc against a typed ABC; a null name, another name or an empty password field
		// gives null.
		if (pUsername == null || !pUsername.equalsIgnoreCase(getUsername())) {
			return null;
		}
		String lPassword = new String(iPassword.getPassword());
		return lPassword.isEmpty() ? null : lPassword;
	}
}
