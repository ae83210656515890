/*
 * Builds one treatment-care measure for a resident that ran from 1.2.2021 until 5.3.2021 and was
 * then ended. It checks that the previous-week tile, evaluated for key date 8.3.2021, still counts
 * it, because it was running on 1.3.2021.
 */
package dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dan.application.Application;
import dan.database.DanConnection;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Massnahme;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.test.CareMasken;
import dan.util.DanDate;
import dan.util.MassnahmeArt;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/** Kachel Behandlungspflege der Vorwoche: Massnahmen, die am Tag eine Woche vor dem Stichtag liefen */
class MandantAuswertungLogikBehandlungspflegeTest
{
	@Test
	void vorwocheZaehltDieSeitherBeendeteMassnahme() throws Exception
	{
		DanConnection lConnection = CareMasken.datenbank();
		// The Application instance is bound to this connection before the evaluation reads data
		// through it.
		Application.getInstance(lConnection);
		Bewohner lBewohner = CareMasken.bewohner("Vorwoche", "Erna", PflegeartTyp.VOLLSTATIONAEREPFLEGE, new DanDate(1, 1, 2021));
		Massnahme lMassnahme = new Massnahme();
		lMassnahme.setBewohner(lBewohner);
		lMassnahme.setMassnahmenArt(MassnahmeArt.BEHANDLUNGSPFLEGE);
		lMassnahme.setPflegemassnahme("Verband wechseln");
		lMassnahme.setGueltigVonMitZeit(new DanDate(1, 2, 2021));
		// am 5.3. beendet, lief also am 1.3., eine Woche vor dem Stichtag 8.3.
		lMassnahme.setGueltigBisMitZeit(new DanDate(5, 3, 2021).getNextHour(10));
		// Being marked ended must not exclude the measure, since only its running span at the
		// reference day matters here.
		lMassnahme.setIstBeendet(Boolean.TRUE);
		CareMasken.speichere(lMassnahme);

		ArrayList<Pflegeart> lPflegearten = BusinessObjectUtil.queryAll(Pflegeart.class);
		// The context carries the connection, the current tenant, all care types and the key date
		// 8.3.2021 that the tile counts back from.
		MandantAuswertungLogik.Kontext lKontext = new MandantAuswertungLogik.Kontext(lConnection, lConnection.getCurrentMandant(), lPflegearten,
				new DanDate(8, 3, 2021));
		assertEquals(1, new MandantAuswertungLogikBehandlungspflegeVorwoche(2, 2, "Vorwoche").berechne(lKontext).intValue());
	}
}
