/*
 * Runs LinderaSynchronisation from an opened SIS mask against a LinderaStandIn server, then the
 * SIS text dialog for Themenfeld 1. The first sync shows the login dialog, keeps it open on a
 * wrong password and creates the patient after the right one; the second sync picks up a new
 * analysis and one recommendation; the third finds nothing new. synchronisiere and the test share
 * the static controller, resident and vital value, and every sync is queued on the event thread
 * while the test thread waits through CareMasken.warte.
 */
package dan.util.lindera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.gui.DanTextPaneSpellCheck;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.ExternesDokument;
import dan.stammdaten.businessObjects.Vitalwert;
import dan.test.CareMasken;
import dan.util.Uhr;
import dan.zippzapp.anamnese.sis.SISController;
import dan.zippzapp.anamnese.sis.SISPanel;
import dan.zippzapp.anamnese.sis.gui.SISThemenfeldPanel;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.text.JTextComponent;

import lindera.LinderaStandIn;

import org.junit.jupiter.api.Test;

/**
 * Lindera aus der SIS-Maske gegen den Stand-in: Anmeldung (falsche Zugangsdaten abgewiesen, richtige gemerkt), Patient
 * angelegt, neue Analysen mit ihren PDF als Dokumente gespeichert, Empfehlungen geladen, SIS-Text zum Themenfeld.
 */
class LinderaSynchronisationTest {

	private static SISController sController;
	private static Bewohner sBewohner;
	private static Vitalwert sVitalwert;

	/**
	 * Passes the paths of the resident's stored LINDERA_MOBILITAETSANALYSE documents to the new
	 * sync so already stored analyses are skipped; in this test the returned Integer equals the
	 * number of documents added (2, then 0).
	 */
	private static Integer synchronisiere() throws Exception {
		ArrayList<String> lVorhanden = new ArrayList<>();
		for (ExternesDokument lDokument : ExternesDokument.queryDokumenteUmzug(sBewohner, ExternesDokument.Dokuart.LINDERA_MOBILITAETSANALYSE)) {
			lVorhanden.add(lDokument.getPfad());
		}
		LinderaSynchronisation lSync = new LinderaSynchronisation(sController, lVorhanden);
		AtomicReference<Integer> lErgebnis = new AtomicReference<>();
		// sync opens dialogs, so it runs on the event thread; the AtomicReference carries its
		// result back and stays null until sync returns, which is what warte waits on.
		EventQueue.invokeLater(() -> lErgebnis.set(lSync.sync(sController.getBasicWindow(), sVitalwert, sVitalwert)));
		CareMasken.warte(lErgebnis::get);
		// Read only after warte returned, so the recommendations belong to the finished sync.
		sEmpfehlungen = lSync.getEmpfehlungen();
		return lErgebnis.get();
	}

	private static ArrayList<LinderaEmpfehlungsDaten> sEmpfehlungen;

	@Test
	void anmeldenPatientAnalysenEmpfehlungenUndSisText() throws Exception {
		LinderaStandIn lLindera = new LinderaStandIn(0, "/api/v1");
		lLindera.addBenutzer("pflege@heim.de", "geheim");
		CareMasken.datenbank();
		Properties lSettings = new Properties();
		// The existing settings file is loaded, two entries are changed and it is written back, so
		// its other entries stay in place; this happens after CareMasken.datenbank().
		File lDatei = new File(SystemPropertiesHandler.getSystemPropertyFilename());
		try (InputStream lIn = new FileInputStream(lDatei)) {
			lSettings.load(lIn);
		}
		lSettings.setProperty("lindera.url", "https://127.0.0.1:" + lLindera.getPort() + "/api/v1");
		lSettings.setProperty("custom.httpsTrustAllLinderaCerts", "true");
		try (OutputStream lOut = new FileOutputStream(lDatei)) {
			lSettings.store(lOut, null);
		}
		// The reload comes before the mask opens, so the mask and the sync use the new URL.
		SystemPropertiesHandler.reload();
		sController = CareMasken.oeffne("SIS", SISController.class);
		sBewohner = CareMasken.bewohner("Lindera", "Erna");
		sVitalwert = new Vitalwert();
		sVitalwert.setBewohner(sBewohner);
		sVitalwert.setValue(Vitalwert.VITA_DATUM, Uhr.getTime());
		sVitalwert.setValue(Vitalwert.VITA_GEWICHT, Double.valueOf(68.4));
		sVitalwert.setValue(Vitalwert.VITA_GROESSE, Double.valueOf(164));
		CareMasken.speichere(sVitalwert);
		// Requeries the mask for the new resident so the controller works on sBewohner.
		CareMasken.im(() -> {
			sController.reloadAndRequeryMaske(sBewohner.getId());
			return null;
		});

		// Anmeldung: falsche Zugangsdaten lassen den Dialog offen, die richtigen werden gemerkt; der Patient wird angelegt
		CareMasken.antworte("Ja");
		AtomicReference<Integer> lErgebnis = new AtomicReference<>();
		// Empty list: no analysis counts as already stored for this first run.
		LinderaSynchronisation lSync = new LinderaSynchronisation(sController, new ArrayList<>());
		EventQueue.invokeLater(() -> lErgebnis.set(lSync.sync(sController.getBasicWindow(), sVitalwert, sVitalwert)));
		JDialog lLogin = CareMasken.warte(() -> CareMasken.dialog("Anmeldung bei Lindera"));
		CareMasken.im(() -> {
			((JTextComponent) CareMasken.finde(lLogin, "LinderaUserName")).setText("pflege@heim.de");
			((JTextComponent) CareMasken.finde(lLogin, "LinderaPassword")).setText("falsch");
			CareMasken.knopf(lLogin, "Anmelden").doClick();
			return null;
		});
		// der Klick kehrt erst nach der Anfrage zurueck
		assertTrue(CareMasken.im(lLogin::isShowing));
		// Second attempt on the same open dialog, now with the right password and the remember box
		// ticked.
		CareMasken.im(() -> {
			((JTextComponent) CareMasken.finde(lLogin, "LinderaPassword")).setText("geheim");
			((JCheckBox) CareMasken.knopf(lLogin, "Zugangsdaten merken")).setSelected(true);
			CareMasken.knopf(lLogin, "Anmelden").doClick();
			return null;
		});
		// 0 because the server has no analysis yet; CareMasken.meldungen() supplies the shown
		// messages as failure text.
		assertEquals(Integer.valueOf(0), CareMasken.warte(lErgebnis::get), CareMasken.meldungen());
		assertEquals(1, lLindera.getPatienten().size());
		// The single patient key is the id under which the analysis and recommendation are added.
		String lPatient = lLindera.getPatienten().keySet().iterator().next();
		assertEquals("Erna", lLindera.getPatienten().get(lPatient).get("firstname").asText());

		// neue Analyse: ihr PDF (und das der SIS) als Dokumente; die Empfehlungen; angemeldet wird mit den gemerkten Daten
		ObjectMapper lJson = new ObjectMapper();
		// addAnalyse returns the analysis id, needed for setSisText.
		String lAnalyse = lLindera.addAnalyse(lPatient, "%PDF-1.4 Analyse".getBytes(StandardCharsets.US_ASCII));
		lLindera.addEmpfehlung(lPatient, lJson.readTree("{\"text\":{\"de\":\"Gangtraining\"},\"status\":\"open\",\"intensity\":{\"value\":2,\"unit\":\"week\"}}"));
		lLindera.setSisText(lAnalyse, lJson.readTree(
				"{\"fr_sis_c1\":{\"resource\":{\"de\":\"Erkennt Angehörige.\"},\"challenge\":{\"de\":\"Vergisst Termine.\"}}}"));
		assertEquals(Integer.valueOf(2), synchronisiere(), CareMasken.meldungen());
		assertEquals(2, ExternesDokument.queryDokumenteUmzug(sBewohner, ExternesDokument.Dokuart.LINDERA_MOBILITAETSANALYSE).size());
		assertEquals(1, sEmpfehlungen.size());
		// intensity value 2 with unit week becomes the sentence 2 mal pro Woche after the
		// recommendation text.
		assertTrue(sEmpfehlungen.get(0).getText().startsWith("Gangtraining Empfohlene Terminierung: 2 mal pro Woche."), sEmpfehlungen.get(0).getText());
		// This call passes both stored paths into the sync, so nothing is fetched again.
		assertEquals(Integer.valueOf(0), synchronisiere(), "schon geladene Analysen werden nicht erneut geholt");

		// SIS-Text: der Dialog zeigt den Vorschlag; was dort geschrieben wird, steht im Themenfeld
		SISPanel lPanel = (SISPanel) sController.getBasicPanel();
		// The panel tree is searched on the event thread through CareMasken.im.
		SISThemenfeldPanel lThemenfeld1 = CareMasken.im(() -> themenfeld(lPanel, "SIS_THEMENFELD_1_Textfeld"));
		// Queued with invokeLater because the call opens a dialog; the test thread then waits for
		// that dialog by title.
		EventQueue.invokeLater(() -> lPanel.getLogik().openLinderaSisText(lThemenfeld1, lThemenfeld1.getTextPane()));
		JDialog lDialog = CareMasken.warte(() -> CareMasken.dialog("Lindera-Vorschlag zu Themenfeld 1"));
		String lVorschlag = CareMasken.im(() -> ((JTextComponent) CareMasken.finde(lDialog, "LinderaSisText")).getText());
		// The suggestion shows the Ressource: label and the challenge text set for fr_sis_c1.
		assertTrue(lVorschlag.contains("Ressource:") && lVorschlag.contains("Vergisst Termine."), lVorschlag);
		CareMasken.im(() -> {
			DanTextPaneSpellCheck lText = CareMasken.suche(lDialog, DanTextPaneSpellCheck.class);
			// Text is inserted into the dialog's own text pane; after dispose the Themenfeld field
			// must equal exactly this string, so the suggestion itself is not copied.
			lText.getDocument().insertString(0, "Erkennt Angehörige, vergisst Termine.", null);
			lDialog.dispose();
			return null;
		});
		assertEquals("Erkennt Angehörige, vergisst Termine.",
				CareMasken.im(() -> ((JTextComponent) CareMasken.finde(lPanel, "SIS_THEMENFELD_1_Textfeld")).getText()));
		lLindera.stop();
	}

	/**
	 * Depth-first search for the SISThemenfeldPanel whose subtree holds a component named
	 * pTextfeld; when a child subtree has a match, the recursion runs again on it to return that
	 * panel, and null means no match anywhere.
	 */
	private static SISThemenfeldPanel themenfeld(Container pContainer, String pTextfeld) {
		for (Component lComponent : pContainer.getComponents()) {
			if (lComponent instanceof SISThemenfeldPanel && CareMasken.finde((Container) lComponent, pTextfeld) != null) {
				return (SISThemenfeldPanel) lComponent;
			}
			if (lComponent instanceof Container && themenfeld((Container) lComponent, pTextfeld) != null) {
				return themenfeld((Container) lComponent, pTextfeld);
			}
		}
		return null;
	}
}
