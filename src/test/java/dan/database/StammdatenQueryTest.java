/*
 * Tests the Stammdaten query against the test database on two fronts. The first test derives the
 * next Zipp-Zapp ID and the next Fibu account number from the highest values of the saved Kassen,
 * then checks that Customizing 4424 searches below a saved ID of 500000 and stores where it
 * started. The second test checks the database clock and the table and column lookups. Both tests
 * get their query from a fresh `DanTestDatabase.connect()`.
 */
package dan.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.database.implementation.StammdatenQuery;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Krankenkasse;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.test.DanTestDatabase;
import dan.util.Personentyp;


import org.junit.jupiter.api.Test;

/** Naechste Austausch-ID und Kontonummer, Zeit und Tabellen der Datenbank ueber die StammdatenQuery von PostgreSQL */
class StammdatenQueryTest {

	/**
	 * Saves a Krankenkasse with the given Zipp-Zapp ID and Fibu account number through the generic
	 * value keys. pKontoNr may be null; the 500000 Kasse uses that, so it raises the highest ID
	 * but not the highest account number.
	 */
	private static void kasse(long pZippZappId, Long pKontoNr) throws Exception {
		Krankenkasse lKasse = new Krankenkasse();
		lKasse.setPersonentyp(Personentyp.KRANKEN_PFLEGE_KASSE);
		lKasse.setNachname("Kasse " + pZippZappId);
		lKasse.setValue("PERS_ZIPPZAPP_ID", Long.valueOf(pZippZappId));
		lKasse.setValue("PERS_FIBU_KONTO_NR", pKontoNr);
		TransactionHandler.save(lKasse);
	}

	private static void customizing4424(boolean pAktiv) throws Exception {
		DanTestDatabase.einstellung("customizing.4424", pAktiv);
	}

	@Test
	void naechsteIdUndKontonummer() throws Exception {
		StammdatenQuery lQuery = (StammdatenQuery) DanTestDatabase.connect().getStammdatenQuery();
		// With 400000 and 9000000 as the highest saved values, each "next" value is one higher:
		// 400001 and 9000001.
		kasse(400000, Long.valueOf(9000000));
		assertEquals(Long.valueOf(400001), lQuery.getNextKrankenPflegekasseZippZappId());
		// wie die Maske der Kranken-/Pflegekassen bei einer neuen Kasse
		assertEquals(Long.valueOf(9000001), Person.getNextFibuKontoNr(Krankenkasse.class, "PERS_FIBU_KONTO_NR", Person.PTYP_KRANKEN_PFLEGE_KASSE));

		// ab der Grenze 500000 sucht Customizing 4424 die erste freie ID darunter
		kasse(500000, null);
		// The customizing setting lives in the shared test database, so the finally block must
		// switch it off again even when an assertion fails.
		customizing4424(true);
		try {
			assertEquals(Long.valueOf(400001), lQuery.getNextKrankenPflegekasseZippZappId());
			// Besides returning 400001 instead of a value above 500000, the search stores its
			// starting point in a Mandant parameter whose name ends with the Kasse table's display
			// name.
			assertEquals("400001", SystemParameter.getParameterForCurrentMand("START_SUCHE_ZIPP_" + BusinessObject.getTableDescription(Krankenkasse.class).getDisplayName()).getWert());
		} finally {
			customizing4424(false);
		}
	}

	@Test
	void zeitDerDatenbankUndTabellen() throws Exception {
		StammdatenQueryHandler lQuery = DanTestDatabase.connect().getStammdatenQuery();
		// Allows the database clock and the local clock to differ by less than 60000 ms, one
		// minute.
		assertTrue(Math.abs(lQuery.getDatabaseTime().getDate().getTime() - System.currentTimeMillis()) < 60000);
		assertTrue(lQuery.tableExists(Mandant.MANDANTEN));
		assertFalse(lQuery.tableExists("GIBT_ES_NICHT"));
		// columnExists is called with a column name alone, not with a table and a column.
		assertTrue(lQuery.columnExists(SystemParameter.SYPA_WERT));
	}
}
