package dan.database;

import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.exceptionHandling.DanException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Verbindung zu den Tabellen einer Finanzbuchhaltung im Online-Modus (Buchungen direkt in ihre
 * Datenbank). URL, Benutzer und Kennwort stehen in der Einstellungsdatei unter den Schluesseln, die
 * die Fibu nennt (z.B. eus.url, eus.user, eus.pwd).
 */
public class FibuOracleConnection implements AutoCloseable {

	private final Connection iConnection;

	public FibuOracleConnection(String pUrlKey, String pUserKey, String pPasswordKey) throws DanException {
		String lUrl = SystemPropertiesHandler.getSystemProperty(true, pUrlKey);
		try {
			iConnection = DriverManager.getConnection(lUrl, SystemPropertiesHandler.getSystemProperty(true, pUserKey),
					SystemPropertiesHandler.getSystemProperty(true, pPasswordKey));
		} catch (SQLException pEx) {
			throw new DanException(pEx, "Keine Verbindung zur Finanzbuchhaltung (" + lUrl + "): " + pEx.getMessage());
		}
	}

	/** Die JDBC-Verbindung zu den Tabellen der Finanzbuchhaltung */
	public Connection getJdbcConnection() {
		return iConnection;
	}

	@Override
	public void close() throws SQLException {
		iConnection.close();
	}
}
