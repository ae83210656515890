/*
 * Builds care documentation for four residents once, then lets QIVariablenFactory_Version1_1 and
 * QIVariablenFactory_Version0 generate the variables of a QIErhebung with today as Stichtag and a
 * six-month period. erzeuge runs a factory inside a DanProgressRunner, werte collects the produced
 * QIVariable values of one resident, or with null those without a resident, by field type, and the
 * tests compare single fields with what the stored documentation implies. The last test calls
 * setAusschlussKriterium directly with admission histories built in memory.
 */
package dan.util.versions.qi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.application.Application;
import dan.gui.progressbar.DanProgressRunner;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bericht;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Einrichtungskennung;
import dan.stammdaten.businessObjects.NBA_Stand;
import dan.stammdaten.businessObjects.NBA_Stand_Item;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.PflegevisiteMass;
import dan.stammdaten.businessObjects.QIErhebung;
import dan.stammdaten.businessObjects.QIVariable;
import dan.stammdaten.businessObjects.Schmerz;
import dan.stammdaten.businessObjects.Schmerz_Frage;
import dan.stammdaten.businessObjects.Schmerzeinschaetzung;
import dan.stammdaten.businessObjects.Vitalwert;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.stammdaten.businessObjects.util.Schmerz_Frage_Key;
import dan.test.CareMasken;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.MassnahmeArt;
import dan.util.Uhr;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_MetaData;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable.Enum_JaNein;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable.Enum_TrifftZu;

import de.danprodukte.amboff.database.types.NBAItemTyp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Die Variablen einer Erhebung aus der Pflegedokumentation (Version 1.1, im Vergleich Version 0): allgemeine Angaben und
 * Pseudonym, Ausschlussgruende, BI, Gewicht, Sturz, Schmerz, Integrationsgespraech und die Belegung.
 */
class QIVariablenFactoryTest {

	private static Bewohner sAnna;
	private static Bewohner sKurzzeit;
	private static Bewohner sNeu;
	private static Bewohner sEingezogen;
	/**
	 * Today without time; all relative dates of the documentation and the survey are counted from
	 * it.
	 */
	private static DanDate sHeute;

	/**
	 * Stores a facility code, four residents with different care types and admission dates, and
	 * for sAnna a BI level 3 with two items, a back pain assessment, a fall report and two
	 * weights; for sEingezogen it stores an integration talk.
	 */
	@BeforeAll
	static void dokumentation() throws Exception {
		CareMasken.anmelden();
		sHeute = Uhr.getTime().getDatumOhneZeit();
		Einrichtungskennung lKennung = new Einrichtungskennung();
		// The code 815 reappears zero-padded to six digits as 000815 in the version 0 results.
		lKennung.setValue(Einrichtungskennung.EIKE_KENNUNG, Long.valueOf(815));
		lKennung.setValue(Einrichtungskennung.EIKE_BEZEICHNUNG, "Haus Süd");
		CareMasken.speichere(lKennung);

		sAnna = CareMasken.bewohner("Faktor", "Anna");
		sKurzzeit = CareMasken.bewohner("Faktor", "Kurz", PflegeartTyp.KURZZEITPFLEGE, new DanDate(1, 1, 2020));
		// Admitted 5 days before the Stichtag, sNeu falls under EINZUGSDATUM_WENIGER_14_TAGE;
		// sEingezogen, 30 days before, is not excluded and moved in within the period.
		sNeu = CareMasken.bewohner("Faktor", "Neu", PflegeartTyp.VOLLSTATIONAEREPFLEGE, sHeute.getPreviousDay(5));
		sEingezogen = CareMasken.bewohner("Faktor", "Eingezogen", PflegeartTyp.VOLLSTATIONAEREPFLEGE, sHeute.getPreviousDay(30));

		NBA_Stand lBI = new NBA_Stand();
		lBI.setValue(NBA_Stand.NBAS_PERSCLIENT_ID, sAnna);
		lBI.setValue(NBA_Stand.NBAS_PFLEGEGRAD, Long.valueOf(3));
		lBI.setValue(NBA_Stand.NBAS_VERSION, Long.valueOf(4));
		CareMasken.speichere(lBI);
		// Answer bits 2 and 3 are expected to come out as UEBERWIEGEND_SELBSTAENDIG for eating and
		// UEBERWIEGEND_INKONTINENT for bladder control.
		CareMasken.speichere(item(lBI, NBAItemTyp.MODULE_4_ESSEN, 2), item(lBI, NBAItemTyp.MODULE_4_HARNKONTINENZ_V4, 3));

		Schmerz lRuecken = new Schmerz();
		lRuecken.setValue(Schmerz.SMRZ_PERSCLIENT_ID, sAnna);
		lRuecken.setValue(Schmerz.SMRZ_BEZEICHNUNG, "Rücken");
		Schmerzeinschaetzung lEinschaetzung = new Schmerzeinschaetzung();
		lEinschaetzung.setValue(Schmerzeinschaetzung.SCHM_PERSCLIENT_ID, sAnna);
		lEinschaetzung.setValue(Schmerzeinschaetzung.SCHM_STAND, Long.valueOf(1));
		CareMasken.speichere(lRuecken, lEinschaetzung);
		// Three questions answered with bit 1; the intensity below has no bit field and carries
		// the value 5 as a long instead.
		CareMasken.speichere(frage(lEinschaetzung, lRuecken, Schmerz_Frage_Key.SCHMERZART, 1), frage(lEinschaetzung, lRuecken, Schmerz_Frage_Key.SCHMERZFREIHEI_DURCH_MEDIKAMENTE, 1),
				frage(lEinschaetzung, lRuecken, Schmerz_Frage_Key.SCHMERZLOKALISATION, 1));
		Schmerz_Frage lIntensitaet = frage(lEinschaetzung, lRuecken, Schmerz_Frage_Key.SCHMERZINTENSITAET, -1);
		lIntensitaet.setValue(Schmerz_Frage.SMFR_LONG, Long.valueOf(5));
		CareMasken.speichere(lIntensitaet);

		Bericht lSturz = new Bericht();
		lSturz.setValue(Bericht.BERI_PERSCLIENT_ID, sAnna);
		lSturz.setValue(Bericht.BERI_DATUM, Uhr.getTime());
		lSturz.setValue(Bericht.BERI_EREIGNISDATUM, sHeute.getPreviousDay(10));
		lSturz.setValue(Bericht.BERI_MASSNAHMEART, MassnahmeArt.STURZPROTOKOLL);
		lSturz.setValue(Bericht.BERI_EINTRAGUNG, "Sturz im Bad");
		// The fall lies 10 days back, inside the period; the weights drop from 70 kg eight months
		// ago to 63 kg yesterday, a 7 kg (10 %) loss, which is expected to yield GEWICHTSVERLUST
		// JA.
		CareMasken.speichere(lSturz, gewicht(sAnna, sHeute.getPreviousMonth(8), 70), gewicht(sAnna, sHeute.getPreviousDay(1), 63));

		PflegevisiteMass lGespraech = new PflegevisiteMass();
		lGespraech.setValue(PflegevisiteMass.PVMA_PERSCLIENT_ID, sEingezogen);
		lGespraech.setValue(PflegevisiteMass.PVMA_INTEGRATION_KZ, Boolean.TRUE);
		lGespraech.setValue(PflegevisiteMass.PVMA_DATUM, sHeute.getPreviousDay(20));
		// Participant constants are added like bit flags; version 1.1 must report ANGEHOERIGE and
		// ANDERE_VERTRAUENSPERSON, version 0 the separate field ANDERE_VERTRAUENSPERSON as JA.
		lGespraech.setValue(PflegevisiteMass.PVMA_TEILNEHMER,
				Long.valueOf(PflegevisiteMass.TEILNEHMER_BEWOHNER + PflegevisiteMass.TEILNEHMER_ANGEHOERIGE + PflegevisiteMass.TEILNEHMER_VERTRAUENSPERSON));
		CareMasken.speichere(lGespraech);
	}

	/**
	 * One BI answer: the item of the stand and the chosen answer as bit number.
	 */
	private static NBA_Stand_Item item(NBA_Stand pStand, NBAItemTyp pItem, int pBitNr) {
		NBA_Stand_Item lItem = new NBA_Stand_Item();
		lItem.setValue(NBA_Stand_Item.NBSI_NBAS_ID, pStand);
		lItem.setValue(NBA_Stand_Item.NBSI_ITEM, pItem);
		lItem.setValue(NBA_Stand_Item.NBSI_BITNR, Long.valueOf(pBitNr));
		return lItem;
	}

	/** Die Antwort pAntwort (Bit) auf die Frage; -1: ohne Bitfeld */
	private static Schmerz_Frage frage(Schmerzeinschaetzung pEinschaetzung, Schmerz pSchmerz, Schmerz_Frage_Key pKey, int pAntwort) {
		Schmerz_Frage lFrage = new Schmerz_Frage();
		lFrage.setValue(Schmerz_Frage.SMFR_SCHM_ID, pEinschaetzung);
		lFrage.setValue(Schmerz_Frage.SMFR_SMRZ_ID, pSchmerz);
		lFrage.setValue(Schmerz_Frage.SMFR_KEY, pKey);
		if (pAntwort >= 0) {
			// The bit field is sized by the number of answers for this key, with only the given
			// answer set.
			DanBit lBits = new DanBit(pKey.getAnzahlAntworten());
			lBits.setBit(pAntwort, true);
			lFrage.setValue(Schmerz_Frage.SMFR_BITFELD, lBits);
		}
		return lFrage;
	}

	private static Vitalwert gewicht(Bewohner pBewohner, DanDate pDatum, double pKilo) {
		Vitalwert lWert = new Vitalwert();
		lWert.setBewohner(pBewohner);
		lWert.setValue(Vitalwert.VITA_DATUM, pDatum);
		lWert.setValue(Vitalwert.VITA_GEWICHT, Double.valueOf(pKilo));
		return lWert;
	}

	/**
	 * New main stand with today as Stichtag; the period starts the day after the date six months
	 * back, so it ends at the Stichtag. Example: Stichtag on the 15th gives a start on the 16th
	 * six months earlier.
	 */
	private static QIErhebung erhebung(QIVersion pVersion) throws Exception {
		QIErhebung lErhebung = QIErhebung.createNeuenHauptstand(Boolean.TRUE, Application.getInstance().getDanConnection());
		lErhebung.setStichtag(sHeute, "2026-2");
		lErhebung.setErhebungVon(sHeute.getPreviousMonth(6).getNextDay());
		lErhebung.setVersion(pVersion);
		return lErhebung;
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<BusinessObject> erzeuge(QIErhebung pErhebung, QIVariablenFactory pFactory) {
		// construct stores the factory's list through setReturn; the test relies on the return
		// value being set when startProgress returns. If it holds an Exception, it is rethrown as
		// AssertionError with that exception as cause, which version0ErzeugtIhreEigenenFragen
		// reads back.
		DanProgressRunner lRunner = new DanProgressRunner(null, null) {
			@Override
			public void construct() throws Exception {
				setReturn(pFactory.erzeugeAlleVariablen(pErhebung, null, this, Application.getInstance().getDanConnection()));
			}
		};
		lRunner.startProgress();
		if (lRunner.getReturn() instanceof Exception) {
			throw new AssertionError((Exception) lRunner.getReturn());
		}
		return (ArrayList<BusinessObject>) lRunner.getReturn();
	}

	/**
	 * With pBewohner null only variables without a resident are taken, otherwise only those of
	 * that resident; objects other than QIVariable, such as returned Bewohner, are ignored, and
	 * for a repeated field type the last value wins.
	 */
	private static Map<QIFeldTyp, Object> werte(ArrayList<BusinessObject> pListe, Bewohner pBewohner) {
		HashMap<QIFeldTyp, Object> lMap = new HashMap<>();
		for (BusinessObject lBO : pListe) {
			if (lBO instanceof QIVariable && ((pBewohner == null && ((QIVariable) lBO).getBewohner() == null) || (pBewohner != null && pBewohner.equals(((QIVariable) lBO).getBewohner())))) {
				lMap.put(((QIVariable) lBO).getFeldTyp(), ((QIVariable) lBO).getWertAuto());
			}
		}
		return lMap;
	}

	/**
	 * A multiple-choice value is a map from option to Enum_TrifftZu; true only when the option
	 * maps to TRIFFT_ZU, so a missing option counts as false.
	 */
	private static boolean trifftZu(Object pBits, QIFeldTyp_Variable.QIFeldTypEnum pWert) {
		return Enum_TrifftZu.TRIFFT_ZU.equals(((Map<?, ?>) pBits).get(pWert));
	}

	@Test
	void version1_1ErzeugtDieVariablenAusDerPflegedokumentation() throws Exception {
		QIErhebung lErhebung = erhebung(QIVersion.VERSION_1_1);
		ArrayList<BusinessObject> lListe = erzeuge(lErhebung, new QIVariablenFactory_Version1_1());

		// vier Bewohner am Stichtag aufgenommen; ohne Pseudonym erhalten sie eins (und werden mit gespeichert)
		assertEquals(Long.valueOf(4), werte(lListe, null).get(QIFeldTyp_MetaData.BELEGUNG_AM_STICHTAG));
		assertTrue(lListe.stream().anyMatch(pBO -> pBO instanceof Bewohner && pBO.equals(sAnna)));

		Map<QIFeldTyp, Object> lAnna = werte(lListe, sAnna);
		assertNotNull(lAnna.get(QIFeldTyp_Variable.BEWOHNERCODE_PSEUDONYM));
		assertEquals(new DanDate(1, 1, 2020), lAnna.get(QIFeldTyp_Variable.DATUM_DES_HEIMEINZUGS));
		assertEquals(Long.valueOf(3), lAnna.get(QIFeldTyp_Variable.PFLEGEGRAD));
		assertEquals(QIFeldTyp_Variable.Enum_Selbstaendig_Essen.UEBERWIEGEND_SELBSTAENDIG, lAnna.get(QIFeldTyp_Variable.SELBSTAENDIGKEIT_ESSEN));
		assertEquals(QIFeldTyp_Variable.Enum_Kontinenz.UEBERWIEGEND_INKONTINENT, lAnna.get(QIFeldTyp_Variable.BLASENKONTROLLE));
		assertEquals(Enum_JaNein.JA, lAnna.get(QIFeldTyp_Variable.STURZ));
		assertEquals(Enum_JaNein.JA, lAnna.get(QIFeldTyp_Variable.GEWICHTSVERLUST));
		assertTrue(trifftZu(lAnna.get(QIFeldTyp_Variable.GRUND_GEWICHTSVERLUST), QIFeldTyp_Variable.GRUND_GEWICHTSVERLUST_Enum.KEINE));
		assertTrue(trifftZu(lAnna.get(QIFeldTyp_Variable.AERZTLICHE_DIAGNOSEN), QIFeldTyp_Variable.AERZTLICHE_DIAGNOSEN_Enum.KEINE));
		assertEquals(Enum_JaNein.NEIN, lAnna.get(QIFeldTyp_Variable.KRANKENHAUSAUFENTHALT));
		// Hospital days and the facility code are produced only by version 0, as the next test
		// shows.
		assertFalse(lAnna.containsKey(QIFeldTyp_Variable.KRANKENHAUS_TAGE));
		assertFalse(lAnna.containsKey(QIFeldTyp_Variable.EINRICHTUNGSKENNUNG));
		// chronischer Schmerz, nicht durch Medikamente schmerzfrei, mit Lokalisation und Intensitaet eingeschaetzt
		assertEquals(Enum_JaNein.JA, lAnna.get(QIFeldTyp_Variable.LAENGER_ANDAUERNDER_SCHMERZ));
		assertEquals(Enum_JaNein.NEIN, lAnna.get(QIFeldTyp_Variable.MEDIKAMENTOES_SCHMERZFREI));
		assertEquals(Enum_JaNein.JA, lAnna.get(QIFeldTyp_Variable.DIFFERENTIELLE_SCMERZEINSCHAETZUNG));
		assertTrue(trifftZu(lAnna.get(QIFeldTyp_Variable.ERGEBNIS_SCHMERZEINSCHAETZUNG), QIFeldTyp_Variable.ERGEBNIS_SCHMERZEINSCHAETZUNG_Enum.SCHMERZLOKALISATION));
		assertFalse(trifftZu(lAnna.get(QIFeldTyp_Variable.ERGEBNIS_SCHMERZEINSCHAETZUNG), QIFeldTyp_Variable.ERGEBNIS_SCHMERZEINSCHAETZUNG_Enum.SCHMERZQUALITAET));

		// Ausschlussgruende: nur die allgemeinen Angaben
		Map<QIFeldTyp, Object> lKurz = werte(lListe, sKurzzeit);
		// A short-term guest gets the exclusion criterion and only general data, so fall and
		// move-in date are missing.
		assertEquals(QIFeldTyp_MetaData.AUSSCHLUSSKRITERIUM_Enum.KURZZEITPFLEGEGAST, lKurz.get(QIFeldTyp_MetaData.AUSSCHLUSSKRITERIUM_ENUM));
		assertFalse(lKurz.containsKey(QIFeldTyp_Variable.STURZ));
		assertFalse(lKurz.containsKey(QIFeldTyp_Variable.DATUM_DES_HEIMEINZUGS));
		assertEquals(QIFeldTyp_MetaData.AUSSCHLUSSKRITERIUM_Enum.EINZUGSDATUM_WENIGER_14_TAGE, werte(lListe, sNeu).get(QIFeldTyp_MetaData.AUSSCHLUSSKRITERIUM_ENUM));

		// im Erhebungszeitraum eingezogen: das Integrationsgespraech mit seinen Teilnehmern
		Map<QIFeldTyp, Object> lEingezogen = werte(lListe, sEingezogen);
		// Thirty days after moving in, no exclusion criterion is set.
		assertFalse(lEingezogen.containsKey(QIFeldTyp_MetaData.AUSSCHLUSSKRITERIUM_ENUM));
		assertEquals(Enum_JaNein.JA, lEingezogen.get(QIFeldTyp_Variable.INTEGRATIONSGESPRAECH));
		assertTrue(trifftZu(lEingezogen.get(QIFeldTyp_Variable.GESPRAECH_EINLEBEN_TEILNEHMER), QIFeldTyp_Variable.GESPRAECH_EINLEBEN_TEILNEHMER_Enum.ANGEHOERIGE));
		assertTrue(trifftZu(lEingezogen.get(QIFeldTyp_Variable.GESPRAECH_EINLEBEN_TEILNEHMER), QIFeldTyp_Variable.GESPRAECH_EINLEBEN_TEILNEHMER_Enum.ANDERE_VERTRAUENSPERSON));
		// The separate field for another confidant exists only in version 0.
		assertFalse(lEingezogen.containsKey(QIFeldTyp_Variable.ANDERE_VERTRAUENSPERSON));
		// ohne Schmerzeinschaetzung und Protokoll mit Schmerzen gilt der Bewohner als schmerzfrei
		assertEquals(Enum_JaNein.NEIN, lEingezogen.get(QIFeldTyp_Variable.LAENGER_ANDAUERNDER_SCHMERZ));
	}

	@Test
	void version0ErzeugtIhreEigenenFragen() throws Exception {
		QIErhebung lErhebung = erhebung(QIVersion.VERSION_0);
		ArrayList<BusinessObject> lListe = erzeuge(lErhebung, new QIVariablenFactory_Version0());
		Map<QIFeldTyp, Object> lAnna = werte(lListe, sAnna);
		// Facility code 815 zero-padded to six digits.
		assertEquals("000815", lAnna.get(QIFeldTyp_Variable.EINRICHTUNGSKENNUNG));
		assertEquals(Long.valueOf(0), lAnna.get(QIFeldTyp_Variable.KRANKENHAUS_TAGE));
		// The version 0 pseudonym starts with the padded facility code.
		assertTrue(((String) lAnna.get(QIFeldTyp_Variable.BEWOHNERCODE_PSEUDONYM)).startsWith("000815"));
		assertEquals(Enum_JaNein.JA, werte(lListe, sEingezogen).get(QIFeldTyp_Variable.ANDERE_VERTRAUENSPERSON));
		// eine Erhebung der Version 0 erzeugt die Factory der Version 1.1 nicht
		AssertionError lFehler = assertThrows(AssertionError.class, () -> erzeuge(lErhebung, new QIVariablenFactory_Version1_1()));
		assertTrue(lFehler.getCause().getMessage().contains("Version"));
	}

	@Test
	void version0ZaehltDenEinzugAbDerErstenAnschliessendenAufnahme() throws Exception {
		QIErhebung lErhebung = erhebung(QIVersion.VERSION_0);
		Pflegeart lVoll = new Pflegeart();
		lVoll.setValue(Pflegeart.PFLA_ART, PflegeartTyp.VOLLSTATIONAEREPFLEGE);
		// Two full-time admissions: the old one ends 6 days before the Stichtag and the new one
		// starts 5 days before, the next day, so the stay runs on without a break.
		Aufnahmehistorie lAlt = new Aufnahmehistorie();
		lAlt.setPflegeart(lVoll);
		lAlt.setGueltigVon(new DanDate(1, 1, 2020));
		lAlt.setGueltigBis(sHeute.getPreviousDay(6));
		Aufnahmehistorie lNeu = new Aufnahmehistorie();
		lNeu.setPflegeart(lVoll);
		lNeu.setGueltigVon(sHeute.getPreviousDay(5));
		HashMap<Bewohner, ArrayList<Aufnahmehistorie>> lRueckwaerts = new HashMap<>();
		// The history is given newest first, as the map name says.
		lRueckwaerts.put(sAnna, new ArrayList<>(List.of(lNeu, lAlt)));
		ArrayList<QIVariable> lVariablen = new ArrayList<>();
		// die Pflegeart wechselte vor fuenf Tagen, eingezogen ist Anna aber schon 2020: kein Ausschluss
		new QIVariablenFactory_Version0().setAusschlussKriterium(lErhebung, lRueckwaerts, lVariablen, new HashMap<>(), Map.entry(sAnna, lNeu), null);
		// No variable is added, so no exclusion criterion, unlike sNeu, whose only admission began
		// 5 days ago.
		assertEquals(List.of(), lVariablen.stream().map(QIVariable::getWertAuto).toList());
	}
}
