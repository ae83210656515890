package dan.database;

import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.database.implementation.DMLCommand;
import dan.database.implementation.DanResultSet;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.SQLKeyWords;
import dan.database.implementation.StammdatenInsert;
import dan.database.metaData.databaseCreation.DatabaseUpdate;
import dan.database.metaData.PreCommitValidator;
import dan.database.metaData.PreTransactionZustandCache;
import dan.database.privileges.UserImpl;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanSQLException;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Mitarbeiter;
import dan.stammdaten.businessObjects.Transaction;
import dan.stammdaten.businessObjects.Schicht;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.Waehrung;
import dan.shared.DanProgram;
import dan.util.Version;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Die Verbindung des Programms zur Datenbank. URL, Benutzer und Kennwort stehen in der
 * Einstellungsdatei (db.url, db.user, db.password). Angemeldet wird ein Mitarbeiter mit
 * Handzeichen und Kennwort (connect) oder technisch ohne Mitarbeiter (connectOwner,
 * connectGeocon, connectSysadmSimple). Die Verbindung kennt den aktuellen Mandanten und Benutzer
 * und die laufende Transaktion.
 */
public class DanConnection implements DanConnectionInterface {

	/** Nur lesender Zustand der Verbindung (Datenbank nur lesbar) */
	public static final class ReadonlySynchronizer {
		/**
		 * This is volatile because other threads read the flag.
		 */
		private volatile boolean iReadonly;

		public boolean isReadonly() {
			return iReadonly;
		}

		void setReadonly(boolean pReadonly) {
			iReadonly = pReadonly;
		}
	}

	/** Protokoll der Durchfuehrung (Speichern, Fehler) je Mandant */
	public static final class DurchfuehrungsLogger {
		private final Logger iLogger;

		DurchfuehrungsLogger(String pName) {
			iLogger = LogManager.getLogger(pName);
		}

		public void log(String pMessage) {
			iLogger.info(pMessage);
		}

		/** Protokolliert eine Speicheraktion mit Klasse und ID jedes Objekts, vor (pNachSpeichern false) oder nach dem Speichern. */
		public void log(String pAktion, List<? extends BusinessObject> pObjekte, boolean pNachSpeichern) {
			StringBuilder lText = new StringBuilder(pAktion).append(pNachSpeichern ? " gespeichert:" : " speichern:");
			if (pObjekte != null) {
				for (BusinessObject lObjekt : pObjekte) {
					// Each object is logged as class and ID, for example "Bewohner#17", or as
					// "null".
					lText.append(' ').append(lObjekt == null ? "null" : lObjekt.getClass().getSimpleName() + "#" + lObjekt.getId());
				}
			}
			iLogger.info(lText);
		}

		public void logError(String pMessage) {
			iLogger.error(pMessage);
		}

		public void logCommit(String pAktion, String pMessage) {
			iLogger.info(pAktion + ": " + pMessage);
		}
	}

	/**
	 * This is static: the connection opened last sets the state for every reader.
	 */
	public static final ReadonlySynchronizer sReadonlySynchronizer = new ReadonlySynchronizer();

	/** Sonderbenutzer fuer technische Anmeldungen; sie sind keine Mitarbeiter */
	private static final String OWNER = "OWNER";
	private static final String GEOCON = "GEOCON";
	private static final String SYSADM = "SYSADM";

	private final String iUrl;
	private final String iDbUser;
	private final String iDbPassword;
	private Connection iConnection;
	private DatenbankSystem iDatabaseSystem = DatenbankSystem.UNBEKANNT;
	private String iHandzeichen;
	private UserImpl iCurrentUser;
	private Mandant iCurrentMandant;
	private DatabaseFormatter iFormatter;
	private StammdatenQueryHandler iStammdatenQuery;
	private boolean iInTransaction;
	private PreTransactionZustandCache iZustandCache;
	private final LinkedHashMap<String, PreCommitValidator<?>> iPreCommitValidatoren = new LinkedHashMap<>();
	private DurchfuehrungsLogger iDurchfuehrungsLogger;
	private DurchfuehrungsLogger iDurchfuehrungsEinfachLogger;
	private UserRightsHandler iUserRightsHandler = new UserRightsHandler();
	private Version iDatabaseVersion;
	private boolean iTouchMode;
	private HashMap<Long, Waehrung> iWaehrungen;
	private ArrayList<Schicht> iSchichten;
	private Mandant iSchichtenMandant;

	/**
	 * The constructor only stores the access data. The connection is opened by connect or the
	 * connectX methods.
	 */
	protected DanConnection(String pUrl, String pDbUser, String pDbPassword) {
		iUrl = pUrl;
		iDbUser = pDbUser;
		iDbPassword = pDbPassword;
	}

	/** Eine neue, noch nicht verbundene Verbindung nach den Einstellungen des Programms */
	public static DanConnection getDanConnection() {
		SystemPropertiesHandler lSettings = SystemPropertiesHandler.getInstance();
		return new DanConnection(lSettings.getProperty("db.url"), lSettings.getProperty("db.user"), lSettings.getProperty("db.password"));
	}

	/** Die Verbindung, in der mit pTransPara gespeichert wird */
	public static DanConnection getDanConnection(dan.stammdaten.businessObjects.TransactionParameter pTransPara) {
		return dan.stammdaten.businessObjects.TransactionParameter.getDanConnection(pTransPara);
	}

	///////////////////////////////////////////
	// Anmelden
	///////////////////////////////////////////

	/**
	 * Meldet den Mitarbeiter mit Handzeichen und Kennwort an; beide zaehlen ohne
	 * Gross-/Kleinschreibung. Aktueller Mandant ist der des Mitarbeiters.
	 */
	public void connect(String pHandzeichen, String pPassword) throws Exception {
		// The initials are upper-cased before being stored, so the employee lookup uses upper
		// case.
		openConnection(pHandzeichen.toUpperCase());
		try {
			Mitarbeiter lMitarbeiter = Mitarbeiter.queryMitarbeiterMitHandzeichen(this, iHandzeichen);
			// The password is upper-cased before hashing, so "abc" and "ABC" give the same hash.
			// Unknown initials and a wrong password give the same message.
			if (lMitarbeiter == null || !buildPasswordHash(pPassword.toUpperCase()).equals(lMitarbeiter.getKennwort())) {
				throw new DanException("Anmeldung fehlgeschlagen: Handzeichen oder Kennwort ist falsch.");
			}
			// UserImpl gets the password as it was entered, not upper-cased.
			iCurrentUser = new UserImpl(lMitarbeiter, pPassword, this);
			iUserRightsHandler = UserRightsHandler.load(this, lMitarbeiter);
			Mandant lMandant = (Mandant) lMitarbeiter.getValue(lMitarbeiter.getMyTableDescription().getMandantColumn());
			// The Mandant is read again by its ID. It stays null if the employee has none.
			iCurrentMandant = lMandant == null ? null : (Mandant) BusinessObjectUtil.getBusinessObject(this, lMandant.getId(), Mandant.class);
		} catch (Exception pEx) {
			// Any failure after opening closes the connection, so no half-logged-in state remains.
			// The original exception is rethrown.
			disconnect();
			throw pEx;
		}
	}

	/** Technische Anmeldung des Datenbankeigentuemers (Batch, Auswertungen) */
	public void connectOwner() throws Exception {
		connectTechnisch(OWNER);
	}

	/** Technische Anmeldung fuer den GEOCON-Server */
	public void connectGeocon() throws Exception {
		connectTechnisch(GEOCON);
	}

	/** Technische Anmeldung, z.B. um vor der Anmeldung einen Schluessel zu pruefen */
	public void connectSysadmSimple() throws Exception {
		connectTechnisch(SYSADM);
	}

	/** Benutzer ist der Sonderbenutzer pHandzeichen (kein Mitarbeiter der Datenbank, ohne Rechte); der Aufrufer setzt den Mandanten, wenn er ihn braucht. */
	private void connectTechnisch(String pHandzeichen) throws Exception {
		// No password is checked. The rights stay as the empty handler set in openConnection.
		openConnection(pHandzeichen);
		Mitarbeiter lSonderUser = new Mitarbeiter();
		lSonderUser.setHandzeichen(pHandzeichen);
		iCurrentUser = new UserImpl(lSonderUser, null, this);
		iCurrentMandant = null;
	}

	private void openConnection(String pHandzeichen) throws Exception {
		try {
			iConnection = DriverManager.getConnection(iUrl, iDbUser, iDbPassword);
			// Auto-commit is on outside transactions; beginTransaction switches it off.
			iConnection.setAutoCommit(true);
			iDatabaseSystem = DatenbankSystem.fromProductName(iConnection.getMetaData().getDatabaseProductName());
			sReadonlySynchronizer.setReadonly(iConnection.isReadOnly());
		} catch (SQLException pEx) {
			throw buildDanSqlException(pEx, iUrl);
		}
		// The initials are set only after the JDBC connection has been opened.
		iHandzeichen = pHandzeichen;
		// This resets the rights, so a reused object does not keep the rights of the previous
		// login.
		iUserRightsHandler = new UserRightsHandler();
		iTouchMode = DanProgram.getActivatedProgram().isTouchMode();
		iFormatter = new DatabaseFormatter(this);
		// This is created again lazily, because the database system may have changed.
		iStammdatenQuery = null;
		BusinessObjectUtil.resetDatabaseFormatter(this);
		// The update runs on every opening before the version is read, so the version reflects the
		// updated state.
		DatabaseUpdate.updateGgf(this);
		iDatabaseVersion = DatabaseUpdate.getDatabaseVersion(this);
	}

	public void disconnect() throws DanSQLException {
		try {
			if (iConnection != null) {
				iConnection.close();
			}
		} catch (SQLException pEx) {
			throw buildDanSqlException(pEx, null);
		} finally {
			// These fields are reset even if close fails. The Mandant, rights and cached
			// currencies and shifts are kept.
			iConnection = null;
			iInTransaction = false;
			iCurrentUser = null;
			iHandzeichen = null;
		}
	}

	public boolean isConnected() {
		try {
			return iConnection != null && !iConnection.isClosed();
		} catch (SQLException pEx) {
			// A failed check counts as not connected.
			return false;
		}
	}

	/** Die JDBC-Verbindung (fuer die SQL-Befehle der Datenbankschicht) */
	public Connection getJdbcConnection() throws DanException {
		if (iConnection == null) {
			throw new DanException("Es besteht keine Verbindung zur Datenbank.");
		}
		return iConnection;
	}

	/** Hash, unter dem ein Kennwort gespeichert wird (SHA-256, hexadezimal, Grossbuchstaben) */
	public String buildPasswordHash(String pPassword) {
		try {
			// SHA-256 yields 32 bytes, which are written as 64 upper-case hex digits. Every Java
			// platform must support SHA-256, so the catch cannot normally be reached.
			byte[] lHash = MessageDigest.getInstance("SHA-256").digest(pPassword.getBytes(StandardCharsets.UTF_8));
			return HexFormat.of().withUpperCase().formatHex(lHash);
		} catch (NoSuchAlgorithmException pEx) {
			throw new IllegalStateException(pEx);
		}
	}

	/** Die technischen Benutzer der Anmeldungen ohne Mitarbeiter */
	public boolean isSonderUser(String pHandzeichen) {
		return OWNER.equals(pHandzeichen) || GEOCON.equals(pHandzeichen) || SYSADM.equals(pHandzeichen);
	}

	///////////////////////////////////////////
	// Mandant und Benutzer
	///////////////////////////////////////////

	public Mandant getCurrentMandant() {
		return iCurrentMandant;
	}

	public void setCurrentMandant(Mandant pMandant) {
		iCurrentMandant = pMandant;
	}

	/** Liest den aktuellen Mandanten neu aus der Datenbank. */
	public void refreshMandant() throws Exception {
		// This fails if no Mandant is set.
		iCurrentMandant = (Mandant) BusinessObjectUtil.getBusinessObject(this, iCurrentMandant.getId(), Mandant.class);
	}

	/** Der angemeldete Mitarbeiter, bei einer technischen Anmeldung ihr Sonderbenutzer */
	public User getCurrentUser() {
		return iCurrentUser;
	}

	/** Die Rechte des angemeldeten Mitarbeiters (seiner Benutzergruppe); bei technischer Anmeldung keine */
	public UserRightsHandler getUserRightsHandler() {
		return iUserRightsHandler;
	}

	/** Die Waehrung mit der ID (alle Waehrungen werden einmal je Verbindung gelesen); null fuer eine unbekannte ID */
	public Waehrung getWaehrung(Long pWaehrungId) throws Exception {
		// The currencies are read once per connection object. Neither disconnect nor a change of
		// Mandant clears them, so currencies added later are not seen.
		if (iWaehrungen == null) {
			QueryDefinition lQuery = new QueryDefinition(Waehrung.class);
			// No where clause is used, so all currencies are read.
			lQuery.setNeedsAWhereClause(false);
			iWaehrungen = BusinessObjectUtil.createIdMap(lQuery.<Waehrung>executeQuery(this));
		}
		return iWaehrungen.get(pWaehrungId);
	}

	/** Die Schichten des aktuellen Mandanten nach ihrem Beginn, als neue Liste (einmal je Mandant gelesen) */
	public ArrayList<Schicht> getSchichten() {
		// The shifts are read again when the Mandant changes. A null current Mandant fails here.
		if (iSchichten == null || !iCurrentMandant.equals(iSchichtenMandant)) {
			try {
				QueryDefinition lQuery = new QueryDefinition(Schicht.class);
				lQuery.setWhereClause(lQuery.getTableDescription().getMandantColumn() + " = ?", iCurrentMandant);
				lQuery.setOrderByClause(" ORDER BY " + Schicht.SCHI_BEGINN);
				iSchichten = lQuery.executeQuery(this);
			} catch (Exception pEx) {
				// The exception is wrapped because the method declares no exceptions.
				throw new DanWrappedRunTimeException(pEx);
			}
			iSchichtenMandant = iCurrentMandant;
		}
		// A copy is returned, so callers cannot change the cache.
		return new ArrayList<>(iSchichten);
	}

	/** Ob die Verbindung fuer ein Programm im Touch-Modus geoeffnet wurde */
	public boolean isTouchMode() {
		return iTouchMode;
	}

	/** Die Version, auf deren Stand die Tabellen der Datenbank sind; null, wenn die Datenbank keine bekannte meldet */
	public Version getDatabaseVersion() {
		return iDatabaseVersion;
	}

	/** Das Handzeichen, unter dem geschrieben wird (LAST_USER) */
	public String getHandzeichen() {
		return iHandzeichen;
	}

	///////////////////////////////////////////
	// Abfragen
	///////////////////////////////////////////

	public DanResultSet executeQuery(String pQuery) throws DanSQLException, DanException {
		try {
			Statement lStatement = getJdbcConnection().createStatement();
			// The statement stays open together with its result and is handed to DanResultSet.
			return new DanResultSet(lStatement, lStatement.executeQuery(pQuery));
		} catch (SQLException pEx) {
			throw buildDanSqlException(pEx, pQuery);
		}
	}

	/** Die Abfrage mit Platzhaltern ?, an die pWerte gebunden werden */
	public DanResultSet executeQuery(String pQuery, List<?> pWerte) throws DanSQLException, DanException {
		// Without values, a plain Statement runs the query.
		if (pWerte.isEmpty()) {
			return executeQuery(pQuery);
		}
		try {
			PreparedStatement lStatement = getJdbcConnection().prepareStatement(pQuery);
			for (int i = 0; i < pWerte.size(); i++) {
				// JDBC parameters start at index 1.
				DMLCommand.setParameter(lStatement, i + 1, null, pWerte.get(i));
			}
			return new DanResultSet(lStatement, lStatement.executeQuery());
		} catch (SQLException pEx) {
			throw buildDanSqlException(pEx, pQuery);
		} catch (DanException pEx) {
			// A DanException passes unchanged; any other exception is wrapped.
			throw pEx;
		} catch (Exception pEx) {
			throw new DanException(pEx, pEx.getMessage());
		}
	}

	public DatabaseFormatter getDatabaseFormatter() {
		return iFormatter;
	}

	/** Die SQL-Werte fuer wahr und falsch */
	public SQLKeyWords getDBValues() {
		// The formatter also provides the SQL key words.
		return iFormatter;
	}

	public StammdatenQueryHandler getStammdatenQuery() throws Exception {
		if (iStammdatenQuery == null) {
			// This is created lazily for the current database system.
			iStammdatenQuery = iDatabaseSystem.createStammdatenQuery(this);
		}
		return iStammdatenQuery;
	}

	public StammdatenInsert getStammdatenInsert() {
		return new StammdatenInsert(this);
	}

	public StammdatenUpdateHandler getStammdatenUpdate() {
		return new StammdatenUpdateHandler(this);
	}

	public DatenbankSystem getDatabaseSystem() {
		return iDatabaseSystem;
	}

	public boolean isSybase() {
		return iDatabaseSystem == DatenbankSystem.SYBASE;
	}

	public boolean isCentura() {
		return iDatabaseSystem == DatenbankSystem.CENTURA;
	}

	/** Name und Version des JDBC-Treibers */
	public String getTreiberInfo() {
		try {
			return getJdbcConnection().getMetaData().getDriverName() + " " + getJdbcConnection().getMetaData().getDriverVersion();
		} catch (Exception pEx) {
			return null;
		}
	}

	///////////////////////////////////////////
	// Fehler
	///////////////////////////////////////////

	public DanSQLException buildDanSqlException(SQLException pEx, String pQuery) {
		// The message carries the SQLState and, if known, the query text.
		String lMessage = pEx.getMessage() + " (SQLState " + pEx.getSQLState() + ")";
		if (pQuery != null) {
			lMessage += "\n" + pQuery;
		}
		return new DanSQLException(pEx, lMessage, true);
	}

	public void throwDanSQLException(SQLException pEx) throws DanSQLException {
		throw buildDanSqlException(pEx, null);
	}

	///////////////////////////////////////////
	// Transaktion
	///////////////////////////////////////////

	public boolean isInTransaction() {
		return iInTransaction;
	}

	/** Speichert in einer Transaktion (siehe TransactionHandler). */
	public Object saveTransaction(Transaction pTransaction) throws Exception {
		return TransactionHandler.save(pTransaction, this);
	}

	/** Beginnt eine Transaktion; nur TransactionHandler ruft dies. */
	public void beginTransaction() throws Exception {
		// Auto-commit goes off until commit or rollback. Each transaction starts with a fresh
		// state cache and no validators.
		getJdbcConnection().setAutoCommit(false);
		iInTransaction = true;
		iZustandCache = new PreTransactionZustandCache();
		iPreCommitValidatoren.clear();
	}

	/** Fuehrt die Pruefungen vor dem Commit aus und schreibt die Transaktion fest. */
	public void commitTransaction() throws Exception {
		// The loop runs over a copy, so validators added during execute neither disturb the loop
		// nor run. If a validator throws, nothing is committed and the transaction stays open
		// until the caller rolls back.
		for (PreCommitValidator<?> lValidator : new ArrayList<>(iPreCommitValidatoren.values())) {
			lValidator.execute();
		}
		try {
			iConnection.commit();
			iConnection.setAutoCommit(true);
		} catch (SQLException pEx) {
			throw buildDanSqlException(pEx, "COMMIT");
		} finally {
			// The transaction state is cleared even when the commit fails.
			endTransaction();
		}
	}

	public void rollbackTransaction() throws DanSQLException {
		try {
			// Without a connection, only the state is reset.
			if (iConnection != null) {
				iConnection.rollback();
				iConnection.setAutoCommit(true);
			}
		} catch (SQLException pEx) {
			throw buildDanSqlException(pEx, "ROLLBACK");
		} finally {
			endTransaction();
		}
	}

	private void endTransaction() {
		iInTransaction = false;
		iZustandCache = null;
		iPreCommitValidatoren.clear();
	}

	/** Der Stand der Objekte vor der laufenden Transaktion */
	public PreTransactionZustandCache getPreTransactionZustandCache() {
		// The cache is also created outside a transaction; beginTransaction replaces it.
		if (iZustandCache == null) {
			iZustandCache = new PreTransactionZustandCache();
		}
		return iZustandCache;
	}

	/** Merkt die Pruefungen fuer den Commit vor, die fuer pCommand gelten; gleiche IDs nur einmal. */
	public void addPreCommitValidatoren(PreCommitValidator<?>[] pValidatoren, dan.database.implementation.DMLCommand.CMD pCommand) {
		for (PreCommitValidator<?> lValidator : pValidatoren) {
			if (lValidator.isRelevant(pCommand)) {
				// Only the first validator with a given ID is kept. The LinkedHashMap keeps the
				// registration order for the commit.
				iPreCommitValidatoren.putIfAbsent(lValidator.buildId(this), lValidator);
			}
		}
	}

	///////////////////////////////////////////
	// Protokoll
	///////////////////////////////////////////

	public DurchfuehrungsLogger getDurchfuehrungsLogger() {
		if (iDurchfuehrungsLogger == null) {
			// The logger name depends on the Mandant, for example "dan.durchfuehrung.mandant42".
			// It is created once, so clearDurchfuehrungsLogger must follow a change of Mandant.
			iDurchfuehrungsLogger = new DurchfuehrungsLogger("dan.durchfuehrung." + getMandantLogName());
		}
		return iDurchfuehrungsLogger;
	}

	public DurchfuehrungsLogger getDurchfuehrungsEinfachLogger() {
		if (iDurchfuehrungsEinfachLogger == null) {
			iDurchfuehrungsEinfachLogger = new DurchfuehrungsLogger("dan.durchfuehrung.einfach." + getMandantLogName());
		}
		return iDurchfuehrungsEinfachLogger;
	}

	/** Nach einem Mandantenwechsel protokollieren die Logger unter dem neuen Mandanten. */
	public void clearDurchfuehrungsLogger() {
		iDurchfuehrungsLogger = null;
		iDurchfuehrungsEinfachLogger = null;
	}

	private String getMandantLogName() {
		return iCurrentMandant == null ? "ohneMandant" : "mandant" + iCurrentMandant.getId();
	}
}
