/*
 * Logs in, creates a resident and opens the Qualitätsindikatoren mask on its settings tab. It
 * clicks New, fills the identifier, name, capacity and two reference dates, ticks a care-type
 * checkbox and saves. It then reads the identifiers from the database and checks the stored
 * values. A second save with a changed capacity must overwrite the existing setting rather than
 * add one.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dan.application.Application;
import dan.gui.DanDateCalendarFieldPanel;
import dan.gui.DanDigitField;
import dan.gui.DanTextField;
import dan.stammdaten.businessObjects.Einrichtungskennung;
import dan.stammdaten.businessObjects.QualiEinstellung;
import dan.stammdaten.businessObjects.util.QIEinstellungFeldTyp;
import dan.test.CareMasken;
import dan.util.DanDate;

import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;

/** Register "Einstellungen" der Maske "Qualitätsindikatoren": eine Einrichtungskennung mit Einstellungen anlegen und aendern */
class QIEinstellungenMaskeTest {

	@Test
	void kennungMitEinstellungenSpeichernUndAendern() throws Exception {
		CareMasken.anmelden();
		CareMasken.bewohner("Qi", "Einstellung");
		QualitaetsindikatorenController lController = CareMasken.oeffne("Qualitätsindikatoren", QualitaetsindikatorenController.class);
		// The settings panel is tab 0 of the controller's basic panel.
		QualitaetsindikatorenPanel_Einstellungen lPanel = CareMasken.im(() -> (QualitaetsindikatorenPanel_Einstellungen) lController.getBasicPanel().getTab(0));
		CareMasken.im(() -> {
			((AbstractButton) CareMasken.knopfMitTooltip(lPanel, "Neu")).doClick();
			return null;
		});
		CareMasken.im(() -> {
			((DanDigitField) CareMasken.finde(lPanel, "NR_EINRICHTUNGSKENNUNG")).setText("4711");
			((DanTextField) CareMasken.finde(lPanel, "BEZEICHNUNG")).setText("Haus Nord");
			((DanDigitField) CareMasken.finde(lPanel, "BELEGUNGSKAPAZITAET")).setText("40");
			((DanDateCalendarFieldPanel) CareMasken.finde(lPanel, "STICHTAG1")).setDate(new DanDate(1, 4, 2024));
			((DanDateCalendarFieldPanel) CareMasken.finde(lPanel, "STICHTAG2")).setDate(new DanDate(1, 10, 2024));
			((JCheckBox) CareMasken.sucheName(lPanel, "PFLEGEART_")).doClick();
			lController.save(false);
			return null;
		});
		ArrayList<Einrichtungskennung> lKennungen = Einrichtungskennung.queryEinrichtungskennungen(Application.getInstance().getDanConnection());
		// The failure message carries CareMasken.meldungen(), so a failed save shows the mask's
		// messages.
		assertEquals(1, lKennungen.size(), CareMasken.meldungen());
		Einrichtungskennung lKennung = lKennungen.get(0);
		// loadGGFDaten is called before the settings and care types are read from the identifier.
		lKennung.loadGGFDaten(Application.getInstance().getDanConnection());
		assertEquals("004711", lKennung.getKennung());
		assertEquals(Long.valueOf(40), lKennung.getEinstellungWert(QIEinstellungFeldTyp.BELEGUNGSKAPAZITAET));
		assertEquals(new DanDate(1, 4, 2024), lKennung.getEinstellungWert(QIEinstellungFeldTyp.STICHTAG1));
		assertEquals(1, lKennung.getPflegeartList().size());

		// aendern: der Wert wird ueberschrieben, nicht eine zweite Einstellung angelegt
		CareMasken.im(() -> {
			((DanDigitField) CareMasken.finde(lPanel, "BELEGUNGSKAPAZITAET")).setText("42");
			lController.save(false);
			return null;
		});
		// The identifier is queried again, so the values checked come from the database and not
		// from the object read earlier.
		Einrichtungskennung lGelesen = Einrichtungskennung.queryEinrichtungskennungen(Application.getInstance().getDanConnection()).get(0);
		lGelesen.loadGGFDaten(Application.getInstance().getDanConnection());
		assertEquals(Long.valueOf(42), lGelesen.getEinstellungWert(QIEinstellungFeldTyp.BELEGUNGSKAPAZITAET));
		// Exactly one stored setting of type BELEGUNGSKAPAZITAET may exist after the second save.
		assertEquals(1, QualiEinstellung.queryEinstellungen(Application.getInstance().getDanConnection(), lGelesen).get(QIEinstellungFeldTyp.BELEGUNGSKAPAZITAET).size());
		assertEquals(1, lGelesen.getPflegeartList().size());
	}
}
