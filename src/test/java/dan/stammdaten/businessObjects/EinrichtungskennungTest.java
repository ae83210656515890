/*
 * Checks against the database that a resident's quality-indicator facility ID follows from the
 * care type of the stay on the reference date. A facility code linked to the full-inpatient care
 * type is saved. One resident is created for each care type, and the ID is then queried through
 * the current Mandant. The test expects a padded ID, a combined pseudonym, and null wherever no
 * link or no stay applies.
 */
package dan.stammdaten.businessObjects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.database.DanConnection;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.DanDate;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Einrichtungskennungen der Qualitaetsindikatoren auf PostgreSQL: die Einrichtungs-ID eines Bewohners folgt der Pflegeart seines Aufenthalts */
class EinrichtungskennungTest {

	@Test
	void einrichtungsIdNachDerPflegeartDesAufenthalts() throws Exception {
		DanConnection lConnection = BoTestDaten.connect();
		Pflegeart lStationaer = BoTestDaten.pflegeart("Stationär QI", PflegeartTyp.VOLLSTATIONAEREPFLEGE);
		Pflegeart lKurzzeit = BoTestDaten.pflegeart("Kurzzeit QI", PflegeartTyp.KURZZEITPFLEGE);

		Einrichtungskennung lKennung = new Einrichtungskennung();
		lKennung.setValue(Einrichtungskennung.EIKE_KENNUNG, Long.valueOf(4711));
		lKennung.setValue(Einrichtungskennung.EIKE_BEZEICHNUNG, "Haus Nord");
		lKennung.setErfasstAm(new DanDate(System.currentTimeMillis()));
		lKennung.setErfasstVon("TEST");
		ZuordnungEinrichtungskennungPflegeart lZuordnung = new ZuordnungEinrichtungskennungPflegeart();
		lZuordnung.setValue(ZuordnungEinrichtungskennungPflegeart.ZEPF_EIKE_ID, lKennung);
		lZuordnung.setValue(ZuordnungEinrichtungskennungPflegeart.ZEPF_PFLA_ID, lStationaer);
		// Setting the link list lets getSaveData return the link rows, so the code and its link
		// are saved together in one call, with the code first in the list.
		lKennung.setZuoPflegeartList(new ArrayList<>(List.of(lZuordnung)));
		ArrayList<BusinessObject> lSpeichern = new ArrayList<>(List.of(lKennung));
		lSpeichern.addAll(lKennung.getSaveData());
		TransactionHandler.save(lConnection, lSpeichern, null);

		Bewohner lImHeim = BoTestDaten.bewohner("QI Heim", lStationaer, new DanDate(1, 1, 2024));
		lImHeim.setValue("PERS_QI_PSEUDONYM", Long.valueOf(42));
		Bewohner lKurz = BoTestDaten.bewohner("QI Kurz", lKurzzeit, new DanDate(1, 1, 2024));
		Mandant lMandant = lConnection.getCurrentMandant();

		assertTrue(Einrichtungskennung.queryEinrichtungskennungen(lConnection).contains(lKennung));
		DanDate lStichtag = new DanDate(1, 6, 2024);
		// The expected value is the code 4711 left-padded with zeros to six digits.
		assertEquals("004711", lMandant.getQIEinrichtungsID(lImHeim, lStichtag));
		// The expected full pseudonym is the six-digit facility ID followed by pseudonym 42 padded
		// to six digits: "004711" plus "000042".
		assertEquals("004711000042", lImHeim.getPseudonymKomplett(lMandant, null, lStichtag));
		// The short-term care type has no facility code linked, so no ID is expected.
		assertNull(lMandant.getQIEinrichtungsID(lKurz, lStichtag), "Pflegeart ohne Einrichtungskennung");
		// 1 June 2023 lies before the stay that starts on 1 January 2024, so no ID is expected.
		assertNull(lMandant.getQIEinrichtungsID(lImHeim, new DanDate(1, 6, 2023)), "vor dem Aufenthalt");
	}
}
