/*
 * Gathers the shared constants for installing and updating clients from the app server. They cover
 * the HTTP path, charsets and default port, the valid product types, and version-file names with
 * their sort order. They also name the XML tags and attributes of each request and reply pair:
 * connection check, error report, whole or partial file, client info and error reply. The rest are
 * server directories, status codes, library name lists and the program list that ties a type to
 * its extra libraries and data-file group.
 */
package dan.application.appServer.server.install;

import dan.util.AppServerInstallShared;
import dan.util.xml.chunk.WBXmlChunkWriter;

/**
 * Every field here is implicitly public static final, so an implementing class can use the names
 * unqualified; array fields fix only the reference, not the elements.
 */
public interface AppServerCommunicationInstallDefinitions {


	/**
	 * Starts with a slash, as a URI path does; change it only together with whatever registers or
	 * requests this path.
	 */
	String      sHTTP_HANDLE_QUICK    = "/NVOSAW";

	/**
	 * The XML messages and ClientID.txt use UTF-16, while the properties file uses ISO-8859-1, so
	 * a reader must pick the matching charset per file type.
	 */
	WBXmlChunkWriter.CHARSET     sCHARSET_XML = WBXmlChunkWriter.CHARSET.UTF16;
	WBXmlChunkWriter.CHARSET     sCHARSET_DANSOFT_PROPERTIES = WBXmlChunkWriter.CHARSET.ISO_8859_1;
	WBXmlChunkWriter.CHARSET     sCHARSET_CLIENTID_TXT_PROPERTIES = WBXmlChunkWriter.CHARSET.UTF16;

	/**
	 * Standard Portnummer
	 */
	int sDEFAULT_PORT_NR = 32399;
	//----------------------------------------------------------------------------------------------------------------------------
	/**
	 * Typen die gültig sind
	 */
	String sTYP_TULIPAN = "Tulipan";
	/**
	 * The valid-type list below puts DanTouchBasis first, so its order differs from the order of
	 * these declarations.
	 */
	String sTYP_DANTOUCH_BASIS = "DanTouchBasis";
	String sTYP_DANTOUCH = "DanTouch";
	String sTYP_CANNYLINE = "Cannyline";
	/**
	 * The constant name and its value differ; code and files see only the value "DANlife".
	 */
	String sTYP_BEHINDERTENHILFE = "DANlife";

	/**
	 * Liste aller gültigen Typen
	 */
	String sTYP_List[] = new String[] {sTYP_DANTOUCH_BASIS, sTYP_DANTOUCH, sTYP_TULIPAN, sTYP_CANNYLINE, sTYP_BEHINDERTENHILFE};
	//----------------------------------------------------------------------------------------------------------------------------
	/**
	 * Bereit-Datei
	 */
	String sFILE_BEREIT_TXT = "bereit.txt";
	/**
	 * Datei mit der Client-ID
	 */
	String sFILE_CLIENTID_TXT = "ClientID.txt";

	/**
	 * Dateierweiterung der Versionsfiles
	 */
	String sFILE_EXT_XML = ".xml";
	/**
	 * Dateierweiterung der Prüfsummen der Versionsfiles
	 */
	String sFILE_EXT_CHK_XML = ".chk" + sFILE_EXT_XML;

	/******* Dateinamen*****/
	/**
	 * Dateiname der Main Files
	 */
	String sFILE_MAIN     = "main";
	/**
	 * The sort numbers run 0 to 4 in the order main, version, hotfix, custom, config, so main
	 * sorts first and the virtual config last.
	 */
	int sFILE_MAIN_SORTNR = 0;
	/**
	 * Dateiname der Version Files
	 */
	String sFILE_VERSION  = "version";
	/**
	 * Sort number 1 places version files directly after main (0) and before hotfix (2).
	 */
	int sFILE_VERSION_SORTNR = 1;
	/**
	 * Dateiname der Hotfix Files
	 */
	String sFILE_HOTFIX  = "hotfix";
	/**
	 * The patch name declares no sort number of its own; only hotfix is given 2 next to it.
	 */
	String sFILE_PATCH  = "patch";
	/**
	 * Hotfix sorts after version (1) and before custom (3).
	 */
	int sFILE_HOTFIX_SORTNR = 2;
	/**
	 * Dateiname der Custom Files
	 */
	String sFILE_CUSTOM   = "custom";
	/**
	 * Custom sorts after hotfix (2) and before the virtual config (4).
	 */
	int sFILE_CUSTOM_SORTNR = 3;
	/**
	 * Dateiname der Konfig Files
	 */
	String sFILE_VIRTUAL_CONFIG   = "config";
	/**
	 * The highest sort number, so config entries sort after every other file kind.
	 */
	int sFILE_VIRTUAL_CONFIG_SORTNR = 4;

	/**
	 * Dateiname der EXE
	 */
	String sFILE_CLIENT_EXE_VERSION = "Client EXE Version";

	/**
	 * Dateiname der Client App
	 */
	String sFILE_CLIENT_APP_VERSION = "Client App Version";
	//----------------------------------------------------------------------------------------------------------------------------
	/***********************************XML Strukturen*******************************/
	/**
	 * Liste der Typen
	 */
	String sVERSIONS_TYPE_LIST_TAG  = "TYP_LIST";
	/**
	 * Sortiernummer in der Liste der Typen
	 */
	String sVERSIONS_TYPE_LIST_ATTR_SORT_NR = "SNR";
	/**
	 * Typbeschreibung
	 */
	String sVERSIONS_TYPE_TAG  = "TYP";
	/**
	 * Name des Typs
	 */
	String sVERSIONS_TYPE_ATTR_NAME = "NAME";
	/**
	 * Abhängigkeiten des Typs
	 */
	String sVERSIONS_TYPE_ATTR_DEPENDS = "DEPENDS";
	/**
	 * Details einer Versionsdatei
	 */
	String sVERSIONS_FILE_TAG  = "FILE";
	/**
	 * Name der Versionsdatei
	 */
	String sVERSIONS_FILE_ATTR_NAME = "NAME";
	/**
	 * Prüfsumme der Versionsdatei
	 */
	String sVERSIONS_FILE_ATTR_CHECKSUM_SHA256 = "SHA256";
	/**
	 * A FILE entry can carry both SHA256 and MD5 attributes side by side, next to the name, length
	 * and optional flag.
	 */
	String sVERSIONS_FILE_ATTR_CHECKSUM_MD5 = "MD5";
	/**
	 * Datenlänge der Versionsdatei (zusammengefügt)
	 */
	String sVERSIONS_FILE_ATTR_LENGTH = "FL";
	/**
	 * Optional wenn nicht vorhanden wird das Programm gestartet ohne Library oder Exe
	 */
	String sVERSIONS_FILE_ATTR_OPTIONAL = "OPT";
	/**
	 * "T" is the only flag value declared here, so a reader compares the OPT attribute against
	 * this exact string.
	 */
	String sVERSIONS_FILE_ATTR_OPTIONAL_T = "T";
	//----------------------------------------------------------------------------------------------------------------------------
	/**
	 * Verbindung prüfen
	 */
	String sREQUEST_CHECK = "rq_c.xml";
	/**
	 * Verbindung prüfen
	 */
	String sREQUEST_CHECK_TAG = "RQCHK";
	/**
	 * Verbindung prüfen
	 */
	String sREPLY_CHECK = "rp_chk.xml ";
	/**
	 * Verbindung prüfen
	 */
	String sREPLY_CHECK_TAG = "RPCHK";
	/**
	 * The connection-check reply reports its result in a single attribute named ST.
	 */
	String sREPLY_CHECK_ATTR_STATUS = "ST";
	//----------------------------------------------------------------------------------------------------------------------------

	/**
	 * Fehler melden
	 */
	String sREQUEST_REPORT_ERROR = "rq_e.xml";
	/**
	 * Fehler melden
	 */
	String sREQUEST_REPORT_ERROR_TAG = "RQREPERR";
	/**
	 * The message attribute MSG is also the name used by the error reply below.
	 */
	String sREQUEST_REPORT_ERROR_ATTR_MESSAGE = "MSG";
	/**
	 * CID, VERSION, JAVA_VERSION, TP and DCUV use the same strings as the client-info request
	 * attributes, so both messages describe the client with identical keys.
	 */
	String sREQUEST_REPORT_ERROR_ATTR_ID = "CID";
	String sREQUEST_REPORT_ERROR_ATTR_VERSION = "VERSION";
	String sREQUEST_REPORT_ERROR_ATTR_JAVA_VERSION = "JAVA_VERSION";
	/**
	 * HN appears only in the error report, not in the client-info request.
	 */
	String sREQUEST_REPORT_ERROR_ATTR_HOSTNAME = "HN";
	String sREQUEST_REPORT_ERROR_ATTR_TYP = "TP";
	String sREQUEST_REPORT_ERROR_ATTR_DANCLIENT = "DCUV";
	/**
	 * Antwort auf Fehlermeldung
	 */
	String sREPLY_REPORT_ERROR = "rp_e.xml";
	/**
	 * Antwort auf Fehlermeldung
	 */
	String sREPLY_REPORT_ERROR_TAG = "RPREPERR";

	//----------------------------------------------------------------------------------------------------------------------------
	/**
	 * Ganze Datei verlangen
	 */
	String sREQUEST_FILE = "rq_f.xml";
	/**
	 * Teilbereich einer Datei verlangen
	 */
	String sREQUEST_FILE_PART = "rq_fp.xml";

	/**
	 * Both the whole-file and the part request declare this single RQFILE tag, so the request name
	 * tells them apart.
	 */
	String sREQUEST_FILE_TAG = "RQFILE";
	String sREQUEST_FILE_ATTR_NAME = "N";
	String sREQUEST_FILE_ATTR_CHECKSUM_SHA256 = "SHA256";
	String sREQUEST_FILE_ATTR_CHECKSUM_MD5 = "MD5";
	/**
	 * SHA256, MD5 and FL match the version FILE attribute strings, so values read from a version
	 * file can be copied into a request under the same keys.
	 */
	String sREQUEST_FILE_ATTR_LENGTH = "FL";
	/**
	 * FP and LP give a byte range inside the file for part requests.
	 */
	String sREQUEST_FILE_ATTR_FIRST_BYTE_POS = "FP";
	String sREQUEST_FILE_ATTR_LAST_BYTE_POS = "LP";

	/**
	 * Datei lesen
	 */
	String sREPLY_FILE = "rp_f.xml";
	/**
	 * Teilbereich einer Datei lesen
	 */
	String sREPLY_FILE_PART = "rp_fp.xml";
	//----------------------------------------------------------------------------------------------------------------------------
	/**
	 * Client Info anfordern
	 */
	String sREQUEST_CLIENT_INFO = "rq_ci.xml";
	/**
	 * The client-info request carries the same client fields as the error report, minus message
	 * and hostname.
	 */
	String sREQUEST_CLIENT_INFO_TAG = "RQCI";
	String sREQUEST_CLIENT_INFO_ATTR_ID = "CID";
	String sREQUEST_CLIENT_INFO_ATTR_VERSION = "VERSION";
	String sREQUEST_CLIENT_INFO_ATTR_JAVA_VERSION = "JAVA_VERSION";
	String sREQUEST_CLIENT_INFO_ATTR_TYP = "TP";
	String sREQUEST_CLIENT_INFO_ATTR_DANCLIENT = "DCUV";

	/**
	 * The reply answers with hotfix, version and file-list attributes under the RPCI tag.
	 */
	String sREPLY_CLIENT_INFO = "rp_ci.xml";
	String sREPLY_CLIENT_INFO_TAG = "RPCI";
	String sREPLY_CLIENT_INFO_ATTR_HOTFIX = "HF";
	String sREPLY_CLIENT_INFO_ATTR_VERSION = "VER";
	/**
	 * FL here names a file list, while in FILE and RQFILE the same string holds a length; the
	 * enclosing tag decides the meaning.
	 */
	String sREPLY_CLIENT_INFO_ATTR_FILE_LIST = "FL";
	//----------------------------------------------------------------------------------------------------------------------------
	/**
	 * Fehlerantwort
	 */
	String sREPLY_ERROR = "rp_err.xml ";
	/**
	 * Fehlerantwort
	 */
	String sREPLY_ERROR_TAG = "RPERR";
	/**
	 * The same MSG string as in the error report, so one reader can take the message text from
	 * either tag.
	 */
	String sREPLY_ERROR_ATTR_MESSAGE = "MSG";
	//----------------------------------------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------------------------------------
	/**
	 * Unterverzeichnis der Versionsinformationen AB dem Installationsbasisverzeichnis auf dem Server
	 */
	String sDIR_VERSIONS  = "VersionXml";
	/**
	 * Unterverzeichnis der Anwendungen des Installationsbasisverzeichnis auf dem Server
	 */
	String sDIR_ANWENDUNG  = "Anwendung";
	/**
	 * Unterverzeichnis der Java Bibliotheken des Installationsbasisverzeichnis auf dem Server
	 */
	String sDIR_JAVA  = "Java";
	/**
	 * Unterverzeichnis der Client Bibliotheken des Installationsbasisverzeichnis auf dem Server
	 */
	String sDIR_CLIENT  = "Client";

	//----------------------------------------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------------------------------------
	String sGROUP_DATA_FILES = "files";

	//----------------------------------------------------------------------------------------------------------------------------
	String sGROUP_DATA_FILES_AMB = "files_amb";

	//----------------------------------------------------------------------------------------------------------------------------
	String sGROUP_DATA_FILES_BEH = "files_beh";


	//----------------------------------------------------------------------------------------------------------------------------
	String sSTATUS_TRUE = "TR";
	/**
	 * Together with TR these encode true, false and null as two-letter strings.
	 */
	String sSTATUS_FALSE = "FA";
	String sSTATUS_NULL = "NU";

	/**
	 * The second entry has a * in place of part of the name, in the same style as several library
	 * entries below.
	 */
	String[] sDYNAMIC_VCONFIG = new String[] {
		"customlaunch.properties",
		"customlaunch.*.properties"};

	/**
	 * Checksumme der verteilten files
	 */
	String s_CHECKSUM_VERTEILT  = AppServerInstallShared.s_CHECKSUM_VERTEILT;


	//*******************************************************************************
	//*********************Konfigurationsdateien*************************************
	//*******************************************************************************
	String sVCONFIG_LAUNCH_PROPERTIES_NAME = "launch_properties";
	/**
	 * Names a directory, unlike the neighbouring file-name constants.
	 */
	String sVCONFIG_LOG4J2_DEFAULT_XML_DIR = "logConfig";
	/**
	 * Hilfedateien
	 */
	String sVCONFIG_HELP_NAME = "Dan*Help.jar";

	/**
	 * This is not a compile-time constant, so the builder runs once while the interface is
	 * initialized, on first access of such a field.
	 */
	VConfig[] sVCONFIG_LIST = new VConfigBuilder().buildList();


	/**
	 * Entries mix fixed versioned names with * patterns; a library shipped under a new version
	 * keeps matching only where a * stands in the name.
	 */
	String [] sLIST_LIB_PFLICHT =  new String [] {
		"DanNursing.jar", "DanReporter.jar", "DanSoftware.jar", "DanUtil.jar", "Framework.jar",
		"DOSFILE.DLL", "DanSpellCheck.jar", "httpcore-*.jar", "itext-*.jar", "javadbf-*.jar",
		"jazzy-core.jar", "jcommon-*.jar", "jfcChart.jar", "jfreechart-*.jar",
		"log4j-*.jar", "pvxDates.jar", "pdfbox-app*.jar",
		"SerienBriefWord.exe", "RunSingle.exe", "DanKeyReader2v50026.exe","commons-net-*.jar",
		"jncryptor-1.2.0.jar",
		"zip4j_1.3.2.jar",
		"jacob-1.18.jar", "jacob-1.18-x64.dll", "jacob-1.18-x86.dll",
		"jai-imageio-core-1.4.0.jar", "jai-imageio-jpeg2000-1.4.0.jar", "ComDoxX.ocx", "jackson-*.jar",
		"xercesImpl.jar", "xml-apis.jar", "cupv10k-runtime.jar",
		"icu4j.jar", "org.eclipse.wst.xml.xpath2.processor-2.1.101.jar", "metadata-extractor-2.12.0.jar", "xmpcore-6.1.10.jar",
		"commons-collections4-4.4.jar", "commons-compress-1.21.jar", "commons-io-*.jar", "poi-5.2.2.jar", "poi-ooxml-5.2.2.jar","poi-ooxml-full-5.2.2.jar", "xmlbeans-5.0.3.jar","commons-lang3-*.jar",
		"istack-commons-runtime-3.0.11.jar",
		"jakarta.activation-1.2.2.jar", "jakarta.xml.bind-api-2.3.3.jar", "jaxb-runtime-2.3.3.jar",
		"Saxon-HE-9.9.1-7.jar",
		"slf4j-api-1.7.25.jar", "log4j-slf4j-impl-*.jar",
		"txw2-2.3.3.jar",
		"jjwt-api-0.10.7.jar", "jjwt-impl-0.10.7.jar", "jjwt-jackson-0.10.7.jar",
		"validationtool-*.jar","zxing-*.jar"
	};

	/**
	 * These extra libraries belong to Cannyline through the program list below, together with the
	 * files_amb data group.
	 */
	String [] sLIST_LIB_AMBULANT =  new String [] {"DanAmbulant.jar", "DanOnlineRoutingGrabber.jar", "JMapViewer-2.10.jar"};
	/**
	 * Linked in the program list to the DANlife type and the files_beh data group.
	 */
	String [] sLIST_LIB_BEHINDERTENHILFE =  new String [] {"DanBehindertenhilfe.jar"};

	/**
	 * Lists names that are not required, next to the mandatory list above.
	 */
	String [] sLIST_LIB_OPTIONAL =  new String [] {
		"DanEnp.jar", "DanRip.jar", "GuptaCapiJdbc.dll", "GuptaCapiJdbc.jar", "jconn*.jar", "sajdbc*.jar", "ojdbc*.jar", "postgresql-*.jar", "SQLBaseJDBC.jar",
		"apache-commons.jar",
		"*.zip", "DanPatchSuper*.jar",
		"DanMedical.jar"};
	/**
	 * A separate list holding a single name that appears in none of the other lists.
	 */
	String [] sLIST_LIB_NICHT =  new String [] {"AmbulantPCClient.jar"};
	/**
	 * Holds the same pattern string as the help-file name constant, so both must change together.
	 */
	String [] sLIST_LIB_HELP = new String [] {"Dan*Help.jar"};

	/**
	 * Komplette Liste der existierenden Programme
	 */
	PROGRAM[] sPROGRAM_LIST = new PROGRAM [] {
			new PROGRAM(sTYP_CANNYLINE, sLIST_LIB_AMBULANT, sGROUP_DATA_FILES_AMB),
			new PROGRAM(sTYP_BEHINDERTENHILFE, sLIST_LIB_BEHINDERTENHILFE, sGROUP_DATA_FILES_BEH),
	};


}
