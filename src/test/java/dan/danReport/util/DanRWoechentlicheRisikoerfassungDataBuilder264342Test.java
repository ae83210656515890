/*
 * Builds two residents with falls, fall counselling, weights, a pain assessment, an NBA
 * urinary-continence item and a fall-prevention measure. It then checks the weekly risk report's
 * rows as its print preview shows them. Helpers create the records and save them through
 * speichere. Two timestamps are then rewritten by direct SQL before the report runs. Rows are
 * keyed by resident name plus a final sum row, and columns are named by the builder's constants.
 */
package dan.danReport.util;

import static dan.danReport.util.DanRWoechentlicheRisikoerfassungDataBuilder264342.*;
import static dan.test.CareMasken.speichere;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dan.application.Application;
import dan.stammdaten.businessObjects.Beratungsgespraech;
import dan.stammdaten.businessObjects.Bericht;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Massnahme;
import dan.stammdaten.businessObjects.NBA_Stand;
import dan.stammdaten.businessObjects.NBA_Stand_Item;
import dan.stammdaten.businessObjects.Schmerz;
import dan.stammdaten.businessObjects.Schmerz_Frage;
import dan.stammdaten.businessObjects.Schmerzeinschaetzung;
import dan.stammdaten.businessObjects.Vitalwert;
import dan.stammdaten.businessObjects.util.AnamneseFeldTyp;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.stammdaten.businessObjects.util.Schmerz_Frage_Key;
import dan.test.BerichtVorschau;
import dan.test.CareMasken;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.MassnahmeArt;
import dan.util.Uhr;

import de.danprodukte.amboff.database.types.NBAItemTyp;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Die woechentliche Risikoerfassung aus dem Menue "Berichte" zum vorgeschlagenen Stichtag (heute) aus den Daten zweier
 * Bewohner, wie ihre Druckvorschau sie zeigt.
 */
class DanRWoechentlicheRisikoerfassungDataBuilder264342Test {

	/** Der Stichtag, den der Bericht vorschlaegt */
	private static final DanDate HEUTE = Uhr.getTime().getDatumOhneZeit();

	/**
	 * Saves a report of the given measure type with both its date and its event date set to
	 * pEreignis. pStorniert marks it cancelled, and the assertions expect cancelled reports not to
	 * count.
	 */
	private static Bericht bericht(Bewohner pBewohner, MassnahmeArt pArt, DanDate pEreignis, boolean pStorniert) throws Exception {
		Bericht lBericht = new Bericht();
		lBericht.setValue(Bericht.BERI_PERSCLIENT_ID, pBewohner);
		lBericht.setValue(Bericht.BERI_MASSNAHMEART, pArt);
		lBericht.setValue(Bericht.BERI_DATUM, pEreignis);
		lBericht.setValue(Bericht.BERI_EREIGNISDATUM, pEreignis);
		lBericht.setStorniert(pStorniert);
		speichere(lBericht);
		return lBericht;
	}

	/**
	 * A counselling talk flagged for fall prevention, dated through the report it is attached to,
	 * which has no measure type. Cancelling that report is what the assertions expect to drop the
	 * talk.
	 */
	private static void sturzBeratung(Bewohner pBewohner, DanDate pAm, boolean pStorniert) throws Exception {
		Beratungsgespraech lGespraech = new Beratungsgespraech();
		lGespraech.setValue(Beratungsgespraech.BERA_PERSCLIENT_ID, pBewohner);
		lGespraech.setValue(Beratungsgespraech.BERA_STURZPROPHYLAXE_KZ, Boolean.TRUE);
		lGespraech.setValue(Beratungsgespraech.BERA_BERI_ID, bericht(pBewohner, null, pAm, pStorniert));
		speichere(lGespraech);
	}

	/**
	 * Records one weight on the given day with a fixed height of 170, not cancelled.
	 */
	private static void gewicht(Bewohner pBewohner, DanDate pAm, double pKg) throws Exception {
		Vitalwert lWert = new Vitalwert();
		lWert.setBewohner(pBewohner);
		lWert.setValue(Vitalwert.VITA_DATUM, pAm.getNextHour(8));
		lWert.setValue(Vitalwert.VITA_GEWICHT, pKg);
		lWert.setValue(Vitalwert.VITA_GROESSE, 170d);
		lWert.setStorniert(Boolean.FALSE);
		speichere(lWert);
	}

	@Test
	void derBerichtZeigtJeBewohnerDieRisikenUndDieSumme() throws Exception {
		CareMasken.anmelden();
		// Berger is created first but is expected after Adler, so rows are ordered by name rather
		// than by creation.
		Bewohner lBerger = CareMasken.bewohner("Berger", "Erna", PflegeartTyp.VOLLSTATIONAEREPFLEGE, new DanDate(1, 1, 2024));
		Bewohner lAdler = CareMasken.bewohner("Adler", "Erna", PflegeartTyp.VOLLSTATIONAEREPFLEGE, new DanDate(1, 1, 2020));
		// zwei Stuerze in den sieben Tagen bis zum Stichtag, einer davor
		for (int lTageVorher : new int[] { 9, 5, 1 }) {
			// The falls are 9, 5 and 1 days back. Only the 5 and the 1 fall in the seven-day
			// window, which gives the expected count 2 and the latest protocol date of yesterday.
			bericht(lAdler, MassnahmeArt.STURZPROTOKOLL, HEUTE.getPreviousDay(lTageVorher).getNextHour(10), false);
		}
		sturzBeratung(lAdler, HEUTE.getPreviousDay(8), false);
		// This talk is newer, but its report is cancelled, so the expected counselling date stays
		// eight days back.
		sturzBeratung(lAdler, HEUTE.getPreviousDay(2), true);
		// Adler: 7 % weniger in drei Monaten; Berger: 11 % weniger in fuenf Monaten
		gewicht(lAdler, HEUTE.getPreviousMonth(3).getPreviousDay(9), 70);
		gewicht(lAdler, HEUTE.getPreviousDay(9), 65);
		gewicht(lBerger, HEUTE.getPreviousMonth(5).getPreviousDay(9), 80);
		gewicht(lBerger, HEUTE.getPreviousDay(5), 71);

		Schmerz lSchmerz = new Schmerz();
		lSchmerz.setValue(Schmerz.SMRZ_PERSCLIENT_ID, lAdler);
		lSchmerz.setValue(Schmerz.SMRZ_BEZEICHNUNG, "Rücken");
		Schmerzeinschaetzung lEinschaetzung = new Schmerzeinschaetzung();
		lEinschaetzung.setValue(Schmerzeinschaetzung.SCHM_PERSCLIENT_ID, lAdler);
		lEinschaetzung.setValue(Schmerzeinschaetzung.SCHM_STAND, 1L);
		lEinschaetzung.setStorniert(Boolean.FALSE);
		// The pain and its assessment are saved together because the question below refers to
		// both.
		speichere(lSchmerz, lEinschaetzung);
		Schmerz_Frage lArt = new Schmerz_Frage();
		lArt.setValue(Schmerz_Frage.SMFR_SCHM_ID, lEinschaetzung);
		lArt.setValue(Schmerz_Frage.SMFR_SMRZ_ID, lSchmerz);
		lArt.setValue(Schmerz_Frage.SMFR_KEY, Schmerz_Frage_Key.SCHMERZART);
		// A three-bit field with bit 0 set. The assertions read this as acute pain and expect the
		// chronic count to stay empty.
		DanBit lAkut = new DanBit(3);
		lAkut.setBit(0, true);
		lArt.setValue(Schmerz_Frage.SMFR_BITFELD, lAkut);
		speichere(lArt);

		NBA_Stand lBI = new NBA_Stand();
		lBI.setValue(NBA_Stand.NBAS_PERSCLIENT_ID, lAdler);
		speichere(lBI);
		NBA_Stand_Item lHarn = new NBA_Stand_Item();
		lHarn.setValue(NBA_Stand_Item.NBSI_NBAS_ID, lBI);
		lHarn.setValue(NBA_Stand_Item.NBSI_ITEM, NBAItemTyp.MODULE_4_HARNKONTINENZ_V4);
		// Bit number 2 of the urinary-continence item. The report is expected to flag urinary
		// incontinence from it and leave faecal incontinence empty.
		lHarn.setValue(NBA_Stand_Item.NBSI_BITNR, 2L);
		speichere(lHarn);
		// Einschaetzung und Erhebung gelten mit ihrem Zeitstempel: erfasst vor neun Tagen
		for (String lTabelle : new String[] { "SCHMERZEINSCHAETZUNGEN SET SCHM_TIMESTAMP = ? WHERE SCHM_ID = ?", "NBA_STAENDE SET NBAS_TIMESTAMP = ? WHERE NBAS_ID = ?" }) {
			// The update runs on the application's JDBC connection and bypasses the
			// business-object save.
			try (PreparedStatement lUpdate = Application.getInstance().getDanConnection().getJdbcConnection().prepareStatement("UPDATE " + lTabelle)) {
				lUpdate.setTimestamp(1, new Timestamp(HEUTE.getPreviousDay(9).getNextHour(9).getDate().getTime()));
				// The statement text selects the id to bind: the one starting with SCHM takes the
				// assessment's id, the other takes the NBA record's id.
				lUpdate.setLong(2, (lTabelle.startsWith("SCHM") ? lEinschaetzung : lBI).getId());
				lUpdate.executeUpdate();
			}
		}

		Massnahme lMassnahme = new Massnahme();
		lMassnahme.setBewohner(lAdler);
		lMassnahme.setMassnahmenArt(MassnahmeArt.T_BEHANDLUNGSPFLEGE);
		lMassnahme.setPflegemassnahme("Hüftprotektor anlegen");
		// Valid from one month before the reporting day, so the measure is in force on that day.
		lMassnahme.setGueltigVonMitZeit(HEUTE.getPreviousMonth());
		// The SIS fall field marks this as a fall-prevention measure, which the report is expected
		// to show as 1.
		lMassnahme.setMassnahmeFeldWert(AnamneseFeldTyp.SIS_STURZ_1, Boolean.TRUE);
		speichere(lMassnahme);
		// The field row added by the previous call is saved in its own call, after the measure it
		// belongs to.
		speichere(lMassnahme.getFeldListe().get(0));

		// Maps each row label to that row's column-name/value map, taken from the print preview of
		// the named report.
		Map<String, Map<String, Object>> lZeilen = BerichtVorschau.zeilen("Wöchentliche Risikoerfassung");
		// Order is checked too: residents by surname, then the sum row.
		assertEquals(List.of("Adler, Erna", "Berger, Erna", "Summe"), List.copyOf(lZeilen.keySet()));
		Map<String, Object> lA = lZeilen.get("Adler, Erna"), lB = lZeilen.get("Berger, Erna"), lSumme = lZeilen.get("Summe");
		// Values come back as display strings, for example the move-in date as day.month.year.
		assertEquals("01.01.2020", lA.get(EINZUGSDATUM.getName()));
		assertEquals("2", lA.get(STURZRISIKO_ANZAHL_LETZTE_7_TAGE.getName()));
		assertEquals(HEUTE.getPreviousDay().toDateString(), lA.get(STURZRISIKO_DATUM_STURZPROTOKOLL.getName()));
		assertEquals(HEUTE.getPreviousDay(8).toDateString(), lA.get(STURZRISIKO_DATUM_BERATUNGSGESPRACHE.getName()));
		assertEquals("1", lA.get(STURZRISIKO_DATUM_MASSNAHME.getName()));
		// The latest weight, 65, is shown, not the older 70.
		assertEquals("65.0", lA.get(ERNAEHRUNG_DATUM_GEWICHT.getName()));
		assertEquals("1", lA.get(ERNAEHRUNG_GRAVIERENDER_GEWICHTSVERLUST.getName()));
		assertEquals("1", lA.get(SCHMERZ_ANZAHL_AKUT.getName()));
		assertNull(lA.get(SCHMERZ_ANZAHL_CHRONISCH.getName()));
		assertEquals("1", lA.get(KONTINENZ_HARNINKOTNINENZ.getName()));
		assertNull(lA.get(KONTINENZ_STUHLINKOTNINENZ.getName()));

		// Both residents count as a serious loss, which is why the sum row shows 2: 70 to 65 is
		// 5/70 ≈ 7.1 %, and 80 to 71 is 9/80 = 11.25 %.
		assertEquals("1", lB.get(ERNAEHRUNG_GRAVIERENDER_GEWICHTSVERLUST.getName()));
		// Berger has no counselling talk and no pain record, so these cells are null rather than
		// 0.
		assertNull(lB.get(STURZRISIKO_DATUM_BERATUNGSGESPRACHE.getName()));
		assertNull(lB.get(SCHMERZ_ANZAHL_AKUT.getName()));
		assertEquals("2", lSumme.get(ERNAEHRUNG_GRAVIERENDER_GEWICHTSVERLUST.getName()));
		assertEquals("2", lSumme.get(STURZRISIKO_ANZAHL_LETZTE_7_TAGE.getName()));
	}
}
