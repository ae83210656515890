package dan.bewegungsdaten.bewohner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.util.DanDate;
import dan.util.Geschlecht;
import dan.stammdaten.businessObjects.util.PflegeartTyp;

/** Die Maske "Bewohner" aus dem Hauptfenster: ein aktueller Bewohner und seine Register, gespeichert und wieder gelesen */
class BewohnerMaskeTest {

	private static Bewohner sBewohner;
	private static BewohnerController sController;

	@BeforeAll
	static void bewohner() throws Exception {
		// die Gruppe des ADMIN startet die Maske nach der Anmeldung (Autostart Stammblatt)
		sController = MaskenTest.waehle("Bewohner", BewohnerController.class);
		Pflegeart lStationaer = new Pflegeart();
		lStationaer.setValue(Pflegeart.PFLA_BEZEICHNUNG, "Stationär");
		lStationaer.setValue(Pflegeart.PFLA_ART, PflegeartTyp.VOLLSTATIONAEREPFLEGE);
		sBewohner = new Bewohner();
		sBewohner.setNachname("Maske");
		sBewohner.setVorname("Erna");
		sBewohner.setGeburtsdatum(new DanDate(3, 4, 1935));
		sBewohner.setValue("PERS_GESCHLECHT", Geschlecht.WEIBLICH);
		sBewohner.setValue("PERS_LASTSCHR_KZ", Boolean.FALSE);
		MaskenTest.speichere(lStationaer, sBewohner);
		Aufnahmehistorie lAufnahme = new Aufnahmehistorie();
		lAufnahme.setBewohner(sBewohner);
		lAufnahme.setPflegeart(lStationaer);
		lAufnahme.setGueltigVon(new DanDate(1, 1, 2024));
		lAufnahme.setValue(Aufnahmehistorie.AUHI_BEWERBER_KZ, Boolean.FALSE);
		MaskenTest.speichere(lAufnahme);
		MaskenTest.im(() -> {
			sController.reloadAndRequeryMaske(sBewohner.getId());
			return null;
		});
	}

	@Test
	void maskeZeigtDenBewohnerMitSeinenRegistern() throws Exception {
		assertEquals(sBewohner.getId(), MaskenTest.im(() -> sController.getCurrentBusinessObject().getId()), MaskenTest.meldungen());
		for (String lRegister : new String[] { "Angehörige", "Betreuer", "Krankenkasse", "Pflegekasse", "Sozialamt", "Rentenstellen", "Sonstige Adressen",
				"Abwesenheiten", "Leistungen" }) {
			assertNotNull(MaskenTest.im(() -> sController.getBasicPanel().getTab(lRegister)), lRegister + " " + MaskenTest.meldungen());
		}
	}
}
