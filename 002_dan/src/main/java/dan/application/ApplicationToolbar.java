/*
 * Builds the main window's tool bar. Navigation and data buttons pass their click to whichever
 * BasicController the frame reports as current at that moment, while the user, mail, KIM,
 * connector and news buttons act on the frame directly. ApplicationToolbarStatus writes the
 * enabled and visible state of the controller buttons from outside, through the package-visible
 * fields and the active status kept here. The constructor leaves all of those buttons disabled.
 */
package dan.application;

import java.awt.event.ActionListener;
import java.util.function.Consumer;

import javax.swing.JToolBar;

import dan.controlling.basic.BasicController;
import dan.gui.DanButton;
import dan.gui.GUIFactory;
import dan.zippzapp.telematik.TelematikController;

/**
 * Werkzeugleiste des Hauptfensters; die Knoepfe wirken auf den aktiven Controller.
 */
public class ApplicationToolbar extends JToolBar {

	private final ApplicationFrame iFrame;
	/**
	 * Package-visible so that ApplicationToolbarStatus can enable, disable, show and retitle these
	 * buttons directly.
	 */
	final DanButton iFirst;
	final DanButton iPrevious;
	final DanButton iNext;
	final DanButton iLast;
	final DanButton iNew;
	final DanButton iSave;
	final DanButton iDelete;
	final DanButton iRequery;
	final DanButton iPrint;
	final DanButton iUebernahme;
	final DanButton iAmpel;
	final DanButton iBenutzerwechsel;
	private final DanButton iMail;
	private final DanButton iKIM;
	private final DanButton iKonnektor;
	private final DanButton iNewsTicker;
	/**
	 * The status whose flags the buttons currently mirror; it is null when no status is active,
	 * for example after disableStatus.
	 */
	private ApplicationToolbarStatus iActiveStatus;
	private String iNewsText;

	public ApplicationToolbar(ApplicationFrame pFrame) {
		iFrame = pFrame;
		setFloatable(false);
		iFirst = add("first.gif", GUIFactory.getResourceString("toolbar.firstButton.tooltip"), BasicController::first);
		iPrevious = add("previous.gif", GUIFactory.getResourceString("toolbar.previousButton.tooltip"), BasicController::previous);
		iNext = add("next.gif", GUIFactory.getResourceString("toolbar.nextButton.tooltip"), BasicController::next);
		iLast = add("last.gif", GUIFactory.getResourceString("toolbar.lastButton.tooltip"), BasicController::last);
		addSeparator();
		iNew = add("new.gif", "Neu", BasicController::newData);
		iSave = add("save.gif", "Speichern", pController -> pController.save(false));
		iDelete = add("delete.gif", "Löschen", BasicController::delete);
		iRequery = add("refresh.png", ApplicationToolbarStatus.TT_TEXT[ApplicationToolbarStatus.TT_NORMAL],
				pController -> pController.reloadAndRequeryMaske(null));
		iPrint = add("print.gif", "Drucken", BasicController::printDetailData);
		iUebernahme = add("uebernahme.gif", "Übernehmen", BasicController::doUebernahme);
		iAmpel = add("ampel.gif", "Ampel", pController -> pController.updateMask());
		addSeparator();
		iBenutzerwechsel = button("benutzer.gif", "Benutzer wechseln", pEvent -> iFrame.logout());
		iMail = button("mail.gif", "Interne Mail", pEvent -> iFrame.showInformation("Es liegt keine neue interne Mail vor."));
		iKIM = button("kim.gif", "KIM-Mail", pEvent -> ApplicationProgrammLauncher.start(TelematikController.class, false));
		iKonnektor = button("konnektor.gif", "Konnektor", pEvent -> iFrame.showInformation("Kein Konnektor eingerichtet."));
		iNewsTicker = button("news.gif", "Neuigkeiten", pEvent -> iFrame.showInformation(iNewsText));
		// These optional buttons start hidden. KIM, connector and news are shown through their
		// setters, and Uebernahme through the active status.
		for (DanButton lButton : new DanButton[] { iKIM, iKonnektor, iNewsTicker, iUebernahme }) {
			lButton.setVisible(false);
		}
		// Every controller button starts disabled and Uebernahme stays hidden until a status is
		// restored.
		ApplicationToolbarStatus.applyDisabled(this);
	}

	/**
	 * Looks up the frame's controller at click time, not at build time, so the button always acts
	 * on the current register; with no controller the click does nothing.
	 */
	private DanButton add(String pImage, String pToolTip, Consumer<BasicController> pAction) {
		return button(pImage, pToolTip, pEvent -> {
			BasicController lController = iFrame.getController();
			if (lController != null) {
				pAction.accept(lController);
			}
		});
	}

	/**
	 * Each button is appended as it is created, so the order of the constructor calls is the
	 * left-to-right order on the bar.
	 */
	private DanButton button(String pImage, String pToolTip, ActionListener pListener) {
		DanButton lButton = GUIFactory.getButtonImage(pImage, pToolTip, pListener);
		add(lButton);
		return lButton;
	}

	ApplicationToolbarStatus getActiveStatus() {
		return iActiveStatus;
	}

	void setActiveStatus(ApplicationToolbarStatus pStatus) {
		iActiveStatus = pStatus;
	}

	/**
	 * Clicks only when the button is both enabled and visible, so a hidden or disabled delete is
	 * never triggered this way.
	 */
	public void clickDeleteButtonWhenUsable() {
		if (iDelete.isEnabled() && iDelete.isVisible()) {
			iDelete.doClick();
		}
	}

	public void setMailButtonEnabled(boolean pEnabled) {
		iMail.setEnabled(pEnabled);
	}

	public void setMailImageNew() {
		iMail.setIcon(GUIFactory.getIconNoException("mail_new.gif"));
	}

	public void setMailImageNormal() {
		iMail.setIcon(GUIFactory.getIconNoException("mail.gif"));
	}

	public void setKIMButtonVisible(boolean pVisible) {
		iKIM.setVisible(pVisible);
	}

	public void setKIMButtonEnabled(boolean pEnabled) {
		iKIM.setEnabled(pEnabled);
	}

	public void setKIMMailImageNew() {
		iKIM.setIcon(GUIFactory.getIconNoException("kim_new.gif"));
	}

	public void setKIMMailImageNormal() {
		iKIM.setIcon(GUIFactory.getIconNoException("kim.gif"));
	}

	public void setKonnektorButtonVisible(boolean pVisible) {
		iKonnektor.setVisible(pVisible);
	}

	public void setKonnektorButtonEnabled(boolean pEnabled) {
		iKonnektor.setEnabled(pEnabled);
	}

	public void setNewsTickerButtonVisible(boolean pVisible) {
		iNewsTicker.setVisible(pVisible);
	}

	/** Text der Neuigkeiten; ohne Neuigkeiten (null) ist der Knopf nicht sichtbar */
	public void setNewsTickerText(String pText) {
		iNewsText = pText;
		// Example: null hides the button; any non-null text shows it and becomes the message shown
		// on click.
		iNewsTicker.setVisible(pText != null);
	}
}
