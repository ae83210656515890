package dan.stammdaten.adressen;

import dan.controlling.basic.BasicController;
import dan.gui.DanButton;
import dan.gui.DanPanel;
import dan.gui.DanTextField;
import dan.gui.GUIFactory;
import dan.util.email.DanEmailUtil;

/** Knopf neben einem E-Mail-Feld: oeffnet eine neue Nachricht an die Adresse im E-Mail-Programm. */
public class WBMailSendHandler {

	private final BasicController iController;
	private final DanTextField iEMailFeld;

	public WBMailSendHandler(BasicController pController, DanTextField pEMailFeld) {
		iController = pController;
		iEMailFeld = pEMailFeld;
	}

	/** Das Feld mit dem Knopf "E-Mail senden" rechts daneben */
	public DanPanel buildMailPanel() {
		DanPanel lPanel = GUIFactory.getPanelSub();
		DanButton lButton = GUIFactory.getButtonImage("mail.gif", "E-Mail senden", GUIFactory.STANDARD_FIELD_HEIGHT, pEvent -> sendeMail());
		// Field "PERS_EMAIL" gives button "PERS_EMAILSenden"; an unnamed field gives
		// "EMailSenden". The field must be named before this call.
		lButton.setName(iEMailFeld.getName() == null ? "EMailSenden" : iEMailFeld.getName() + "Senden");
		lPanel.addToPanel(iEMailFeld, 0, 0, 1, DanPanel.HORIZONTAL);
		lPanel.addToPanel(lButton, 1, 0);
		return lPanel;
	}

	/** Uebergibt die Adresse (ohne Adresse eine leere Nachricht) an das E-Mail-Programm */
	private void sendeMail() {
		// Errors from opening the mail program are shown by the controller.
		DanEmailUtil.doMailTo(iEMailFeld.getText(), null, iController::findAndShowErrorMessage);
	}
}
