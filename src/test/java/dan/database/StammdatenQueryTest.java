package dan.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.exceptionHandling.DanException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Mitarbeiter;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.test.DanTestDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Lesen ueber QueryDefinition und StammdatenQuery (PostgreSQL), Anmelden */
class StammdatenQueryTest {

	@Test
	void speichernLadenAbfragenMitJoin() throws Exception {
		DanConnection lConnection = DanTestDatabase.connect();
		Mitarbeiter lMitarbeiter = new Mitarbeiter();
		lMitarbeiter.setHandzeichen("SQ1");
		lMitarbeiter.setNachname("Abfrage");
		SystemParameter lParameter = new SystemParameter();
		lParameter.setBezeichnung("SQ_TEST");
		lParameter.setWert("7");
		lParameter.setCurrentMandant();
		lParameter.setValue(SystemParameter.SYPA_MITA_ID, lMitarbeiter);
		TransactionHandler.save(new ArrayList<BusinessObject>(List.of(lMitarbeiter, lParameter)));

		QueryDefinition lQuery = new QueryDefinition(SystemParameter.class);
		lQuery.addJoinQuery(SystemParameter.SYPA_MITA_ID, new QueryDefinition(Mitarbeiter.class));
		lQuery.setWhereClause(lConnection.getDatabaseFormatter().formatWhereString(lQuery.getColumnDescription(SystemParameter.SYPA_BEZEICHNUNG), "SQ_TEST"));
		ArrayList<SystemParameter> lListe = lQuery.executeQuery();
		assertEquals(1, lListe.size());
		assertEquals("SQ1", ((Mitarbeiter) lListe.get(0).getValue(SystemParameter.SYPA_MITA_ID)).getHandzeichen());
		assertEquals("OWNER", lListe.get(0).getLastUser());

		SystemParameter lGeladen = (SystemParameter) BusinessObjectUtil.getBusinessObject(lParameter.getId(), SystemParameter.class);
		assertEquals("7", lGeladen.getWert());
		assertEquals(lConnection.getCurrentMandant(), lGeladen.getValue(SystemParameter.SYPA_MAND_ID));
		lGeladen.setWert("8");
		TransactionHandler.save(lGeladen);
		assertEquals("8", ((SystemParameter) BusinessObjectUtil.getBusinessObject(lParameter.getId(), SystemParameter.class)).getWert());
		lGeladen.setShouldBeDeleted(true);
		TransactionHandler.save(lGeladen);
		DanRowValidationException lFehlt = assertThrows(DanRowValidationException.class,
				() -> BusinessObjectUtil.getBusinessObject(lParameter.getId(), SystemParameter.class));
		assertEquals(2, lFehlt.getReason());
	}

	@Test
	void zeitDerDatenbankUndTabellen() throws Exception {
		StammdatenQueryHandler lQuery = DanTestDatabase.connect().getStammdatenQuery();
		assertNotNull(lQuery.getDatabaseTime());
		assertTrue(lQuery.tableExists(Mandant.MANDANTEN));
		assertFalse(lQuery.tableExists("GIBT_ES_NICHT"));
		assertTrue(lQuery.columnExists(SystemParameter.SYPA_WERT));
	}

	@Test
	void anmeldenMitHandzeichenUndKennwort() throws Exception {
		DanTestDatabase.connect();
		DanConnection lConnection = DanConnection.getDanConnection();
		lConnection.connect("admin", "admin");
		assertEquals("ADMIN", lConnection.getCurrentUser().getHandzeichen());
		assertEquals("Mandant 1", lConnection.getCurrentMandant().getBezeichnung());
		lConnection.disconnect();
		assertThrows(DanException.class, () -> lConnection.connect("ADMIN", "falsch"));
		assertFalse(lConnection.isConnected());
	}
}
