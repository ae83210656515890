package dan.database;

import dan.shared.DanUserAuthorization;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Mitarbeiter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Die Rechte eines Benutzers nach dem Recht: die Eintraege in FUNKTIONSRECHTE fuer seine
 * Benutzergruppe. Gelesen werden darf mit jedem eingetragenen Recht; ob auch geaendert werden
 * darf, sagt FunktionsRecht.isManipulErlaubt().
 */
public class UserRightsHandler extends HashMap<DanUserAuthorization, FunktionsRecht> {

	private static final long serialVersionUID = 1L;

	/** Ohne Rechte (technische Anmeldung) */
	public UserRightsHandler() {
	}

	/** Die Rechte der Benutzergruppe des Mitarbeiters; ohne Gruppe keine */
	public static UserRightsHandler load(DanConnection pDanConnection, Mitarbeiter pMitarbeiter) throws Exception {
		UserRightsHandler lHandler = new UserRightsHandler();
		Long lGruppe = pMitarbeiter.getBenutzergruppeId();
		// Without a user group the handler stays empty, and hasReadRights is then true only for
		// null.
		if (lGruppe == null) {
			return lHandler;
		}
		QueryDefinition lQuery = new QueryDefinition(FunktionsRecht.class);
		lQuery.setWhereClause(FunktionsRecht.FURE_BEGR_ID + " = ?", lGruppe);
		ArrayList<FunktionsRecht> lRechte = lQuery.executeQuery(pDanConnection);
		for (FunktionsRecht lRecht : lRechte) {
			// An entry is kept only if its right text equals a StatPflegeRechte name exactly;
			// other texts are dropped. If two entries match one constant, the later one wins.
			for (StatPflegeRechte lStatPflegeRecht : StatPflegeRechte.values()) {
				if (lStatPflegeRecht.name().equals(lRecht.getRecht())) {
					lHandler.put(lStatPflegeRecht, lRecht);
				}
			}
		}
		return lHandler;
	}

	/** Lesen: das Recht ist eingetragen; ohne Recht (null) immer */
	public boolean hasReadRights(DanUserAuthorization pRecht) {
		// A null right means no right is needed, so reading is always allowed.
		return pRecht == null || containsKey(pRecht);
	}
}
