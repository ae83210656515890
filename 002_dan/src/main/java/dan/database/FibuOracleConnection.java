package dan.database;

import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.exceptionHandling.DanException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Verbindung zu den Tabellen einer Finanzbuchhaltung im Online-Modus (Buchungen direkt in ihre
 * Datenbank). URL, Benutzer und Kennwort stehen in der Einstellungsdatei unter den Schluesseln, die
 * die Fibu nennt (z.B. eus.url, eus.user, eus.pwd).
 */
public class FibuOracleConnection {

	private final Connection iConnection;

	public FibuOracleConnection(String pUrlKey, String pUserKey, String pPasswordKey) throws DanException {
		// The URL is read first so that a failed connect can name it in the message; user and
		// password never appear there.
		String lUrl = SystemPropertiesHandler.getSystemProperty(true, pUrlKey);
		try {
			iConnection = DriverManager.getConnection(lUrl, SystemPropertiesHandler.getSystemProperty(true, pUserKey),
					SystemPropertiesHandler.getSystemProperty(true, pPasswordKey));
		} catch (SQLException pEx) {
			// The SQLException is kept as the cause, so the driver's details stay available.
			throw new DanException(pEx, "Keine Verbindung zur Finanzbuchhaltung (" + lUrl + "): " + pEx.getMessage());
		}
	}

	/** Die Anzahl der Zeilen der Tabelle pTabelle der Finanzbuchhaltung */
	public Long getAnzahlZeilen(String pTabelle) throws SQLException {
		try (Statement lStatement = iConnection.createStatement(); ResultSet lResult = lStatement.executeQuery("SELECT COUNT(*) FROM " + pTabelle)) {
			// COUNT(*) always returns exactly one row, so the result of next() is not checked.
			lResult.next();
			return lResult.getLong(1);
		}
	}
}
