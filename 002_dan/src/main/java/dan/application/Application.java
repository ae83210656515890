/*
 * Runs the desktop program's start-up and holds its global state in one lazily created singleton.
 * start() checks for maintenance, logs, cleans up, then calls getInstance(). The constructor
 * installs the default rights, mail, auto-start, user and key-reader handlers, and init() shows
 * the welcome frame and runs a start frame. The current DanConnection sits in an AtomicReference,
 * and connection listeners are told whenever it is set, the client changes or the connection is
 * closed. Static helpers answer read and modify rights checks, buffer changed GUI settings and
 * trees until flushModifiedValues writes them, and route key-reader events into login, key
 * assignment or logout depending on the active program and licence.
 */
package dan.application;

import dan.application.dialogs.ApplicationDatenbankPruefenPanel;
import dan.application.dialogs.ApplicationDatenbankStatistikenAktualisierenPanel;
import dan.application.dialogs.ApplicationDatensicherungPanel;
import dan.application.dialogs.ApplicationInfoPanel;
import dan.application.dialogs.ApplicationLoginPanel;
import dan.application.dialogs.ApplicationMandantPanel;
import dan.application.dialogs.ApplicationNewsTickerUtil;
import dan.application.dialogs.ApplicationPasswordPanel;
import dan.application.frame.DanAppFrameAutoStartHandler;
import dan.application.frame.DanAppFrameControllerHandler;
import dan.application.frame.DanAppFrameMailHandler;
import dan.application.frame.DanAppFrameOwnerHandler;
import dan.application.frame.DanAppFrameRightsHandler;
import dan.application.frame.DanAppFrameUserHandler;
import dan.application.sessions.DanWartungCheck;
import dan.bewegungsdaten.bewohner.BewohnerController;
import dan.bewegungsdaten.mail.MailController;
import dan.bewegungsdaten.wbkalender.WBKalenderController;
import dan.controlling.AbstractController;
import dan.controlling.DanFactory;
import dan.controlling.DanGarbageCollect;
import dan.controlling.SystemProperties;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.display.BasicDisplay;
import dan.controlling.basic.display.BasicDisplayFrame;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.controlling.errorInfoHandling.ErrorInfoHandling;
import dan.controlling.systemproperties.DSPDialogCloseBrake;
import dan.controlling.systemproperties.DSPWindowRepaint;
import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.controlling.systemproperties.customids.CustomID294509;
import dan.controlling.systemproperties.customids.CustomID311668;
import dan.controlling.systemproperties.customids.CustomID329595;
import dan.controlling.systemproperties.customids.CustomNewsTicker;
import dan.controlling.systemproperties.customids.CustomTitelExtension;
import dan.controlling.systemproperties.customids.CustomTitelExtensionDir;
import dan.database.DanConnection;
import dan.database.FunktionsRecht;
import dan.database.StammdatenQueryHandler;
import dan.database.User;
import dan.database.metaData.databaseCreation.DatabaseManipulator;
import dan.database.metaData.databaseCreation.DatabaseUpdate;
import dan.database.privileges.UserImpl;
import dan.exceptionHandling.DanLicenceException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.framework.DanNewFrameworkReference;
import dan.gui.DanDesktopPane;
import dan.gui.DanDialog;
import dan.gui.DanDialogReal;
import dan.gui.DanFrame;
import dan.gui.DanGUIElementSettings;
import dan.gui.DanJavaLogfilesCleanup;
import dan.gui.DanSumatraCacheDir;
import dan.gui.DanTempDir;
import dan.gui.GUIFactory;
import dan.gui.dantree.DanTreeReal;
import dan.gui.dantree.DanTreeSavingLoading;
import dan.gui.tabs.DanBasicDisplayTab;
import dan.keyreader.DanKeyReader;
import dan.keyreader.DanKeyReader_CachedThreadpool;
import dan.keyreader.events.DanKeyReaderListenerWithStatus;
import dan.keyreader.events.DanKeyReaderSchluessel;
import dan.keyreader.events.DanKeyReaderStatus;
import dan.project.ambulant.DanAmbulant;
import dan.project.licence.WBModuleLicenceTypes;
import dan.project.reporter.core.script.util.DanRScriptTyp;
import dan.shared.DanLicence;
import dan.shared.DanLicenceUtil;
import dan.shared.DanModule;
import dan.shared.DanModuleRegister;
import dan.shared.DanProgram;
import dan.shared.DanProgramLogoutData;
import dan.shared.DanUserAuthorization;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Benutzergruppe;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Mitarbeiter;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.Transaction;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMessageRecipient;
import dan.stammdaten.businessObjects.util.BenutzergruppenAutostartBit;
import dan.stammdaten.generic.BettenbelegungController;
import dan.touch.DanTouch;
import dan.touch.TBildschirmschonerPositionsTimer;
import dan.touch.TCache;
import dan.touch.TController;
import dan.touch.gui.TFrame;
import dan.util.ApplicationServerDBConnectionMode;
import dan.util.DanFile;
import dan.util.DanFilePath;
import dan.util.DanGraveDigger;
import dan.util.DanJavaVersion;
import dan.util.DanMethod;
import dan.util.DanNetwork;
import dan.util.DanRootDir;
import dan.util.DanRootDirApplication;
import dan.util.DanStartAutomatik;
import dan.util.DanUtil;
import dan.util.TKeyConnectKeyboard;
import dan.util.TMaske;
import dan.util.TMaskeHandler;
import dan.util.Uhr;
import dan.util.Version;
import dan.util.event.DanKeyboardFocusManager;
import dan.util.logging.DanLogger;
import dan.util.security.DanAESHandler;
import dan.util.telematik.CardTerminalUpdateHandler;
import dan.util.thread.DanSwingInvoker;
import dan.util.thread.DanSwingWorker;
import dan.util.weichen.WeichenBezeichnung;
import dan.util.win32native.DanDOSFileFactory;
import dan.zippzapp.pflegedok.PflegeDokController;
import dan.zippzapp.tagespflege.TagespflegeController;
import dan.zippzapp.telematik.TelematikController;
import dan.zippzapp.transparanz.TransparanzController;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Logger;

/**
 * Klasse um die Anwendung zu verwalten (Start mit Loginfenster).
 */
public class Application implements ActionListener, SystemProperties {
    // Lock zum Synchronisieren von Software- und Schluesselfach-Login
    public final static Object LOGIN_LOCK = new Object();
    private final static boolean DEBUG_STARTUP = false;
    /**
     * The static initializer below assigns each of these three bundles exactly once. A bundle
     * stays null if loading threw before it was reached.
     */
    private final static ResourceBundle resources;
    private final static ResourceBundle tResources; //touch Ressourcen
    private final static ResourceBundle appResources;

    static {

        // The bundles are loaded into locals first because a static final may be assigned only
        // once. The assignments after the try run whether loading succeeded or not. If the first
        // lookup throws, all three bundles end up null; if a later one throws, only the earlier
        // ones are set.
        ResourceBundle lResources = null;
        ResourceBundle ltResources = null;
        ResourceBundle lAppResources = null;
        try {
            lResources = AbstractController.getResourcesAbstract();
            ltResources = ResourceBundle.getBundle("dan.resources.tAbstractController");
            lAppResources = ResourceBundle.getBundle("dan.resources.application");
        } catch (Exception pEx) {
            // A loading failure is only logged, so class initialization still completes and the
            // class stays usable apart from the missing bundles.
            DanLogger.getLogger().error("Error loading static resources in Application, are resources added as library?");
        }
        resources = lResources;
        tResources = ltResources;
        appResources = lAppResources;
    }

    // Aktuelle DAN-Version
    public static final Version VERSION = Version.CURRENT_DAN_VERSION;

    public static String LIZENZ_PROPERTIES = "lizenz.properties";
    public static String TESTS_PROPERTIES = "JUnit/tests.properties";
    /**
     * The path is relative. getEnpClassLoader prefixes it with DanRootDir's main directory, while
     * the Rip and IdA paths are turned into file URLs exactly as written, that is, relative to the
     * working directory.
     */
    private static String APPLICATION_ENP_FILE_NAME = "lib/DanEnp.jar";
    /**
     * The matching getter creates this loader on first successful call. It is then reused for the
     * rest of the JVM's life.
     */
    private static ClassLoader iEnpClassLoader;
    public static String APPLICATION_RIP_FILE_NAME = "lib/DanRip.jar";
    private static ClassLoader iRipClassLoader;
    public static String APPLICATION_IDA_FILE_NAME = "lib/DanIdA.jar";
    private static ClassLoader iIdAClassLoader;
    public static String APPLICATION_DANLAUNCHER_FILE_NAME = "DanLauncher.exe";
    public static String APPLICATION_DTA_KOTR_PFAD = "KOTR";
    public static String APPLICATION_NEWS_PFAD = "NEWS";
    public static String DANTOUCH_LAUNCHER_FILE_NAME = "DanTouch.jar";
    public static String DANTOUCH_PFORTENAUSKUNFT_FILE_NAME = "DanTouchPfortenauskunft.jar";
    /**
     * start() passes one of these three launcher names to startUp, which uses it only in its start
     * log line.
     */
    public static String DAN_RISICARE_LAUNCHER_FILE_NAME = "DanRisicare.jar";
    public static String DAN_RISICARE_NOTIZ_LAUNCHER_FILE_NAME = "DanRisicareNotiz.jar";
    public static String DAN_IDA_STANDALONE_LAUNCHER_FILE_NAME = "DanIdA.jar";
    public static String DAN_AMBULANT_LAUNCHER_FILE_NAME = "DanAmbulant.jar";
    /**
     * Holds the current connection, or null when none is set. It is read from key-reader pool
     * threads as well as the Swing thread, which is why it is an AtomicReference rather than a
     * plain field.
     */
    private final AtomicReference<DanConnection> iDanConnection = new AtomicReference<>();
    /**
     * setDanConnection and switchMandant call these listeners with the current connection, and
     * closeAndDisconnectDanConnection calls them with null. Because this is a HashSet, adding the
     * same listener twice registers it once, and call order is unspecified.
     */
    private final HashSet<Consumer<DanConnection>> iMandantBenutzerWechselListener = new HashSet<>();
    /**
     * keyNichtErkannt hands its work to this pool, so the thread delivering the key-removal event
     * returns at once instead of running the frame or touch logout itself.
     */
    private final DanKeyReader_CachedThreadpool iKeyReaderRemovedThreadPool = new DanKeyReader_CachedThreadpool("keyRemovedEvent");
    /**
     * Entries are keyed by each settings object's unique name, so a later change to the same
     * element replaces the queued one. Every access synchronizes on this map itself.
     */
    private final static HashMap<String, DanGUIElementSettings> sModifiedGUISettings = new HashMap<String, DanGUIElementSettings>();
    /**
     * Trees waiting to be saved. flushModifiedValues passes them to DanTreeReal.flushModifiedTrees
     * under this map's lock, and closeAndDisconnectDanConnection discards them.
     */
    private final static HashMap<DanTreeReal, DanTreeSavingLoading> sModifiedTrees = new HashMap<DanTreeReal, DanTreeSavingLoading>();
    /**
     * When set, getOwner takes dialog owners from this controller (progress window, current dialog
     * or basic window) instead of from the main dialog or the owner handler.
     */
    private BasicController controller = null;
    private ApplicationFrame frame = null;
    private ApplicationWelcomeFrame welcomeFrame = null;
    private ApplicationLoginPanel iLoginFrame = null;
    /**
     * getOwner uses this dialog as owner only while it is visible. The first time getOwner sees it
     * hidden, it drops the reference.
     */
    private Dialog iMainDialog = null;
    /**
     * startUp sets this from the DanTouch.mitarbeiter system property. isSkipMitarbeiter honours
     * it only for developers.
     */
    private static boolean iSkipMitarbeiter = false;
    private boolean iAllowDataRefreshOnActivateFrame = false;
    // Das aktive DANMainFrame
    private static DanFrame sActiveMainFrame;
    // Aktive Handler
    private static DanAppFrameControllerHandler sAppControllerHandler;
    private static DanAppFrameRightsHandler sAppRightsHandler;
    private static DanAppFrameOwnerHandler sAppOwnerHandler;
    private static DanAppFrameMailHandler sAppMailHandler;
    private static DanAppFrameAutoStartHandler sAppAutoStartHandler;
    private static DanAppFrameUserHandler sAppUserHandler;
    // Key Reader
    private static DanKeyReader sKeyReader;
    /**
     * Must be set before registration. Once sApplicationKeyReaderListenerIsRegistered is true,
     * setKeyReaderListener throws instead of replacing it.
     */
    private static DanKeyReaderListenerWithStatus sApplicationKeyReaderListener;
    private static boolean sApplicationKeyReaderListenerIsRegistered;
    protected static long[] sMem = new long[6];
    protected static int sMemIndex = 0;
    protected static long sOldMin = Long.MAX_VALUE;
    protected static long sOldMax = Long.MIN_VALUE;
    // Unterdrueckt Schluesselwechsel-Ereignisse, solange eine Meldung angezeigt wird
    private static boolean iIgnoreKeyHolderChangeEvents = false;
    /**
     * Set to true when a session is opened or a key is connected through the key reader: after a
     * key login in the login panel, before the touch login, and in the keyboard key-connect mask.
     */
    private WBSynchronizedBoolean iLoginByKey = new WBSynchronizedBoolean(false);
    private static long sThreadCount = 0L;
    /**
     * The singleton. getInstance, getInstanceWithoutInit and getInstance(DanConnection) create it,
     * and clearInstance can reset it to null.
     */
    private static Application iApplication = null;
    /**
     * Becomes true when getInstance(DanConnection) finds an existing instance. From then on
     * clearInstance keeps the singleton and only clears its connection; nothing in this class sets
     * the flag back to false.
     */
    private static boolean iDeleteDanConnection = false;
    /**
     * Extra frame controllers, at most one per controller class. setFrameController creates the
     * map on first use, and cleanUpZusatzFrameController sets it back to null. The field is
     * static, so every instance shares it.
     */
    private static HashMap<Class<? extends BasicController>, BasicController> iFrameController;

    /**
     * The constructor installs the default handlers. The auto-start handler is the exception: it
     * is kept if one was set before the first instance existed. The registration flag is cleared
     * before the key-reader listener is replaced, because setKeyReaderListener throws while that
     * flag is true.
     */
    private Application() {
        ApplicationServerDBConnectionMode.getInstance().check();
        // RechteHandler immer registrieren
        setRightsHandler(new DefaultRechteManager(this));
        // Dan Mail Handler immer registrieren
        setMailHandler(new DefaultMailHandler());
        // Autostart Handler nur registrieren, wenn noch keiner gesetzt ist
        if (Application.getAutoStartHandler() == null) {
            // A handler set through setAutoStartHandler before construction survives here, so
            // startAutostarter runs that handler instead of DefaultAutoStartHandler.
            Application.setAutoStartHandler(new DefaultAutoStartHandler());
        }
        setUserHandler(new DefaultUserHandler(this));
        // Resetting the flag lets a later instance install its own listener after an earlier one
        // was registered. The next registerChangeListenerForKeyReader call then adds that new
        // listener to the reader.
        sApplicationKeyReaderListenerIsRegistered = false;
        setKeyReaderListener(new ApplicationKeyReaderListener());
    }

    /**
     * Returns null when no listener has been set. Otherwise returns whatever status the listener
     * last recorded.
     */
    public static DanKeyReaderStatus getLastKeyReaderStatus() {
        if (getKeyReaderListener() != null) {
            return getKeyReaderListener().getLastKeyReaderStatus();
        }
        return null;
    }

    /**
     * The method is synchronized on the class, so two threads cannot both pass the flag check and
     * add the listener twice. Later calls return without touching the reader. The first call
     * creates the reader through getDanKeyReader if needed.
     */
    public static synchronized void registerChangeListenerForKeyReader() {
        if (sApplicationKeyReaderListenerIsRegistered) {
            return;
        }

        sApplicationKeyReaderListenerIsRegistered = true;
        getDanKeyReader().addKeyReaderListener(getKeyReaderListener());
    }

    /**
     * Returns the static singleton instance of {@link DanKeyReader}. If
     * <code> getDanKeyReader</code> is called for the first time the keypad
     * reader will be initialized.
     *
     * @return a {@link DanKeyReader}
     */
    public static DanKeyReader getDanKeyReader() {
        // The assertion only runs when assertions are enabled with -ea. Otherwise the reader is
        // created even if key login is not activated for the program.
        assert DanProgram.getActivatedProgram().isSchluesselLoginActivated() : "KeyReader ist nicht Erlaubt";
        // Caches DanKeyReader.getInstance() on the first call and returns the cached reference on
        // every later call.
        if (sKeyReader == null) {
            sKeyReader = DanKeyReader.getInstance();
        }
        return sKeyReader;
    }

    /**
     * check() returns null when the running Java version is accepted, and otherwise a short
     * description that goes into the error dialog. After the dialog the process exits with -1,
     * unless the jre.check property says otherwise.
     */
    private void javaVersionCheck() {
        DanJavaVersion.getInstance();
        String lVersionFehler = DanJavaVersion.getInstance().check();
        if (lVersionFehler != null) {
            this.showErrorMessage(
                    "Ihre Java Version ist nicht korrekt (" + lVersionFehler + "). Bitte wenden Sie sich an Ihren Systemverantwortlichen!",
                    "Java Version Fehler", getActiveMainFrame(), null);
            String lJreCheck = DanFactory.getSystemProperty("jre.check");
            // Only the exact string "false" suppresses the exit. A missing property or any other
            // value, including "FALSE", leads to systemExit(-1).
            if (lJreCheck != null && lJreCheck.equals("false")) {
                // Pruefung per System-Property abgeschaltet
            } else {
                systemExit(-1);
            }
        }
    }

    /**
     * Only getInstance() calls this, right after construction. The welcome frame becomes the
     * active main frame first, so the Java-version error dialog and the start frame already have
     * an owner. The active program then decides which start-frame class runs.
     */
    private void init() {
        welcomeFrame = new ApplicationWelcomeFrame();
        setActiveMainFrame(welcomeFrame);

        javaVersionCheck();

        // Starten
        Object lStartFrame;
        if (DanProgram.Risicare.isActive()) {
            lStartFrame = new DanStartFrameRisicare(this);
        } else {
            lStartFrame = new DanStartFrameOld(this);
        }

        // In fixed test operation, construct and finished run one after the other on the calling
        // thread, so the whole start sequence is done when init returns. Otherwise start() is
        // called and the start frame proceeds on its own terms.
        if (DanProgram.isFestTestBetrieb()) {
            // Im Testbetrieb sofort synchron starten
            ((DanStartFrame) lStartFrame).construct();
            ((DanStartFrame) lStartFrame).finished();
        } else {
            ((DanStartFrame) lStartFrame).start();
        }
    }

    public static DanFrame getActiveMainFrame() {
        return sActiveMainFrame;
    }

    /**
     * The frame set here is the last-resort owner in getOwner and getBasicOwner, the owner of the
     * quit question, and the window whose title setActiveFrameTitle sets. null is accepted, and
     * the title is then skipped.
     */
    public static void setActiveMainFrame(
            final DanFrame pFrame) {
        sActiveMainFrame = pFrame;
    }

    public static DanAppFrameControllerHandler getControllerHandler() {
        return sAppControllerHandler;
    }

    /**
     * Unlike the rights, mail, auto-start and owner setters, this setter has no null assertion, so
     * a null handler is stored as given.
     */
    public static void setControllerHandler(
            final DanAppFrameControllerHandler pControllerHandler) {
        sAppControllerHandler = pControllerHandler;
    }

    public static DanAppFrameRightsHandler getRightsHandler() {
        return sAppRightsHandler;
    }

    /**
     * The null assertion only fires with assertions enabled. Without them a null handler is
     * stored, and the rights checks later call getRechteList on it.
     */
    public static void setRightsHandler(
            final DanAppFrameRightsHandler pRightsHandler) {
        assert pRightsHandler != null;
        sAppRightsHandler = pRightsHandler;
    }

    public static DanAppFrameMailHandler getMailHandler() {
        return sAppMailHandler;
    }

    public static void setMailHandler(
            final DanAppFrameMailHandler pMailHandler) {
        assert pMailHandler != null;
        sAppMailHandler = pMailHandler;
    }

    public static DanAppFrameAutoStartHandler getAutoStartHandler() {
        return sAppAutoStartHandler;
    }

    public static void setAutoStartHandler(
            final DanAppFrameAutoStartHandler pAutoStartHandler) {
        assert pAutoStartHandler != null;
        sAppAutoStartHandler = pAutoStartHandler;
    }

    public static DanAppFrameOwnerHandler getOwnerHandler() {
        return sAppOwnerHandler;
    }

    public static void setOwnerHandler(
            final DanAppFrameOwnerHandler pOwnerHandler) {
        assert pOwnerHandler != null;
        sAppOwnerHandler = pOwnerHandler;
    }

    /**
     * Returns the current user's rights from the handler set by setRightsHandler, a
     * DefaultRechteManager unless it was replaced. A right appearing as a key counts as readable;
     * its FunktionsRecht value decides whether it may be modified.
     */
    private HashMap<DanUserAuthorization, FunktionsRecht> getRechteList() {
        return sAppRightsHandler.getRechteList();
    }

    /**
     * Laedt einige Klassen vor
     */
    public static void preLoadClasses() {
        ApplicationServerDBConnectionMode.getInstance().check();

        // Each of the first two preload steps has its own try, so a failure is logged and the next
        // step still runs. The DLL and script-type preloads at the end have no such guard, and
        // their exceptions reach the caller.
        Logger log = DanLogger.getLogger();
        // Referenz zur neuen Framework-Logik initialisieren
        DanModule.getHandler().initialize();
        try {
            log.debug("Load Businessobjects Table descriptions");
            // Loading the table descriptions here moves that work into start-up instead of the
            // first database access. Both flags are passed through to DatabaseManipulator as
            // false.
            DatabaseManipulator.getDescriptions(false, false);
        } catch (Exception e) {
            ErrorHandling.printStackTraceOfException(e);
        }
        try {
            log.debug("Load Encryption classes");
            // An encrypt/decrypt round trip on a fixed sample string, with the database-password
            // key. It only forces the encryption classes and key handling to load; the result is
            // thrown away.
            String lTest1 = "abcde";
            String lTest2 = DanAESHandler.getInstance().encrypt(DanAESHandler.iKeyForDBPW, lTest1);
            lTest2 = DanAESHandler.getInstance().decrypt(DanAESHandler.iKeyForDBPW, lTest2);
        } catch (Exception e) {
            ErrorHandling.printStackTraceOfException(e);
        }
        // load dsm dll file
        DanDOSFileFactory.getInstance().getHandler().preLoadDll();
        DanRScriptTyp.preloadTypes();
    }

    /**
     * Must run on the event dispatch thread, which is asserted. It refreshes the user shown by the
     * application frame and by the user handler, updates the program launcher with null, discards
     * any earlier login panel and shows a new one owned by the active main frame.
     */
    public void startLoginDialog() {
        assert EventQueue.isDispatchThread();
        DanLogger.getLogger().debug("Starting Login frame");
        if (frame != null) {
            frame.refreshUser();
        }
        refreshUser();
        ApplicationProgrammLauncher.update(null);

        // The old panel is hidden and disposed before a new one is built. keyErkannt,
        // keyNichtErkanntInternal and isLoggingIn consult iLoginFrame, so they always see the
        // panel that is currently on screen.
        if (iLoginFrame != null) {
            iLoginFrame.setVisible(false);
            iLoginFrame.dispose();
            iLoginFrame = null;
        }
        // Einloggen / Passwort ändern
        iLoginFrame = new ApplicationLoginPanel(getActiveMainFrame(), false, null);
        DanLogger.getLogger().debug("Starting Login frame -> setVisible(true)");
        // A RuntimeException thrown while the panel is shown is logged and swallowed, so the
        // caller continues normally.
        try {
            iLoginFrame.setVisible(true);
        } catch (RuntimeException e) {
            ErrorHandling.printStackTraceOfException(e);
        }
    }

    /**
     * Delegates to the user handler, which is first set in the constructor. An instance must
     * therefore have been constructed before this is called.
     */
    public static void refreshUser() {
        sAppUserHandler.refreshUser();
    }

    /** Behandlung der Exceptions des Programms (Meldung an den Benutzer) */
    public dan.shared.DanProgramException getExceptionHandler() {
        return DanProgram.getActivatedProgram().getExceptionHandler();
    }

    /**
     * Creates the singleton on the first call and runs init() on that same call. The first call
     * therefore shows the welcome frame, checks the Java version and starts the start frame; every
     * later call just returns the stored instance.
     */
    public static Application getInstance() {
        if (iApplication == null) {
            iApplication = new Application();
            iApplication.init();
        }
        return iApplication;
    }

    /**
     * Creates the singleton without init(): the handlers and connection storage exist, but there
     * is no welcome frame or start sequence. A later getInstance() returns this instance as it is
     * and does not run init for it either.
     */
    public static Application getInstanceWithoutInit() {
        if (iApplication == null) {
            iApplication = new Application();
            // Hier kein init() !!
        }
        return iApplication;
    }

    /**
     * Installs the given connection and notifies the connection listeners. A missing instance is
     * created without init. When an instance already exists, iDeleteDanConnection is set, so
     * clearInstance will later clear only the connection. The business-object database formatter
     * is reset for the given connection on every call.
     */
    public static Application getInstance(
            DanConnection pDanConnection
    ) {
        if (iApplication == null) {
            iApplication = new Application();
        } else {
            iDeleteDanConnection = true;
        }
        iApplication.setDanConnection(pDanConnection);
        // Datenbankformatierung für Businessobjekte anpassen
        BusinessObjectUtil.resetDatabaseFormatter(pDanConnection);
        return iApplication;
    }

    public static boolean isInstance(
    ) {
        return iApplication != null;
    }

    /**
     * After getInstance(conn) on a fresh JVM, clearInstance sets the singleton to null. If an
     * instance already existed before getInstance(conn), only the connection is set to null, and
     * its listeners receive null. Calling this with no instance and the flag false only stores
     * null again.
     */
    public static void clearInstance(
    ) {
        if (iDeleteDanConnection) {
            iApplication.setDanConnection(null);
        } else {
            iApplication = null;
        }
    }

    /**
     * Uses the default mode, which ends the process with -1 on a version mismatch.
     */
    public static void checkVersion(DanConnection pDanConnection) {
        checkVersion(pDanConnection, true);
    }

    /**
     * A null connection skips every check. A database version that is non-null and differs from
     * VERSION shows a dialog, disconnects and, when pWithExit is true, exits with -1. A null or
     * equal database version goes on to the hotfix check.
     */
    public static void checkVersion(DanConnection pDanConnection, boolean pWithExit) {
        // Check wird nur durchgefuehrt, wenn eine Verbindung vorhanden ist
        if (pDanConnection != null) {
            Version lDatabaseVersion = pDanConnection.getDatabaseVersion();
            if (lDatabaseVersion != null && !lDatabaseVersion.equals(getVersion())) {
                ResourceBundle lResources = ResourceBundle
                        .getBundle("dan.resources.application");
                String messageTitle = lResources
                        .getString("versioncheck.exception.title");
                String messageBody = getVersioncheckExceptionMessage(pDanConnection);

                // The owner comes from getInstance(), which creates and initialises the singleton
                // if none exists yet.
                ErrorInfoHandling.showInformationMessageBox(messageTitle,
                        messageBody, Application.getInstance().getOwner());

                // A failure while disconnecting is only logged, so the exit below still happens.
                try {
                    pDanConnection.disconnect();
                } catch (Exception ex) {
                    ErrorHandling.printStackTraceOfException(ex);
                }
                if (pWithExit) {
                    systemExit(-1);
                }
            } else {
                // Auf korrekten Hotfix-Wert der Benutzerdatenbank prüfen
                checkDBHotfixVersion(pDanConnection, pWithExit);
            }
        }
    }

    /**
     * Reads the system parameter MIN_HOTFIX_VERSION. If it is missing, nothing is checked. If its
     * integer is greater than the running hotfix number, an error is shown, then the connection is
     * closed and, with pWithExit, the process ends. Every exception in here, including one from
     * the dialog, is rethrown wrapped in DanWrappedRunTimeException.
     */
    private static void checkDBHotfixVersion(
            final DanConnection pDanConnection,
            final boolean pWithExit
    ) {
        try {
            final SystemParameter lParameter = SystemParameter.getParameter("MIN_HOTFIX_VERSION", pDanConnection);
            if (lParameter != null) {
                if (lParameter.getWertInteger() > getVersion().getHotfixNr()) {
                    final String lCurrentVersion = getVersion().getDisplayText();
                    // Example: running display text "A.B.3" with minimum hotfix 5. The message
                    // cuts the text after its last dot ("A.B.") and appends 5, giving "A.B.5",
                    // then names "A.B.3" as the version being started.
                    final String lMessage = "Die Datenbank meldet die Version "
                            + lCurrentVersion.substring(0, lCurrentVersion.lastIndexOf('.') + 1) + lParameter.getWertInteger()
                            + ". Sie versuchen die Anwendung jedoch mit der Version "
                            + lCurrentVersion + " zu starten.\n\n"
                            + "Bitte wenden Sie sich an Ihren Systemadministrator oder den DAN Support,"
                            + " um die korrekte Version zu installieren.";
                    AbstractController.showErrorMessage(lMessage, "Falsche Version", Application.getInstance().getApplicationFrame(), new RuntimeException(lMessage));
                    // Only Boolean.TRUE from the developer function skips the disconnect and exit.
                    // null or any other result goes ahead with them, after the error has already
                    // been shown.
                    if (!Boolean.TRUE.equals(DanUtil.callDeveloperFunction("checkDBHotfixVersion", null, null))) {
                        try {
                            pDanConnection.disconnect();
                        } catch (Exception ex) {
                            ErrorHandling.printStackTraceOfException(ex);
                        }
                        if (pWithExit) {
                            systemExit(-1);
                        }
                    }
                }
            }
        } catch (final Exception pEx) {
            throw new DanWrappedRunTimeException(pEx);
        }
    }

    /**
     * Builds the mismatch text from three resource parts. The database version follows the first
     * part and Version.CURRENT_DAN_VERSION follows the second, and the third part starts on a new
     * line.
     */
    public static String getVersioncheckExceptionMessage(DanConnection pDanConnection) {
        ResourceBundle lResources = ResourceBundle
                .getBundle("dan.resources.application");
        return lResources.getString("versioncheck.exception.body.part1")
                + " " + pDanConnection.getDatabaseVersion() + ". "
                + lResources.getString("versioncheck.exception.body.part2")
                + " " + Version.CURRENT_DAN_VERSION + ".\n"
                + lResources.getString("versioncheck.exception.body.part3");
    }

    /**
     * Wraps the update-required text, with pID appended in parentheses, in a RuntimeException for
     * the error dialog, then ends the process with -1.
     */
    private void showErrorMessageDBAktualisierenAndExit(String pID) {
        this.showErrorMessage(
                new RuntimeException("Die Datenbank muss aktualisiert werden.\n" + "Bitte wenden Sie sich an den DAN-Support (" + pID + ")."),
                Application.getInstance().getApplicationFrame());
        systemExit(-1);
    }

    /**
     * Checks run after login in a fixed order. A pending one-time database update exits.
     * Customizing flags whose table or column is missing exit. Program and module combinations
     * warn. One customizing condition can exit. Backup and database-check reminders are merged
     * into one warning. Finally, conflicts are fetched for the current client.
     */
    public void checkDatenbankadministration(
    ) throws Exception {
        String lMessageDBupdate = DatabaseUpdate.checkEinmaligesUpdateUnvollstaendig(getDanConnection());
        if (lMessageDBupdate != null) {
            showErrorMessageDBAktualisierenAndExit(lMessageDBupdate);
            return;
        }
        // Each active customizing flag needs a schema object: a table for the first and a column
        // for the second. If it is missing, the update-required message with the flag's id is
        // shown and the process exits.
        if (CustomID294509.isAktive()) {
            StammdatenQueryHandler lHandler = DanFactory.getStammdatenQueryHandler(getDanConnection());
            if (!lHandler.tableExists("FALLABGABEN")) {
                showErrorMessageDBAktualisierenAndExit("294509");
            }
        }
        if (CustomID329595.isAktive()) {
            StammdatenQueryHandler lHandler = DanFactory.getStammdatenQueryHandler(getDanConnection());
            if (!lHandler.columnExists("KOST_ZZ_TIMESTAMP")) {
                showErrorMessageDBAktualisierenAndExit("329595");
            }
        }

        checkLicenceModuleProblem();
        checkKorianDBOhneID();

        // If both reminders are present, the warning reads backup text, a blank line, then check
        // text. If only one is present, it is shown alone. If neither is, no dialog appears.
        String message = null;
        String messageBackup = ApplicationDatensicherungPanel.checkBackup();
        String messageCheckDatabase = ApplicationDatenbankPruefenPanel.checkCheckDatabase();

        if (messageBackup != null) {
            message = messageBackup;
        }
        if (messageCheckDatabase != null) {
            if (message == null) {
                message = messageCheckDatabase;
            } else {
                message += "\n\n" + messageCheckDatabase;
            }
        }
        if (message != null) {
            AbstractController.showWarningMessageBox(message, Application.getInstance().getApplicationFrame());
        }

        // Skipped in test operation and for users without read access to EXEC_KONFLIKTE. The
        // client id comes from the current connection's client, which must be set by this point.
        if (!DanProgram.isTestBetrieb() && hasReadRights(StatPflegeRechte.EXEC_KONFLIKTE)) {
            Long pMandantId = getInstance().getDanConnection().getCurrentMandant().getId();
            DanNewFrameworkReference.getInstance().getAmAbrBridge().getKonflikt(pMandantId);
        }
    }

    /**
     * Warns, without stopping start-up, when the active program runs alongside installed modules
     * that belong to another product line. Each matching pair gives its own warning, so the touch
     * base program with both kinds of modules installed shows two dialogs in a row.
     */
    private void checkLicenceModuleProblem() throws Exception {
        DanNewFrameworkReference.DanFramework lModuleHandler = DanNewFrameworkReference.getInstance();

        if (DanProgram.Ambulant.isActive() && lModuleHandler.isModuleBehindertenhilfeInstalled()) {
            doWarningLicenceModule("Cannyline", "DAN life");
        }
        if (DanProgram.Behindertenhilfe.isActive() &&
                (lModuleHandler.isModuleAmbulantAbrechnungInstalled() || lModuleHandler.isModuleAmbulantPflegeInstalled())) {
            doWarningLicenceModule("DAN life", "Cannyline");
        }
        if (DanProgram.TouchBasis.isActive()) {
            if (lModuleHandler.isModuleBehindertenhilfeInstalled()) {
                doWarningLicenceModule("DAN Touch", "DAN life");
            }
            if (lModuleHandler.isModuleAmbulantAbrechnungInstalled() || lModuleHandler.isModuleAmbulantPflegeInstalled()) {
                doWarningLicenceModule("DAN Touch", "Cannyline");
            }
        }
        if (DanProgram.TulZZ2.isActive() &&
                (lModuleHandler.isModuleAmbulantAbrechnungInstalled() || lModuleHandler.isModuleAmbulantPflegeInstalled())) {
            doWarningLicenceModule("Tulipan", "Cannyline");
        }
    }

    /**
     * Fills the <Program> and <Module> placeholders of a fixed template. Developers get a hint to
     * check every launch shortcut, everyone else a hint to contact support.
     */
    private void doWarningLicenceModule(
            final String pProgram,
            final String pModule
    ) {
        String lMessage = "<Program> sollte nicht in Kombination mit den <Module>-Module gestartet werden.";
        if (DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper()) {
            lMessage += "\nBitte alle \"Verknüpfungen\"/\"Start möglichkeiten\" anschauen!";
        } else {
            lMessage += "\nBitte melden Sie sich bei DAN-Support";
        }
        lMessage = DanUtil.replaceAll(lMessage, "<Program>", pProgram);
        lMessage = DanUtil.replaceAll(lMessage, "<Module>", pModule);
        AbstractController.showWarningMessageBox(lMessage, Application.getInstance().getApplicationFrame());
    }

    /**
     * For non-developers, exits with -1 when the flag from getIsCustomizingId4424 is inactive but
     * the database holds that flag's CUSTOM_ID_DB_UPDATE parameter. Developers are never stopped
     * by this check.
     */
    private void checkKorianDBOhneID() throws Exception {
        if (
                !DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper() &&
                        !SystemPropertiesHandler.getInstance().getIsCustomizingId4424().isAktive() &&
                        SystemParameter.getParameter("CUSTOM_ID_DB_UPDATE#" + "customizing.id4424") != null) {
            AbstractController.showErrorMessage(
                    new RuntimeException("Bitte wenden Sie sich an den DAN-Support (4424)."), Application.getInstance().getApplicationFrame());
            systemExit(-1);
        }
    }

    /**
     * Passes the current user's new-mail flag to the mail handler. The default handler then marks
     * the toolbar icon and may offer to open mail. A connection and a current user are required.
     */
    public void showGgfNewMailInformation(
    ) throws Exception {
        if (getDanConnection().getCurrentUser().getHasNeueMail()) {
            sAppMailHandler.setHasMail();
        } else {
            sAppMailHandler.setHasNoMail();
        }
    }

    /**
     * The teardown order matters. Pending GUI settings and trees are flushed while still
     * connected. Both buffers are then cleared so nothing stale is written after the next login.
     * Then the connection is closed and removed, licences are released, and listeners are given
     * null. Each step's failure is swallowed so the later steps still run. Nothing happens when no
     * connection is set.
     */
    public void closeAndDisconnectDanConnection(
    ) throws Exception {
        if (getDanConnection() != null) {
            if (getDanConnection().isConnected()) {
                try {
                    flushModifiedValues();
                } catch (Exception e) {
                }
            }
            try {
                synchronized (sModifiedGUISettings) {
                    sModifiedGUISettings.clear();
                }
            } catch (Exception e) {
            }
            try {
                synchronized (sModifiedTrees) {
                    sModifiedTrees.clear();
                }
            } catch (Exception e) {
            }

            // If disconnect throws, setDanConnection(null) is skipped and the connection stays
            // stored. If it succeeds, listeners receive null twice: once from setDanConnection and
            // once from the loop below.
            if (getDanConnection() != null) {
                try {
                    getDanConnection().disconnect();
                    iApplication.setDanConnection(null);
                } catch (Exception e) {
                }
            }

            DanLicenceUtil.getInstance().rejectLicences();

            for (final Consumer<DanConnection> lListener : iMandantBenutzerWechselListener) {
                lListener.accept(null);
            }

        }
    }

    /**
     * Follows the application frame to its basic display tab and then to the desktop pane,
     * skipping quietly if any of them is null, and lets the pane adapt to the current licence.
     * Exceptions are shown to the user and logged instead of thrown.
     */
    public void changeDesktopToCurrentLicence() {
        try {
            final ApplicationFrame lApplicationFrame = getApplicationFrame();
            if (lApplicationFrame != null) {
                final DanBasicDisplayTab lDanBasicDisplayTab = lApplicationFrame.getDanBasicDisplayTab();
                if (lDanBasicDisplayTab != null) {
                    final DanDesktopPane lDanDesktopPane = lDanBasicDisplayTab.getDanDesktopPane();
                    if (lDanDesktopPane != null) {
                        lDanDesktopPane.changeDesktopToCurrentLicence();
                    }
                }
            }
        } catch (Exception ex) {
            this.showErrorMessage(ex, this.getOwner());
            ErrorHandling.printStackTraceOfException(ex);
        }
    }

    /**
     * Steps in order: set the client on the connection, refresh the user display, adapt the
     * desktop to the licence, reconfigure logging, drop the per-client execution logger, then
     * notify listeners with the same connection. A failure is shown and logged, and the steps that
     * already ran stay applied.
     */
    protected void switchMandant(Mandant newMandant) {
        try {
            getDanConnection().setCurrentMandant(newMandant);
            refreshUser();
            changeDesktopToCurrentLicence();
            DanLogger.reConfigure(DanProgram.getActivatedProgram());
            // Durchführungs-Logs sollen je Mandant erzeugt werden
            getDanConnection().clearDurchfuehrungsLogger();
            for (final Consumer<DanConnection> lListener : iMandantBenutzerWechselListener) {
                lListener.accept(getDanConnection());
            }
        } catch (Exception ex) {
            this.showErrorMessage(ex, this.getOwner());
            ErrorHandling.printStackTraceOfException(ex);
        }
    }

    public ApplicationFrame getApplicationFrame() {
        return frame;
    }

    public void setApplicationFrame(ApplicationFrame pFrame) {
        frame = pFrame;
    }

    public static Version getVersion() {
        return VERSION;
    }

    /**
     * These panel getters build a new panel on every call and cache nothing, so each dialog opened
     * starts from fresh state.
     */
    public ApplicationPasswordPanel getPasswordFrame() {
        return new ApplicationPasswordPanel(this);
    }

    public ApplicationMandantPanel getMandantFrame() {
        return new ApplicationMandantPanel(this);
    }

    public ApplicationInfoPanel getInfoFrame() {
        return new ApplicationInfoPanel(this);
    }

    public ApplicationDatensicherungPanel getDatensicherungFrame() {
        return new ApplicationDatensicherungPanel(this);
    }

    public ApplicationDatenbankPruefenPanel getDatenbankPruefenFrame() {
        return new ApplicationDatenbankPruefenPanel(this);
    }

    public ApplicationDatenbankStatistikenAktualisierenPanel getDatenbankAktualisierenFrame() {
        return new ApplicationDatenbankStatistikenAktualisierenPanel(this);
    }

    public BasicController getController() {
        return controller;
    }

    public void setController(BasicController pController) {
        this.controller = pController;
    }

    /**
     * Listeners are called synchronously on the caller's thread, in HashSet order, even when the
     * value is null or unchanged.
     */
    public void setDanConnection(
            final DanConnection pDanConnection) {
        iDanConnection.set(pDanConnection);
        for (final Consumer<DanConnection> lListener : iMandantBenutzerWechselListener) {
            lListener.accept(pDanConnection);
        }
    }

    /**
     * This class has no method to remove a listener, so a registered listener stays for the
     * lifetime of the instance.
     */
    public void addMandantBenutzerWechselListener(final Consumer<DanConnection> pListener) {
        iMandantBenutzerWechselListener.add(pListener);
    }

    public DanConnection getDanConnection() {
        ApplicationServerDBConnectionMode.getInstance().check();
        return iDanConnection.get();
    }

    /**
     * Unlike getInstance(), this never creates the singleton. It returns null when no instance
     * exists. When one does exist, getInstance() just returns it without running init.
     */
    public static DanConnection getDanConnectionWhenInstance(
    ) {
        ApplicationServerDBConnectionMode.getInstance().check();
        if (isInstance()) {
            return getInstance().getDanConnection();
        }
        return null;
    }

    /**
     * null when no connection is set. Otherwise the connection's current user, which may itself be
     * null before login.
     */
    public User getCurrentUser() {
        if (this.getDanConnection() == null) {
            return null;
        }

        return this.getDanConnection().getCurrentUser();
    }

    /**
     * Walks from the event source up the container parents until it reaches an
     * ApplicationMandantPanel, unwrapping DanDialogReal into its DanDialog on the way. With a
     * chosen client it switches to it, renews licences, re-enables toolbar buttons, checks KIM
     * mail, konnektor status and the news ticker, then runs the autostart. Without a choice it
     * only restores the main register. Any exception ends the process with -1.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            Object source = e.getSource();
            while (source != null) {
                if (source instanceof DanDialogReal) {
                    source = ((DanDialogReal) source).getDanDialog();
                }
                if (source instanceof ApplicationMandantPanel) {
                    final ApplicationMandantPanel lMandantPanel = (ApplicationMandantPanel) source;
                    lMandantPanel.setVisible(false);
                    if (lMandantPanel.getChoosenMandant() != null) {
                        switchMandant(lMandantPanel.getChoosenMandant());

                        // Lizenzen zurückweisen
                        DanLicenceUtil.getInstance().rejectLicences();
                        // Licences are released before the touch licence is requested again, so
                        // the licence state matches the client just switched to.
                        DanProgram.getActivatedProgram().getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.TOUCH);
                        lMandantPanel.restoreMainRegister();

                        getApplicationFrame().getToolbar().setMailButtonEnabled(true);
                        getApplicationFrame().getToolbar().setKIMButtonVisible(true);
                        getApplicationFrame().getToolbar().setKonnektorButtonVisible(true);
                        getApplicationFrame().getToolbar().setKIMButtonEnabled(true);
                        getApplicationFrame().getToolbar().setKonnektorButtonEnabled(true);
                        // The KIM mail dialog and the konnektor status check each run only if the
                        // user may read the matching tab.
                        if (this.getDanConnection().getUserRightsHandler().hasReadRights(StatPflegeRechte.TAB_KIM)) {
                            showGgfKIMMailDialog();
                        }

                        // Konnektorstatus neu prüfen
                        if (this.getDanConnection().getUserRightsHandler().hasReadRights(StatPflegeRechte.TAB_TELEAMTIK)) {
                            setKonnektorStatus();
                        }

                        getApplicationFrame().getToolbar().setNewsTickerButtonVisible(true);
                        new ApplicationNewsTickerUtil(CustomNewsTicker.isDeveloperMode(), getDanConnection()).check(getApplicationFrame().getToolbar());

                        Application.startAutostarter();
                        return;
                    } else {
                        lMandantPanel.restoreMainRegister();
                        return;
                    }
                }
                // Every non-panel source in the chain is cast to Container. Any other object type
                // throws ClassCastException, which the catch below turns into an exit. The loop
                // ends quietly when getParent reaches null.
                source = ((Container) source).getParent();
            }
        } catch (Exception ex) {
            ErrorHandling.printStackTraceOfException(ex);
            systemExit(-1);
        }

    }

    /**
     * Delegates to the static auto-start handler, which is DefaultAutoStartHandler unless another
     * one was set before construction.
     */
    public static void startAutostarter() {
        sAppAutoStartHandler.startAutostarter();
    }

    /**
     * Checks that the main system-property file exists, is a regular file and is readable,
     * otherwise logs and exits with -1. It then records whether the employee selection may be
     * skipped, logs the launching jar, Java version, data-model bits and OS, and dumps memory
     * data.
     */
    public static void startUp(
            final String pLaunchingJar
    ) throws Exception {
        Logger log = DanLogger.getLogger();

        File lTest = new DanFile(new DanFilePath(SystemPropertiesHandler.getSystemPropertyFilename()));

        if (!lTest.exists()
                || !lTest.isFile()
                || !lTest.canRead()
        ) {
            log.error("No main property file found: [" + SystemPropertiesHandler.getSystemPropertyFilename() + "]");
            String lMessage = "Start/Stop Application :" + "Version, time: " + Application.getVersion() + ", " + Uhr.getTime().toDateTimeString();
            log.error(lMessage);
            systemExit(-1);
        }

        // Per System-Property kann die Mitarbeiterauswahl übersprungen werden
        String lSkip = DanFactory.getSystemProperty("DanTouch.mitarbeiter");
        // Only the exact value "skip" sets the flag. Every call resets the flag from the current
        // property value.
        if ("skip".equals(lSkip)) {
            iSkipMitarbeiter = true;
        } else {
            iSkipMitarbeiter = false;
        }

        String lMessage = "Start Application: " + pLaunchingJar + ", " +
                ErrorHandling.getErrorInfoString() + ", Java-Version: " + System.getProperty("java.version") +
                " (" + System.getProperty("sun.arch.data.model") +
                " Bit), Betriebssystem: " + System.getProperty("os.name");
        DanLogger.getLogger().info(lMessage);

        DanGarbageCollect.getInstance().dumpMemoryData();
    }

    /**
     * Example: prefix ", Hostname:" and host "pc1" give ", Hostname: pc1". A null, blank or
     * failing lookup gives the bare prefix when pReturnPrefixIfNull is true, and the empty string
     * otherwise. Lookup exceptions are swallowed.
     */
    public static String getHostName(String pPrefix, boolean pReturnPrefixIfNull) {
        try {
            String lNetworkHostName = DanNetwork.getHostName();
            if (lNetworkHostName != null && !"".equals(lNetworkHostName.trim())) {
                return pPrefix + " " + lNetworkHostName;
            }
        } catch (Exception e) {
        }
        if (pReturnPrefixIfNull) {
            return pPrefix;
        }
        return "";
    }

    /**
     * Used for the host name recorded by DanGraveDigger. Yields the empty string when the host
     * name is unknown.
     */
    public static String getHostName() {
        return getHostName(", Hostname:", false);
    }

    /**
     * Main start sequence. Developers get a database-version check first. Unless maintenance is
     * detected, it then switches keyboard focus, records version and host, dumps network info,
     * sets the look and feel for Risicare, runs startUp for three programs, runs initApplication,
     * and finally calls getInstance, which shows the welcome frame. Any Throwable is logged and
     * the process exits with -1.
     */
    public static void start(
    ) {
        ApplicationServerDBConnectionMode.getInstance().check();
        if (DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper()) {
            DanUtil.callDeveloperFunction("checkDsmDbVersion", new Class[]{String.class}, new Object[]{"B23_11_0"});
        }

        try {
            // istWartung starts the maintenance check thread. If it reports maintenance, nothing
            // else is started by this method.
            if (!Application.istWartung()) {
                DanKeyboardFocusManager.getInstance().switchToDanSoftware();

                DanGraveDigger.getInstance().setVersion(getVersion().toString());
                DanGraveDigger.getInstance().setHostName(getHostName());

                DanNetwork.dumpNetworkInfo();

                if (DanProgram.Risicare.isActive()) {
                    try {
                        GUIFactory.setLookAndFeelRisicare();
                    } catch (Exception pEx) {
                        ErrorHandling.printStackTraceOfException(pEx);
                    }
                }

                // Only these three programs run startUp here. For every other program, this method
                // skips the property-file check and the start log line.
                if (DanProgram.Risicare.isActive()) {
                    Application.startUp(DAN_RISICARE_LAUNCHER_FILE_NAME);
                } else if (DanProgram.IdaStandAlone.isActive()) {
                    Application.startUp(DAN_IDA_STANDALONE_LAUNCHER_FILE_NAME);
                } else if (DanAmbulant.isProgramOrAppServerActive()) {
                    Application.startUp(DAN_AMBULANT_LAUNCHER_FILE_NAME);
                }

                initApplication();

                Application.getInstance();
            }
        } catch (Throwable ex) {
            try {
                ErrorHandling.printStackTraceOfException(ex);
            } finally {
                Application.systemExit(-1);
            }
        }
    }

    public static boolean istWartung(
    ) {
        return DanWartungCheck.startWartungCheckThread();
    }

    public static boolean isTestBetrieb() {
        return DanProgram.isTestBetrieb();
    }

    /**
     * Non-developers always get false, whatever the DanTouch.mitarbeiter property says.
     */
    public static boolean isSkipMitarbeiter(
    ) {
        if (Application.isDeveloper()) {
            return iSkipMitarbeiter;
        }
        return false;
    }

    // siehe einheitliche Funktion in DanProgram
    public static boolean isDeveloper(
            final boolean pActiveMaschine,
            final String pHDZ
    ) {
        return DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper(pActiveMaschine, pHDZ);
    }

    // siehe einheitliche Funktion in DanProgram
    public static boolean isDeveloper(
    ) {
        return DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper();
    }

    /**
     * Sets the look and feel and runs a developer hook; exceptions from these two steps reach the
     * caller. It then deletes old temp, Java log and cache files, each in its own try, so one
     * failed cleanup is logged and the others still run.
     */
    public static void initApplication(
    ) throws Exception {
        GUIFactory.initiateDanLookAndFeel();
        DanUtil.callDeveloperFunction("initDsmDbVersion", new Class[]{}, new Object[]{});

        try {
            DanTempDir.getInstance().flushOldFiles();
        } catch (Exception pEx) {
            ErrorHandling.printStackTraceOfException(pEx);
        }

        // Alte Dateien aufräumen
        try {
            DanJavaLogfilesCleanup.flushOldFiles();
        } catch (Exception pEx) {
            ErrorHandling.printStackTraceOfException(pEx);
        }
        try {
            (new DanSumatraCacheDir()).flushOldFiles();
        } catch (Exception pEx) {
            ErrorHandling.printStackTraceOfException(pEx);
        }
    }

    /**
     * These message helpers take their owner from getOwner(), so dialogs attach to the active
     * progress window, the current dialog or the main window, whichever applies.
     */
    public String showYesNoMessageBox(String messageBody) {
        return AbstractController.showYesNoMessageBox(messageBody,
                this.getOwner());
    }

    public void showInformationMessageBox(String messageBody) {
        AbstractController.showInformationMessageBox(messageBody,
                this.getOwner());
    }

    public void showWarningMessageBox(String messageBody) {
        AbstractController.showWarningMessageBox(messageBody, this.getOwner());
    }

    /**
     * This overload takes the owner explicitly, which javaVersionCheck uses to attach the dialog
     * to the active main frame.
     */
    public void showErrorMessage(String messageBody, String messageTitle,
                                 Window owner, Exception pException) {
        AbstractController.showErrorMessage(messageBody, messageTitle, owner,
                pException);
    }

    public void showErrorMessage(String messageBody, String messageTitle,
                                 Exception pException) {
        AbstractController.showErrorMessage(messageBody, messageTitle,
                this.getOwner(), pException);
    }

    public DanFrame getOwnerFrame() {
        return Application.getActiveMainFrame();
    }

    /**
     * Returns the active main frame when there is no instance, or when the active frame is not the
     * application frame. With a touch licence it returns the touch frame. When the application
     * frame is active, it returns the instance's getOwner().
     */
    public static Window getBasicOwner(
    ) {
        if (Application.isInstance()) {
            if (DanLicence.isTouch() || DanLicence.isTouchUEberBasis()) {
                return DanTouch.getInstance();
            } else if (Application.getActiveMainFrame() == getInstance().getApplicationFrame()) {
                return getInstance().getOwner();
            }
        }

        return Application.getActiveMainFrame();
    }

    /**
     * With a controller, the owner is chosen in order: the active progress thread's window, then
     * the current dialog's window when a top dialog is visible, then the basic window. Without a
     * controller: the main dialog while it is visible, then the owner handler's window, then the
     * active main frame.
     */
    public Window getOwner() {
        if (this.controller != null) {
            if (this.controller.getActiveProgressThread() != null) {
                return this.controller.getActiveProgressThread().getWindow();
            } else if (this.controller.getTopVisibleDialog() != null) {
                // Visibility is tested with getTopVisibleDialog, but the window returned is taken
                // from getCurrentDialog cast to DanDialog.
                return ((DanDialog) this.controller.getCurrentDialog())
                        .getWindow();
            } else {
                return controller.getBasicWindow(false);
            }
        } else {
            // Der eigene MainDialog wird zurückgegeben, solange er sichtbar ist
            if (iMainDialog != null) {
                if (iMainDialog.isVisible()) {
                    return iMainDialog;
                } else {
                    // A hidden main dialog is forgotten here and not picked up again even if it
                    // becomes visible later; setMainDialog has to be called again.
                    iMainDialog = null;
                }
            }

            if (sAppOwnerHandler != null) {
                return sAppOwnerHandler.getDanAppOwner();
            } else {
                return getActiveMainFrame();
            }
        }
    }

    public void setMainDialog(
            final Dialog pMainDialog) {
        iMainDialog = pMainDialog;
    }

    public boolean isAllowDataRefreshOnActivateFrame() {
        return this.iAllowDataRefreshOnActivateFrame;
    }

    public void setAllowDataRefreshOnActivateFrame(boolean pActivate) {
        this.iAllowDataRefreshOnActivateFrame = pActivate;
    }

    /**
     * Every exit goes through DanGraveDigger.exitNormal with the status and an optional message;
     * this overload passes null as the message.
     */
    public static void systemExit(
            final int status
    ) {
        systemExit(status, null);
    }

    public static void systemExit(
            final int status,
            final String pMessage
    ) {
        DanGraveDigger.getInstance().exitNormal(status, pMessage);
    }

    // Lesezugriff

    public static boolean hasReadRights(Object pRight) {
        // Accepts a single DanUserAuthorization, an ArrayList of rights (any one is enough), or
        // null (always allowed). Anything else is logged and denied. Calling getInstance() creates
        // and initialises the singleton if none exists.
        ApplicationServerDBConnectionMode.getInstance().check();
        return getInstance().hasReadRightsInternal(pRight);
    }

    private boolean hasReadRightsInternal(Object pRight) {
        if (pRight instanceof DanUserAuthorization) {
            final DanUserAuthorization lStatPflegeRecht = (DanUserAuthorization) pRight;
            return hasReadRightsInternal(lStatPflegeRecht);
        } else if (pRight instanceof ArrayList) {
            // Nested lists recurse through the Object overload. For example, [[A, B], C] is
            // allowed if A, B or C is held.
            final ArrayList lStatPflegeRechtList = (ArrayList) pRight;
            return hasReadRightsInternal(lStatPflegeRechtList);
        }
        else if (pRight == null) {
            return true;
        }
        else {
            ErrorHandling
                    .printStackTraceOfException(
                            new Exception(
                                    "Fehler: Falsche rechte abfrage: " + pRight.getClass().getName()));
            return false;
        }
    }

    /**
     * Without a logged-in user every single right is denied. A null right never reaches here,
     * because the Object overload allows it first.
     */
    private boolean hasReadRightsInternal(DanUserAuthorization pRight) {
        if (this.getCurrentUser() == null) {
            return false;
        }
        final HashMap<DanUserAuthorization, FunktionsRecht> userRechte = getRechteList();
        return hasReadRightsInternal(pRight, userRechte);
    }

    public static boolean hasReadRights(DanUserAuthorization pRight, HashMap pRechteList) {
        ApplicationServerDBConnectionMode.getInstance().check();
        return getInstance().hasReadRightsInternal(pRight, pRechteList);
    }

    /**
     * Read access only needs the right to be a key in the map; the FunktionsRecht value is not
     * looked at, and no current user is required. Example with map {A: x}: A gives true, B gives
     * false. A null map denies everything; a null right with a non-null map is allowed.
     */
    public boolean hasReadRightsInternal(DanUserAuthorization pRecht, HashMap<DanUserAuthorization, FunktionsRecht> pRechteList) {
        boolean lRight = false;

        if (pRechteList != null) {
            if (pRecht != null) {
                if (pRechteList.containsKey(pRecht)) {
                    lRight = true;
                }

            }
            else {
                lRight = true;
            }
        }

        return lRight;
    }

    /**
     * Example: [A, B] with only B held checks A (false), then B (true), and stops. An empty list
     * is denied. A null element counts as allowed, because the Object overload returns true for
     * null.
     */
    private boolean hasReadRightsInternal(ArrayList pRights) {
        boolean lRight = false;
        if (pRights != null) {
            for (int i = 0; i < pRights.size() && !lRight; i++) {
                if (hasReadRightsInternal(pRights.get(i))) {
                    lRight = true;
                }
            }
        }
        else {
            lRight = true;
        }

        return lRight;
    }

    /**
     * Returns a copy of the rights structure without pToRemove. Lists are rebuilt recursively, a
     * matching StatPflegeRechte becomes null and is dropped, and a list that ends up empty becomes
     * null. Example: [A, [B, C]] minus B gives [A, [C]], and [B] minus B gives null. Any element
     * that is neither a list nor a StatPflegeRechte throws, and that includes null.
     */
    public static Object removeSingleRight(Object pRight, StatPflegeRechte pToRemove) {
        // Entfernt ein einzelnes Recht aus einem Rechte-Objekt
        if (pRight instanceof ArrayList) {
            final ArrayList lNewList = new ArrayList();
            for (Object lRight : (ArrayList) pRight) {
                final Object lNew = removeSingleRight(lRight, pToRemove);
                if (lNew != null) {
                    lNewList.add(lNew);
                }
            }
            // Leere Listen werden als null zurückgegeben
            if (lNewList.isEmpty()) {
                return null;
            }
            return lNewList;

        } else {
            if (pRight instanceof StatPflegeRechte) {
                // Bei Gleichheit soll es gelöscht werden
                if (pRight == pToRemove) {
                    return null;
                }
                return pRight;
            } else {
                throw new RuntimeException("Unbekanntes Rechten Objekt");
            }
        }
    }

    /**
     * Flattens the rights, then joins each right's Bezeichnung in double quotes with ", ".
     * Example: rights with names X and Y give "X", "Y". No rights give whatever DanUtil.append
     * yields for an empty list.
     */
    public static String getRightsDisplay(Object pRight) {
        return DanUtil.append(", ", buildRechteList(pRight), lRight -> '\"' + ((StatPflegeRechte) lRight).getBezeichnung() + '\"');
    }

    public static ArrayList<StatPflegeRechte> buildRechteList(Object pRight) {
        return addRechteToList(new ArrayList<StatPflegeRechte>(), pRight);
    }

    /**
     * Flattens any depth of nesting into pRechteList and returns that same list. A
     * DanUserAuthorization is cast to StatPflegeRechte, so other implementations throw
     * ClassCastException. null and other objects are skipped.
     */
    public static ArrayList<StatPflegeRechte> addRechteToList(ArrayList<StatPflegeRechte> pRechteList, Object pRight) {
        if (pRight instanceof DanUserAuthorization) {
            pRechteList.add((StatPflegeRechte) pRight);
        } else if (pRight instanceof ArrayList) {
            ((ArrayList) pRight).forEach(lRight -> addRechteToList(pRechteList, lRight));
        }
        return pRechteList;
    }

    // Schreibzugriff
    public static boolean hasModifyRights(Object pRight) {
        // Same dispatch as hasReadRights. A single right, however, needs a FunktionsRecht entry
        // that allows manipulation, not just a key in the map.
        ApplicationServerDBConnectionMode.getInstance().check();
        return getInstance().hasModifyRightsInternal(pRight);
    }

    public static boolean hasModifyRights(DanUserAuthorization pRight, HashMap pRechteList) {
        ApplicationServerDBConnectionMode.getInstance().check();
        return getInstance().hasModifyRightsInternal(pRight, pRechteList);
    }

    private boolean hasModifyRightsInternal(Object pRight) {
        if (pRight instanceof DanUserAuthorization) {
            final DanUserAuthorization lStatPflegeRecht = (DanUserAuthorization) pRight;
            return hasModifyRightsInternal(lStatPflegeRecht);
        } else if (pRight instanceof ArrayList) {
            final ArrayList lStatPflegeRecht = (ArrayList) pRight;
            return hasModifyRightsInternal(lStatPflegeRecht);
        }
        else if (pRight == null) {
            return true;
        }
        else {
            ErrorHandling
                    .printStackTraceOfException(
                            new Exception(
                                    "Fehler: Falsche rechte abfrage: " + pRight.getClass().getName()));
            return false;
        }
    }

    /**
     * Unlike the read check that takes a map, a missing current user denies here even when a map
     * is passed in. Example map {A: manipulation allowed, B: not allowed}: A gives true, B and an
     * absent C give false. A null right with a map is allowed; a null map denies.
     */
    private boolean hasModifyRightsInternal(
            DanUserAuthorization pRight,
            HashMap<DanUserAuthorization, FunktionsRecht> pRechteList
    ) {
        if (this.getCurrentUser() == null) {
            return false;
        }
        boolean lRight = false;
        final HashMap<DanUserAuthorization, FunktionsRecht> userRechte = pRechteList;
        if (userRechte != null) {
            if (pRight != null) {
                final FunktionsRecht lRecht = userRechte.get(pRight);
                if (lRecht != null && lRecht.isManipulErlaubt()) {
                    lRight = true;
                }
            }
            else {
                lRight = true;
            }
        }

        return lRight;
    }

    private boolean hasModifyRightsInternal(DanUserAuthorization pRight) {
        return hasModifyRightsInternal(pRight, getRechteList());
    }

    /**
     * Any-of over the list, as in the read variant. It stops at the first element that may be
     * modified, and a null element counts as allowed.
     */
    private boolean hasModifyRightsInternal(ArrayList pRights) {
        boolean lRight = false;

        if (pRights != null) {
            for (int i = 0; i < pRights.size() && !lRight; i++) {
                if (hasModifyRightsInternal(pRights.get(i))) {
                    lRight = true;
                }
            }
        }
        else {
            lRight = true;
        }

        return lRight;
    }

    public static void showErrorMessage(Exception ex, Window owner) {
        AbstractController.showErrorMessage(ex, owner);
    }

    // GUIElementSettings für spätere Speicherung in der Datenbank halten
    public static void addModifiedGUISetting(DanGUIElementSettings pGUIElementSettings) {
        // Keyed by unique name, so a newer settings object for the same element replaces the
        // queued one until the next flush.
        synchronized (sModifiedGUISettings) {

            sModifiedGUISettings.put(pGUIElementSettings.getUniqueName(), pGUIElementSettings);
        }
    }

    public static DanGUIElementSettings getModifiedGUISetting(String pUniqueName) {
        synchronized (sModifiedGUISettings) {
            return sModifiedGUISettings.get(pUniqueName);
        }
    }

    /**
     * Keyed by tree instance. Calling again for the same tree keeps only the last saving/loading
     * object.
     */
    public static void addModifiedTree(DanTreeReal pKey, DanTreeSavingLoading pValue) {
        synchronized (sModifiedTrees) {
            sModifiedTrees.put(pKey, pValue);
        }
    }

    /**
     * Skipped entirely when DanSwingWorker reports a potential problem case. Otherwise it flushes
     * as a normal logout that was not triggered by a key.
     */
    public static void flushModifiedValues() {
        if (!DanSwingWorker.isPotentialProblemCase()) {
            flushModifiedValues(false);
        }
    }

    /**
     * Writes only if the connection is not read-only, is connected and is outside a transaction.
     * GUI settings are flushed, then cleared, and the trees go to DanTreeReal under their lock.
     * Every exception is swallowed, so a failed write is neither shown nor logged here.
     */
    public static void flushModifiedValues(final boolean pUponKeyLogout) {
        try {
            // Example: during an unconditional logout with pUponKeyLogout false, nothing is
            // written. Passing true forces the attempt even during such a logout.
            if ((pUponKeyLogout || !getUnconditionalLogout())
                    && !DanConnection.sReadonlySynchronizer.isReadonly()
            ) {
                final DanConnection lConnection = getDanConnectionWhenInstance();
                if (lConnection != null && lConnection.isConnected() && !lConnection.isInTransaction()) {
                    flushGuiSettings(sModifiedGUISettings);
                    synchronized (sModifiedTrees) {
                        DanTreeReal.flushModifiedTrees(sModifiedTrees);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * If one flushModifiedSettings call throws, the loop stops and clear() is skipped. All
     * entries, including those already written, stay queued for the next attempt.
     */
    private static void flushGuiSettings(HashMap<String, ? extends DanGUIElementSettings> pGuiSettings) throws Exception {
        synchronized (pGuiSettings) {
            for (DanGUIElementSettings lSettings : pGuiSettings.values()) {
                lSettings.flushModifiedSettings();
            }
            pGuiSettings.clear();
        }
    }

    protected static DanKeyReaderListenerWithStatus getKeyReaderListener() {
        return sApplicationKeyReaderListener;
    }

    /**
     * @throws RuntimeException falls der Listener bereits registriert ist
     */
    public static void setKeyReaderListener(final DanKeyReaderListenerWithStatus pKeyReaderListener) {
        // Once registered, the reader already holds the old listener, so a replacement here would
        // not reach it. This is refused by throwing.
        if (sApplicationKeyReaderListenerIsRegistered) {
            throw new RuntimeException("Internal Error: Can not set key listener");
        }

        sApplicationKeyReaderListener = pKeyReaderListener;
    }

    /**
     * Returns the code of the last key the listener saw, or null. A listener must have been set,
     * which the constructor always does.
     */
    public static String getDanTouchKeyCode(
    ) {
        final DanKeyReaderSchluessel lKey = getKeyReaderListener().getLastKeyReaderSchluessel();
        if (lKey != null) {
            return lKey.getKeyCode();
        }
        return null;
    }

    /**
     * The message helpers below set this to true while their dialog is open, so key-holder changes
     * during the dialog can be ignored by whoever reads getIgnoreKeyHolderChangeEvents.
     */
    public static void setIgnoreKeyHolderChangeEvents(boolean pIgnoreKeyHolderChangeEvents) {
        iIgnoreKeyHolderChangeEvents = pIgnoreKeyHolderChangeEvents;
    }

    public static boolean getIgnoreKeyHolderChangeEvents() {
        return iIgnoreKeyHolderChangeEvents;
    }

    /**
     * Verarbeitet einen vom Schlüsselleser erkannten Schlüssel.
     *
     * @param pKeyCode
     */
    public void keyErkannt(
            final String pKeyCode
    ) {
        // Shows the "checking key" text on the screensaver before the database lookup starts, and
        // before any connection is opened.
        TCache.setBildschirmSchonerMessage(true, tResources.getString("messagebox.info.dantouch.schluesselPruefen"));

        // true when this method opened a sysadm connection itself. It then closes that connection
        // again after the employee lookup, before the matching handler runs.
        boolean lIsOwnerConnection = false;
        try {

            // With no connection stored, a new DanConnection is installed. Because an instance
            // exists at this point, getInstance(DanConnection) also sets the flag that makes
            // clearInstance keep the singleton.
            if(Application.getInstance().getDanConnection() == null) {
                final DanConnection lDanConnection	= DanConnection.getDanConnection();
                Application.getInstance(lDanConnection);
            }

            if (!getInstance().getDanConnection().isConnected()) {
                getInstance().getDanConnection().connectSysadmSimple();
                lIsOwnerConnection = true;
            }
            // A database version mismatch ends the process inside checkVersion before the key is
            // looked up.
            checkVersion(getDanConnection());

            DanConnection lDanConnection = getInstance().getDanConnection();
            if (lDanConnection != null) {
                Mitarbeiter lMitarbeiter = Mitarbeiter.queryMitarbeiterWithKeyCode(lDanConnection, pKeyCode);
                if (lIsOwnerConnection) {
                    getInstance().closeAndDisconnectDanConnection();
                }

                // A key that belongs to an employee leads to a login or an identity check. An
                // unknown key leads to an assignment or an error, depending on program and
                // licence.
                if (lMitarbeiter != null) {
                    keyErkanntUndBereitsZugeordnet(lMitarbeiter);
                } else {
                    keyErkanntUndNichtZugeordnet(pKeyCode);
                }
            }
        } catch (Exception e) {
            // On Touch the error text goes to the screensaver. Otherwise it is shown in the login
            // panel, which must exist at that moment.
            ErrorHandling.printStackTraceOfException(e);
            if (DanProgram.Touch.isActive()) {
                TCache.setBildschirmSchonerMessage(true, tResources.getString("messagebox.error.DanSQLException.noConnect.touch.login"));
            } else {
                iLoginFrame.displayText(e.getMessage(), true);
            }
        }
    }

    /**
     * For the four programs listed, a showing login panel that accepts input gets a login with the
     * employee's decrypted password. It is rejected if the password equals the initials or their
     * hash. With no showing panel, only the key owner is checked against the current user. Touch
     * over basis does that check as well. Plain Touch rejects inactive employees or a password
     * equal to the initials, otherwise it logs in through TCache.
     */
    private void keyErkanntUndBereitsZugeordnet(
            final Mitarbeiter pMitarbeiter
    ) throws Exception {
        if (DanProgram.TouchBasis.isActive()
                || DanProgram.TulZZ2.isActive()
                || DanProgram.Risicare.isActive()
                || DanProgram.IdaStandAlone.isActive()) {
            if (iLoginFrame != null && iLoginFrame.isShowing()) {
                // The panel does not accept a login right now, so this key event is ignored.
                if (!iLoginFrame.acceptsLogin()) {
                    return;
                }

                // Nicht aktuelle Mitarbeiter (außer ADMIN) dürfen sich nicht per Schlüssel anmelden
                if (pMitarbeiter == null || pMitarbeiter.getIsAktuell() ||
                        "ADMIN".equals(pMitarbeiter.getHandzeichen())) {
                    // Bemerkung3 holds the password encrypted with the database-password key.
                    // keyErkanntUndNichtZugeordnet stores it there, upper-cased, when a key is
                    // assigned.
                    String lPassword = DanAESHandler.getInstance().decrypt(DanAESHandler.iKeyForDBPW, pMitarbeiter.getBemerkung3());
                    // Kennwort darf nicht dem Handzeichen entsprechen
                    if (pMitarbeiter.getHandzeichen().equals(lPassword) || DanConnection.getDanConnection().buildPasswordHash(pMitarbeiter.getHandzeichen().toUpperCase()).equals(lPassword)) {
                        String lMessage = appResources.getString("login.exception.schluessel.kennwort.gleich.hdz");
                        iLoginFrame.displayText(lMessage, true);
                        return;
                    }
                    // The login-by-key flag is set only after login returns, so code running
                    // during login still sees its earlier value.
                    iLoginFrame.login(pMitarbeiter.getHandzeichen(), lPassword, true);
                    getInstance().setLoginByKey(true);
                } else {
                    final String lMessage = appResources.getString("login.exception.schluessel.userNichtAktuell" + ".1");
                    iLoginFrame.displayText(DanUtil.replaceAll(lMessage, "<Mitarbeiter>", pMitarbeiter.getNachnameVorname()), true);
                    return;
                }

            }
            else {
                checkCurrentUserIsKeyUser(pMitarbeiter);
            }

        } else if (DanLicence.isTouchUEberBasis()) {
            this.checkCurrentUserIsKeyUser(pMitarbeiter);
        } else if (DanLicence.isTouch()) {
            // Plain Touch compares the decrypted password with the initials only in plain text; it
            // does not check the hashed form the other programs test.
            if (pMitarbeiter != null && !pMitarbeiter.getIsAktuell()) {
                // The message and screensaver start are queued on the event dispatch thread, and
                // the method returns immediately without logging in.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        showInfoOnTouchLoginAbort("login.exception.schluessel.userNichtAktuell");
                        startBildschirmschoner();
                    }
                });
                return;
            }
            String lPassword = DanAESHandler.getInstance().decrypt(DanAESHandler.iKeyForDBPW, pMitarbeiter.getBemerkung3());
            if (pMitarbeiter.getHandzeichen().equals(lPassword)) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        showInfoOnTouchLoginAbort("login.exception.schluessel.kennwort.gleich.hdz");
                        startBildschirmschoner();
                    }
                });
                return;
            }
            getInstance().setLoginByKey(true);
            TCache.login(pMitarbeiter);
        }
    }

    /**
     * Handles a key that no employee has yet. With the login panel showing in the four programs,
     * it reports either a conflicting key or an unassigned key. Without the panel, it assigns the
     * key to the logged-in user if that user has none yet, storing the key code and the encrypted
     * upper-cased password. Other licences report, open the key-connect keyboard or return to the
     * screensaver.
     */
    private void keyErkanntUndNichtZugeordnet(final String pKeyCode) throws Exception {
        boolean lIsOwnerConnection = false;
        if (DanProgram.TouchBasis.isActive()
                || DanProgram.TulZZ2.isActive()
                || DanProgram.Risicare.isActive()
                || DanProgram.IdaStandAlone.isActive()) {
            if (iLoginFrame != null && iLoginFrame.isShowing()) {

                if (getInstance().getDanConnection() == null) {
                    final DanConnection lDanConnection = DanConnection.getDanConnection();
                    Application.getInstance(lDanConnection);
                }

                if (!getInstance().getDanConnection().isConnected()) {
                    getInstance().getDanConnection().connectSysadmSimple();
                    lIsOwnerConnection = true;
                }

                String lUsername = iLoginFrame.getUsername();
                // The credentials come from the panel's fields. If either the user name or the
                // password is null, the "key not assigned" message is shown instead of the
                // wrong-key message.
                String lPassword = iLoginFrame.getPassword(lUsername);
                if (lUsername != null && lPassword != null && (Mitarbeiter.hasMitarbeiterAlreadyKeyCode(getInstance().getDanConnection(), lUsername, lPassword))) {
                    showFalscherSchluessel(lUsername);
                } else {
                    String lMessage = resources.getString("messagebox.info.schluessel.nicht.zugeordnet");
                    iLoginFrame.displayText(lMessage, true);
                }

                // Closes through closeAndDisconnectDanConnection, which also flushes, clears
                // buffers and notifies listeners. The non-panel branch below only calls
                // disconnect().
                if (lIsOwnerConnection) {
                    getInstance().closeAndDisconnectDanConnection();
                }

            } else {

                if (!getInstance().getDanConnection().isConnected()) {
                    getInstance().getDanConnection().connectSysadmSimple();
                    lIsOwnerConnection = true;
                }

                if (!Mitarbeiter.hasMitarbeiterAlreadyKeyCode(getInstance().getDanConnection(), (Mitarbeiter) getInstance().getCurrentUser())
                ) {
                    // Schlüssel dem angemeldeten Benutzer zuordnen
                    UserImpl lUser = (UserImpl) getInstance().getCurrentUser();
                    // isDeveloper(true, "XYZ") skips the initials check. Otherwise both branches
                    // assign the key in the same way.
                    if (!isDeveloper(true, "XYZ")) {
                        // Both comparisons use the upper-cased stored password: once against the
                        // initials, once against the hash of the upper-cased initials. Either
                        // match refuses the assignment.
                        if (lUser.getHandzeichen().equals(lUser.getPassword().toUpperCase()) || DanConnection.getDanConnection().buildPasswordHash(lUser.getHandzeichen().toUpperCase()).equals(lUser.getPassword().toUpperCase())) {
                            showPasswortGleichHDZZuordnung();
                            return;
                        } else {
                            // The stored code comes from the listener's last key, not from
                            // pKeyCode.
                            lUser.setKeyCode(getDanTouchKeyCode());

                            lUser.setBemerkung3(DanAESHandler.getInstance().encrypt(DanAESHandler.iKeyForDBPW, lUser.getPassword().toUpperCase()));

                            // The transaction writes the user through
                            // setEncryptedPasswordDanTouch. Its rollback does nothing. The success
                            // message is shown after save returns.
                            TransactionHandler.save(
                                    new Transaction() {
                                        public Object save() throws Exception {
                                            DanFactory.getStammdatenUpdateHandler(Application.getInstance().getDanConnection()).setEncryptedPasswordDanTouch(lUser);
                                            return null;
                                        }

                                        public void rollback() throws Exception {
                                        }

                                    });
                            showZuordnungErfolgt();
                        }
                    } else {
                        lUser.setKeyCode(getDanTouchKeyCode());

                        lUser.setBemerkung3(DanAESHandler.getInstance().encrypt(DanAESHandler.iKeyForDBPW, lUser.getPassword().toUpperCase()));

                        TransactionHandler.save(
                                new Transaction() {
                                    public Object save() throws Exception {
                                        DanFactory.getStammdatenUpdateHandler(Application.getInstance().getDanConnection()).setEncryptedPasswordDanTouch(lUser);
                                        return null;
                                    }

                                    public void rollback() throws Exception {
                                    }

                                });
                        showZuordnungErfolgt();
                    }
                } else {
                    // The logged-in user already has a key, so this different key is reported as
                    // wrong for that user.
                    showFalscherSchluessel();
                }

                if (lIsOwnerConnection) {
                    getInstance().getDanConnection().disconnect();
                }


            }

        } else if (DanLicence.isTouchUEberBasis()) {
            this.showFalscherSchluessel();
        } else if (SystemPropertiesHandler.getInstance().getIsCustomizingId4424_TouchKeyConnect()) {
            // Schlüssel über die Tastatur-Maske zuordnen
            final DanSwingInvoker lKeyConnectKeyboard = new DanSwingInvoker() {
                // Runs later on the Swing thread. It marks the login as key-driven, switches the
                // touch mask to the key-connect keyboard, and passes on the scanned code if the
                // current mask is of that type.
                public void construct() {
                    Application.getInstance().setLoginByKey(true);
                    TCache.setCurrentMaskeClass(TMaske.KEY_CONNECT_KEYBOARD);
                    TCache.startMaske();
                    final TController lMaskeCurrent = DanTouch.getInstance().getMaskeCurrent();
                    if ((Object) lMaskeCurrent instanceof TKeyConnectKeyboard) {
                        ((TKeyConnectKeyboard) (Object) lMaskeCurrent).setKeyCode(pKeyCode);
                    }
                }
            };
            // Queued with invokeLater, so this method returns before the mask is switched.
            lKeyConnectKeyboard.invokeLater();
        } else if (DanLicence.isTouch()) {
            final DanSwingInvoker lShowError = new DanSwingInvoker() {
                public void construct() {
                    showFehlenderSchluessel();
                }
            };
            lShowError.invokeLater();
            // Wenn noch nicht im Bildschirmschoner
            if (TCache.getCurrentMaskeClass() != TMaskeHandler.getInstance().getScreensaver()) {
                startBildschirmschoner();
            }
        }
    }

    /**
     * Returns at once; the pool thread runs keyNichtErkanntInternal.
     */
    public void keyNichtErkannt() {
        // Verarbeitung in einem eigenen Thread des Threadpools
        iKeyReaderRemovedThreadPool.getKeyReaderThreadPool().execute(() -> keyNichtErkanntInternal());
    }

    /**
     * && binds tighter than ||. The first branch therefore covers TouchBasis without touch over
     * basis, TulZZ2, IdA stand-alone, and ambulant without touch over basis. There, removal is
     * ignored while the login panel shows, and otherwise handled by the frame. Touch over basis
     * logs out of touch, closes it under the unconditional-logout flag and lets the frame react.
     * Plain Touch logs out through TCache.
     */
    protected void keyNichtErkanntInternal() {
        if (DanProgram.TouchBasis.isActive() && !DanLicence.isTouchUEberBasis()
                || DanProgram.TulZZ2.isActive()
                || DanProgram.IdaStandAlone.isActive()
                || DanAmbulant.isProgramOrAppServerActive() && !DanLicence.isTouchUEberBasis()
        ) {
            if (iLoginFrame != null && iLoginFrame.isShowing()) {
                // Während des Logins nichts tun
            } else {
                getInstance().getApplicationFrame().keyRemovedEvent();
            }
        } else if (DanLicence.isTouchUEberBasis()) {
            TCache.logout(false);

            DanProgramLogoutData lLogoutData = DanProgram.getActivatedProgram().getLogoutData();
            try {
                // The assertions check that the flag is clear before and after. The finally resets
                // it even if closing throws, so flushModifiedValues is not left suppressed
                // afterwards.
                assert (!lLogoutData.getUnconditionalLogout());
                lLogoutData.setUnconditionalLogout(true);
                DanTouch.closeDanTouch();
            } finally {
                lLogoutData.setUnconditionalLogout(false);
                assert (!lLogoutData.getUnconditionalLogout());
            }

            getInstance().getApplicationFrame().keyRemovedEvent();
        } else if (DanLicence.isTouch()) {
            TCache.logout(true);
        }
    }

    /**
     * Returns false when there is no current user, without any message. It also returns false when
     * the key's initials differ from the current user's; then a wrong-key message naming the
     * current user's initials is shown while key events are ignored, and a running screensaver
     * position timer is restarted.
     */
    private boolean checkCurrentUserIsKeyUser(Mitarbeiter pMitarbeiter) {
        final User lCurrentUser = getInstance().getCurrentUser();
        if (lCurrentUser == null) {
            return false;
        }
        final String lCurrentHDZ = lCurrentUser.getHandzeichen();
        if (!lCurrentHDZ.equals(pMitarbeiter.getHandzeichen())) {
            // Der Schlüssel gehört zu einem anderen Mitarbeiter
            iIgnoreKeyHolderChangeEvents = true;
            ErrorInfoHandling.showInformationMessageBox(tResources.getString("messagebox.info.dantouch.falscher.schluessel.title"),
                    tResources.getString("messagebox.info.dantouch.falscher.schluessel.body").replaceFirst("<HDZ>", lCurrentHDZ), getOwner());
            iIgnoreKeyHolderChangeEvents = false;
            if (TBildschirmschonerPositionsTimer.isRunningTimer()) {
                TBildschirmschonerPositionsTimer.restartTimer();
            }
            return false;
        }
        return true;
    }

    /**
     * runInSwingThread executes construct on the Swing thread, which sets the screensaver as the
     * current mask and starts it.
     */
    private void startBildschirmschoner() {
        final DanSwingInvoker lInvoker = new DanSwingInvoker() {
            public void construct() {
                TCache.setCurrentMaskeClass(TMaskeHandler.getInstance().getScreensaver());
                TCache.startMaske();
            }
        };
        lInvoker.runInSwingThread();
    }

    ////////////////////////////////////
    // Meldungen aus Key-Verarbeitung //
    ////////////////////////////////////

    private void showInfoOnTouchLoginAbort(String pKey) {
        // Während der Meldung Schlüsselwechsel-Ereignisse unterdrücken
        iIgnoreKeyHolderChangeEvents = true;
        // pKey is looked up in the application bundle, unlike the touch messages below, which use
        // the touch bundle.
        AbstractController.showInformationMessageBox((appResources.getString(pKey)), this.getOwner());
        iIgnoreKeyHolderChangeEvents = false;
        // A running screensaver position timer is restarted once the dialog closes.
        if (TBildschirmschonerPositionsTimer.isRunningTimer()) {
            TBildschirmschonerPositionsTimer.restartTimer();
        }
    }

    private void showFehlenderSchluessel(
    ) {
        iIgnoreKeyHolderChangeEvents = true;
        ErrorInfoHandling.showInformationMessageBox(tResources.getString("messagebox.info.dantouch.fehlende.schluessel.aktivieren.title"),
                tResources.getString("messagebox.info.dantouch.fehlende.schluessel.aktivieren.body"), this.getOwner());
        iIgnoreKeyHolderChangeEvents = false;
        if (TBildschirmschonerPositionsTimer.isRunningTimer()) {
            TBildschirmschonerPositionsTimer.restartTimer();
        }
    }

    public void showFalscherSchluessel(
    ) {
        // Fills <HDZ> with the logged-in user's initials, so a current user is required.
        iIgnoreKeyHolderChangeEvents = true;
        final User user = getInstance().getCurrentUser();
        ErrorInfoHandling.showInformationMessageBox(tResources.getString("messagebox.info.dantouch.falscher.schluessel.title"),
                tResources.getString("messagebox.info.dantouch.falscher.schluessel.body").replaceFirst("<HDZ>", user.getHandzeichen()), this.getOwner());
        iIgnoreKeyHolderChangeEvents = false;
        if (TBildschirmschonerPositionsTimer.isRunningTimer()) {
            TBildschirmschonerPositionsTimer.restartTimer();
        }
    }

    public void showFalscherSchluessel(
            final String pUsername
    ) {
        iIgnoreKeyHolderChangeEvents = true;
        // Fills <HDZ> with the typed user name in upper case, since the logged-in user is not
        // known yet during login.
        ErrorInfoHandling.showInformationMessageBox(tResources.getString("messagebox.info.dantouch.falscher.schluessel.title"),
                tResources.getString("messagebox.info.dantouch.falscher.schluessel.body").replaceFirst("<HDZ>", pUsername.toUpperCase()), this.getOwner());
        iIgnoreKeyHolderChangeEvents = false;
        if (TBildschirmschonerPositionsTimer.isRunningTimer()) {
            TBildschirmschonerPositionsTimer.restartTimer();
        }
    }

    private void showZuordnungErfolgt(
    ) {
        iIgnoreKeyHolderChangeEvents = true;
        final User user = getInstance().getCurrentUser();
        ErrorInfoHandling.showInformationMessageBox(tResources.getString("messagebox.info.dantouch.zuordnung.schluessel.title"),
                tResources.getString("messagebox.info.dantouch.zuordnung.schluessel.body").replaceFirst("<HDZ>", user.getHandzeichen()), this.getOwner());
        iIgnoreKeyHolderChangeEvents = false;
    }

    /**
     * Takes the user from the given connection instead of the instance's. Unlike the wrong-key
     * messages, this does not restart the screensaver timer.
     */
    public void showZuordnungErfolgt(DanConnection pConnection) {
        iIgnoreKeyHolderChangeEvents = true;
        final User user = pConnection.getCurrentUser();
        ErrorInfoHandling.showInformationMessageBox(tResources.getString("messagebox.info.dantouch.zuordnung.schluessel.title"),
                tResources.getString("messagebox.info.dantouch.zuordnung.schluessel.body").replaceFirst("<HDZ>", user.getHandzeichen()), this.getOwner());
        iIgnoreKeyHolderChangeEvents = false;
    }

    // Info, dass die Zuordnung zu einem Schlüssel nicht vollzogen werden darf
    public void showPasswortGleichHDZZuordnung(
    ) {
        iIgnoreKeyHolderChangeEvents = true;
        ErrorInfoHandling.showInformationMessageBox(tResources.getString("messagebox.info.dantouch.passwort.gleich.hdz.zuordnung.title"),
                tResources.getString("messagebox.info.dantouch.passwort.gleich.hdz.zuordnung.body"), this.getOwner());
        iIgnoreKeyHolderChangeEvents = false;
    }

    public static boolean getUnconditionalLogout(
    ) {
        return DanProgram.getActivatedProgram().getLogoutData().getUnconditionalLogout();
    }

    public boolean isLoginByKey() {
        return iLoginByKey.getBoolean();
    }

    public void setLoginByKey(
            final boolean pFlag
    ) {
        iLoginByKey.setBoolean(pFlag);
    }

    /**
     * true while the login panel is showing but not accepting a login. Without an instance it
     * returns false and never creates one.
     */
    public static boolean isLoggingIn(
    ) {
        return isInstance() && getInstance().isInternalLoggingIn();
    }

    private boolean isInternalLoggingIn(
    ) {
        return iLoginFrame != null && iLoginFrame.isShowing() && !iLoginFrame.acceptsLogin();
    }

    /**
     * Nested calls are counted. The wait cursor is set only on the change from 0 to 1 and restored
     * by stopWaitCursor on the change from 1 to 0, so every start needs one stop. Example: start,
     * start, stop keeps the wait cursor; a second stop restores the default.
     */
    public static void startWaitCursor() {
        if (iProgressCounter == 0) {
            DanFrame lFrame = getInstance().getOwnerFrame();
            Cursor lCursor = new Cursor(Cursor.WAIT_CURSOR);
            if (lFrame != null) {
                lFrame.setAllCursor(lCursor);
            }
            if (DanTouch.isInstance()) {
                TFrame lTouch = DanTouch.getInstance();
                lTouch.setAllCursor(lCursor);
            }
        }
        iProgressCounter++;
    }

    /**
     * Number of startWaitCursor calls not yet matched by stopWaitCursor.
     */
    private static int iProgressCounter = 0;

    public static void stopWaitCursor() {
        iProgressCounter--;
        if (iProgressCounter == 0) {
            DanFrame lFrame = getInstance().getOwnerFrame();
            Cursor lCursor = new Cursor(Cursor.DEFAULT_CURSOR);
            if (lFrame != null) {
                lFrame.setAllCursor(lCursor);
            }
            if (DanTouch.isInstance()) {
                TFrame lTouch = DanTouch.getInstance();
                lTouch.setAllCursor(lCursor);
            }
        }
    }

    /**
     * Unwraps InvocationTargetExceptions down to the innermost cause, then sorts by type.
     * Exceptions are logged. OutOfMemoryError ends the program. NoClassDefFoundError triggers a
     * software check and is logged. AssertionError and UnsatisfiedLinkError are logged and,
     * outside application-server mode, shown. Any other Throwable is only logged.
     */
    public static void handleThrowableErrors(
            Throwable pThrowableX
    ) {
        Throwable lThrowable = pThrowableX;
        // Example: ITE(ITE(NullPointerException)) becomes the NullPointerException. An ITE with no
        // cause stays as it is and ends in the last branch.
        while (lThrowable instanceof InvocationTargetException && lThrowable.getCause() != null) {
            lThrowable = lThrowable.getCause();
        }

        if (lThrowable instanceof Exception) {
            ErrorHandling.printStackTraceOfException(lThrowable);
        } else if (lThrowable instanceof OutOfMemoryError) {
            handleOutOfMemory((OutOfMemoryError) lThrowable);
        } else if (lThrowable instanceof NoClassDefFoundError) {
            handleNoClassDefFound((NoClassDefFoundError) lThrowable);
        }
        else if (lThrowable instanceof AssertionError) {
            handleThrowable(lThrowable);
            // Im Application-Server Modus keine Meldung anzeigen
            if (ApplicationServerDBConnectionMode.getInstance().isNotActive()) {
                showErrorMessage(new Exception(lThrowable), getBasicOwner());
            }
        }
        else if (lThrowable instanceof UnsatisfiedLinkError) {
            handleThrowable(lThrowable);
            if (ApplicationServerDBConnectionMode.getInstance().isNotActive()) {
                showErrorMessage(new Exception(lThrowable), getBasicOwner());
            }
        } else {
            handleThrowable(lThrowable);
        }

    }

    private static void handleNoClassDefFound(
            NoClassDefFoundError pException
    ) {
        ErrorHandling.checkDanSoftware();
        DanLogger.getLogger().error("DANSoftware - Klasse nicht gefunden: " + pException.getMessage());
        ErrorHandling.printStackTraceOfException(pException);
    }

    private static void handleThrowable(
            Throwable pException
    ) {
        DanLogger.getLogger().error("DANSoftware - Throwable " + pException.getClass().getName() + ": " + pException.getMessage());
        ErrorHandling.printStackTraceOfException(pException);
    }

    /**
     * Garbage collection is requested first, then the stack trace is logged. The finally always
     * ends the program through exitOnError(-1), even if logging fails.
     */
    private static void handleOutOfMemory(
            OutOfMemoryError pException
    ) {
        try {
            System.gc();
            ErrorHandling.printStackTraceOfException(pException);
        } catch (final Throwable pThrowable) {
            DanLogger.getLogger().error("An error occured while handling the error.");
        } finally {
            DanProgram.getActivatedProgram().getGraveDigger().exitOnError(-1, "DANSoftware - Kein freier Speicher");
        }
    }

    /**
     * liefert IdaClassLoader zurück
     *
     * @return
     * @throws MalformedURLException
     * @throws DanLicenceException
     */
    public static ClassLoader getIdAClassLoader(
    ) throws MalformedURLException, DanLicenceException {
        // überprüfen ob IdA-Modul installiert
        if (!DanModule.getHandler().find("MODULE_IDA").isInstalled()) {
            // Throws a licence exception if the IdA module is not installed. This is checked on
            // every call, even after the loader exists.
            throw new DanLicenceException(21);
        }
        // Created once from the jar path relative to the working directory. URLClassLoader's
        // one-argument constructor uses the system class loader as parent.
        if (iIdAClassLoader == null) {
            URL lUrl = new File(APPLICATION_IDA_FILE_NAME).toURI().toURL();
            iIdAClassLoader = new URLClassLoader(new URL[]{lUrl});
        }
        return iIdAClassLoader;
    }

    /**
     * liefert RipClassLoader zurück
     *
     * @return
     * @throws MalformedURLException
     * @throws DanLicenceException
     */
    public static ClassLoader getRipClassLoader(
    ) throws MalformedURLException, DanLicenceException {
        // überprüfen ob Rip-Modul freigegeben
        if (!DanModuleRegister.MODULE_RIP.isAllowed()) {
            // Rip checks whether the module is allowed in the module register, whereas IdA checks
            // whether the module is installed.
            throw new DanLicenceException(21);
        }
        if (iRipClassLoader == null) {
            URL lUrl = new File(APPLICATION_RIP_FILE_NAME).toURI().toURL();
            iRipClassLoader = new URLClassLoader(new URL[]{lUrl});
        }
        return iRipClassLoader;
    }

    /**
     * liefert EnpClassLoader zurück
     *
     * @return
     * @throws MalformedURLException
     * @throws DanLicenceException
     */
    public static ClassLoader getEnpClassLoader(
    ) throws MalformedURLException, DanLicenceException {
        // überprüfen ob EnP-Modul freigegeben
        if (!DanModuleRegister.MODULE_ENP.isAllowed()) {
            throw new DanLicenceException(21);
        }
        if (iEnpClassLoader == null) {
            // The main directory string is joined directly with the relative jar path, with no
            // separator added between them.
            URL lUrl = new File(DanRootDir.getInstance().getMainDir() + APPLICATION_ENP_FILE_NAME).toURI().toURL();
            iEnpClassLoader = new URLClassLoader(new URL[]{lUrl});
        }
        return iEnpClassLoader;
    }

    public static DanAppFrameUserHandler getUserHandler() {
        return sAppUserHandler;
    }

    public static void setUserHandler(DanAppFrameUserHandler pAppUserHandler) {
        sAppUserHandler = pAppUserHandler;
    }

    // Statischer Zugriff auf den Beenden-Dialog der Software
    public static boolean ggfBeendenQuestion(
    ) {
        // true only when the user answers yes. The dialog is owned by the active main frame, not
        // by getOwner().
        return BasicController.YES_OPTION.equals(BasicController.showYesNoMessageBox(appResources.getString("messagebox.beenden.titel"),
                appResources.getString("messagebox.beenden.body"), getActiveMainFrame()));
    }

    public static String getProgramName(
    ) {
        return getProgramName(DanProgram.getActivatedProgram());
    }

    /**
     * Maps a program to its title resource. Ambulant and AmbulantAppServer share one title. Any
     * program not listed, and null, gets the general title.
     */
    public static String getProgramName(
            final DanProgram pProgram
    ) {
        if (DanProgram.TouchBasis == pProgram) {
            return appResources.getString("application.title.touch");
        } else if (DanProgram.Ambulant == pProgram || DanProgram.AmbulantAppServer == pProgram) {
            return appResources.getString("application.title.ambulant");
        } else if (DanProgram.Behindertenhilfe == pProgram) {
            return appResources.getString("application.title.behindertenhilfe");
        } else if (DanProgram.IdaStandAlone == pProgram) {
            return appResources.getString("application.title.idastandalone");
        } else if (DanProgram.Risicare == pProgram) {
            return appResources.getString("application.title.risicare");
        } else {
            return appResources.getString("application.title");
        }
    }

    /**
     * Setzt den Titel des aktiven Hauptfensters
     */
    public void setActiveFrameTitle() {
        // Parts in order: the optional custom extension, the optional application root directory
        // (with the distributing directory), the program name, the client label, the client or "no
        // client" text, an optional customer number, the user, and a not-registered marker when a
        // client is set but the licence is invalid.
        final StringBuilder lTitle = new StringBuilder();
        final String lTitelExt = CustomTitelExtension.getTitelExt();
        if (lTitelExt != null) {
            lTitle.append(lTitelExt);
            lTitle.append(" ; ");
        }
        if (CustomTitelExtensionDir.isAktive()) {
            lTitle.append("AnwendungsRootDir: ");
            lTitle.append(DanRootDirApplication.getInstance().getRootDirApplication());
            if (DanRootDir.getInstance().hasRootDir()) {
                lTitle.append(" (Verteilt von: ");
                lTitle.append(DanRootDir.getInstance().getMainDirFull());
                lTitle.append(")");
            }
            lTitle.append(" ; ");
        }

        // Example: extension "X", program "P", client "M" without customer number, user "U" give
        // "X ; P - <client label>: M - <user label>: U".
        lTitle.append(Application.getProgramName());
        lTitle.append(" - ");
        lTitle.append(appResources.getString("application.title.mandant"));
        lTitle.append(": ");

        // Without a current user the title ends after the client label and its colon, and the
        // licence marker is skipped.
        User user = getInstance().getCurrentUser();
        if (user != null) {
            if (user.getCurrentMandant() == null) {
                lTitle.append(appResources.getString("application.title.mandant.kein"));
            } else {
                lTitle.append(user.getCurrentMandant());

                if (!DanUtil.isEmpty(user.getCurrentMandant().getKundennummer())) {
                    lTitle.append(" - ");
                    lTitle.append(appResources.getString("application.title.kundennummer"));
                    lTitle.append(": ");
                    lTitle.append(user.getCurrentMandant().getKundennummer());
                }
            }
            lTitle.append(" - ");
            lTitle.append(appResources.getString("application.title.user"));
            lTitle.append(": ");
            lTitle.append(user);
        }

        // The unregistered marker needs a current client, so before a client is chosen an invalid
        // licence is not flagged.
        if (user != null && user.getCurrentMandant() != null && !DanLicence.getHandler().hasValidLicence()) {
            lTitle.append(" ");
            lTitle.append(appResources.getString("nicht.registriert"));
        }

        if (Application.getActiveMainFrame() != null) {
            Application.getActiveMainFrame().setTitle(lTitle.toString());
        }
    }

    /**
     * Queues a repaint of the active window as set by the repaint property, then sleeps the
     * calling thread for the configured close delay. On the Swing thread that sleep stops event
     * handling for the whole delay.
     */
    public static void doSystemPropertyDialogClosing() {
        WBDialogStuff lDialogStuff = new WBDialogStuff();
        lDialogStuff.doFrameRepaint();
        lDialogStuff.brakeDialog();
    }

    /**
     * null when no controllers are registered, or none for this class.
     */
    public BasicController getControllerFrame(Class<? extends BasicController> pController) {
        if (iFrameController != null) {
            return iFrameController.get(pController);
        }
        return null;
    }

    /**
     * Registering again for the same class replaces the earlier controller without calling its
     * cleanUp.
     */
    public void setFrameController(Class<? extends BasicController> pControllerClass, BasicController pController) {
        if (iFrameController == null) {
            iFrameController = new HashMap<>();
        }
        iFrameController.put(pControllerClass, pController);
    }

    /**
     * Each controller's cleanUp runs on the Swing thread. Afterwards the whole map is dropped, so
     * the getZusatzFrame methods return empty lists until new controllers register.
     */
    public void cleanUpZusatzFrameController() {
        if (iFrameController != null) {
            for (Class<? extends BasicController> lClass : iFrameController.keySet()) {
                BasicController lBasicController = iFrameController.get(lClass);
                if (lBasicController != null) {
                    DanSwingInvoker lDanSwingInvoker = new DanSwingInvoker() {
                        public void construct() {
                            lBasicController.cleanUp();
                        }
                    };
                    lDanSwingInvoker.runInSwingThread();
                }
            }
            iFrameController = null;
        }
    }

    /**
     * Collects the displays of registered controllers, cast to BasicDisplayFrame, and skips
     * controllers that currently have none.
     */
    public ArrayList<BasicDisplayFrame> getZusatzFrameWindows() {
        ArrayList<BasicDisplayFrame> lWindowList = new ArrayList<>();
        if (iFrameController != null) {
            for (Class<? extends BasicController> lClass : iFrameController.keySet()) {
                BasicController lBasicController = iFrameController.get(lClass);
                if (lBasicController != null) {
                    BasicDisplay lBasicDisplay = lBasicController.getBasicDisplay();
                    if (lBasicDisplay != null) {
                        lWindowList.add((BasicDisplayFrame) lBasicController.getBasicDisplay());
                    }
                }
            }
        }
        return lWindowList;
    }

    /**
     * A controller counts only while it has a display, which matches the windows returned by
     * getZusatzFrameWindows.
     */
    public ArrayList<BasicController> getZusatzFrameController() {
        ArrayList<BasicController> lControllerList = new ArrayList<>();
        if (iFrameController != null) {
            for (Class<? extends BasicController> lClass : iFrameController.keySet()) {
                BasicController lBasicController = iFrameController.get(lClass);
                if (lBasicController != null && lBasicController.getBasicDisplay() != null) {
                    lControllerList.add(lBasicController);
                }
            }
        }
        return lControllerList;
    }

    /**
     * Skips when there is no connection, no current user, or the user is a special user. Unread
     * KIM messages are queried on the calling thread; the toolbar and the dialog run on the Swing
     * thread. With messages and read access, answering yes opens the telematics controller.
     * Without read access, an info names the missing right. With no messages, the icon is reset to
     * normal.
     */
    public void showGgfKIMMailDialog() throws Exception {
        if (getDanConnection() != null) {
            User lCurrentUser = getDanConnection().getCurrentUser();
            if (lCurrentUser == null || getDanConnection().isSonderUser(lCurrentUser.getHandzeichen())) {
                return;
            }
            ArrayList<TiKimMessageRecipient> lMessages = TiKimMessageRecipient.queryUnreadMessagesForUser(getDanConnection(),
                    (Mitarbeiter) lCurrentUser);
            DanSwingInvoker lInvoker = new DanSwingInvoker() {
                public void construct() {
                    if (!DanUtil.isEmpty(lMessages)) {
                        try {
                            frame.getToolbar().setKIMMailImageNew();
                        } catch (Exception pEx) {
                            throw new DanWrappedRunTimeException(pEx);
                        }
                        if (Application.hasReadRights(StatPflegeRechte.TAB_KIM)) {
                            if (ApplicationFrame.YES_OPTION.equals(frame.showYesNoMessageBox(
                                    resources.getString("messagebox.question.showKIMMail"),
                                    resources.getString("messagebox.question.title")))) {
                                ApplicationProgrammLauncher.start(TelematikController.class, false);
                            }
                        } else {
                            String message = resources.getString("messagebox.info.kimMailOhneRechte.body");
                            message = message.replace("<recht>", StatPflegeRechte.TAB_KIM.toString());
                            AbstractController.showInformationMessageBox(message, frame);
                        }
                    } else {
                        try {
                            frame.getToolbar().setKIMMailImageNormal();
                        } catch (Exception pEx) {
                            throw new DanWrappedRunTimeException(pEx);
                        }
                    }
                }
            };
            lInvoker.runInSwingThread();
        }
    }

    public void setKonnektorStatus() throws Exception {
        CardTerminalUpdateHandler.setKonnektorStatus(true, null);
    }

    /**
     * An inner class, so it reaches the enclosing instance's frame, which must be set before
     * either method runs. setHasMail marks the toolbar icon as new, then either offers to open
     * mail or explains which right is missing.
     */
    class DefaultMailHandler implements DanAppFrameMailHandler {
        public void setHasMail() throws Exception {
            frame.getToolbar().setMailImageNew();

            // With read access to EXEC_DAN_MAIL, answering yes starts the mail controller. Without
            // it, the missing right's name replaces <recht> in the info text.
            if (hasReadRights(StatPflegeRechte.EXEC_DAN_MAIL)) {
                if (ApplicationFrame.YES_OPTION.equals(frame.showYesNoMessageBox(
                        resources.getString("messagebox.question.showMail"),
                        resources.getString("messagebox.question.title")))) {
                    ApplicationProgrammLauncher.start(MailController.class, false);
                }
            } else {
                String message = resources.getString("messagebox.info.mailOhneRechte.body");
                message = message.replace("<recht>", StatPflegeRechte.EXEC_DAN_MAIL.toString());
                AbstractController.showInformationMessageBox(message, frame);
            }
        }

        public void setHasNoMail() throws Exception {
            frame.getToolbar().setMailImageNormal();
        }
    }


    /**
     * Standard-Autostarter
     */
    class DefaultAutoStartHandler implements DanAppFrameAutoStartHandler {
        /**
         * Loads the groups' autostart settings once and starts each configured view in a fixed
         * order: Transparanz, Bettenbelegung, Tagespflege, care documentation, Bewohner, then
         * WBKalender. After that come the IdA and tour-planning modules, developer autostarts and
         * the touch menu.
         */
        public void startAutostarter(
        ) {
            final List<Benutzergruppe> lAutostartgruppen = Benutzergruppe.loadAutostartGruppen();

            DanStartAutomatik.start(
                    BenutzergruppenAutostartBit.sTower,
                    TransparanzController.class,
                    null,
                    TransparanzController.getStartAutomaticRecht(),
                    lAutostartgruppen);

            // Bettenbelegung
            DanStartAutomatik.start(
                    BenutzergruppenAutostartBit.sBettenbelegung,
                    BettenbelegungController.class,
                    null,
                    BettenbelegungController.getStartAutomaticRecht(),
                    lAutostartgruppen);

            // Tagespflege
            DanStartAutomatik.start(
                    BenutzergruppenAutostartBit.sTagespflege,
                    TagespflegeController.class,
                    null,
                    TagespflegeController.getStartAutomaticRecht(),
                    lAutostartgruppen);

            try {
                boolean lGruppeDurchfuehrung = DanStartAutomatik.isAutostartActive(BenutzergruppenAutostartBit.sDurchfuehrung, lAutostartgruppen, false);
                boolean lGruppePlanung = DanStartAutomatik.isAutostartActive(BenutzergruppenAutostartBit.sPflegeplan, lAutostartgruppen, false);

                // Execution wins when both are active. When neither is, both start calls are made.
                // Example: execution true, planning true gives only execution; both false gives
                // both calls.
                if (lGruppeDurchfuehrung) {
                    startDurchfuehrung(lAutostartgruppen);
                } else if (lGruppePlanung) {
                    startPlanung(lAutostartgruppen);
                } else {
                    startDurchfuehrung(lAutostartgruppen);
                    startPlanung(lAutostartgruppen);
                }
            } catch (Exception lEx) {
                throw new DanWrappedRunTimeException(lEx);
            }

            DanStartAutomatik.start(
                    BenutzergruppenAutostartBit.sStammblatt,
                    BewohnerController.class,
                    null,
                    BewohnerController.getStartAutomaticRecht(),
                    lAutostartgruppen);

            ArrayList<DanMethod> lMethods = new ArrayList<DanMethod>();
            // With the customizing flag active, setKeineAbfrageDefault(true) is called on the
            // calendar controller at the STATUS_INIT_PRE stage.
            if (CustomID311668.isAktive()) {
                lMethods.add(new DanMethod(DanMethod.STATUS_INIT_PRE) {
                    @Override
                    public void invoke(Object pObject) throws Exception {
                        WBKalenderController lController = (WBKalenderController) pObject;
                        lController.setKeineAbfrageDefault(true);
                    }
                });
            }
            DanStartAutomatik.start(
                    BenutzergruppenAutostartBit.sCockpit,
                    WBKalenderController.class,
                    null,
                    WBKalenderController.getStartAutomaticRecht(),
                    lAutostartgruppen,
                    lMethods);

            // The IdA entry point starts only for the stand-alone program with read access to
            // EXEC_IDA. A missing entry point is rethrown inside a RuntimeException.
            if (DanProgram.IdaStandAlone.isActive() && Application.hasReadRights(StatPflegeRechte.EXEC_IDA)) {
                try {
                    DanModule.getHandler().find("MODULE_IDA").start("StartIda");
                } catch (DanModule.DanCanNotFindEntryPoint e) {
                    throw new RuntimeException(e);
                }
            }

            // Tourenplanung starten, falls das Recht besteht
            if (DanAmbulant.isActive() && Application.hasReadRights(StatPflegeRechte.TAB_AMABR_TOURENPLANUNG_PLANUNG)) {
                try {
                    if (DanStartAutomatik.isAutostartActive(
                            BenutzergruppenAutostartBit.sTourenplan, lAutostartgruppen, true)) {
                        DanModule.getHandler().find("MODULE_AMBULANT_ABRECHNUNG").start("StartAmAbrTourenplanung");
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            // Entwickler-Autostart über System-Properties
            if (Application.isDeveloper()) {
                // dev.autostart names a class to open through the launcher. dev.autostart.register
                // optionally adds an activateRegister call with that register name before the
                // class is shown. Any failure, including an unknown class, is ignored.
                String lStart = SystemPropertiesHandler.getSystemProperty(false, "dev.autostart");
                if (lStart != null) {
                    try {
                        ArrayList<DanMethod> lMethods1 = null;
                        String lRegister = SystemPropertiesHandler.getSystemProperty(false, "dev.autostart.register");
                        if (lRegister != null) {
                            lMethods1 = new ArrayList<DanMethod>();
                            lMethods1.add(new DanMethod(DanMethod.STATUS_SHOW_PRE, "activateRegister", new Class[]{String.class}, new String[]{lRegister}));
                        }
                        ApplicationProgrammLauncher.start(Class.forName(lStart), null, null, lMethods1, false);
                    } catch (Exception e)
                    {
                    }
                }

                // dev.autostart.new_fr is passed to developerAutostart, and failures are ignored.
                String lStart2 = SystemPropertiesHandler.getSystemProperty(false, "dev.autostart.new_fr");
                if (lStart2 != null) {
                    try {
                        ApplicationProgrammLauncher.developerAutostart(lStart2);
                    } catch (Exception e)
                    {
                    }
                }

                DanUtil.callDeveloperFunction("doDevAutoStart", new Class[]{}, new Object[]{});
            }

            // Touch Autostarter
            try {
                // The touch menu opens only for TouchBasis when the groups' touch bit is active.
                // Failures are rethrown inside a RuntimeException.
                if (DanProgram.TouchBasis.isActive() && DanStartAutomatik.isAutostartActive(
                        BenutzergruppenAutostartBit.sTouch, lAutostartgruppen, true)) {
                    ApplicationProgrammLauncher.buildTouchMenuDef(null).menuClicked();
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Opens PflegeDok with a view name built from two WeichenBezeichnung parts; the execution
         * variant passes null instead of a view name.
         */
        private void startPlanung(List<Benutzergruppe> lAutostartgruppen) throws Exception {
            DanStartAutomatik.start(
                    BenutzergruppenAutostartBit.sPflegeplan,
                    PflegeDokController.class,
                    WeichenBezeichnung.getPflegeplanung() + WeichenBezeichnung.getThemenbezogen(),
                    PflegeDokController.getStartAutomaticRechtPlanung(),
                    lAutostartgruppen);
        }

        private void startDurchfuehrung(List<Benutzergruppe> lAutostartgruppen) {
            DanStartAutomatik.start(
                    BenutzergruppenAutostartBit.sDurchfuehrung,
                    PflegeDokController.class,
                    null,
                    PflegeDokController.getStartAutomaticRechtDurchf(),
                    lAutostartgruppen);
        }
    }


    /**
     * Repaint und Schließ-Verzögerung für Dialoge gemäß System-Properties
     */
    private static class WBDialogStuff {
        /**
         * Reads the repaint property, and does nothing when no timer is configured. Any Throwable
         * is logged, not rethrown.
         */
        public void doFrameRepaint() {
            try {
                DSPWindowRepaint lRepaint = SystemPropertiesHandler.getInstance().getWindowRepaint();
                if (lRepaint.hasTimer()) {
                    int lTimer = lRepaint.getTimer();
                    doFrameRepaintInternal(lTimer);
                }
            } catch (Throwable pEx) {
                DanLogger.getLogger().error("Could not do repaint of active window");
                Application.handleThrowable(pEx);
            }
        }

        public void doFrameRepaint(int lTimer) {
            try {
                doFrameRepaintInternal(lTimer);
            } catch (Throwable pEx) {
                DanLogger.getLogger().error("Could not do repaint of active window");
                Application.handleThrowable(pEx);
            }
        }

        /**
         * 0 queues the repaint on the event dispatch thread right away. A positive value repaints
         * after a delay through a DanFrameRepaintTimer worker.
         */
        private void doFrameRepaintInternal(int lTimer) {
            if (lTimer == 0) {
                EventQueue.invokeLater(new DanFrameRepaint());
            } else if (lTimer > 0) {
                // Repaint verzögert ausführen
                DanSwingWorker lWorker = new DanFrameRepaintTimer(lTimer);
                lWorker.start();
            }
            // Negativer Timer: nichts zu tun
        }

        /**
         * Sleeps the calling thread only for a positive configured delay. Failures, including
         * interruption, go to handleThrowableErrors, which logs them as ordinary exceptions.
         */
        private void brakeDialog() {
            try {
                final DSPDialogCloseBrake lCloseBrake = SystemPropertiesHandler.getInstance().getDialogCloseBrake();
                if (lCloseBrake.hasTimer()) {
                    int lTimer = lCloseBrake.getTimer();
                    if (lTimer > 0) {
                        Thread.sleep(lTimer);
                    }
                }
            } catch (Throwable pEx) {
                Application.handleThrowableErrors(pEx);
            }
        }
    }

}
