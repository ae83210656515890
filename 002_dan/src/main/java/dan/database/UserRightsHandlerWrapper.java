package dan.database;

import dan.shared.DanUserAuthorization;

import java.util.HashMap;
import java.util.Map;

/**
 * Rechte aus einer vorhandenen Rechteliste (z.B. der der Anwendung): mit pLesen gelten ihre Rechte
 * zum Lesen, mit pAendern auch ihre Aenderungsrechte; sonst gelten die Rechte nur lesend.
 */
public class UserRightsHandlerWrapper extends UserRightsHandler {

	private static final long serialVersionUID = 1L;

	public UserRightsHandlerWrapper(HashMap<DanUserAuthorization, FunktionsRecht> pRechte, boolean pLesen, boolean pAendern) {
		// Without rights or without pLesen the handler stays empty and nothing may be read.
		if (pRechte == null || !pLesen) {
			return;
		}
		for (Map.Entry<DanUserAuthorization, FunktionsRecht> lEntry : pRechte.entrySet()) {
			FunktionsRecht lRecht = lEntry.getValue();
			if (!pAendern && lRecht.isManipulErlaubt()) {
				// The right is cloned before the flag is cleared, so the entry in pRechte keeps
				// its change permission.
				lRecht = (FunktionsRecht) lRecht.clone();
				lRecht.setManipulErlaubt(false);
			}
			put(lEntry.getKey(), lRecht);
		}
	}
}
