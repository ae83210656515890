/*
 * Drives the "SIS" mask from the main window for one new resident and walks through creating,
 * closing, copying, paging and printing assessment states. The helpers look up components by name
 * in the controller's SISPanel and run each Swing access through CareMasken.im, returning null
 * where no value is needed. After each step the saved states are read back from the database with
 * a fresh query. The test uses list positions 0, 1 and 2 for states 1.1, 1.2 and 2.1, so each step
 * builds on the data left by the one before.
 */
package dan.zippzapp.anamnese.sis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.danReport.preview.DanRPreviewDialog;
import dan.stammdaten.businessObjects.Anamnese_Stand;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.util.AnamneseFeldTyp;
import dan.test.CareMasken;
import dan.util.AmpelForDatabase;
import dan.util.AnamneseTyp;
import dan.util.Uhr;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/** Die Maske "SIS" aus dem Hauptfenster: Haupt- und Unterstaende (leer und kopiert), abschliessen, blaettern, drucken. */
class SISMaskeTest {

	/**
	 * Seven entries: the opening question plus six topic fields. The width check pairs index i
	 * with i+1 for i = 1, 3, 5, that is topic fields 1/2, 3/4 and 5/6; an eighth entry would make
	 * i = 7 read index 8 out of bounds.
	 */
	private static final String[] THEMENFELDER = { "SIS_EINGANGSFRAGE", "SIS_THEMENFELD_1", "SIS_THEMENFELD_2", "SIS_THEMENFELD_3",
			"SIS_THEMENFELD_4", "SIS_THEMENFELD_5", "SIS_THEMENFELD_6" };

	private static SISPanel panel(SISController pController) {
		return (SISPanel) pController.getBasicPanel();
	}

	private static void klicke(SISController pController, String pName) throws Exception {
		CareMasken.im(() -> {
			((AbstractButton) CareMasken.finde(panel(pController), pName)).doClick();
			return null;
		});
	}

	/**
	 * Text fields are found by the field name with the suffix "_Textfeld".
	 */
	private static void schreibe(SISController pController, String pFeld, String pText) throws Exception {
		CareMasken.im(() -> {
			((JTextComponent) CareMasken.finde(panel(pController), pFeld + "_Textfeld")).setText(pText);
			return null;
		});
	}

	/**
	 * The label reads like "Stand 1.1/3": the current state followed by the total number of
	 * states.
	 */
	private static String stand(SISController pController) throws Exception {
		return CareMasken.im(() -> ((javax.swing.JLabel) CareMasken.finde(panel(pController), "SIS_STAND")).getText());
	}

	/**
	 * A fresh query on each call, so the result reflects only what has been saved.
	 */
	private static List<Anamnese_Stand> staende(Bewohner pBewohner) throws Exception {
		return Anamnese_Stand.queryAnamneseStaende(pBewohner, AnamneseTyp.SIS);
	}

	@Test
	void staendeAnlegenAbschliessenBlaetternUndDrucken() throws Exception {
		SISController lController = CareMasken.oeffne("SIS", SISController.class);
		Bewohner lBewohner = CareMasken.bewohner("Sis", "Erna");
		CareMasken.im(() -> {
			// Loading the resident into the mask is needed before its buttons act on that
			// resident.
			lController.reloadAndRequeryMaske(lBewohner.getId());
			return null;
		});

		// neuer Hauptstand ohne Vorlage: 1.1
		klicke(lController, "SIS_NEU");
		schreibe(lController, "SIS_EINGANGSFRAGE", "Ich möchte wieder selbst gehen.");
		klicke(lController, "SIS_SPEICHERN");
		assertEquals(1, staende(lBewohner).size(), CareMasken.meldungen());
		Anamnese_Stand lErster = staende(lBewohner).get(0);
		// State and counter are joined as "1" + "." + "1"; the first main state without a template
		// is 1.1.
		assertEquals("1.1", lErster.getStand() + "." + lErster.getStandZaehler());
		assertEquals("Ich möchte wieder selbst gehen.", lErster.getSIS().getAnamneseFeldWert(AnamneseFeldTyp.SIS_EINGANGSFRAGE));

		// ein Stand von gestern wird nicht geaendert: die Aenderung wird Unterstand 1.2
		lErster.setValue(Anamnese_Stand.ANST_ERFASST_AM, Uhr.getTime().getPreviousDay());
		// Backdating the capture date and saving it makes 1.1 count as yesterday's state, so the
		// next save cannot change it.
		CareMasken.speichere(lErster);
		// Reloading makes the mask pick up the backdated state before the next edit.
		CareMasken.im(() -> {
			lController.reloadAndRequeryMaske(lBewohner.getId());
			return null;
		});
		schreibe(lController, "SIS_THEMENFELD_1", "Orientiert.");
		klicke(lController, "SIS_SPEICHERN");
		assertEquals(2, staende(lBewohner).size(), CareMasken.meldungen());
		// The second entry carries counter 2 under the same main state and keeps the opening
		// question of 1.1, so the sub-state starts from the previous content.
		assertEquals(Long.valueOf(2), staende(lBewohner).get(1).getStandZaehler());
		assertEquals("Ich möchte wieder selbst gehen.", staende(lBewohner).get(1).getSIS().getAnamneseFeldWert(AnamneseFeldTyp.SIS_EINGANGSFRAGE));

		// unvollstaendig laesst sich der Stand nicht abschliessen
		klicke(lController, "SIS_AMPEL");
		// The message about the risk matrix shows why closing failed, and the traffic light stays
		// GREEN.
		assertTrue(CareMasken.meldungen().contains("Risikomatrix"));
		assertEquals(AmpelForDatabase.GREEN, staende(lBewohner).get(1).getAmpel());

		// vollstaendig ausgefuellt: abschliessen (Ampel rot)
		for (String lFeld : THEMENFELDER) {
			schreibe(lController, lFeld, "Angabe zu " + lFeld);
		}
		// die Themenfelder der zweiten Spalte sind so breit wie die der ersten
		CareMasken.im(() -> {
			// validate lays out the panel so the widths compared below are current.
			panel(lController).validate();
			for (int i = 1; i < THEMENFELDER.length; i += 2) {
				assertEquals(CareMasken.finde(panel(lController), THEMENFELDER[i] + "_Textfeld").getWidth(),
						CareMasken.finde(panel(lController), THEMENFELDER[i + 1] + "_Textfeld").getWidth(), THEMENFELDER[i + 1]);
			}
			return null;
		});
		CareMasken.im(() -> {
			// 5 x 5 = 25 "no risk" boxes, one per topic and risk; topic field 6 has no matrix row.
			for (String lThemenfeld : new String[] { "Themenfeld 1", "Themenfeld 2", "Themenfeld 3", "Themenfeld 4", "Themenfeld 5" }) {
				for (String lRisiko : new String[] { "Dekubitus", "Sturz", "Inkontinenz", "Schmerz", "Ernährung" }) {
					((JCheckBox) CareMasken.finde(panel(lController), lThemenfeld + "_" + lRisiko + "_RISIKO_NEIN")).doClick();
				}
			}
			return null;
		});
		klicke(lController, "SIS_SPEICHERN");
		klicke(lController, "SIS_AMPEL");
		// After saving the filled state, closing it turns the traffic light RED.
		assertEquals(AmpelForDatabase.RED, staende(lBewohner).get(1).getAmpel(), CareMasken.meldungen());

		// neuer Hauptstand aus dem letzten kopiert: 2.1 mit dessen Inhalt
		CareMasken.antworte("Ja");
		klicke(lController, "SIS_NEU");
		klicke(lController, "SIS_SPEICHERN");
		ArrayList<Anamnese_Stand> lStaende = new ArrayList<>(staende(lBewohner));
		assertEquals(3, lStaende.size(), CareMasken.meldungen());
		// The main state number rises to 2 and the counter restarts at 1.
		assertEquals("2.1", lStaende.get(2).getStand() + "." + lStaende.get(2).getStandZaehler());
		assertEquals("Angabe zu SIS_THEMENFELD_6", lStaende.get(2).getSIS().getAnamneseFeldWert(AnamneseFeldTyp.SIS_THEMENFELD_6));

		// blaettern
		klicke(lController, "SIS_ERSTER");
		// After three states the total shown is 3, and paging moves through 1.1, 1.2 and 2.1 in
		// that order.
		assertTrue(stand(lController).contains("Stand 1.1/3"), stand(lController));
		klicke(lController, "SIS_NAECHSTER");
		assertTrue(stand(lController).contains("Stand 1.2/3"), stand(lController));
		klicke(lController, "SIS_LETZTER");
		assertTrue(stand(lController).contains("Stand 2.1/3"), stand(lController));

		// drucken: die Vorschau zeigt den Stand
		CareMasken.klickeSpaeter((AbstractButton) CareMasken.im(() -> CareMasken.finde(panel(lController), "SIS_DRUCKEN")));
		// warte keeps calling the lambda until it returns a non-null value; here that is the first
		// showing preview dialog.
		Window lVorschau = CareMasken.warte(() -> {
			for (Window lWindow : Window.getWindows()) {
				if (lWindow instanceof DanRPreviewDialog && lWindow.isShowing()) {
					return lWindow;
				}
			}
			return null;
		});
		CareMasken.im(() -> {
			// Disposing the preview keeps it from being found by a later search for preview
			// windows.
			lVorschau.dispose();
			return null;
		});
	}
}
