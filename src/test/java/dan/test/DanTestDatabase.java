package dan.test;

import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.database.DanConnection;
import dan.database.implementation.DanResultSet;
import dan.stammdaten.businessObjects.Mandant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

/**
 * Use: DanConnection lCon = DanTestDatabase.connect(); - a connected DanConnection (technical user, current Mandant set).
 * The first call per JVM drops and creates the PostgreSQL database -Ddan.test.db (default dan_test), points the settings
 * (dan.properties) at it and lets the program's DatabaseUpdate create the tables, the first Mandant and user ADMIN/ADMIN.
 */
public final class DanTestDatabase {

	/**
	 * Set once the database has been created; the next calls in this JVM only connect.
	 */
	private static boolean sErzeugt;

	private DanTestDatabase() {
	}

	public static synchronized DanConnection connect() throws Exception {
		if (!sErzeugt) {
			erzeugeDatenbank();
			sErzeugt = true;
		}
		DanConnection lConnection = DanConnection.getDanConnection();
		lConnection.connectOwner();
		// The smallest MAND_ID becomes the current Mandant; MIN gives exactly one row.
		DanResultSet lResult = lConnection.executeQuery("SELECT MIN(MAND_ID) AS MAND_ID FROM MANDANTEN");
		lResult.next();
		lConnection.setCurrentMandant(new Mandant(lResult.getLongNotNull("MAND_ID")));
		lResult.close();
		return lConnection;
	}

	/** Setzt die Einstellung pName (z.B. customid.92061) in der Einstellungsdatei der Tests und liest die Einstellungen neu */
	public static void einstellung(String pName, boolean pAktiv) throws Exception {
		// The file is rewritten by Properties.store, which drops its comments and its order.
		File lDatei = new File(SystemPropertiesHandler.getSystemPropertyFilename());
		Properties lSettings = new Properties();
		try (InputStream lIn = new FileInputStream(lDatei)) {
			lSettings.load(lIn);
		}
		lSettings.setProperty(pName, String.valueOf(pAktiv));
		try (OutputStream lOut = new FileOutputStream(lDatei)) {
			lSettings.store(lOut, null);
		}
		SystemPropertiesHandler.reload();
	}

	private static void erzeugeDatenbank() throws Exception {
		SystemPropertiesHandler lSettings = SystemPropertiesHandler.getInstance();
		String lUrl = lSettings.getProperty("db.url");
		String lName = System.getProperty("dan.test.db", "dan_test");
		// The name is put into the SQL text as it is, so only lower-case identifiers such as
		// "dan_test" are accepted.
		if (!lName.matches("[a-z_][a-z0-9_]*")) {
			throw new IllegalArgumentException("dan.test.db: " + lName);
		}
		try (Connection lAdmin = DriverManager.getConnection(lUrl, lSettings.getProperty("db.user"), lSettings.getProperty("db.password"));
				Statement lStatement = lAdmin.createStatement()) {
			// WITH (FORCE) ends other sessions on that database so the drop does not fail.
			lStatement.execute("DROP DATABASE IF EXISTS " + lName + " WITH (FORCE)");
			lStatement.execute("CREATE DATABASE " + lName);
		}
		Properties lTest = new Properties();
		File lOriginal = new File(SystemPropertiesHandler.getSystemPropertyFilename());
		if (lOriginal.exists()) {
			try (InputStream lIn = new FileInputStream(lOriginal)) {
				lTest.load(lIn);
			}
		}
		lTest.setProperty("db.url", lUrl.substring(0, lUrl.lastIndexOf('/') + 1) + lName);
		// The copy leaves the original settings file unchanged and is deleted when the JVM exits.
		File lFile = File.createTempFile("dan-test", ".properties");
		lFile.deleteOnExit();
		try (OutputStream lOut = new FileOutputStream(lFile)) {
			lTest.store(lOut, "Test database " + lName);
		}
		// From here on, the settings are read from the copy, so einstellung() and anlegen() write
		// to it.
		System.setProperty(SystemPropertiesHandler.PROPERTY_FILE, lFile.getAbsolutePath());
		SystemPropertiesHandler.reload();
	}
}
