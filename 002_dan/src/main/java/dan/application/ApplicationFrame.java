/*
 * Main window: it builds the menu bar, toolbar, register area and status line, and tracks which
 * register and which controller are active. Selecting a register deactivates the old register's
 * controller and activates the new one. Closing the window, logging out and changing the client
 * all go through closeAllMasken, which stops as soon as one mask stays open.
 */
package dan.application;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.WindowConstants;

import dan.controlling.AbstractController;
import dan.controlling.DanController.FIXED_TAG;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicDisplayTab;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.controlling.errorInfoHandling.ErrorInfoHandling;
import dan.database.User;
import dan.gui.DanFrame;
import dan.gui.tabs.DanBasicDisplayTab;
import dan.util.logging.DanLogger;

/**
 * Hauptfenster: Menue, Werkzeugleiste und die geoeffneten Masken als Register.
 * Das Menue "Masken" wird aus dan/resources/masken.properties aufgebaut
 * (maske.NN.titel / maske.NN.controller, nach NN sortiert).
 */
public class ApplicationFrame extends DanFrame {

	public static final String YES_OPTION = ErrorInfoHandling.YES_OPTION;
	public static final String NO_OPTION = ErrorInfoHandling.NO_OPTION;
	public static final String OK_OPTION = ErrorInfoHandling.OK_OPTION;
	public static final String SAVE_OPTION = ErrorInfoHandling.SAVE_OPTION;
	public static final String CANCEL_OPTION = ErrorInfoHandling.CANCEL_OPTION;

	private static final String MASKEN_RESOURCE = "dan/resources/masken.properties";

	private final Application iApplication;
	private final ApplicationToolbar iToolbar;
	private final DanBasicDisplayTab iTabs = new DanBasicDisplayTab();
	private final JLabel iStatus = new JLabel(" ");
	private final JMenu iMaskenMenu = new JMenu("Masken");
	private final ApplicationControllerMessageHandler iMessageHandler = new ApplicationControllerMessageHandler();
	/**
	 * iController is the controller the application works with, and iActiveTab is the selected
	 * register. The two can differ after a dialog of a mask, see aktiviereRegister.
	 */
	private BasicController iController;
	private BasicDisplayTab iActiveTab;

	public ApplicationFrame(Application pApplication) {
		iApplication = pApplication;
		iToolbar = new ApplicationToolbar(this);
		// The window never closes by itself; windowClosing calls exit, which may keep it open.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent pEvent) {
				exit();
			}
		});
		setJMenuBar(buildMenuBar());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(iToolbar, BorderLayout.NORTH);
		getContentPane().add(iTabs, BorderLayout.CENTER);
		getContentPane().add(iStatus, BorderLayout.SOUTH);
		// Every change of the selected register runs tabSelected, including the change caused by
		// showMDIChild.
		iTabs.addChangeListener(pEvent -> tabSelected());
		setSize(new Dimension(1100, 750));
		setLocationRelativeTo(null);
	}

	private JMenuBar buildMenuBar() {
		JMenuBar lBar = new JMenuBar();
		JMenu lDatei = new JMenu("Datei");
		lDatei.add(item("Mandant wechseln", this::changeMandant));
		lDatei.add(item("Kennwort ändern", () -> iApplication.getPasswordFrame().show()));
		lDatei.addSeparator();
		lDatei.add(item("Abmelden", this::logout));
		lDatei.add(item("Beenden", this::exit));
		lBar.add(lDatei);
		buildMaskenMenu();
		lBar.add(iMaskenMenu);
		JMenu lBerichte = new JMenu("Berichte");
		lBerichte.add(item("Wöchentliche Risikoerfassung", dan.danReport.util.DanRWoechentlicheRisikoerfassungReport264342::start));
		lBerichte.add(item("Jahresübersicht Rechnungspositionen", dan.danReport.util.jahresabrechnung.BewohnerEmpfaengerPositionenReport::start));
		lBar.add(lBerichte);
		JMenu lExtras = new JMenu("Extras");
		lExtras.add(item("Datenbank prüfen", () -> iApplication.getDatenbankPruefenFrame().show()));
		lExtras.add(item("Datenbank-Statistiken aktualisieren", () -> iApplication.getDatenbankAktualisierenFrame().show()));
		lExtras.add(item("Datensicherung", () -> iApplication.getDatensicherungFrame().show()));
		lBar.add(lExtras);
		JMenu lHilfe = new JMenu("Hilfe");
		lHilfe.add(item("Info", () -> iApplication.getInfoFrame().show()));
		lBar.add(lHilfe);
		return lBar;
	}

	private static JMenuItem item(String pText, Runnable pAction) {
		JMenuItem lItem = new JMenuItem(pText);
		lItem.addActionListener(pEvent -> pAction.run());
		return lItem;
	}

	private void buildMaskenMenu() {
		Properties lProperties = new Properties();
		// A missing resource leaves the Masken menu empty. Read errors are logged and leave the
		// menu empty or only partly filled.
		try (InputStream lIn = ApplicationFrame.class.getClassLoader().getResourceAsStream(MASKEN_RESOURCE)) {
			if (lIn != null) {
				lProperties.load(new java.io.InputStreamReader(lIn, java.nio.charset.StandardCharsets.UTF_8));
			}
		} catch (Exception pEx) {
			ErrorHandling.printStackTraceOfException(pEx);
		}
		// Prefixes sort as strings, so the numbers need equal width: maske.02 comes before
		// maske.10, but maske.2 would come after maske.10.
		TreeMap<String, String> lSorted = new TreeMap<>();
		for (String lKey : lProperties.stringPropertyNames()) {
			if (lKey.endsWith(".controller")) {
				// Strips the suffix, so maske.05.controller becomes maske.05, under which the
				// .titel entry is then looked up.
				lSorted.put(lKey.substring(0, lKey.length() - ".controller".length()), lProperties.getProperty(lKey));
			}
		}
		for (String lPrefix : lSorted.keySet()) {
			try {
				Class<?> lClass = Class.forName(lSorted.get(lPrefix));
				// Without a title entry, the class's simple name is shown. Only a missing class is
				// logged and skipped; asSubclass throws ClassCastException for a class that is not
				// a BasicController.
				addMaske(lProperties.getProperty(lPrefix + ".titel", lClass.getSimpleName()), lClass.asSubclass(BasicController.class));
			} catch (ClassNotFoundException pEx) {
				DanLogger.getLogger().warn("Maske {} nicht im Programm: {}", lPrefix, pEx.getMessage());
			}
		}
	}

	/** Fuegt dem Menue "Masken" einen Eintrag hinzu, der die Maske als Register oeffnet */
	public void addMaske(String pTitel, Class<? extends BasicController> pController) {
		// No controller is created here; the class is handed to the launcher only when the entry
		// is clicked.
		iMaskenMenu.add(item(pTitel, () -> ApplicationProgrammLauncher.start(pController, false)));
	}

	public ApplicationToolbar getToolbar() {
		return iToolbar;
	}

	public DanBasicDisplayTab getDanBasicDisplayTab() {
		return iTabs;
	}

	public ApplicationControllerMessageHandler getControllerMessageHandler() {
		return iMessageHandler;
	}

	public BasicController getController() {
		return iController;
	}

	public void setController(BasicController pController) {
		iController = pController;
		// The application is told as well, so both report the same controller, and null clears it
		// in both.
		iApplication.setController(pController);
	}

	/** Nach einem Dialog einer Maske: Werkzeugleiste und Daten gehoeren wieder der Maske des gewaehlten Registers */
	public void aktiviereRegister() {
		// Re-activates only when the selected register's controller is not already current, so the
		// mask in front is not activated again.
		if (iActiveTab != null && iActiveTab.getController() != null && iActiveTab.getController() != iController) {
			iActiveTab.getController().displayActivate();
		}
	}

	/** Zeigt eine Maske als Register und waehlt es aus */
	public void showMDIChild(BasicDisplayTab pTab) {
		// closeAllMasken never closes index 0. A register tagged ERSTES is placed right behind it
		// at index 1; all others go at the end.
		if (pTab.getFixedTag() == FIXED_TAG.ERSTES) {
			iTabs.insertTab(pTab.getTabName(), null, pTab.getPanel(), null, 1);
		} else {
			iTabs.addTab(pTab.getTabName(), pTab.getPanel());
		}
		iTabs.setSelectedComponent(pTab.getPanel());
	}

	public void removeMDIChild(BasicDisplayTab pTab) {
		// Clearing iActiveTab first means that a selection change caused by the removal finds no
		// old register, so the removed controller is not deactivated.
		if (iActiveTab == pTab) {
			iActiveTab = null;
			setController(null);
		}
		iTabs.remove(pTab.getPanel());
	}

	public void updateMDIChildTitle(BasicDisplayTab pTab) {
		int lIndex = iTabs.indexOfComponent(pTab.getPanel());
		if (lIndex >= 0) {
			iTabs.setTitleAt(lIndex, pTab.getTabName());
		}
	}

	/**
	 * Maps a component back to its register through the client property stored under
	 * BasicDisplayTab.class. Anything that is not a DanPanel child of the register area, including
	 * null, gives null.
	 */
	private BasicDisplayTab findTab(Component pComponent) {
		for (Component lComponent : iTabs.getComponents()) {
			if (lComponent == pComponent && lComponent instanceof dan.gui.DanPanel) {
				Object lTab = ((dan.gui.DanPanel) lComponent).getClientProperty(BasicDisplayTab.class);
				if (lTab instanceof BasicDisplayTab) {
					return (BasicDisplayTab) lTab;
				}
			}
		}
		return null;
	}

	private void tabSelected() {
		BasicDisplayTab lNew = findTab(iTabs.getSelectedComponent());
		// Repeated events for the same register do nothing, so controllers are not activated
		// twice.
		if (lNew == iActiveTab) {
			return;
		}
		BasicDisplayTab lOld = iActiveTab;
		iActiveTab = lNew;
		// The old controller is deactivated before the new one is activated; each side then fires
		// its register change.
		if (lOld != null && lOld.getController() != null) {
			lOld.getController().displayDeactivate();
			lOld.fireTabChanged();
		}
		if (lNew != null) {
			lNew.getController().displayActivate();
			lNew.fireTabChanged();
		} else {
			setController(null);
		}
	}

	/** Schliesst alle Masken (mit Rueckfrage bei ungespeicherten Daten); false, wenn eine offen bleibt */
	public boolean closeAllMasken() {
		// Walks from the last register down to index 1, so registers removed while closing do not
		// shift those still to visit. For example, with registers 0 to 3, if mask 2 stays open, 3
		// is closed, 1 is never asked and the result is false.
		for (int i = iTabs.getTabCount() - 1; i > 0; i--) {
			BasicDisplayTab lTab = findTab(iTabs.getComponentAt(i));
			if (lTab != null && lTab.getController() != null) {
				BasicController lController = lTab.getController();
				lController.requestForClose(lController::displayCloseWithWrappedException);
				// isCleanUp is false after the request when the mask stayed open, for example
				// because the user cancelled over unsaved data.
				if (!lController.isCleanUp()) {
					return false;
				}
			}
		}
		return true;
	}

	private void changeMandant() {
		// The client dialog appears only after every mask has closed.
		if (closeAllMasken()) {
			iApplication.getMandantFrame().show();
		}
	}

	/** Abmelden: Masken schliessen, Verbindung trennen und wieder anmelden lassen */
	public void logout() {
		if (!closeAllMasken()) {
			return;
		}
		// A failure while disconnecting is logged and the logout continues: the window is hidden
		// and the login dialog started.
		try {
			iApplication.closeAndDisconnectDanConnection();
		} catch (Exception pEx) {
			ErrorHandling.printStackTraceOfException(pEx);
		}
		setVisible(false);
		iApplication.startLoginDialog();
	}

	/** Beenden nach Rueckfrage */
	public void exit() {
		// The masks are closed before the exit question is asked. The process ends only when both
		// succeed, and only after the connection is closed.
		if (closeAllMasken() && Application.ggfBeendenQuestion()) {
			try {
				iApplication.closeAndDisconnectDanConnection();
			} catch (Exception pEx) {
				ErrorHandling.printStackTraceOfException(pEx);
			}
			Application.systemExit(0);
		}
	}

	/** Schluessel gezogen: abmelden */
	public void keyRemovedEvent() {
		// Takes the same path as logout, so a mask that refuses to close keeps the session open.
		logout();
	}

	/** Statuszeile und Startseite nach Benutzer- oder Mandantenwechsel */
	public void refreshUser() {
		User lUser = iApplication.getCurrentUser();
		if (lUser == null) {
			iStatus.setText(" ");
		} else {
			// For example, a user with a current client is shown as "Benutzer: <user>   Mandant:
			// <client>", using the string forms of both.
			iStatus.setText("Benutzer: " + lUser + (lUser.getCurrentMandant() == null ? "" : "   Mandant: " + lUser.getCurrentMandant()));
		}
		iTabs.getDanDesktopPane().changeDesktopToCurrentLicence();
	}

	public String showYesNoMessageBox(String pBody, String pTitle) {
		// AbstractController takes the title before the body, the reverse of this method's
		// parameters.
		return AbstractController.showYesNoMessageBox(pTitle, pBody, this);
	}

	void showInformation(String pMessage) {
		AbstractController.showInformationMessageBox(pMessage, this);
	}
}
