/*
 * Tests the SLLA segments that DTA_Writer_SLLA_A writes for one invoice with one aid position. It
 * also checks how a stored DTAVerordnung flows into the ZHI and SKZ segments. verbinden prepares
 * one shared aid Leistung before any test runs. Each test then builds an exemption-marked invoice
 * with rechnung, optionally stores a prescription with verordnung, and runs schreibe against a
 * fresh DTA_Container. It asserts on substrings of the output and on the container's error list.
 */
package dan.finanz.dta.writer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dan.finanz.FinanzTestDaten;
import dan.finanz.dta.DTA_Handler;
import dan.finanz.dta.syntax.DTA_Version;
import dan.finanz.dta.syntax.SLLA_A;
import dan.module.DTAVerordnung;
import dan.stammdaten.businessObjects.Arzt;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Krankenkasse;
import dan.stammdaten.businessObjects.KrankenkassenBeziehung;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.Zuzahlungs_Historie;
import dan.stammdaten.businessObjects.util.KostenaufteilungID47370_GueltigVon;
import dan.stammdaten.businessObjects.util.Zuzahlungskennzeichen;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.Personentyp;

/** Die SLLA-Segmente (Hilfsmittel, 302 SGB V) einer Rechnung an eine Krankenkasse mit der Verordnung aus dem Modul DTA-Verordnungen (ohne sie: DTAundSEPAStartTest) */
class DTA_Writer_SLLA_ATest {

	/**
	 * Created once in verbinden and shared by every test; rechnung bills it and verordnung links
	 * the prescription to it.
	 */
	private static Leistung sInkontinenz;

	@BeforeAll
	static void verbinden() throws Exception {
		// The connection must exist before any test data is saved, and the SLLA_A syntax must be
		// registered before a writer is built.
		FinanzTestDaten.connect();
		DTA_Handler.initSyntax(SLLA_A.class);
		sInkontinenz = FinanzTestDaten.leistung("H01", "Inkontinenzhilfen", FinanzTestDaten.sachkonto(8410));
		// "15" shows up after EHI+ and the Verzeichnis number opens the position segment; the
		// expected strings in segmenteMitVerordnung depend on these three values.
		sInkontinenz.setValue("LEIS_ABRECHNUNGS_CODE", "15");
		sInkontinenz.setValue("LEIS_VERZEICH_NR", "1599999999");
		sInkontinenz.setValue("LEIS_GRUPPEN_SCHLUESSEL", "A");
		FinanzTestDaten.save(sInkontinenz);
	}

	/**
	 * The resident and the health insurer are named after pNachname, so each test gets its own
	 * records. The positions are reloaded and written back, so the writer sees the zero
	 * co-payment.
	 */
	private static Rechnung rechnung(String pNachname) throws Exception {
		Bewohner lBewohner = FinanzTestDaten.bewohner(pNachname, null);
		Krankenkasse lKasse = FinanzTestDaten.kostentraeger(new Krankenkasse(), "AOK " + pNachname, null, new KrankenkassenBeziehung(),
				KostentraegerArt.createKrankenkasseKostentraegerArt(), lBewohner, "A123456789");
		// The exemption is valid from 1.1.2024, which is before the invoice date of 29.2.2024 used
		// below.
		Zuzahlungs_Historie lBefreit = new Zuzahlungs_Historie();
		lBefreit.setValue(Zuzahlungs_Historie.ZUHI_PERSCLIENT_ID, lBewohner);
		lBefreit.setValue(Zuzahlungs_Historie.ZUHI_KENNZEICHEN, Zuzahlungskennzeichen.BEFREIT);
		lBefreit.setValue(Zuzahlungs_Historie.ZUHI_GUELTIG_VON, new DanDate(1, 1, 2024));
		FinanzTestDaten.save(lBefreit);
		// The "1.20" passed here appears as 1,20 in the expected position segment.
		Rechnung lRechnung = FinanzTestDaten.rechnung(lBewohner, lKasse, KostentraegerArt.createKrankenkasseKostentraegerArt(), new DanDate(29, 2, 2024), "1.20",
				sInkontinenz);
		ArrayList<RechnungsPosition> lPositionen = RechnungsPosition.queryPositionenFuerRechnungsReport(lRechnung.getId());
		// befreit: die Abrechnung fuehrt eine Zuzahlung von 0
		lPositionen.get(0).setValue(RechnungsPosition.REPO_ZUZAHLUNG, FinanzTestDaten.euro("0.00"));
		// Without this, the zero co-payment set on the reloaded position would not reach the
		// writer, which reads getRechnungsPositionen.
		lRechnung.setRechnungsPositionen(lPositionen);
		return lRechnung;
	}

	/**
	 * Returns only the segments written into a new buffer. Problems go to the container's error
	 * list rather than into an exception, which genehmigungOhneDatum relies on.
	 */
	private static StringBuffer schreibe(Rechnung pRechnung, DTA_Container pContainer) throws Exception {
		StringBuffer lSegmente = new StringBuffer();
		new DTA_Writer_SLLA_A(pContainer, new KostenaufteilungID47370_GueltigVon(), 0).writeSLLAZusatzSegmente(pRechnung, lSegmente,
				pRechnung.getBewohnerNICHTSammelrechnung(), new ArrayList<>(pRechnung.getRechnungsPositionen()), false);
		return lSegmente;
	}

	@Test
	void segmenteMitVerordnung() throws Exception {
		Rechnung lRechnung = rechnung("Slla");
		verordnung(lRechnung, "GEN-4711", new DanDate(20, 1, 2024));
		// A new container per test keeps getFehler limited to this run.
		DTA_Container lContainer = new DTA_Container(DTA_Version.VERSION_19);

		String lSegmente = schreibe(lRechnung, lContainer).toString();

		assertEquals(new ArrayList<String>(), lContainer.getFehler());
		// Only containment is checked, so segment order and any other segments are not asserted.
		// Traced values: 36,00 equals 30,00 times 1,20, and ZHI carries 987654321 and 123456789
		// from the doctor with 20240115 from VERORDNET_AM. SKZ carries the number, GENEHMIGT_AM
		// 20.1.2024 and Genehmigungsart 1.
		for (String lSegment : new String[] { "HIL+1'", "EHI+15:00", "+1599999999+30,00+1,20+20240201+09+", "ZUH+1+36,00+03+0,00++1'", "MEH+0,00'", "ZHI+987654321+123456789+20240115+1+",
				"SKZ+GEN-4711+20240120+1'", "BES+36,00+0,00++0,00'" }) {
			assertTrue(lSegmente.contains(lSegment), lSegment + " in " + lSegmente);
		}
	}

	/** Eine Position mit Leistungstyp Inkontinenzmittel-Mehrkosten derselben Krankenkassen-Rechnung geht als Mehrkosten in ZUH und MEH der Hilfsmittel-Position */
	@Test
	void inkontinenzmittelMehrkosten() throws Exception {
		// A second Leistung with the additional-cost type is billed on the same invoice as the
		// aid.
		Leistung lMehrkosten = FinanzTestDaten.leistung("H02", "Mehrkosten Inkontinenz", FinanzTestDaten.sachkonto(8411));
		lMehrkosten.setLeistungstyp(Leistungstyp.createTypInkontinenzmittelMehrkosten());
		FinanzTestDaten.save(lMehrkosten);
		Rechnung lRechnung = FinanzTestDaten.rechnung(FinanzTestDaten.bewohner("Mehrkosten", null), null, KostentraegerArt.createKrankenkasseKostentraegerArt(),
				new DanDate(29, 2, 2024), "0.50", sInkontinenz, lMehrkosten);
		// Picks the aid position by its text; get() throws if no position is named
		// "Inkontinenzhilfen".
		RechnungsPosition lHilfsmittel = RechnungsPosition.queryPositionenFuerRechnungsReport(lRechnung.getId()).stream()
				.filter(pPosition -> pPosition.getBezeichnung().equals("Inkontinenzhilfen")).findFirst().get();

		// Exactly one position, the additional-cost one, must be found for the aid position.
		assertEquals(List.of("Mehrkosten Inkontinenz"),
				RechnungsPosition.queryInkontinenzmittelMehrkostenPositionen(lHilfsmittel).stream().map(RechnungsPosition::getBezeichnung).toList());
	}

	/** Verordnung mit Genehmigungsnummer, aber ohne Genehmigungsdatum: das Feld bleibt leer und ist ein Fehler des Containers (kein Abbruch des Exports) */
	@Test
	void genehmigungOhneDatum() throws Exception {
		Rechnung lRechnung = rechnung("Ohnedatum");
		// A null approval date drives the empty-field case.
		verordnung(lRechnung, "GEN-4712", null);
		DTA_Container lContainer = new DTA_Container(DTA_Version.VERSION_19);

		String lSegmente = schreibe(lRechnung, lContainer).toString();

		assertTrue(lContainer.getFehler().contains("Feld [Genehmigung_Datum] darf nicht leer sein !"), lContainer.getFehler().toString());
		// The double plus shows the empty date field between the number and the Genehmigungsart.
		assertTrue(lSegmente.contains("SKZ+GEN-4712++1'"), lSegmente);
	}

	/** Speichert fuer den Bewohner von pRechnung eine Verordnung des Hausarztes mit Genehmigung pNummer vom pGenehmigtAm (null: ohne Datum) */
	private static void verordnung(Rechnung pRechnung, String pNummer, DanDate pGenehmigtAm) throws Exception {
		// Its Betriebsstaetten and Vertragsarzt numbers are the first two values of the expected
		// ZHI segment.
		Arzt lArzt = new Arzt();
		lArzt.setNachname("Hausarzt");
		lArzt.setValue("PERS_VERTRAGSARZT_NR", "123456789");
		lArzt.setValue("PERS_BETRIEBSSTAETTEN_NR", "987654321");
		lArzt.setPersonentyp(Personentyp.ARZT);
		DTAVerordnung lVerordnung = new DTAVerordnung();
		lVerordnung.setValue(DTAVerordnung.DTAV_PERSCLIENT_ID, pRechnung.getBewohnerNICHTSammelrechnung());
		lVerordnung.setValue(DTAVerordnung.DTAV_GUELTIG_VON, new DanDate(1, 1, 2024));
		lVerordnung.setValue(DTAVerordnung.DTAV_VERORDNET_AM, new DanDate(15, 1, 2024));
		lVerordnung.setValue(DTAVerordnung.DTAV_GENEHMIGT_AM, pGenehmigtAm);
		lVerordnung.setValue(DTAVerordnung.DTAV_GENEHMIGUNGSNUMMER, pNummer);
		lVerordnung.setValue(DTAVerordnung.DTAV_GENEHMIGUNGSART, "1");
		lVerordnung.setValue(DTAVerordnung.DTAV_ARZT_ID, lArzt);
		lVerordnung.setValue(DTAVerordnung.DTAV_LEIS_ID, sInkontinenz);
		FinanzTestDaten.save(lArzt);
		FinanzTestDaten.save(lVerordnung);
	}
}
