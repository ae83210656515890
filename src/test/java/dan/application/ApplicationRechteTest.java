/*
 * Saves a user in group 2 together with two function rights for that group, then logs in as that
 * user and checks Application's static rights queries. A right stored with changes off must give
 * read only, one with changes on must give modify, and a right not stored must give neither. For a
 * list, the test expects read when one entry is readable and no modify when none is modifiable.
 * After disconnect, read must be false again.
 */
package dan.application;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import dan.database.DanConnection;
import dan.database.FunktionsRecht;
import dan.shared.DanProgram;
import dan.shared.DanProgramHandlerOldFramework;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Mitarbeiter;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.test.DanTestDatabase;

/** Lese- und Aenderungsrechte des angemeldeten Benutzers kommen aus den Rechten seiner Gruppe in der Datenbank. */
class ApplicationRechteTest {

	@Test
	void rechteAusDerBenutzergruppe() throws Exception {
		DanConnection lOwner = DanTestDatabase.connect();
		Mitarbeiter lPflege = new Mitarbeiter();
		lPflege.setHandzeichen("PFL");
		lPflege.setNachname("Pflegekraft");
		lPflege.setKennwort(lOwner.buildPasswordHash("GEHEIM"));
		// The new user belongs to the owner connection's current Mandant.
		lPflege.setValue(lPflege.getMyTableDescription().getMandantColumn(), lOwner.getCurrentMandant());
		lPflege.setBenutzergruppeId(2L);
		// The user and both rights are saved in one call. The group id 2 here must match the id
		// set in recht.
		TransactionHandler.save(lOwner, List.of(lPflege, recht(StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN, false),
				recht(StatPflegeRechte.TAB_KIM, true)), null);
		lOwner.disconnect();

		DanProgram.TulZZ2.setUp();
		new DanProgramHandlerOldFramework().installOldStyleFramework(DanProgram.TulZZ2);
		DanProgram.TulZZ2.activate();
		DanConnection lConnection = DanConnection.getDanConnection();
		// Logs in with the lower-case spelling of the stored handzeichen and password, so the test
		// also relies on the login accepting that spelling.
		lConnection.connect("pfl", "geheim");
		Application.getInstance(lConnection);

		assertTrue(Application.hasReadRights(StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN));
		assertFalse(Application.hasModifyRights(StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN));
		assertTrue(Application.hasModifyRights(StatPflegeRechte.TAB_KIM));
		assertFalse(Application.hasReadRights(StatPflegeRechte.TAB_TELEAMTIK));
		ArrayList<Object> lEinesVon = new ArrayList<>(List.of(StatPflegeRechte.TAB_TELEAMTIK, StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN));
		assertTrue(Application.hasReadRights(lEinesVon));
		assertFalse(Application.hasModifyRights(lEinesVon));

		lConnection.disconnect();
		assertFalse(Application.hasReadRights(StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN));
	}

	/**
	 * Builds a right for group 2 named after the enum constant. pAendern decides whether changes
	 * are allowed.
	 */
	private static FunktionsRecht recht(StatPflegeRechte pRecht, boolean pAendern) {
		FunktionsRecht lRecht = new FunktionsRecht();
		lRecht.setBenutzergruppeId(2L);
		lRecht.setRecht(pRecht.name());
		lRecht.setManipulErlaubt(pAendern);
		return lRecht;
	}
}
