package dan.danReport.util;

import static dan.danReport.util.DanRWoechentlicheRisikoerfassungDataBuilder264342.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dan.application.Application;
import dan.danReport.util.DanRWoechentlicheRisikoerfassungDataBuilder264342.MRisiko264342DataLine;
import dan.database.DanConnection;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Beratungsgespraech;
import dan.stammdaten.businessObjects.Bericht;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Massnahme;
import dan.stammdaten.businessObjects.NBA_Stand;
import dan.stammdaten.businessObjects.NBA_Stand_Item;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Schicht;
import dan.stammdaten.businessObjects.Schmerz;
import dan.stammdaten.businessObjects.Schmerz_Frage;
import dan.stammdaten.businessObjects.Schmerzeinschaetzung;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.Vitalwert;
import dan.stammdaten.businessObjects.util.AnamneseFeldTyp;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.stammdaten.businessObjects.util.Schmerz_Frage_Key;
import dan.test.CareMasken;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.Geschlecht;
import dan.util.MassnahmeArt;

import de.danprodukte.amboff.database.types.NBAItemTyp;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Die woechentliche Risikoerfassung zum 10.03.2025 aus den Daten zweier Bewohner. */
class DanRWoechentlicheRisikoerfassungDataBuilder264342Test {

	private static final DanDate STICHTAG = new DanDate(10, 3, 2025);

	private static void speichere(BusinessObject... pObjekte) throws Exception {
		TransactionHandler.save(Application.getInstance().getDanConnection(), List.of(pObjekte), null);
	}

	private static Bewohner bewohner(String pNachname, Pflegeart pPflegeart, DanDate pAufnahme) throws Exception {
		Bewohner lBewohner = new Bewohner();
		lBewohner.setNachname(pNachname);
		lBewohner.setVorname("Erna");
		lBewohner.setGeburtsdatum(new DanDate(3, 4, 1935));
		lBewohner.setValue("PERS_GESCHLECHT", Geschlecht.WEIBLICH);
		lBewohner.setValue("PERS_LASTSCHR_KZ", Boolean.FALSE);
		speichere(lBewohner);
		Aufnahmehistorie lAufnahme = new Aufnahmehistorie();
		lAufnahme.setBewohner(lBewohner);
		lAufnahme.setPflegeart(pPflegeart);
		lAufnahme.setGueltigVon(pAufnahme);
		lAufnahme.setValue(Aufnahmehistorie.AUHI_BEWERBER_KZ, Boolean.FALSE);
		speichere(lAufnahme);
		return lBewohner;
	}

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

	private static void sturzBeratung(Bewohner pBewohner, DanDate pAm, boolean pStorniert) throws Exception {
		Beratungsgespraech lGespraech = new Beratungsgespraech();
		lGespraech.setValue(Beratungsgespraech.BERA_PERSCLIENT_ID, pBewohner);
		lGespraech.setValue(Beratungsgespraech.BERA_STURZPROPHYLAXE_KZ, Boolean.TRUE);
		lGespraech.setValue(Beratungsgespraech.BERA_BERI_ID, bericht(pBewohner, null, pAm, pStorniert));
		speichere(lGespraech);
	}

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
	void buildDataLiefertJeBewohnerDieRisikenUndDieSumme() throws Exception {
		DanConnection lConnection = CareMasken.datenbank();
		Application.getInstance(lConnection);
		Schicht lTag = new Schicht();
		lTag.setValue(Schicht.SCHI_BEZEICHNUNG, "Tag");
		lTag.setValue(Schicht.SCHI_BEGINN, "00:00");
		lTag.setValue(Schicht.SCHI_ENDE, "23:59");
		Pflegeart lPflegeart = new Pflegeart();
		lPflegeart.setValue(Pflegeart.PFLA_BEZEICHNUNG, "Vollstationär");
		lPflegeart.setValue(Pflegeart.PFLA_ART, PflegeartTyp.VOLLSTATIONAEREPFLEGE);
		speichere(lTag, lPflegeart);

		Bewohner lBerger = bewohner("Berger", lPflegeart, new DanDate(1, 1, 2024));
		Bewohner lAdler = bewohner("Adler", lPflegeart, new DanDate(1, 1, 2020));
		// zwei Stuerze in den sieben Tagen bis zum Stichtag, einer davor
		for (int lTagImMaerz : new int[] { 1, 5, 9 }) {
			bericht(lAdler, MassnahmeArt.STURZPROTOKOLL, new DanDate(lTagImMaerz, 3, 2025).getNextHour(10), false);
		}
		sturzBeratung(lAdler, new DanDate(2, 3, 2025), false);
		sturzBeratung(lAdler, new DanDate(8, 3, 2025), true);
		// Adler: 7 % weniger in drei Monaten; Berger: 11 % weniger in fuenf Monaten
		gewicht(lAdler, new DanDate(1, 12, 2024), 70);
		gewicht(lAdler, new DanDate(1, 3, 2025), 65);
		gewicht(lBerger, new DanDate(1, 10, 2024), 80);
		gewicht(lBerger, new DanDate(5, 3, 2025), 71);

		Schmerz lSchmerz = new Schmerz();
		lSchmerz.setValue(Schmerz.SMRZ_PERSCLIENT_ID, lAdler);
		lSchmerz.setValue(Schmerz.SMRZ_BEZEICHNUNG, "Rücken");
		Schmerzeinschaetzung lEinschaetzung = new Schmerzeinschaetzung();
		lEinschaetzung.setValue(Schmerzeinschaetzung.SCHM_PERSCLIENT_ID, lAdler);
		lEinschaetzung.setValue(Schmerzeinschaetzung.SCHM_STAND, 1L);
		lEinschaetzung.setStorniert(Boolean.FALSE);
		speichere(lSchmerz, lEinschaetzung);
		Schmerz_Frage lArt = new Schmerz_Frage();
		lArt.setValue(Schmerz_Frage.SMFR_SCHM_ID, lEinschaetzung);
		lArt.setValue(Schmerz_Frage.SMFR_SMRZ_ID, lSchmerz);
		lArt.setValue(Schmerz_Frage.SMFR_KEY, Schmerz_Frage_Key.SCHMERZART);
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
		lHarn.setValue(NBA_Stand_Item.NBSI_BITNR, 2L);
		speichere(lHarn);
		// Einschaetzung und Erhebung gelten mit ihrem Zeitstempel: erfasst am 01.03.2025
		for (String lTabelle : new String[] { "SCHMERZEINSCHAETZUNGEN SET SCHM_TIMESTAMP = ? WHERE SCHM_ID = ?", "NBA_STAENDE SET NBAS_TIMESTAMP = ? WHERE NBAS_ID = ?" }) {
			try (PreparedStatement lUpdate = lConnection.getJdbcConnection().prepareStatement("UPDATE " + lTabelle)) {
				lUpdate.setTimestamp(1, Timestamp.valueOf("2025-03-01 09:00:00"));
				lUpdate.setLong(2, (lTabelle.startsWith("SCHM") ? lEinschaetzung : lBI).getId());
				lUpdate.executeUpdate();
			}
		}

		Massnahme lMassnahme = new Massnahme();
		lMassnahme.setBewohner(lAdler);
		lMassnahme.setMassnahmenArt(MassnahmeArt.T_BEHANDLUNGSPFLEGE);
		lMassnahme.setPflegemassnahme("Hüftprotektor anlegen");
		lMassnahme.setGueltigVonMitZeit(new DanDate(1, 2, 2025));
		lMassnahme.setMassnahmeFeldWert(AnamneseFeldTyp.SIS_STURZ_1, Boolean.TRUE);
		speichere(lMassnahme);
		speichere(lMassnahme.getFeldListe().get(0));

		ArrayList<Bewohner> lBewohner = new ArrayList<>(List.of(lBerger, lAdler));
		ArrayList<MRisiko264342DataLine> lZeilen = new DanRWoechentlicheRisikoerfassungDataBuilder264342(null, lBewohner, STICHTAG, lConnection).buildData();

		assertEquals(List.of("Adler, Erna", "Berger, Erna", "Summe"), lZeilen.stream().map(Object::toString).toList());
		MRisiko264342DataLine lA = lZeilen.get(0), lB = lZeilen.get(1), lSumme = lZeilen.get(2);
		assertEquals(new DanDate(1, 1, 2020), lA.getExtraMap().get(EINZUGSDATUM.getName()));
		assertEquals(2L, lA.getExtraMap().get(STURZRISIKO_ANZAHL_LETZTE_7_TAGE.getName()));
		assertEquals(new DanDate(9, 3, 2025).getNextHour(10), lA.getExtraMap().get(STURZRISIKO_DATUM_STURZPROTOKOLL.getName()));
		assertEquals(new DanDate(2, 3, 2025), lA.getExtraMap().get(STURZRISIKO_DATUM_BERATUNGSGESPRACHE.getName()));
		assertEquals(1L, lA.getExtraMap().get(STURZRISIKO_DATUM_MASSNAHME.getName()));
		assertEquals(65d, lA.getExtraMap().get(ERNAEHRUNG_DATUM_GEWICHT.getName()));
		assertEquals(1L, lA.getExtraMap().get(ERNAEHRUNG_GRAVIERENDER_GEWICHTSVERLUST.getName()));
		assertEquals(1L, lA.getExtraMap().get(SCHMERZ_ANZAHL_AKUT.getName()));
		assertEquals(0L, lA.getExtraMap().get(SCHMERZ_ANZAHL_CHRONISCH.getName()));
		assertEquals(1L, lA.getExtraMap().get(KONTINENZ_HARNINKOTNINENZ.getName()));
		assertNull(lA.getExtraMap().get(KONTINENZ_STUHLINKOTNINENZ.getName()));

		assertEquals(1L, lB.getExtraMap().get(ERNAEHRUNG_GRAVIERENDER_GEWICHTSVERLUST.getName()));
		assertNull(lB.getExtraMap().get(STURZRISIKO_DATUM_BERATUNGSGESPRACHE.getName()));
		assertNull(lB.getExtraMap().get(SCHMERZ_ANZAHL_AKUT.getName()));
		assertEquals(2L, lSumme.getExtraMap().get(ERNAEHRUNG_GRAVIERENDER_GEWICHTSVERLUST.getName()));
		assertEquals(2L, lSumme.getExtraMap().get(STURZRISIKO_ANZAHL_LETZTE_7_TAGE.getName()));
	}
}
