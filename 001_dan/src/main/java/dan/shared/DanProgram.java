/*
 * Holds one program's configuration as a set of replaceable handler objects, and a fixed set of
 * named program instances, one of which is the active program for the whole JVM. Static state has
 * two parts: the companion shadow that answers the test-mode questions, and sActiveProgram, which
 * starts as the private default instance and is switched by activate(). The constructor fills most
 * handler slots with placeholder objects from the nested NotInitialized classes, and startup code
 * replaces them through the setters. Other code reaches the handlers through
 * getActivatedProgram(), so each setter call changes what later callers get. setUp() configures
 * sorting and logging; activate() then starts the grave digger, the focus manager and the
 * constants handler, fixes the time zone and notifies listeners.
 */
package dan.shared;

import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.database.DanConnectionInterface;
import dan.database.QueryDefinitionInterface;
import dan.database.WBFieldPersistence;
import dan.database.implementation.DatabaseFormatterInterface;
import dan.database.implementation.TransactionSammelHandlerInterface;
import dan.database.metaData.ColumnInterface;
import dan.database.metaData.PreTransactionZustandCacheInterface;
import dan.database.metaData.TableInterface;
import dan.exceptionHandling.DanExceptionData;
import dan.gui.DanFileChooser;
import dan.gui.DanProgramFontDefault;
import dan.gui.DanProgramGuiColorConstants;
import dan.gui.DanProgramGuiColors;
import dan.gui.DanProgramGuiConstantsDefault;
import dan.gui.DanProgramResourceHandlerDefault;
import dan.gui.DanProgramStatusHandlerDefault;
import dan.project.reporter.core.builder.DanRGeneralSettings;
import dan.project.reporter.core.definition.DanRDocumentDef;
import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.core.model.DanRModelDef;
import dan.project.reporter.core.page.DanRBook;
import dan.project.reporter.core.util.DanRPrintPDFAsImage;
import dan.project.reporter.core.util.DanRReportDocument;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.stammdaten.businessObjects.util.DanDataObject;
import dan.stammdaten.businessObjects.util.DanTulipanDataObject;
import dan.util.CompanionShadow;
import dan.util.DanFile;
import dan.util.DanFilePath;
import dan.util.DanUtil;
import dan.util.UtilTypeAdapterHandler;
import dan.util.VersionInterface;
import dan.util.WaehrungInterface;
import dan.util.event.DanCatchKeyEvent;
import dan.util.logging.DanLogger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.print.Pageable;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRootPane;

import org.apache.logging.log4j.Logger;

/**
 *
   Objekt handler fuer die Programm Beschreibung
*/
public class DanProgram {

	public static final String CD_KEY = "14563";

	/**
	 * Default shadow used until setCompanionShadow replaces it: every test flag answers false and
	 * no launcher class is known, so getLauncherClass() returns null in that state.
	 */
	private static CompanionShadow iCompanionShadow = new CompanionShadow() {
		@Override
		public boolean isTestRunning() {
			return false;
		}
		@Override
		public boolean isFestTestRunning() {
			return false;
		}
		@Override
		public boolean isNoColumnAddingAllowedTest() {
			return false;
		}
		@Override
		public String getLauncherClass() {
			return null;
		}
	};

		/**
		 * Setzt die Rolle des Companion Shadow.
		 */
		public static void setCompanionShadow(CompanionShadow pCompanionShadow) {
			// Replaces the shadow for the whole JVM; the four static queries below read whichever
			// shadow is set at the moment they are called, not at class load.
			iCompanionShadow = pCompanionShadow;
		}

		/**
		 * Each static query delegates directly to the current shadow, so a null shadow passed to
		 * setCompanionShadow makes these calls throw a NullPointerException.
		 */
		public static boolean isTestBetrieb(){
			return iCompanionShadow.isTestRunning();
		}

		public static boolean isFestTestBetrieb(){
			return iCompanionShadow.isFestTestRunning();
		}

		public static boolean isNoColumnAddingAllowedTest(){
			return iCompanionShadow.isNoColumnAddingAllowedTest();
		}

		public static String getLauncherClass(){
			return iCompanionShadow.getLauncherClass();
		}

		/**
		 * Rolle eines Hilfsprogramms, das ein Starter mit doInit, doRun und doClose ausfuehrt: kein Testbetrieb,
		 * Startklasse ist die Klasse, in der das Hilfsprogramm geschrieben ist.
		 */
		public static abstract class UtilityProgram implements CompanionShadow {
			/**
			 * A starter is expected to call doInit, then doRun with the command-line arguments,
			 * then doClose; this class itself only supplies the shadow answers.
			 */
			public abstract void doInit();

			public abstract void doRun(String[] pArgs);

			public abstract void doClose();

			@Override
			public boolean isTestRunning() {
				return false;
			}

			@Override
			public boolean isFestTestRunning() {
				return false;
			}

			@Override
			public boolean isNoColumnAddingAllowedTest() {
				return false;
			}

			@Override
			public String getLauncherClass() {
				// A subclass written as a nested or anonymous class inside a launcher class
				// reports that outer class. For example, an anonymous UtilityProgram created
				// inside class a.Tool yields "a.Tool", while a top-level subclass a.Run yields
				// "a.Run".
				Class<?> lKlasse = getClass().getEnclosingClass();
				return (lKlasse != null ? lKlasse : getClass()).getName();
			}
		}

	/**
	 * Group names passed as the second constructor argument and returned unchanged by
	 * getProgrammGruppe(); several program instances can share one group.
	 */
	public static final String GRUPPE_DEFAULT = "Default";
	public static final String GRUPPE_DANSOFT = "DanSoft";
	public static final String GRUPPE_AMBULANT = "Ambulant";
	public static final String GRUPPE_BEHINDERTENHILFE = "Behindertenhilfe";
	public static final String GRUPPE_DBService = "DBService";
	public static final String GRUPPE_SO_IDA = "IDA";
	public static final String GRUPPE_RISICARE = "RISICARE";
	public static final String GRUPPE_UTIL = "Utility";


	public static final String sTulZZ2 = "TulZZ2";
	/**
	 * The third constructor argument sets the key-login flag returned by
	 * isSchluesselLoginActivated(). This instance overrides getFontHandler, so the handler
	 * installed by the constructor or by setFontHandler is never returned for it.
	 */
	public static final DanProgram TulZZ2 = new DanProgram(sTulZZ2,GRUPPE_DANSOFT,true) {
		@Override
		public DanProgramFont getFontHandler(){
			return DanProgramFontImplKyocera.getInstance();
		}

		@Override
		public boolean isTouchMode(){
			return false;
		}


	};

	public static final String sTouchBasis = "TouchBasis";
	/**
	 * isTouchMode is overridden to a constant here and in Touch, so setTouchMode still stores the
	 * field but does not change what these two instances report.
	 */
	public static final DanProgram TouchBasis = new DanProgram(sTouchBasis,GRUPPE_DANSOFT,true) {
		@Override
		public boolean isTouchMode(){
			return true;
		}
	};


	public static final String sTouch = "Touch";
	public static final DanProgram Touch = new DanProgram(sTouch,GRUPPE_DANSOFT,true) {
		@Override
		public boolean isTouchMode(){
			return true;
		}
	};

	public static final String sAmbulant = "Ambulant";
	/**
	 * Empty anonymous subclass: it behaves exactly like a plain instance except that its runtime
	 * class is a distinct anonymous class.
	 */
	public static final DanProgram Ambulant = new DanProgram(sAmbulant,GRUPPE_AMBULANT,false) {
	};

	public static final String sAmbulantAppServer = "Ambulant Applikationsserver";
	public static final DanProgram AmbulantAppServer = new DanProgram(sAmbulantAppServer,GRUPPE_AMBULANT,false);

	public static final String sBasisAppServer = "BasisAppServer";
	public static final DanProgram BasisAppServer = new DanProgram(sBasisAppServer,GRUPPE_UTIL,false) {
	};

	public static final String sTouchPfortenauskunft = "TouchPfortenauskunft";
	public static final DanProgram TouchPfortenauskunft = new DanProgram(sTouchPfortenauskunft,GRUPPE_DANSOFT,false);

	public static final String sIdaStandAlone = "IdaStandAlone";
	/**
	 * getLicenceHandler is overridden, so setLicenceHandler still stores a value for this instance
	 * but its getter always returns the shared instance from the dedicated handler class.
	 */
	public static final DanProgram IdaStandAlone = new DanProgram(sIdaStandAlone,GRUPPE_SO_IDA,true) {
		@Override
		public DanProgramLicenceHandler getLicenceHandler(){
			return DanProgramLicenceHandlerImplIdaStandAlone.getInstance();
		}
	};

	public static final String sRisicare = "Risicare";
	public static final DanProgram Risicare = new DanProgram(sRisicare,GRUPPE_RISICARE,true);

	public static final String sDatabaseService = "DatabaseService";
	/**
	 * Declared with its own type DanDatabaseService rather than DanProgram, so callers can reach
	 * members of that type without a cast.
	 */
	public static final DanDatabaseService  DatabaseService = new DanDatabaseService(sDatabaseService,GRUPPE_DBService,false);

	public static final String sDanProductInstaller = "DanProductInstaller";
	public static final DanProgram DanProductInstaller = new DanProgram(sDanProductInstaller,GRUPPE_UTIL,false);

	public static final DanProgram LicenceTool = new DanProgram("LicenceTool",GRUPPE_UTIL,false);

	public static final String sUtility = "Utility";
	public static final DanProgram Utility = new DanProgram(sUtility,GRUPPE_UTIL,false);

	public static final DanProgram DanNetBook = new DanProgram("DanNetBook",GRUPPE_UTIL,false);

	public static final DanProgram LogFileDisplay = new DanProgram("LogFileDisplay",GRUPPE_UTIL,false);


	public static final String sDefaultProgram = "DefaultProgram";
	/**
	 * Private so that no caller can activate it; it is the starting value of sActiveProgram and
	 * the reference that activate() and isDefaultProgramAtive() compare against.
	 */
	private static final DanProgram DefaultProgram = new DanProgram(sDefaultProgram,GRUPPE_DEFAULT,false);

	public static String sBehindertenhilfe = "Behindertenhilfe";
	public static final DanProgram Behindertenhilfe = new DanProgram(sBehindertenhilfe,GRUPPE_BEHINDERTENHILFE,false) {
	};




	/**
	 * Shared across all instances; it holds the default instance until some program's activate()
	 * runs.
	 */
	private static DanProgram sActiveProgram = DefaultProgram;
	
	/**
	 * Synchronized on the class, so callers see the program stored by the latest completed
	 * activate().
	 */
	public synchronized static DanProgram getActivatedProgram() {
	    return sActiveProgram;
	}

	

	/**
	 * Programmname
	 */
	private String iProgrammName;
	
	/**
	 * Final, unlike the program name, which setUp(String) can still change after construction.
	 */
	private final String iProgrammGruppe;
	
	/**
	 * In einem Touchmonitor is die Variable = true.
	 */
	private boolean iTouchMode;

	/**
	 * Fixed at construction from the third constructor argument; no setter exists.
	 */
	private final boolean iActivateSchluesselLogin;
	
	/**
	 * Developer Status
	 */
	private DanProgramDeveloperStatus iDeveloperStatus;
	
	/**
	 * Uhr handling
	 */
	private DanProgramUhr iUhrHandler;

	/**
	 * Colors and icons usage
	 */
	private DanProgramGuiColorConstants iGuiColorConstants;
	private DanProgramGuiColors iGuiColorDefinitions;
	private DanProgramIconList iIconHandler;

	/**
	 * Programm Exceptions
	 */
	private DanProgramException iExceptionHandler;
	
	/**
	 * Grave digger
	 */
	private DanProgramGraveDigger iGraveDigger;

	/**
	 * Programm constants
	 */
	private DanProgramConstants iProgramConstantsHandler;
	
	/**
	 * Licence Handling eines Programmes
	 */
	private DanProgramLicenceHandler iLicenceHandler;

	/**
	 * Report Settings
	 */
	private DanProgramReportSettings iReportSettings;
	
	/**
	 * Security
	 */
	private DanProgramSecurityHandler iSecurityHandler;

	/**
	 * Image Handler 
	 */
	private DanProgramImage iImageHandler;

	/**
	 * Font Handler
	 */
	private DanProgramFont iFontHandler;

	/**
	 * UtilTypeAdapter(s)
	 */
	private UtilTypeAdapterHandler iUtilTypeAdapterHandler;

	/**
	 * KeyBoardFocusManager for Dan Applikationen
	 */
	private DanProgramKeyBoardFocusManager iKeyBoardFocusManager;

	/**
	 * Datenbankhandling für das Programm
	 */
	private DanDatabaseHandler iDatabaseHandler;

	/**
	 * Datenbankdaten für das Programm
	 */
	private DanProgramDatabaseDataHandler iDatabaseDataHandler;

	/**
	 * Währungshandling
	 */
	private DanWaehrungHandler iWaehrungHandler;
	
	/**
	 * Garbage Collect Handler
	 */
	private DanProgramGarbageCollectHandler iGarbageCollectHandler;

	/**
	 * Help Handler
	 */
	private DanProgramHelpLauncherHandler iHelpLauncherHandler;
	
	/**
	 * Resources handling
	 */
	private DanProgramResourceHandler iResourceHandler;

	/**
	 * Persistent Data handling
	 */
	private DanProgramPersistenceMediumHandler iPersistenceMediumHandler;
	
	/**
	 * Db Query handling 
	 */
	private DanDatabaseQueryHandler iDatabaseQueryHandler;
	
	/**
	 * BOSet Cache abstraction handling 
	 */
	private DanProgramBOSetCacheHandler iBOSetCacheHandler;
	
	/**
	 * Pflege Handling 
	 */
	private DanProgramPflege iPflege;
	
	/**
	 * PDF handling 
	 */
	private DanProgramPDFHandler iPDFHandler;

	/**
	 * Daten für den Logout 
	 */
	private DanProgramLogoutData iLogoutData;

	/**
	 * Dialogs settings 
	 */
	private DanProgramDialogHandler iDialogHandler;
	/**
	 * Passt es zur Lizenz 
	 */
	private DanProgramFitsLicenceHandler iProgramFitsLicenceHandler;
	
	/**
	 * Applikationsserver 
	 */
	private DanProgramAppServerHandler iAppServerHandler;
	
	/**
	 * Programmstatus 
	 */
	private DanProgramStatusHandler iProgrammStatusHandler;
	
	/**
	 * GUI Komponenten-Handler 
	 */
	private DanGUIComponentHandler iGUIComponentHandler;
	
	/**
	 * Custom ID Flags 
	 */
	private DanProgramCustomIdHandler iCustomIDHandler;
	
	/**
	 * Für abweichende System-Variable 
	 */
	private DanProgramSystemPropertiesHandler iSystemPropertiesHandler;

	/**
	 * List aller aktivierten Listeners
	 */
	private ArrayList<DanProgramActivateListener> iProgramActivateListenerList;

	/**
	 * Logger
	 */
	private Logger iLogger;

	/**
	 * constructor of the DanProgram instance
	 * @param pProgrammName Name of the calling Programm.
	 */
	public DanProgram(String pProgrammName,String pProgrammGruppe,boolean pActivateSchluesselLogin){

		// Field order matters only for the two handlers below, which receive this partly built
		// instance; the name and group are stored first so they can already read them.
		super();
		iActivateSchluesselLogin = pActivateSchluesselLogin;
		iProgrammName = pProgrammName;
		iProgrammGruppe = pProgrammGruppe;
		
		// The constructor installs placeholder handlers so that most getters return an object
		// rather than null before startup replaces them. The slots for the type adapter,
		// persistence medium, BOSet cache and PDF handler are not filled here and stay null until
		// their setters are called.
		setDeveloperStatus(new DanProgramDeveloperStatusNotInitialized(this));
		setUhrHandler(new DanProgramUhrNotInitialized(this));

		/**
		 * Custom ID Flags 
		 */
		setCustomIDHandler(new DanProgramCustomIdHanlderNotInitialized());

		/**
		 * Daten für den Logout 
		 */
		setLogoutData(new DanProgramLogoutDataDefault());

		// The color definitions placeholder installed next reads these constants on every call, so
		// replacing the constants later also changes the colors it returns.
		setGuiColorConstants(new DanProgramGuiConstantsDefault());
		setGuiColorDefinitions(new DanProgramGuiColorsNotInitialized());
		setIconHandler(new DanProgramIconListDefault());



		setExceptionHandler(new DanProgramExceptionNotInitialized());
		setGraveDigger(new DanProgramGraveDiggerDefault());

		setProgramConstantsHandler(new DanProgramConstantsNotInitialized());

		// Unlike most slots, the licence slot starts with a real handler type rather than a
		// NotInitialized placeholder.
		setLicenceHandler(new WBLicenceHandler());
		setReportSettings(new DanProgramReportSettingsNotInitialized());


		
		setImageHandler(new DanProgramImageNotInitialized());

		setFontHandler(new DanProgramFontDefault());
		
		setKeyBoardFocusManager(new DanProgramKeyBoardFocusManagerNotInitialized());
		// With this placeholder, any database operation other than creating an object or asking
		// for the connection throws a RuntimeException until a real handler is set.
		setDatabaseHandler(new DatabaseHandlerNotInitialized());
		setDatabaseDataHandler(new DanProgramDatabaseDataNotInitialized());
		setWaehrungHandler(new DanWaehrungHandlerNotInitialized());
		
		setGarbageCollectHandler(new DanProgramGarbageCollectHandlerDefault());
		
		setHelpLauncherHandler(new DanProgramHelpLauncherNotInitialized());
		
		setResourceHandler(new DanProgramResourceHandlerDefault());

		setDatabaseQueryHandler(new DanDatabaseQueryHandlerDefault());
		
		/**
		 * Pflege Handling 
		 */
		setPflege(new DanProgramPflegeNotInitialized());

		setSecurityHandler(new DanProgramSecurityHandlerNotInitialized());
		
		setDialogHandler(new DanProgramDialogHandlerNotInitialized());
		
		
		// Passt es zur Lizenz?
		setProgramFitsLicenceHandler(new DanProgramFitsLicenceHandlerNotInitialized());
		
		// Handler Applikationsserver
		setAppServerHandler(new DanProgramAppServerHandler());
		

		/**
		 * Programm-Status-Handler 
		 */
		setProgrammStatusHandler(new DanProgramStatusHandlerDefault());
		
		/**
		 * GUI Komponenten-Handler 
		 */
		setGUIComponentHandler(new DanGUIComponentHandlerDefault());


		/**
		 * custom system properties handler 
		 */
		setSystemPropertiesHandler(new DanProgramSystemPropertiesHandlerNotInitialized());
		
		
	
	}

	/**
	 * The list is created lazily on the first registration; the same listener added twice is
	 * stored twice and is notified twice.
	 */
	public void addActivateListener(DanProgramActivateListener pListener) {
		if(iProgramActivateListenerList==null)
		{
			iProgramActivateListenerList = new ArrayList<DanProgramActivateListener>();
		}
		iProgramActivateListenerList.add(pListener);
	}

	/**
	 * Removes one occurrence per call, so a listener added twice needs two removals; calling
	 * before any registration does nothing.
	 */
	public void removeActivateListener(DanProgramActivateListener pListener) {
		if(iProgramActivateListenerList!=null)
		{
			iProgramActivateListenerList.remove(pListener);
		}
	}

	/**
	 * One event object is built and shared by all listeners, which are called in registration
	 * order on the calling thread; no event is built when nothing is registered.
	 */
	private void fireActivateListener(boolean pActivated) {
		if((iProgramActivateListenerList!=null)&&(!iProgramActivateListenerList.isEmpty()))
		{
			WBProgramActivateEvent lEvent =  new WBProgramActivateEvent(this,pActivated);
			for(Iterator<DanProgramActivateListener> lIt = iProgramActivateListenerList.iterator();lIt.hasNext();)
			{
				DanProgramActivateListener lListener = lIt.next();
				lListener.onActivate(lEvent);
			}
		}
	}

	public String getProgrammName(){
		return iProgrammName;
	}

	public String getProgrammGruppe(){
		return iProgrammGruppe;
	}

	public boolean isTouchMode(){
		return iTouchMode;
	}
	/**
	 * Compares with Object.equals, which this class does not override, so the check is reference
	 * identity against the private default instance.
	 */
	public boolean isDefaultProgramAtive(){
		return getActivatedProgram().equals(DanProgram.DefaultProgram);
	}

	/**
	 * Takes effect only for instances that do not override isTouchMode.
	 */
	public void setTouchMode(boolean pTouchMonitorActivated){
		iTouchMode = pTouchMonitorActivated;
	}

	// accessive Methoden:

	public synchronized boolean isActive() {
		// Also an identity comparison, so it is true only for the very instance passed through
		// activate().
		return equals(sActiveProgram);
	}

	public synchronized void activate() {
		// With assertions enabled, a second activation of any program fails here, because
		// sActiveProgram is no longer the default instance after the first call.
		assert (sActiveProgram == DefaultProgram) : "Never activate any program twice.";
		
		// Set before the handlers are started so that code they run sees this program through
		// getActivatedProgram().
		sActiveProgram = this;
		getLogger().debug(getProgrammName()+" is active");
		// Each of these three calls goes to a handler of this instance, since sActiveProgram now
		// refers to this. The constants handler's activate() is what computes the application root
		// dir, so getApplicationRootDir() returns null before this point.
		sActiveProgram.getGraveDigger().activate();
		sActiveProgram.getKeyBoardFocusManager().activate();
		sActiveProgram.getProgramConstantsHandler().activate();
		
		// Done during activation so that all later date and time work in the JVM uses the same
		// zone.
		checkTimeZone();
		
		// Listeners run last and so see a program whose handlers are already started and whose
		// time zone is already fixed.
		fireActivateListener(true);
	}

	/**
	 * Setzt die Standard-Zeitzone auf Europe/Berlin, falls sie davon abweicht. 
	 */
	private void checkTimeZone() {
		// Changes the default zone for the whole JVM, not just this program. Example: a JVM
		// started with default zone UTC logs the change and switches to Europe/Berlin; if it
		// already runs in that zone, nothing is logged or changed.
		TimeZone lTimeZone = TimeZone.getDefault();
		TimeZone lTimeZoneEurope = TimeZone.getTimeZone("Europe/Berlin");
		if (!lTimeZone.equals(lTimeZoneEurope))
		{
			getLogger().info("Die aktuelle Zeitzone: "+lTimeZone.getID() + " wurde geändert in: "+lTimeZoneEurope.getID());
			TimeZone.setDefault(lTimeZoneEurope);
		}
	}

	// geschuetzte Klassen des DanProgrammes
	
	protected final class DanProgramCustomIdHanlderNotInitialized extends DanProgramNotInitializedHandler implements DanProgramCustomIdHandler {
		
		@Override
		public String getCustomIdExtraString(String pCustomID,String pDefault){
			// All methods first call checkUsage() on the shared base class; the extra-value
			// lookups return null and ignore the default argument passed in.
			checkUsage();
			return null;
		}
		@Override
		public Integer getCustomIdExtraInteger(String pCustomID,Integer pDefault){
			checkUsage();
			return null;
		}

		@Override
		public DanFileChooser buildFileChooser(){
			checkUsage();
			return null;
		}
		
		@Override
		public boolean isCustomID166293() {
			checkUsage();
			// These three flags are read from the system properties handler rather than fixed to
			// false, so they can be switched on before a real custom-id handler is installed.
			return SystemPropertiesHandler.getInstance().isCustomId("166293");
		}

		@Override
		public String getCustomID230471TempDir(String pCommand){
			checkUsage();
			return null;
		}

		@Override
		public DanRGeneralSettings getCustomID230471Settings(){
			checkUsage();
			return null;
		}

		@Override
		public boolean isCustomID277991(){
			checkUsage();
			return SystemPropertiesHandler.getInstance().isCustomId("277991");
		}

		@Override
		public CustomID325914data getCustomID325914(){
			checkUsage();
			// Returns a fresh object built with the no-argument constructor on every call.
			return new CustomID325914data();
		}

		@Override
		public int getID332284MaximalMailSplit(){
			checkUsage();
			return -1;
		}

		@Override
		public boolean isCustomID340142(){
			checkUsage();
			return SystemPropertiesHandler.getInstance().isCustomId("340142");
		}
	}

	protected final class DanProgramGuiColorsNotInitialized extends DanProgramNotInitializedHandler implements DanProgramGuiColors{


		@Override
		public Color getThemeColor() {
			// Every color is looked up in the current color constants at call time, so nothing is
			// cached in this placeholder.
			checkUsage();
			return getGuiColorConstants().getThemeColor();
		}


		@Override
		public Color getColorDanEditableText() {
			checkUsage();
			return getGuiColorConstants().getColorDanEditableText();
		}


		@Override
		public Color getColorDanNonEditableText() {
			checkUsage();
			return getGuiColorConstants().getColorDanNonEditableText();
		}


		@Override
		public Color getColorDanEditableField() {
			checkUsage();
			return getGuiColorConstants().getColorDanEditableField();
		}


		@Override
		public Color getColorDanNonEditableField() {
			checkUsage();
			return getGuiColorConstants().getColorDanNonEditableField();
		}


		@Override
		public Color getColorTableCellRendererBackGround() {
			checkUsage();
			return getGuiColorConstants().getColorTableCellRendererBackGround();
		}


		@Override
		public Color getColorTableHeaderColor() {
			checkUsage();
			return getGuiColorConstants().getColorTableHeaderColor();
		}


		@Override
		public Color getColorTableStorniertText() {
			checkUsage();
			return getGuiColorConstants().getColorTableStorniertText();
		}


		@Override
		public Color getColorDeactivatedTab() {
			checkUsage();
			return getGuiColorConstants().getColorDeactivatedTab();
		}


		@Override
		public Color getColorComponentBorder() {
			checkUsage();
			return getGuiColorConstants().getColorComponentBorder();
		}

	}

	protected final class DanProgramExceptionNotInitialized extends DanProgramNotInitializedHandler implements DanProgramException{

		@Override
		public void printStacktrace(Throwable pThrowable) {
			// Both shorter overloads delegate with no extra message; the boolean argument of the
			// second one is not used.
			printStacktrace(pThrowable,(String) null);
		}
		
		@Override
		public void printStacktrace(Throwable pThrowable, boolean pAlways) {
			printStacktrace(pThrowable,(String) null);
		}

		@Override
		public void printStacktrace(Throwable pThrowable, String pExtraMessage) {
			// A null throwable is only logged as an error and produces no stack trace.
			checkUsage();
			
			// Checked before anything is printed, so the null case never reaches the logger call
			// that takes a throwable.
			if (pThrowable == null)
			{
				getLogger().error("The DanProgram exception stacktrace is called without a reference to an Exception.");
				return;
			}
			
			getLogger().error("Exception found and reported to DanProgram: ",pThrowable);
			pThrowable.printStackTrace();
			
			// The cause is found by a utility helper; when it returns null, only the outer
			// exception is logged and printed.
			Throwable lThrowable = DanUtil.getExceptionCause(pThrowable);
			
			if (lThrowable != null)
			{
				getLogger().error("Stacktrace of the cause of this exception is: ",lThrowable);
				
				// The extra message is logged only inside the cause branch, so a throwable without
				// a cause never shows it.
				if (pExtraMessage != null)
				{
					getLogger().error("Zusatzinfo: "+pExtraMessage);
				}
				
				lThrowable.printStackTrace();
			}
			
			getLogger().debug("End of DanProgram exception stacktrace print");
		}

		
		
		@Override
		public void handleThrowable(Throwable pThrowable) {
			// Abort exceptions are recognised first and are then dropped silently: no usage check,
			// no logging, no exit.
			if (!checkForAbortException(pThrowable))
			{
				
				checkUsage();
				
				// Exceptions are only printed and the program keeps running. Any other throwable
				// ends the program through the grave digger with code -1: an AssertionError is
				// printed first, while for example an OutOfMemoryError exits without a printed
				// trace.
				if (pThrowable instanceof Exception)
				{
					printStacktrace(pThrowable);
				}
				else
				{
					// Errors beenden das Programm
					if (pThrowable instanceof AssertionError)
					{
						printStacktrace(pThrowable);
					}
					// The active program's grave digger is used rather than this instance's, so
					// the exit handling belongs to whichever program is active.
					DanProgram.getActivatedProgram().getGraveDigger().exitOnError(-1,pThrowable.getMessage());
				}
			}
			
		} // handleThrowable()

		
		
		@Override
		public void findAndShowErrorMessage(Exception pEx) {
			checkUsage();
			printStacktrace(pEx);
		}

		@Override
		public boolean checkForAbortException(Throwable pThrowable) {
			// Delegates to the utility without calling checkUsage(), so handleThrowable can decide
			// about aborts before the usage check.
			return DanUtil.checkForAbortException(pThrowable);
		}
		
		@Override
		public DanExceptionData getDanExceptionData(){
			checkUsage();
			// A new anonymous data object is returned on every call; its display list always
			// contains a single fixed line.
			return new DanExceptionData(){
				@Override
				public ArrayList<String> getDisplayData() {
					ArrayList<String> lReturn = new ArrayList<String>();
					lReturn.add("Keine Extra Exception Data.");
					return lReturn;
				}
			};
		}

	}
	
	protected final class DanProgramConstantsNotInitialized extends DanProgramNotInitializedHandler implements DanProgramConstants{

		private String iApplicationRoot;
		
		@Override
		public void activate() {
			// Called from DanProgram.activate(); until then the root dir field is null.
			String lRoot;
			try
			{
				// Resolves the working directory to its canonical form and appends a separator.
				// Example: started from /work/app, the root becomes "/work/app/" with the platform
				// separator.
				lRoot = new DanFile(new DanFilePath(".")).getCanonicalPath() + File.separator;
			}
			catch (Exception pEx)
			{
				pEx.printStackTrace();
				// If the canonical path cannot be obtained, the stack trace is printed and the
				// relative root "." plus separator is used instead, so the field is never left
				// null after activate().
				lRoot = "."+File.separator;
			}
			iApplicationRoot = lRoot;
			getLogger().info("Application Root Dir: \""+iApplicationRoot+"\"");
		}
		
		public String getName(){
			checkUsage();
			return "DanSoftware";
		}

		public String getName(DanProgram pProgram){
			checkUsage();
			return "DanSoftware";
		}
		
		@Override
		@Deprecated
		public String getApplicationRootDir() {
			checkUsage();
			// Returns whatever activate() stored, and null when it was never called.
			return iApplicationRoot;
		}

		public String getProgrammVersion(){
			return null;
		}

		public VersionInterface getVersion(){
			checkUsage();
			return null;
		}

		public String getIconName(){
			checkUsage();
			return "DanSoftware.gif";
		}
	} // DanProgramConstantsNotInitialized


	protected final class DanProgramReportSettingsNotInitialized extends DanProgramNotInitializedHandler implements DanProgramReportSettings{

		@Override
		public int isEditableForDeveloper() {
			checkUsage();
			return 2;
		}

		@Override
		public HashMap<String, Object> getReportScriptConstantMap() {
			checkUsage();
			return null;
		}

		@Override
		public DanRDocumentDef buildNewReport(DanRReportDocument pDocument) {
			checkUsage();
			return null;
		}
		
		@Override
		public boolean isPrintPDF() {
			checkUsage();
			return false;
		}
		
		@Override
		public void printModel(DanRModel pModel) {
			checkUsage();
		}

		@Override
		public void printModelDef(DanRModelDef pModelDef) {
			checkUsage();
		}
		
	
		@Override
		public String getExternalReportPath(){
			checkUsage();
			// A relative path, so it resolves against the process's current working directory at
			// the time it is used.
			return "."+File.separator;
		}

		
		@Override
		public void startWaitCursor() {
			checkUsage();
		}

		@Override
		public void stopWaitCursor() {
			checkUsage();
		}
	}

	protected final class DanProgramImageNotInitialized extends DanProgramNotInitializedHandler implements DanProgramImage{

		@Override
		public Image getImage(String pImageName) {
			checkUsage();
			// Each call loads the image again; nothing is cached in this placeholder.
			Image lImage = DanUtil.loadImageWrappedRuntimeException(pImageName);

			// MediaTracker needs a component; a new label serves only that purpose. The image is
			// registered under id 0 so that waitForID(0) blocks until it has finished loading.
			MediaTracker lTracker = new MediaTracker(new JLabel());
			lTracker.addImage(lImage, 0);
			try {
				lTracker.waitForID(0);
			} catch (InterruptedException ex) {
				// On interruption the error is reported through the active program's exception
				// handler and the image is still returned, possibly not fully loaded.
				DanProgram.getActivatedProgram().getExceptionHandler().printStacktrace(ex);
			} 	
			// The image is removed from the tracker again so that the tracker keeps no reference
			// to it once this method returns.
			lTracker.removeImage(lImage,0);
			lTracker = null;

			return lImage;
		}

		
		@Override
		public String getMandantImagePath() throws Exception{
			// Returns a relative path and, unlike the other members, does not call checkUsage().
			return "."+File.separator;
		}

	}


	protected final class DanProgramKeyBoardFocusManagerNotInitialized extends DanProgramNotInitializedHandler implements DanProgramKeyBoardFocusManager{

		@Override
		public void activate() {
			checkUsage();
			// Each method only logs at info level through the outer program's logger; no keys are
			// registered and no focus state changes.
			DanProgram.this.getLogger().info("***** Default KeyBoardFocusManager is activated, but does nothing");
		}

		@Override
		public void addKey(APP_TYPE pAppType,DanCatchKeyEvent pKey) {
			checkUsage();
			DanProgram.this.getLogger().info("***** Default KeyBoardFocusManager addKey() is called, but does nothing");
		}

		@Override
		public void removeKey(APP_TYPE pAppType,DanCatchKeyEvent pKey) {
			checkUsage();
			DanProgram.this.getLogger().info("***** Default KeyBoardFocusManager removeKey() is called, but does nothing");
		}

		@Override
		public void setActive(APP_TYPE pAppType,boolean pActive) {
			checkUsage();
			DanProgram.this.getLogger().info("***** Default KeyBoardFocusManager setActive() is called, but does nothing");
		}

		@Override
		public void setEventsEnabled(boolean pEnabled) {
			checkUsage();
			DanProgram.this.getLogger().info("***** Default KeyBoardFocusManager setEventsEnabled() is called, but does nothing");
		}

	}



	protected static final class DatabaseHandlerNotInitialized extends DanProgramNotInitializedHandler implements DanDatabaseHandler{

		@Override
		public DanConnectionInterface getDatabaseConnection() {
			// Returns null without a usage check, so callers can test for a connection before
			// using the database.
			return null;
		}
		@Override
		public DanDataObject createBOInstance(Class pBusinessObjectClass, DanConnectionInterface pDanConnection )throws Exception{
			// With assertions enabled, passing a connection fails here. The object is built
			// through its public no-argument constructor, and reflection errors such as a missing
			// constructor propagate to the caller.
			assert (pDanConnection==null);
			return (DanDataObject)pBusinessObjectClass.getConstructor().newInstance();
		}

		@Override
		public DatabaseFormatterInterface getDatabaseFormatter(DanConnectionInterface pDanConnection){
			// Every remaining database operation throws a RuntimeException instead of returning a
			// value, so no caller gets a half-working result.
			throw new RuntimeException("There is no database connection.");
		}

		@Override
		public QueryDefinitionInterface createQueryDefinition(Class<? extends DanDataObject> pClass){
			throw new RuntimeException("There is no database connection.");
		}

		@Override
		public TableInterface buildTableDescription(Class<? extends DanTulipanDataObject> pClass){
			throw new RuntimeException("There ist no database connection.");
		}
		
		@Override
		public TableInterface buildDatabaseTableDescription(Class<? extends DanTulipanDataObject> pClass){
			throw new RuntimeException("There ist no database connection.");
		}
		
		@Override
		public TableInterface executeTableBuilder(DanTableBuilder pDanTableBuilder) throws Exception {
			throw new RuntimeException("There ist no database connection.");
		}

		@Override
		public ColumnInterface createColumnDescription(
				TableInterface pTableDescription, boolean pLabelFromColumnName, String pKeyDisplayName, 
				String pFieldName, boolean pCanBeNull,
				int pFieldWidth, Class<?> pDatabaseDataType,
				VersionInterface pEstablishedSince, String pDisplayString,
				int pNumberOfDecimals, WBFieldPersistence pFieldPersistance,
				boolean pIsOffsetColumn, Object pMinimumLimit,
				Object pMaximumLimit, String pArchivDisplayName) {
			throw new RuntimeException("There ist no database connection.");
		}

		@Override
		public Comparable<?> getTulipanDataObject(Long pId) {
			throw new RuntimeException("There ist no database connection.");
		}

		@Override
		public TransactionParameter ggfValidateIfUpdateAllowed(
				HashMap<Class<?>, Class<?>> pGepruefteKlassen,
				DanTulipanDataObject pTulipanObject,
				TransactionParameter pTransPara,
				DanConnectionInterface pDanConnection) throws Exception {
			throw new RuntimeException("There ist no database connection.");
		}

		@Override
		public PreTransactionZustandCacheInterface createPreTransactionZustandCache() {
			throw new RuntimeException("There ist no database connection.");
		}

		@Override
		public TransactionSammelHandlerInterface createTransactionSammelHandler() {
			throw new RuntimeException("There ist no database connection.");
		}

		@Override
		public void checkForDependendData(DanTulipanDataObject businessObject, DanConnectionInterface pDanConnection) 
		{
			throw new RuntimeException("There ist no database connection.");
		}

	}
	
	protected static final class DanWaehrungHandlerNotInitialized extends DanProgramNotInitializedHandler implements DanWaehrungHandler{

		@Override
		public WaehrungInterface getHauswaehrung() {
			// Any request for the home currency fails until a real currency handler is set.
			throw new RuntimeException("There ist no Hauswährung.");
		}
		
	}

	protected static final class DanProgramHelpLauncherNotInitialized extends DanProgramNotInitializedHandler implements DanProgramHelpLauncherHandler{

		@Override
		public boolean enableHelpKey(JRootPane pRootPane) {
			checkUsage();
			// Reports that no help key was enabled, after the usage check.
			return false;
		}
	}
	
	protected static final class DanProgramDatabaseDataNotInitialized extends DanProgramNotInitializedHandler implements DanProgramDatabaseDataHandler{
		@Override
		public DanProgramDatabaseDataUser getCurrentUser() {
			checkUsage();
			// Both lookups return null; only the user lookup runs the usage check, the client
			// lookup returns directly.
			return null;
		}
		@Override
		public DanProgramDatabaseDataMandant getCurrentMandant() {
			return null;
		}
	}
	
	protected class DanProgramBOSetCacheHandlerNotInitialized extends DanProgramNotInitializedHandler implements DanProgramBOSetCacheHandler{

		@Override
		public WBCacheHandler askCacheHandler(WBCacheRequester pRequester) {
			checkUsage();
			// Every cache lookup throws after the usage check, so a program using the BOSet cache
			// must install a real handler through setBOSetCacheHandler.
			throw new RuntimeException("No Handler defined");
		}

		@Override
		public WBIndexHandler getIndexHandler(WBCacheRequester pRequester) {
			checkUsage();
			throw new RuntimeException("No Handler defined");
		}

		@Override
		public WBNonSerializedParameterHandler getNonSerializedParameterHandler(WBCacheRequester pRequester) {
			checkUsage();
			throw new RuntimeException("No Handler defined");
		}
	}

	protected class DanProgramPflegeNotInitialized extends DanProgramNotInitializedHandler implements DanProgramPflege{

		@Override
		public boolean isTouch() {
			checkUsage();
			// All touch and mode queries answer false after the usage check.
			return false;
		}

		@Override
		public boolean isTouchBasis() {
			checkUsage();
			return false;
		}

		@Override
		public boolean isTouchBasisAllowed() {
			checkUsage();
			return false;
		}

		@Override
		public boolean isTouchBasisAllowed(DanConnectionInterface pDanConnection) {
			checkUsage();
			return false;
		}

		@Override
		public boolean isZippZapp2() {
			checkUsage();
			return false;
		}
		
	}
	
	
	protected class DanProgramSecurityHandlerNotInitialized extends DanProgramNotInitializedHandler implements DanProgramSecurityHandler{
		
		@Override
		public InputStream getSecureInputStream(InputStream pIn, Object pAESKey) {
			checkUsage();
			// Returns null and does not wrap the given stream, so the key argument is ignored.
			return null;
		}
		
	}
	
	protected class DanProgramPDFHandlerNotInitialized extends DanProgramNotInitializedHandler implements DanProgramPDFHandler{

		@Override
		public boolean isPrintPDF(DanRPrintPDFInterface pInterface) {
			// Every PDF query answers false, the creating methods produce nothing, and
			// createPDFToBytes returns null.
			checkUsage();
			return false;
		}

		@Override
		public boolean isPrintWithExternalPreview(Object pPreviewData) {
			checkUsage();
			return false;
		}

		@Override
		public void createPDF(String pFileName, Pageable pPageable, DanRPrintPDFAsImage pImage){
			checkUsage();
		}
		
		@Override
		public boolean createPdfFileChooser(Pageable pPageable, String pJobName, DanRPrintPDFAsImage pImage) throws Exception{
			checkUsage();
			return false;
		}

		@Override
		public void printPDF(Pageable pPageable,DanRPrintPDFAsImage pImage, DanRPrintPDFInterface pInterface) throws Exception{
			checkUsage();
		}

		@Override
		public void createPDF(OutputStream pOut, Pageable pPageable, DanRPrintPDFAsImage pImage, boolean pWithProgress) {
			checkUsage();
		}

		@Override
		public byte[] createPDFToBytes(Pageable pPageable, DanRPrintPDFAsImage pImage) throws Exception {
			checkUsage();
			return null;
		}

		@Override
		public void showExternalPreview(ArrayList<DanRBook> pLBookList, Object pPdfOptions, boolean pSkipProgress) throws Exception {
			checkUsage();
		}

	}
	
	protected class DanProgramDialogHandlerNotInitialized extends DanProgramNotInitializedHandler implements DanProgramDialogHandler{
		
		@Override
		public void doSystemPropertyDialogClosing(){
			// The closing hook only performs the usage check.
			checkUsage();
		}


		@Override
		public Dimension getViewScreen(){
			checkUsage();
			// Returns the full screen size reported by the default toolkit.
			return Toolkit.getDefaultToolkit().getScreenSize();
		}

		@Override
		public int getKorrektedDialogWidth(int pWidth) {
			checkUsage();
			// Breite auf die Bildschirmbreite begrenzen
			int lWidth = DanProgram.getActivatedProgram().getFontHandler().getKorrektedDialogWidth(pWidth);
			// The width first passes through the active program's font handler and is then capped
			// at the screen width. Example: on a 1920-pixel-wide screen a corrected width of 2000
			// becomes 1920, while 800 stays 800.
			Dimension lView = Toolkit.getDefaultToolkit().getScreenSize();
			if (lWidth>lView.width)
			{
				lWidth = lView.width;
			}
			return lWidth;
		}

		@Override
		public int getKorrektedDialogHeight(int pHeight) {
			checkUsage();

			// The font handler corrects the height first; the cap is applied afterwards, so a
			// large font cannot push a dialog beyond the screen.
			int lHeight = DanProgram.getActivatedProgram().getFontHandler().getKorrektedDialogHeight(pHeight);

			// Höhe auf die Bildschirmhöhe abzüglich eines Randes begrenzen
			Dimension lView = Toolkit.getDefaultToolkit().getScreenSize();
			// Keeps a 35-pixel margin. Example: on a 1080-pixel-high screen the limit is 1045, so
			// a corrected height of 1100 becomes 1045.
			int lHeightLimit = lView.height - 35;
			if (lHeight>lHeightLimit)
			{
				lHeight = lHeightLimit;
			}
			return lHeight;
		}

	}
	
	
	protected final class DanProgramFitsLicenceHandlerNotInitialized extends DanProgramNotInitializedHandler implements DanProgramFitsLicenceHandler{

		@Override
		public boolean fitsLicence() {
			// The placeholder accepts every program, so no licence check blocks startup before a
			// real handler is installed.
			return true;
		}

	}
	
	
	/**
	 * Unlike the custom-id placeholder installed by the constructor, this variant answers every
	 * flag with false, returns a plain file chooser instead of null, and builds its data object
	 * with explicit values.
	 */
	protected static final class CustomIdHandlerNotInitialized extends DanProgramNotInitializedHandler implements DanProgramCustomIdHandler{
		
		@Override
		public String getCustomIdExtraString(String pCustomID,String pDefault){
			checkUsage();
			return null;
		}
		@Override
		public Integer getCustomIdExtraInteger(String pCustomID,Integer pDefault){
			checkUsage();
			return null;
		}
		@Override
		public DanFileChooser buildFileChooser(){
			checkUsage();
			// Returns a new Swing file chooser each call, with no settings beyond the JFileChooser
			// defaults.
			return new SimpleFileChooser();
		}

		private class SimpleFileChooser	extends JFileChooser implements DanFileChooser{
			
		}
		
		@Override
		public boolean isCustomID166293() {
			checkUsage();
			return false;
		}

		@Override
		public DanRGeneralSettings getCustomID230471Settings(){
			checkUsage();
			return null;
		}

		@Override
		public String getCustomID230471TempDir(String pCommand){
			checkUsage();
			return null;
		}

		@Override
		public boolean isCustomID277991(){
			checkUsage();
			return false;
		}

		@Override
		public CustomID325914data getCustomID325914(){
			checkUsage();
			// Uses the DEFAULT style and the value 30 instead of the no-argument constructor used
			// by the other placeholder.
			return new CustomID325914data(CustomID325914_Style.DEFAULT,30);
		}

		@Override
		public int getID332284MaximalMailSplit(){
			checkUsage();
			return -1;
		}

		@Override
		public boolean isCustomID340142(){
			checkUsage();
			return false;
		}

	}
	

	protected final static class DanProgramSystemPropertiesHandlerNotInitialized extends DanProgramNotInitializedHandler implements DanProgramSystemPropertiesHandler{

		@Override
		public int getImagePrintMaxLengthAsInt() {
			checkUsage();
			// -1 is returned for the image print length, and the extra developer version flag is
			// false.
			return -1;
		}

		@Override
		public boolean isDanSoftwareExtraDeveloperVersion() {
			checkUsage();
			return false;
		}

	}
	
	

	// getter und setter handling
	
	public DanProgramDeveloperStatus getDeveloperStatus() {
		// The getters below return the slot as last set, with no fallback, so a slot that was
		// never filled, or was set to null, returns null.
		return iDeveloperStatus;
	}

	public void setDeveloperStatus(DanProgramDeveloperStatus pDeveloperStatus) {
		iDeveloperStatus = pDeveloperStatus;
	}

	public DanProgramUhr getUhrHandler() {
		return iUhrHandler;
	}

	public void setUhrHandler(DanProgramUhr pUhr) {
		iUhrHandler = pUhr;
	}

	public DanProgramGuiColorConstants getGuiColorConstants() {
		return iGuiColorConstants;
	}

	public void setGuiColorConstants(DanProgramGuiColorConstants pGuiConstants){
		iGuiColorConstants = pGuiConstants;
	}

	public DanProgramGuiColors getGuiColorDefinitions() {
		return iGuiColorDefinitions;
	}

	public void setGuiColorDefinitions(DanProgramGuiColors pGuiColorDefinitions) {
		iGuiColorDefinitions = pGuiColorDefinitions;
	}

	public DanProgramIconList getIconHandler() {
		return iIconHandler;
	}

	public void setIconHandler(DanProgramIconList pIcons) {
		iIconHandler = pIcons;
	}

	public DanProgramException getExceptionHandler() {
		return iExceptionHandler;
	}

	public void setExceptionHandler(DanProgramException pExceptionStacktrace) {
		iExceptionHandler = pExceptionStacktrace;
	}

	public DanProgramGraveDigger getGraveDigger() {
		return iGraveDigger;
	}

	public void setGraveDigger(DanProgramGraveDigger pGraveDigger) {
		iGraveDigger = pGraveDigger;
	}

	public DanProgramConstants getProgramConstantsHandler() {
		return iProgramConstantsHandler;
	}

	public void setProgramConstantsHandler(DanProgramConstants pName) {
		iProgramConstantsHandler = pName;
	}

	public DanProgramReportSettings getReportSettings() {
		return iReportSettings;
	}

	public void setReportSettings(DanProgramReportSettings pReportSettings) {
		iReportSettings = pReportSettings;
	}

	public DanProgramImage getImageHandler() {
		return iImageHandler;
	}

	public void setImageHandler(DanProgramImage pImage) {
		iImageHandler = pImage;
	}

	/**
	 * Subclasses such as TulZZ2 override this getter, which is why setFontHandler does not always
	 * change what callers receive.
	 */
	public DanProgramFont getFontHandler() {
		return iFontHandler;
	}

	public void setFontHandler(DanProgramFont pFont){
		iFontHandler = pFont;
	}
	/**
	 * siehe Kommentar bei iUtilTypeAdapterHandler
	 */
	public void setUtilTypeAdapterHandler(UtilTypeAdapterHandler pHandler){
		// This slot is not filled by the constructor, so the getter returns null until this setter
		// is called.
		iUtilTypeAdapterHandler = pHandler;
	}
	/**
	 * siehe Kommentar bei iUtilTypeAdapterHandler
	 */
	public UtilTypeAdapterHandler getUtilTypeAdapterHandler(){
		return iUtilTypeAdapterHandler;
	}

	public DanProgramKeyBoardFocusManager getKeyBoardFocusManager() {
		return iKeyBoardFocusManager;
	}

	public void setKeyBoardFocusManager(DanProgramKeyBoardFocusManager pKeyBoardFocusManager) {
		iKeyBoardFocusManager = pKeyBoardFocusManager;
	}

	public DanDatabaseHandler getDatabaseHandler() {
		return iDatabaseHandler;
	}

	public void setDatabaseHandler(DanDatabaseHandler pDatabaseHandler) {
		iDatabaseHandler = pDatabaseHandler;
	}
	
	public DanWaehrungHandler getWaehrungHandler() {
		return iWaehrungHandler;
	}

	public void setWaehrungHandler(DanWaehrungHandler pWaehrungHandler) {
		iWaehrungHandler = pWaehrungHandler;
	}
	
	public DanProgramGarbageCollectHandler getGarbageCollectHandler() {
		return iGarbageCollectHandler;
	}

	public void setGarbageCollectHandler(DanProgramGarbageCollectHandler pGarbageCollectHandler) {
		iGarbageCollectHandler = pGarbageCollectHandler;
	}

	public DanProgramHelpLauncherHandler getHelpLauncherHandler() {
		return iHelpLauncherHandler;
	}

	public void setHelpLauncherHandler(DanProgramHelpLauncherHandler pHelpLauncherHandler) {
		iHelpLauncherHandler = pHelpLauncherHandler;
	}

	public DanProgramDatabaseDataHandler getDatabaseDataHandler() {
		return iDatabaseDataHandler;
	}

	public void setDatabaseDataHandler(DanProgramDatabaseDataHandler pDatabaseDataHandler) {
		iDatabaseDataHandler = pDatabaseDataHandler;
	}

	public DanProgramLicenceHandler getLicenceHandler() {
		return iLicenceHandler;
	}

	public void setLicenceHandler(DanProgramLicenceHandler pLicenceHandler) {
		iLicenceHandler = pLicenceHandler;
	}

	public DanProgramPersistenceMediumHandler getPersistenceMediumHandler() {
		return iPersistenceMediumHandler;
	}

	public void setPersistenceMediumHandler(DanProgramPersistenceMediumHandler pPersistenceMediumHandler) {
		iPersistenceMediumHandler = pPersistenceMediumHandler;
	}

	public DanProgramCustomIdHandler getCustomIdHandler(){
		return iCustomIDHandler;
	}
	
	public void setCustomIDHandler(DanProgramCustomIdHandler pCustomIDHandler) {
		iCustomIDHandler = pCustomIDHandler;
	}


	/**
	 * @return DanLogger.getLogger(getProgrammName());
	 */
	public Logger getLogger() {
		// The logger is created once, on first use, from the program name current at that time;
		// renaming the program later with setUp(String) does not rename an already created logger.
		if (iLogger == null)
		{
			iLogger = DanLogger.getLogger(getProgrammName());
		}
		return iLogger;
	}

	public void setUp() {
		// Makes JDK object sorting use the legacy merge sort, which does not throw for comparators
		// that break the comparison contract. The JDK reads this property only once, so it has an
		// effect only if no object sort has run in the JVM yet.
		System.setProperty("java.util.Arrays.useLegacyMergeSort","true");
		// Logging is configured with this program, so its name at this point is what the
		// configuration sees.
		DanLogger.configure(this);
	}

	public void setUp(String pProgramName) {
		// The name is changed before setUp() so that the logging configuration already uses the
		// new name.
		iProgrammName = pProgramName;
		setUp();
	}

	public DanProgramResourceHandler getResourceHandler() {
		return iResourceHandler;
	}

	public void setResourceHandler(DanProgramResourceHandler pResourceHandler) {
		iResourceHandler = pResourceHandler;
	}

	public void setDatabaseQueryHandler(DanDatabaseQueryHandler databaseQueryHandler){
		iDatabaseQueryHandler = databaseQueryHandler;
	}

	public DanDatabaseQueryHandler getDatabaseQueryHandler(){
		return iDatabaseQueryHandler;
	}

	/**
	 * Not filled by the constructor; returns null until setBOSetCacheHandler is called.
	 */
	public DanProgramBOSetCacheHandler getBOSetCacheHandler() {
		return iBOSetCacheHandler;
	}

	public void setBOSetCacheHandler(DanProgramBOSetCacheHandler pBOSetCacheHandler) {
		iBOSetCacheHandler = pBOSetCacheHandler;
	}

	public DanProgramPflege getPflege() {
		return iPflege;
	}

	public void setPflege(DanProgramPflege pPflege) {
		iPflege = pPflege;
	}

	/**
	 * Not filled by the constructor either; returns null until setPDFHandler is called.
	 */
	public DanProgramPDFHandler getPDFHandler() {
		return iPDFHandler;
	}

	public void setPDFHandler(DanProgramPDFHandler pPDFHandler) {
		iPDFHandler = pPDFHandler;
	}

	public DanProgramLogoutData getLogoutData() {
		return iLogoutData;
	}

	public void setLogoutData(DanProgramLogoutData pLogoutData) {
		iLogoutData = pLogoutData;
	}

	public DanProgramDialogHandler getDialogHandler() {
		return iDialogHandler;
	}

	public void setDialogHandler(DanProgramDialogHandler pDialogHandler) {
		iDialogHandler = pDialogHandler;
	}

	/**
	 * Returns the value passed as the third constructor argument.
	 */
	public boolean isSchluesselLoginActivated(){
		return iActivateSchluesselLogin;
	}

	public DanProgramSecurityHandler getSecurityHandler() {
		return iSecurityHandler;
	}

	public void setSecurityHandler(DanProgramSecurityHandler pSecurityHandler) {
		iSecurityHandler = pSecurityHandler;
	}

	public DanProgramFitsLicenceHandler getProgramFitsLicenceHandler() {
		return iProgramFitsLicenceHandler;
	}

	public void setProgramFitsLicenceHandler(DanProgramFitsLicenceHandler pProgramFitsLicenceHandler) {
		iProgramFitsLicenceHandler = pProgramFitsLicenceHandler;
	}

	public DanProgramAppServerHandler getAppServerHandler() {
		return iAppServerHandler;
	}

	public void setAppServerHandler(DanProgramAppServerHandler pAppServerHandler) {
		iAppServerHandler = pAppServerHandler;
	}

	public DanProgramStatusHandler getProgrammStatusHandler() {
		return iProgrammStatusHandler;
	}

	public void setProgrammStatusHandler(DanProgramStatusHandler pProgrammStatusHandler) {
		iProgrammStatusHandler = pProgrammStatusHandler;
	}

	public DanGUIComponentHandler getGUIComponentHandler() {
		return iGUIComponentHandler;
	}

	public void setGUIComponentHandler(DanGUIComponentHandler pGUIComponentHandler) {
		iGUIComponentHandler = pGUIComponentHandler;
	}

	public DanProgramSystemPropertiesHandler getSystemPropertiesHandler(){
		return iSystemPropertiesHandler;
	}

	public void setSystemPropertiesHandler(DanProgramSystemPropertiesHandler pSystemPropertiesHandler){
		iSystemPropertiesHandler = pSystemPropertiesHandler;
	}


	public void setUtilityResourceHandler(){
		// Der erste ladbare Resource Handler wird gesetzt

		String[] lResourceHandlerNameList = new String[]{
				"dan.project.ambulant.util.DanProgramAmbulantResourceHandler",
				"dan.project.behindert.util.DanProgramBehindertenhilfeResourceHandler"
		};


		// Tries the class names in the listed order and keeps the first usable one; if none is
		// usable, the current resource handler stays unchanged.
		for(String lResourceHandlerName: lResourceHandlerNameList){
			try{
				// A class that cannot be found throws here and the catch below moves on to the
				// next name.
				Class<?> lResourceHandlerClass = Class.forName(lResourceHandlerName);
				if(lResourceHandlerClass==null){
					continue;
				}
				// Built through a public no-argument constructor; a failure while creating it also
				// moves on to the next name.
				Object lResourceHandler = lResourceHandlerClass.newInstance();

				// A class that loads but has the wrong type is skipped rather than cast.
				if(!(lResourceHandler instanceof DanProgramResourceHandler)){
					continue;
				}
				// Returning here makes the earlier name in the list win when both classes are
				// present.
				setResourceHandler((DanProgramResourceHandler) lResourceHandler);
				return;
			}catch(Exception e){
				// Every exception, whether from loading, creating or casting, is treated as "not
				// available" and is not logged.
				continue;
			}
		}	
	}

}
