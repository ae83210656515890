package dan.application;

import java.util.HashMap;

import dan.application.frame.DanAppFrameRightsHandler;
import dan.database.DanConnection;
import dan.database.FunktionsRecht;
import dan.shared.DanUserAuthorization;

/**
 * Rechte des angemeldeten Benutzers: die Rechte seiner Benutzergruppen, wie die Verbindung sie aus
 * der Datenbank liest. Ohne Anmeldung gibt es keine Rechte.
 */
public class DefaultRechteManager implements DanAppFrameRightsHandler {

	private final Application iApplication;

	public DefaultRechteManager(Application pApplication) {
		iApplication = pApplication;
	}

	@Override
	public HashMap<DanUserAuthorization, FunktionsRecht> getRechteList() {
		DanConnection lConnection = iApplication.getDanConnection();
		// Null, not an empty map, when there is no connection or no logged-in user; callers must
		// handle null.
		if (lConnection == null || lConnection.getCurrentUser() == null) {
			return null;
		}
		// The rights come from the connection's user-rights handler.
		return lConnection.getUserRightsHandler();
	}
}
