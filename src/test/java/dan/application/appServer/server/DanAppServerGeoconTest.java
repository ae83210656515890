/*
 * Starts the GEOCON server on a port chosen by the system and checks its answers against a small
 * care home stored in the test database. The static setup creates the data and starts the server
 * thread once. Each request then opens its own socket through anfrageBytes, sends a head ending in
 * a blank line plus optional XML, and reads until the server closes the connection. The tests run
 * in their @Order sequence because they share the server, the Mandant and the stored rows:
 * putMitarbeiter adds staff, and the installation ID is set and removed again before the demo
 * client runs. The DAN shutdown command in beenden ends the server thread.
 */
package dan.application.appServer.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.application.Application;
import dan.application.appServer.test.DemoGeoconClient;
import dan.database.DanConnection;
import dan.database.implementation.DanResultSet;
import dan.shared.DanProgram;
import dan.shared.DanProgramHandlerOldFramework;
import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.Abwesenheitsgrund;
import dan.stammdaten.businessObjects.Antrag;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bett;
import dan.stammdaten.businessObjects.Bettenbelegung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.GruppenBewohner;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Massnahme;
import dan.stammdaten.businessObjects.MassnahmenTermin;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Schicht;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.Wohnbereich;
import dan.stammdaten.businessObjects.Wohneinheit;
import dan.stammdaten.businessObjects.Wohngruppe;
import dan.stammdaten.businessObjects.util.AntragsTyp;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.test.DanTestDatabase;
import dan.util.DanDate;
import dan.util.Geschlecht;
import dan.util.MassnahmeArt;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Der GEOCON-Server auf einem freien Port: Antworten aus den Daten in PostgreSQL, Installations-ID, GET- und
 * DAN-Kommandos, putMitarbeiter und DemoGeoconClient.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DanAppServerGeoconTest {

	/**
	 * Shared by all tests: the admin connection, plus the Mandant, Wohnbereich and Wohngruppe
	 * whose IDs appear in the expected XML attributes.
	 */
	private static DanConnection sConnection;
	/**
	 * The server and the thread running it; beenden stops both through the DAN shutdown command.
	 */
	private static DanAppServerGeocon sServer;
	private static Thread sThread;
	private static Mandant sMandant;
	private static Wohnbereich sWohnbereich;
	private static Wohngruppe sWohngruppe;

	@BeforeAll
	static void starten() throws Exception {
		// Opens and closes the test database once, before the program is set up and the admin
		// connection is made.
		DanTestDatabase.connect().disconnect();
		DanProgram.BasisAppServer.setUp();
		new DanProgramHandlerOldFramework().installUtilityProgram();
		sConnection = DanConnection.getDanConnection();
		sConnection.connect("ADMIN", "ADMIN");
		Application.getInstance(sConnection);
		sMandant = sConnection.getCurrentMandant();
		legeDatenAn();
		// Port 0 lets the system pick a free port; requests read the chosen port back through
		// getPort().
		sServer = new DanAppServerGeocon("127.0.0.1", 0);
		// run() blocks while serving requests, so it gets its own thread and the test methods act
		// as clients.
		sThread = new Thread(sServer::run);
		sThread.start();
	}

	/** Wohnbereich, Wohngruppe, ein Einzel- und zwei Doppelzimmer; zwei Bewohner seit 01.03.2024 */
	private static void legeDatenAn() throws Exception {
		// A group resident and a day shift from 00:00 to 23:59 are saved together with the
		// Wohnbereich and Wohngruppe; the group resident is then set on the Mandant.
		GruppenBewohner lGruppe = new GruppenBewohner();
		person(lGruppe, "Gruppe");
		Schicht lTag = new Schicht();
		lTag.setValue(Schicht.SCHI_BEZEICHNUNG, "Tag");
		lTag.setValue(Schicht.SCHI_BEGINN, "00:00");
		lTag.setValue(Schicht.SCHI_ENDE, "23:59");
		sWohnbereich = new Wohnbereich();
		sWohnbereich.setValue(Wohnbereich.WOBE_BEZEICHNUNG, "Sonnenhof");
		sWohngruppe = new Wohngruppe();
		sWohngruppe.setValue(Wohngruppe.WOGR_BEZEICHNUNG, "Gruppe Mond");
		sWohngruppe.setValue(Wohngruppe.WOGR_WOBE_ID, sWohnbereich);
		// These are saved in one call; the Wohngruppe refers to the Wohnbereich set just above.
		speichere(lGruppe, lTag, sWohnbereich, sWohngruppe);
		sMandant.setValue(Mandant.MAND_GRUPPENBEWOHNER_ID, lGruppe);
		speichere(sMandant);
		// After the Mandant is saved, the connection reloads it, and sMandant is replaced by the
		// reloaded object so later IDs and values come from it.
		sConnection.refreshMandant();
		sMandant = sConnection.getCurrentMandant();

		// Rooms: room 1 with bed 1a, room 2 with beds 2a and 2b, and room 3 with beds 3a and 3b.
		Bett lEinzel = bett(zimmer("1"), "1a");
		Bett lDoppel = bett(zimmer("2"), "2a");
		bett(lDoppel.getWohneinheit(), "2b");
		Wohneinheit lLeer = zimmer("3");
		Bett lGesperrt = bett(lLeer, "3a");
		// Blocking 3a from 05.03.2024 leaves room 3 with one usable bed from that day on, which
		// the EZDZ test relies on.
		lGesperrt.setValue(Bett.BETT_GESPERRT_VON, new DanDate(5, 3, 2024));
		speichere(lGesperrt);
		bett(lLeer, "3b");

		Pflegeart lPflegeart = new Pflegeart();
		lPflegeart.setValue(Pflegeart.PFLA_BEZEICHNUNG, "Vollstationär");
		lPflegeart.setValue(Pflegeart.PFLA_ART, PflegeartTyp.VOLLSTATIONAEREPFLEGE);
		speichere(lPflegeart);
		// Alt occupies bed 1a and Beispiel bed 2a, both from 01.03.2024.
		Bewohner lAlt = bewohner("Alt", lEinzel, lPflegeart);
		Bewohner lBeispiel = bewohner("Beispiel", lDoppel, lPflegeart);

		Abwesenheitsgrund lGrund = new Abwesenheitsgrund();
		lGrund.setValue(Abwesenheitsgrund.ABGR_BEZEICHNUNG, "Krankenhaus");
		Abwesenheit lAbwesenheit = new Abwesenheit();
		lAbwesenheit.setBewohner(lAlt);
		lAbwesenheit.setAbwesenheitsgrund(lGrund);
		// Alt is absent from 05.03 to 07.03.2024; getAbwesenheiten must find this absence for
		// March but not for a range starting 08.03.
		lAbwesenheit.setAbwesendVon(new DanDate(5, 3, 2024));
		lAbwesenheit.setAbwesendBis(new DanDate(7, 3, 2024));
		Antrag lAntrag = new Antrag();
		lAntrag.setValue(Antrag.ANTR_PERSCLIENT_ID, lBeispiel);
		// A Höherstufung request for Beispiel dated 10.03.2024; getHoeherstufungen counts it.
		lAntrag.setValue(Antrag.ANTR_TYP, AntragsTyp.HOEHERSTUFUNG);
		lAntrag.setValue(Antrag.ANTR_BEANTRAGT_AM, new DanDate(10, 3, 2024));
		speichere(lGrund, lAbwesenheit, lAntrag);

		// One Behandlungspflege measure for Alt, valid from 01.03.2024 with 15 minutes of effort,
		// plus a schedule entry at hour 8; the tests expect getBewohnerDurchfuehrungen and
		// getPflegeminuten to report it as 15 morning minutes.
		Massnahme lMassnahme = new Massnahme();
		lMassnahme.setBewohner(lAlt);
		lMassnahme.setMassnahmenArt(MassnahmeArt.BEHANDLUNGSPFLEGE);
		lMassnahme.setPflegemassnahme("Verband wechseln");
		lMassnahme.setProblemNummer(Long.valueOf(1));
		lMassnahme.setVariantenNummer(Long.valueOf(1));
		lMassnahme.setGueltigVonMitZeit(new DanDate(1, 3, 2024));
		lMassnahme.setAufwand(Long.valueOf(15));
		// The measure is saved before its schedule entry, which refers to it.
		speichere(lMassnahme);
		MassnahmenTermin lTermin = new MassnahmenTermin();
		lTermin.setMassnahme(lMassnahme);
		lTermin.setGueltigVon(new DanDate(1, 3, 2024));
		lTermin.setValue(MassnahmenTermin.MSTE_UHRZEIT, new DanDate(1, 3, 2024).getNextHour(8));
		speichere(lTermin);
	}

	/**
	 * Sets name, sex and PERS_LASTSCHR_KZ on a resident. Every resident here gets the first name
	 * Anna, so the assertions tell residents apart by surname.
	 */
	private static void person(Bewohner pBewohner, String pName) {
		pBewohner.setNachname(pName);
		pBewohner.setVorname("Anna");
		pBewohner.setValue("PERS_GESCHLECHT", Geschlecht.WEIBLICH);
		pBewohner.setValue("PERS_LASTSCHR_KZ", Boolean.FALSE);
	}

	/**
	 * Saves the resident first. It then saves the admission with the given care type and the bed
	 * occupancy in one further save, both starting 01.03.2024 with no end date; the test expects
	 * the empty end attribute in getBettenbelegung.
	 */
	private static Bewohner bewohner(String pName, Bett pBett, Pflegeart pPflegeart) throws Exception {
		Bewohner lBewohner = new Bewohner();
		person(lBewohner, pName);
		speichere(lBewohner);
		Aufnahmehistorie lAufnahme = new Aufnahmehistorie();
		lAufnahme.setBewohner(lBewohner);
		lAufnahme.setPflegeart(pPflegeart);
		lAufnahme.setGueltigVon(new DanDate(1, 3, 2024));
		Bettenbelegung lBelegung = new Bettenbelegung();
		lBelegung.setValue(Bettenbelegung.BEBE_PERSCLIENT_ID, lBewohner);
		lBelegung.setValue(Bettenbelegung.BEBE_BETT_ID, pBett);
		lBelegung.setGueltigVon(new DanDate(1, 3, 2024));
		speichere(lAufnahme, lBelegung);
		return lBewohner;
	}

	/**
	 * Creates room pNummer in sWohngruppe and saves it at once, so beds can refer to it.
	 */
	private static Wohneinheit zimmer(String pNummer) throws Exception {
		Wohneinheit lZimmer = new Wohneinheit();
		lZimmer.setValue(Wohneinheit.WOEI_BEZEICHNUNG, "Zimmer " + pNummer);
		lZimmer.setValue(Wohneinheit.WOEI_NUMMER, pNummer);
		lZimmer.setValue(Wohneinheit.WOEI_WOGR_ID, sWohngruppe);
		speichere(lZimmer);
		return lZimmer;
	}

	/**
	 * Saves a bed in pZimmer at once and returns it, so callers can block it or reach its room.
	 */
	private static Bett bett(Wohneinheit pZimmer, String pBezeichnung) throws Exception {
		Bett lBett = new Bett();
		lBett.setValue(Bett.BETT_BEZEICHNUNG, pBezeichnung);
		lBett.setValue(Bett.BETT_WOEI_ID, pZimmer);
		speichere(lBett);
		return lBett;
	}

	/**
	 * Saves all given objects in a single TransactionHandler.save call, in the order given.
	 */
	private static void speichere(BusinessObject... pObjekte) throws Exception {
		TransactionHandler.save(sConnection, List.of(pObjekte), null);
	}

	/** Sendet die Anfrage (Kopfzeilen und ggf. Daten) und liefert die ganze Antwort */
	private static byte[] anfrageBytes(String pKopf, String pDaten) throws Exception {
		// One connection per request: readAllBytes returns only at end of stream, so the answer is
		// complete once the server closes the socket.
		try (Socket lSocket = new Socket("127.0.0.1", sServer.getPort())) {
			OutputStream lOut = lSocket.getOutputStream();
			// Head and body are sent as ISO-8859-1. The blank line after the head separates it
			// from the XML body.
			lOut.write((pKopf + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			if (pDaten != null) {
				lOut.write(pDaten.getBytes(StandardCharsets.ISO_8859_1));
			}
			lOut.flush();
			return lSocket.getInputStream().readAllBytes();
		}
	}

	private static String anfrage(String pKopf) throws Exception {
		// Answers are decoded as UTF-8, while requests are sent as ISO-8859-1.
		return new String(anfrageBytes(pKopf, null), StandardCharsets.UTF_8);
	}

	private static String geocon(String pAnfrage) throws Exception {
		// Builds an HTTP/1.0 GEOCON request line that accepts text/xml. pAnfrage is the command
		// with its arguments, such as getEZDZ(id, from, until).
		return anfrage("GEOCON " + pAnfrage + " HTTP/1.0\r\nAccept: text/xml");
	}

	/**
	 * Runs a query with one parameter and returns column WERT of the first row, or null when there
	 * is no row. The result set is closed in every case.
	 */
	private static String wert(String pSql, Object pWert) throws Exception {
		DanResultSet lResult = sConnection.executeQuery(pSql, List.of(pWert));
		try {
			return lResult.next() ? lResult.getStringNull("WERT") : null;
		} finally {
			lResult.close();
		}
	}

	@Test
	@Order(1)
	void stammdatenAusDerDatenbank() throws Exception {
		// getMandanten answers 200 and lists the Mandant under its ID with the name Mandant 1.
		String lMandanten = geocon("getMandanten");
		assertTrue(lMandanten.startsWith("HTTP/1.0 200 OK\r\n"), lMandanten);
		assertTrue(lMandanten.contains("<mandant mandID=\"" + sMandant.getId() + "\" name=\"Mandant 1\" />"), lMandanten);
		String lWohngruppen = geocon("getWohngruppen");
		assertTrue(lWohngruppen.contains("<wohngruppe wogrID=\"" + sWohngruppe.getId() + "\" mandID=\"" + sMandant.getId()
				+ "\" name=\"Gruppe Mond\" wobeID=\"" + sWohnbereich.getId() + "\" />"), lWohngruppen);
		assertTrue(geocon("getWohnbereiche").contains("name=\"Sonnenhof\""));
		String lBewohner = geocon("getBewohner");
		assertTrue(lBewohner.contains("surname=\"Alt\" firstName=\"Anna\"") && lBewohner.contains("surname=\"Beispiel\""), lBewohner);

		String lBelegungen = geocon("getBettenbelegung(01.03.2024, 31.03.2024)");
		// Splitting at the element start yields one piece more than there are elements, so
		// subtracting one counts them: two occupancies, Alt and Beispiel.
		assertEquals(2, lBelegungen.split("<bettenbelegung ").length - 1, lBelegungen);
		assertTrue(lBelegungen.contains("begin=\"01.03.2024\" end=\"\" wogrID=\"" + sWohngruppe.getId() + "\" wobeID=\"" + sWohnbereich.getId() + "\""),
				lBelegungen);
		// January and February lie before both occupancies began, so no element is expected.
		assertFalse(geocon("getBettenbelegung(01.01.2024, 29.02.2024)").contains("<bettenbelegung "));
		String lAbwesenheiten = geocon("getAbwesenheiten(01.03.2024, 31.03.2024)");
		assertTrue(lAbwesenheiten.contains("begin=\"05.03.2024\" end=\"07.03.2024\""), lAbwesenheiten);
		assertFalse(geocon("getAbwesenheiten(08.03.2024, 31.03.2024)").contains("<abwesenheit "));
		// Both admissions begin on 01.03.2024, giving two matches.
		assertEquals(2, geocon("getAufnahmeHistorie(01.03.2024)").split("begin=\"01.03.2024\"").length - 1);
		// On 04.03.2024 both residents live in Sonnenhof. On 29.02.2024 nobody had moved in yet;
		// that request passes 0 as the Wohnbereich.
		assertTrue(geocon("getBewohnerNumber(04.03.2024, " + sWohnbereich.getId() + ")").contains(" number=\"2\" />"));
		assertTrue(geocon("getBewohnerNumber(29.02.2024, 0)").contains(" number=\"0\" />"));
	}

	@Test
	@Order(2)
	void ezdzZaehltBettenJeTagOhneGesperrte() throws Exception {
		// On 04.03, room 1 gives maxEZ 1, and rooms 2 and 3 give four double-room beds. On 05.03
		// bed 3a is blocked, so room 3 counts as a single room: maxEZ 2, maxDZ 2. Alt in 1a and
		// Beispiel in 2a give EZaktuell 1 and DZaktuell 1 on both days, even though Alt is absent
		// from 05.03.
		String lEZDZ = geocon("getEZDZ(" + sMandant.getId() + ", 04.03.2024, 05.03.2024)");
		String lGruppe = " wogrID=\"" + sWohngruppe.getId() + "\" wobeID=\"" + sWohnbereich.getId() + "\"";
		// Am 05.03. ist Bett 3a gesperrt: 3b zaehlt dann als Einzelzimmer
		assertTrue(lEZDZ.contains("<EZDZ date=\"04.03.2024\"" + lGruppe
				+ " EZaktuell=\"1\" DZaktuell=\"1\" maxEZ=\"1\" maxDZ=\"4\" DZalsEZ=\"1\" />"), lEZDZ);
		assertTrue(lEZDZ.contains("<EZDZ date=\"05.03.2024\"" + lGruppe
				+ " EZaktuell=\"1\" DZaktuell=\"1\" maxEZ=\"2\" maxDZ=\"2\" DZalsEZ=\"1\" />"), lEZDZ);
		// Without the end date the answer is status 500, naming the missing parameter until.
		assertTrue(geocon("getEZDZ(" + sMandant.getId() + ", 04.03.2024)").startsWith("HTTP/1.0 500 Parameter 'until' missing."));
	}

	@Test
	@Order(3)
	void hoeherstufungenJeAntragstag() throws Exception {
		// The request of 10.03.2024 is counted as one for that day, group and area. A range
		// starting 11.03 contains none.
		String lAntwort = geocon("getHoeherstufungen(" + sMandant.getId() + ", 01.03.2024, 31.03.2024)");
		assertTrue(lAntwort.contains("<hoeherstufungen date=\"10.03.2024\" wogrID=\"" + sWohngruppe.getId() + "\" wobeID=\"" + sWohnbereich.getId()
				+ "\" hoeherstufungen=\"1\" />"), lAntwort);
		assertFalse(geocon("getHoeherstufungen(" + sMandant.getId() + ", 11.03.2024, 31.03.2024)").contains("<hoeherstufungen "));
	}

	@Test
	@Order(4)
	void durchfuehrungenUndPflegeminutenAusDerPlanung() throws Exception {
		// On 04.03.2024 only Alt's measure appears: status GEPLANT, 08:00, morning slot, 15
		// minutes, not yet done.
		String lDurchf = geocon("getBewohnerDurchfuehrungen(04.03.2024)");
		assertTrue(lDurchf.contains(" status=\"GEPLANT\" planned=\"04.03.2024 08:00\" done=\"\" tageszeit=\"morgens\" minutes=\"15\""), lDurchf);
		assertEquals(1, lDurchf.split("<durchfuehrung ").length - 1, lDurchf);
		// Minutes are reported per resident and time of day: Alt has 15 in the morning and
		// Beispiel has none. Birthday is empty because none was set.
		String lMinuten = geocon("getPflegeminuten(04.03.2024)");
		assertTrue(lMinuten.contains("surname=\"Alt\" firstName=\"Anna\" birthday=\"\" morgens=\"15\" vormittags=\"0\""), lMinuten);
		assertTrue(lMinuten.contains("surname=\"Beispiel\" firstName=\"Anna\" birthday=\"\" morgens=\"0\""), lMinuten);
	}

	@Test
	@Order(5)
	void putMitarbeiterSchreibtMitarbeiter() throws Exception {
		// Three records: 11 is complete, 12 has no surname, and 13 has no mandID. Only 13 gets an
		// error element, and the reply is still 200.
		String lMand = " mandID=\"" + sMandant.getId() + "\"";
		String lAntwort = new String(anfrageBytes("GEOCON putMitarbeiter HTTP/1.0\r\nAccept: text/xml", "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\r\n<bolist>\r\n"
				+ "<mitarbeiter mitaID=\"\"" + lMand + " geoconID=\"11\" surname=\"Müller\" firstName=\"Max\" birthday=\"01.01.1977\" wobeID=\""
				+ sWohnbereich.getId() + "\" />\r\n<mitarbeiter mitaID=\"\"" + lMand + " geoconID=\"12\" firstName=\"Ohne\" />\r\n"
				+ "<mitarbeiter mitaID=\"\" geoconID=\"13\" surname=\"Ohne Mandant\" />\r\n</bolist>\r\n<EOF>\r\n"), StandardCharsets.UTF_8);
		assertTrue(lAntwort.startsWith("HTTP/1.0 200 OK\r\n"), lAntwort);
		assertTrue(lAntwort.contains("<mitarbeiter geoconID=\"13\" error=\"Attribut mandID fehlt.\" />"), lAntwort);
		// Record 12 is stored despite having no surname, under the placeholder surname the
		// assertion names.
		assertEquals("Müller", wert("SELECT PERS_NACHNAME AS WERT FROM PERSONEN WHERE PERS_GEOCON_ID = ?", 11L), lAntwort);
		assertEquals("<siehe Dienstplan>", wert("SELECT PERS_NACHNAME AS WERT FROM PERSONEN WHERE PERS_GEOCON_ID = ?", 12L));

		// Dieselbe geoconID aendert den Mitarbeiter
		anfrageBytes("GEOCON putMitarbeiter HTTP/1.0\r\nAccept: text/xml", "<bolist><mitarbeiter mitaID=\"\"" + lMand
				+ " geoconID=\"11\" surname=\"Muster\" firstName=\"Max\" wobeID=\"" + sWohnbereich.getId() + "\" /></bolist>\r\n<EOF>\r\n");
		// Sending geoconID 11 again updates the existing row instead of adding one, so exactly one
		// person carries that ID.
		assertEquals("1", wert("SELECT COUNT(*) AS WERT FROM PERSONEN WHERE PERS_GEOCON_ID = ?", 11L));
		// Only record 11 carries the Wohnbereich, so exactly one staff member is listed there,
		// with the new surname and an empty birthday.
		String lMitarbeiter = geocon("getMitarbeiter(" + sMandant.getId() + ", " + sWohnbereich.getId() + ")");
		assertTrue(lMitarbeiter.contains("surname=\"Muster\" firstName=\"Max\" birthday=\"\" geoconID=\"11\""), lMitarbeiter);
		assertEquals(1, lMitarbeiter.split("<mitarbeiter ").length - 1, lMitarbeiter);
	}

	@Test
	@Order(6)
	void installIdGetUndDanKommandos() throws Exception {
		// Once an installation ID is stored as a system parameter, requests must name it in
		// brackets. 07 is accepted and echoed as 7, 8 is rejected with 600, and a request without
		// any ID is rejected as well.
		SystemParameter lId = new SystemParameter();
		lId.setBezeichnung(SystemParameter.DAN_INSTALL_ID);
		lId.setWert("7");
		speichere(lId);
		assertTrue(geocon("getMandanten[dan-install-id=07]").contains("<bolist dan-install-id=\"7\">"));
		assertTrue(geocon("getMandanten[dan-install-id=8]").startsWith("HTTP/1.0 600 Die Anfrage war für die Dokumentations-/Abrechnungsinstallation "
				+ "mit der ID 8 bestimmt. Sie wurde jedoch an die Installation mit der ID 7 gestellt.\r\n"));
		assertTrue(geocon("getMandanten").startsWith("HTTP/1.0 600 Bei der Anfrage wurde keine"));
		// Removing the ID again lets the bracket-free requests of the following test succeed.
		lId.setWert((String) null);
		speichere(lId);

		// Unknown GEOCON commands get 404, PUT gets 501, GET / returns a small HTML page, other
		// GET paths get 404, and unknown DAN commands get 404.
		assertTrue(geocon("getUnbekannt").startsWith("HTTP/1.0 404 Unknown GEOCON request: getUnbekannt"));
		assertTrue(anfrage("PUT / HTTP/1.0").startsWith("HTTP/1.0 501 Not implemented"));
		assertTrue(anfrage("GET / HTTP/1.0").contains("<html><body>DanAppServer V3.10.0 (GEOCON)</body></html>"));
		assertTrue(anfrage("GET /index.html HTTP/1.0").startsWith("HTTP/1.0 404 Not found: /index.html"));
		assertTrue(anfrage("DAN status HTTP/1.0").startsWith("HTTP/1.0 404 Unknown DAN request: status"));
	}

	@Test
	@Order(7)
	void demoGeoconClientSpeichertDieAntworten(@TempDir Path pOrdner) throws Exception {
		// Runs DemoGeoconClient in a separate JVM with this JVM's class path, pointed at the test
		// server through its arguments. Its working directory is the temporary folder, where its
		// output and answer files land.
		ProcessBuilder lBuilder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				DemoGeoconClient.class.getName(), "host=127.0.0.1", "port=" + sServer.getPort());
		lBuilder.directory(pOrdner.toFile()).redirectErrorStream(true).redirectOutput(pOrdner.resolve("ausgabe.txt").toFile());
		// Exit code 0 is required before the output is examined.
		assertEquals(0, lBuilder.start().waitFor());
		String lAusgabe = Files.readString(pOrdner.resolve("ausgabe.txt"));
		assertTrue(lAusgabe.contains("DemoGeoconClient done."), lAusgabe);
		assertTrue(Files.readString(pOrdner.resolve("getWohngruppen.xml")).contains("name=\"Gruppe Mond\""), lAusgabe);
		// Answer files are named after the request text. The invalid request and getBewohnerNumber
		// with a single argument must leave no file.
		assertTrue(Files.readString(pOrdner.resolve("getBewohnerNumber( 04.01.2012, 0).xml")).contains("number=\"0\""), lAusgabe);
		assertTrue(Files.readString(pOrdner.resolve("putMitarbeiter.xml")).contains("<mitarbeiter geoconID=\"1\" error="), lAusgabe);
		assertFalse(new File(pOrdner.toFile(), "demoInvalidRequest.xml").exists() || new File(pOrdner.toFile(), "getBewohnerNumber( 04.01.2012).xml").exists());
		// getMandanten is also stored as a zip, whose first entry getMandanten.xml is read as
		// ISO-8859-1.
		byte[] lZip = Files.readAllBytes(pOrdner.resolve("getMandanten.zip"));
		try (ZipInputStream lIn = new ZipInputStream(new ByteArrayInputStream(lZip))) {
			assertEquals("getMandanten.xml", lIn.getNextEntry().getName());
			assertTrue(new String(lIn.readAllBytes(), StandardCharsets.ISO_8859_1).contains("name=\"Mandant 1\""));
		}
	}

	@AfterAll
	static void beenden() throws Exception {
		// DAN shutdown makes the server answer and leave run(). The thread gets up to ten seconds
		// to end, and the assertions then check both the answer and the thread.
		String lAntwort = anfrage("DAN shutdown HTTP/1.0");
		sThread.join(10000);
		assertTrue(lAntwort.endsWith("shutdown\r\n"), lAntwort);
		assertFalse(sThread.isAlive());
	}
}
