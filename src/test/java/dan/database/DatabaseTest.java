/*
 * Runs against a test database opened once before all tests and checks the database layer end to
 * end. The tests cover the initial schema and seed data; saving, loading, querying with a join,
 * updating and deleting; the rollback of a failed batch; and the checks that refuse a save.
 * Helpers build unsaved employees and system parameters. wert reads the column WERT of the first
 * result row, so every query passed to it aliases its column as WERT. The tests share the one
 * connection, and each uses its own hand signs and parameter names.
 */
package dan.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.database.implementation.DanResultSet;
import dan.database.implementation.Validation;
import dan.database.metaData.databaseCreation.DatabaseUpdate;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.exceptionHandling.database.DanSQLException;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Mitarbeiter;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.test.DanTestDatabase;
import dan.util.DanDate;
import dan.util.Version;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Tabellen aus DatabaseUpdate; Speichern, Laden, Abfragen (QueryDefinition) ueber TransactionHandler auf PostgreSQL */
class DatabaseTest {

	private static DanConnection sConnection;

	@BeforeAll
	static void verbinden() throws Exception {
		sConnection = DanTestDatabase.connect();
	}

	/**
	 * Returns null both when no row matches and when WERT is null. The finally block closes the
	 * result set in either case.
	 */
	private static String wert(String pQuery) throws Exception {
		DanResultSet lResult = sConnection.executeQuery(pQuery);
		try {
			return lResult.next() ? lResult.getStringNull("WERT") : null;
		} finally {
			lResult.close();
		}
	}

	/**
	 * Sets only the hand sign and the surname. The validation test shows the surname is required.
	 */
	private static Mitarbeiter mitarbeiter(String pHandzeichen) {
		Mitarbeiter lMitarbeiter = new Mitarbeiter();
		lMitarbeiter.setHandzeichen(pHandzeichen);
		lMitarbeiter.setNachname("Nachname " + pHandzeichen);
		return lMitarbeiter;
	}

	private static SystemParameter parameter(String pBezeichnung, String pWert) {
		SystemParameter lParameter = new SystemParameter();
		lParameter.setBezeichnung(pBezeichnung);
		lParameter.setWert(pWert);
		// Ties the parameter to the connection's current client, which the load test later reads
		// back from SYPA_MAND_ID.
		lParameter.setCurrentMandant();
		return lParameter;
	}

	@Test
	void leereDatenbankErhaeltTabellenUndErsteDaten() throws Exception {
		// Null means the one-time update has nothing left unfinished on this fresh database.
		assertNull(DatabaseUpdate.checkEinmaligesUpdateUnvollstaendig(sConnection));
		assertEquals("Mandant 1", wert("SELECT MAND_BEZEICHNUNG AS WERT FROM MANDANTEN"));
		// The admin password is stored as the hash of ADMIN, computed here by the same connection
		// method.
		assertEquals(sConnection.buildPasswordHash("ADMIN"), wert("SELECT PERS_KENNWORT AS WERT FROM PERSONEN WHERE PERS_HANDZEICHEN = 'ADMIN'"));
		// information_schema gives PostgreSQL's type name and lists unquoted identifiers in lower
		// case, hence the lowercase table and column names.
		assertEquals("character varying", wert("SELECT data_type AS WERT FROM information_schema.columns WHERE table_name = 'systemparameter' AND column_name = 'sypa_wert'"));
		assertEquals(Version.CURRENT_DAN_VERSION, sConnection.getDatabaseVersion());
		// The admin's role must hold manipulation rights for every value of StatPflegeRechte, so
		// the count equals the enum's size.
		assertEquals(String.valueOf(StatPflegeRechte.values().length), wert("SELECT COUNT(*) AS WERT FROM FUNKTIONSRECHTE r JOIN PERSONEN p ON p.PERS_BEGR_ID = r.FURE_BEGR_ID"
				+ " WHERE p.PERS_HANDZEICHEN = 'ADMIN' AND r.FURE_MANIPUL_ERLAUBT_KZ"));
	}

	@Test
	void speichernLadenAbfragenAendernLoeschen() throws Exception {
		Mitarbeiter lMitarbeiter = mitarbeiter("SQ1");
		SystemParameter lParameter = parameter("TEST_SPEICHERN", "41");
		lParameter.setValue(SystemParameter.SYPA_MITA_ID, lMitarbeiter);
		// Both objects go in one save, while the parameter still refers to an employee that has no
		// id yet.
		TransactionHandler.save(new ArrayList<BusinessObject>(List.of(lMitarbeiter, lParameter)));

		QueryDefinition lQuery = new QueryDefinition(SystemParameter.class);
		lQuery.addJoinQuery(SystemParameter.SYPA_MITA_ID, new QueryDefinition(Mitarbeiter.class));
		// The connection's formatter builds the where clause on the BEZEICHNUNG column, so the
		// query matches only this test's parameter.
		lQuery.setWhereClause(sConnection.getDatabaseFormatter().formatWhereString(lQuery.getColumnDescription(SystemParameter.SYPA_BEZEICHNUNG), "TEST_SPEICHERN"));
		ArrayList<SystemParameter> lListe = lQuery.executeQuery();
		assertEquals(1, lListe.size());
		assertEquals("SQ1", ((Mitarbeiter) lListe.get(0).getValue(SystemParameter.SYPA_MITA_ID)).getHandzeichen());
		assertEquals("OWNER", lListe.get(0).getLastUser());

		SystemParameter lGeladen = (SystemParameter) BusinessObjectUtil.getBusinessObject(lParameter.getId(), SystemParameter.class);
		assertEquals("41", lGeladen.getWert());
		assertEquals(sConnection.getCurrentMandant(), lGeladen.getValue(SystemParameter.SYPA_MAND_ID));
		lGeladen.setWert("42");
		TransactionHandler.save(lGeladen);
		assertEquals("42", ((SystemParameter) BusinessObjectUtil.getBusinessObject(lParameter.getId(), SystemParameter.class)).getWert());
		// Marking for deletion and saving removes the row. Loading it afterwards fails with the
		// reason code the assertion expects.
		lGeladen.setShouldBeDeleted(true);
		TransactionHandler.save(lGeladen);
		DanRowValidationException lFehlt = assertThrows(DanRowValidationException.class,
				() -> BusinessObjectUtil.getBusinessObject(lParameter.getId(), SystemParameter.class));
		assertEquals(2, lFehlt.getReason());
	}

	@Test
	void fehlerImSpeichernRolltAllesZurueck() throws Exception {
		Mitarbeiter lGut = mitarbeiter("RB1");
		// The hand sign has 40 characters.
		Mitarbeiter lZuLang = mitarbeiter("HANDZEICHEN_LAENGER_ALS_DREISSIG_ZEICHEN");
		ArrayList<BusinessObject> lListe = new ArrayList<>(List.of(lGut, lZuLang));
		// lGut comes first and lZuLang fails, so the whole batch must be undone.
		DanException lFehler = assertThrows(DanSQLException.class, () -> TransactionHandler.save(lListe));
		// 22001 is the SQLSTATE for a value too long for its column.
		assertTrue(lFehler.getMessage().contains("22001"), lFehler.getMessage());
		// After the rollback the object that the failed batch had inserted has no id again, so it
		// counts as new and can be saved below.
		assertNull(lGut.getId(), "das eingefuegte Objekt ist wieder neu");
		assertNull(wert("SELECT PERS_HANDZEICHEN AS WERT FROM PERSONEN WHERE PERS_HANDZEICHEN = 'RB1'"));
		// No transaction is left open after the failure.
		assertTrue(!sConnection.isInTransaction());
		TransactionHandler.save(lGut);
		assertEquals("RB1", wert("SELECT PERS_HANDZEICHEN AS WERT FROM PERSONEN WHERE PERS_ID = " + lGut.getId()));
	}

	@Test
	void pruefungenVorDemSpeichern() throws Exception {
		Mitarbeiter lOhneName = new Mitarbeiter();
		lOhneName.setHandzeichen("PV1");
		DanFieldValidationException lPflicht = assertThrows(DanFieldValidationException.class, () -> TransactionHandler.save(lOhneName));
		assertEquals("PERS_NACHNAME", lPflicht.getColumnName());
		// A second employee with the hand sign ADMIN, which already exists, is refused with reason
		// code 3.
		DanRowValidationException lDoppelt = assertThrows(DanRowValidationException.class, () -> TransactionHandler.save(mitarbeiter("ADMIN")));
		assertEquals(3, lDoppelt.getReason());
		SystemParameter lParameter = parameter("TEST_STAND", "41");
		TransactionHandler.save(lParameter);
		// The clone keeps the state from before the next change, so saving it later acts like a
		// second user editing an outdated copy.
		SystemParameter lAlterStand = (SystemParameter) lParameter.clone();
		// The pause keeps the two saves from falling on the same clock tick.
		Thread.sleep(5);
		lParameter.setWert("42");
		TransactionHandler.save(lParameter);
		lAlterStand.setWert("43");
		DanRowValidationException lGeaendert = assertThrows(DanRowValidationException.class, () -> TransactionHandler.save(lAlterStand));
		assertEquals(1, lGeaendert.getReason(), "inzwischen von einem anderen geaendert");
		// The refused outdated save left the stored value at 42.
		assertEquals("42", wert("SELECT SYPA_WERT AS WERT FROM SYSTEMPARAMETER WHERE SYPA_ID = " + lParameter.getId()));
		SystemParameter lZeitraum = new SystemParameter();
		// Dates are day, month, year: BIS on 1 January comes before VON on 2 January 2024.
		lZeitraum.setValue("VON", new DanDate(2, 1, 2024));
		lZeitraum.setValue("BIS", new DanDate(1, 1, 2024));
		DanRowValidationException lVonBis = assertThrows(DanRowValidationException.class, () -> Validation.checkBisGroesserGleichVon("VON", "BIS", lZeitraum));
		assertEquals(6, lVonBis.getReason());
		// The second column/value pair names BIS, the end of the range.
		assertEquals("BIS", lVonBis.getColumnValuePairs()[1][0]);
	}

	@Test
	void bewohnerOhneSpaltenDieDiePersonNichtHat() throws Exception {
		// Bewohner uebernimmt Funktionsspalten der Person, die diese nicht alle hat: eine fehlende Spalte ist null, kein Fehler
		assertNull(BusinessObject.getTableDescription(Bewohner.class).getColumn("PERS_SGB_V_KZ"));
	}
}
