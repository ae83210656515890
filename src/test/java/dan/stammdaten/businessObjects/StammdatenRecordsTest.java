/*
 * Checks several master-data records. A list reads its parameters by name, only non-cancelled tax
 * rates are listed, a cost split rule is active from the date in a system parameter, care levels
 * compare by grade, and the last day present depends on the discharge reason. The first three
 * tests save to the test database; the last two work only on unsaved objects.
 */
package dan.stammdaten.businessObjects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.database.DanConnection;
import dan.stammdaten.businessObjects.util.AntragsTyp;
import dan.stammdaten.businessObjects.util.KostenaufteilungID47370_GueltigVon;
import dan.stammdaten.businessObjects.util.PflegestufenTyp;
import dan.test.DanTestDatabase;
import dan.util.DanDate;
import dan.util.Prozentsatz;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Stammdaten-Records auf PostgreSQL: Listen mit Parametern, Steuersaetze, Systemparameter und Regeln der Records */
class StammdatenRecordsTest {

	private static DanConnection sConnection;

	@BeforeAll
	static void verbinden() throws Exception {
		// Connects through DanTestDatabase directly rather than through BoTestDaten.
		sConnection = DanTestDatabase.connect();
	}

	@Test
	void listeLiestIhreParameterAusDerDatenbank() throws Exception {
		Liste lListe = new Liste();
		lListe.setBezeichnung("Bewohnerliste");
		TransactionHandler.save(sConnection, List.of(lListe), null);
		ListenParameter lParameter = new ListenParameter();
		lParameter.setBezeichnung("FILTER_PFLEGESTUFE");
		lParameter.setWert(Long.valueOf(3));
		// The list is saved first; the parameter is then added to it and saved separately.
		lListe.addParameter(lParameter);
		TransactionHandler.save(sConnection, List.of(lParameter), null);

		Liste lGelesen = (Liste) BusinessObjectUtil.getBusinessObject(lListe.getId(), Liste.class);
		assertEquals(3, lGelesen.getParameter("FILTER_PFLEGESTUFE").getLongWert());
		// A parameter name that was never saved yields null.
		assertNull(lGelesen.getParameter("FILTER_SIGNALE"));
	}

	@Test
	void stornierteSteuersaetzeZaehlenNicht() throws Exception {
		Umsatzsteuer lSteuer = new Umsatzsteuer();
		lSteuer.setValue(Umsatzsteuer.UMSA_BEZEICHNUNG, "Regelsatz");
		TransactionHandler.save(sConnection, List.of(lSteuer), null);
		Steuersatz lAlt = satz(lSteuer, "16", new DanDate(1, 7, 2020), new DanDate(31, 12, 2020));
		Steuersatz lNeu = satz(lSteuer, "19", new DanDate(1, 1, 2021), null);
		Steuersatz lStorniert = satz(lSteuer, "7", new DanDate(1, 1, 2021), null);
		lStorniert.setStorniert(Boolean.TRUE);
		TransactionHandler.save(sConnection, List.of(lAlt, lNeu, lStorniert), null);

		// The 2020 and 2021 rates are expected in that order; the 7 percent rate, with the same
		// start as the 19 percent rate, is left out because it is cancelled.
		ArrayList<Steuersatz> lSaetze = Steuersatz.querySteuersaetzeNichtStorniert(lSteuer);
		assertEquals(List.of(lAlt, lNeu), lSaetze);
	}

	private static Steuersatz satz(Umsatzsteuer pSteuer, String pSatz, DanDate pVon, DanDate pBis) {
		Steuersatz lSatz = new Steuersatz();
		lSatz.setValue(Steuersatz.STSA_UMSA_ID, pSteuer);
		lSatz.setValue(Steuersatz.STSA_SATZ, new Prozentsatz(Double.valueOf(pSatz)));
		lSatz.setValue(Steuersatz.STSA_GUELTIG_VON, pVon);
		lSatz.setValue(Steuersatz.STSA_GUELTIG_BIS, pBis);
		return lSatz;
	}

	@Test
	void kostenaufteilungGiltAbDemDatumDesSystemparameters() throws Exception {
		// Without the system parameter there is no start date; with "01.01.2017" the rule is
		// inactive on 31 December 2016 and active from 1 January 2017, the start day included.
		assertNull(new KostenaufteilungID47370_GueltigVon().getGueltigVon());
		SystemParameter lParameter = new SystemParameter();
		lParameter.setBezeichnung(KostenaufteilungID47370_GueltigVon.PARAMETER);
		lParameter.setWert("01.01.2017");
		lParameter.setCurrentMandant();
		TransactionHandler.save(sConnection, List.of(lParameter), null);

		KostenaufteilungID47370_GueltigVon lKostenaufteilung = new KostenaufteilungID47370_GueltigVon();
		assertFalse(lKostenaufteilung.isActive(new DanDate(31, 12, 2016)));
		assertTrue(lKostenaufteilung.isActive(new DanDate(1, 1, 2017)));
	}

	@Test
	void pflegegradeWerdenNachDemGradVerglichen() {
		// A higher new grade gives an upgrade and a lower one a downgrade; an equal grade, or a
		// null old level, gives SONSTIGES; grade 5 is in range 1 to 5, grade 6 is not.
		assertEquals(AntragsTyp.HOEHERSTUFUNG, Pflegestufe.vergleichePflegestufen(grad(2), grad(3)));
		assertEquals(AntragsTyp.RUECKSTUFUNG, Pflegestufe.vergleichePflegestufen(grad(3), grad(1)));
		assertEquals(AntragsTyp.SONSTIGES, Pflegestufe.vergleichePflegestufen(grad(3), grad(3)));
		assertEquals(AntragsTyp.SONSTIGES, Pflegestufe.vergleichePflegestufen(null, grad(3)));
		assertTrue(grad(5).isGrad1_5());
		assertFalse(grad(6).isGrad1_5());
	}

	private static Pflegestufe grad(long pGrad) {
		Pflegestufe lStufe = new Pflegestufe();
		lStufe.setValue(Pflegestufe.PFST_GRAD, Long.valueOf(pGrad));
		lStufe.setValue(Pflegestufe.PFST_TYP, PflegestufenTyp.PFLEGEGRAD);
		return lStufe;
	}

	@Test
	void letzterAnwesenheitstagHaengtVomEntlassungsgrundAb() {
		Entlassungsgrund lVerlegung = new Entlassungsgrund();
		Entlassungsgrund lTod = new Entlassungsgrund();
		// Without the flag, the last day present is the day before discharge, 14 March 2024; with
		// the flag set, it is the discharge day itself.
		lTod.setValue(Entlassungsgrund.ENGR_ENTLASSTAG_ANWESEND_KZ, Boolean.TRUE);
		DanDate lEntlassung = new DanDate(15, 3, 2024);
		assertEquals(new DanDate(14, 3, 2024), lVerlegung.getLetztenAnwesenheitstag(lEntlassung));
		assertEquals(lEntlassung, lTod.getLetztenAnwesenheitstag(lEntlassung));
	}
}
