package dan.application.frame;

import java.util.HashMap;

import dan.database.FunktionsRecht;
import dan.shared.DanUserAuthorization;

/** Liefert die Rechte des angemeldeten Benutzers */
public interface DanAppFrameRightsHandler {

	/**
	 * Keyed by authorization. Each value holds the granted function right.
	 */
	HashMap<DanUserAuthorization, FunktionsRecht> getRechteList();
}
