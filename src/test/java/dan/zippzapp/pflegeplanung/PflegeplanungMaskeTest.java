/*
 * Drives the care-planning mask from start to finish. It saves an SIS assessment for a new
 * resident in which the fall risk of topic field 2 is affirmed, reloads the mask for that resident
 * and starts a new measure. It checks that the matrix holds six topic-field boxes and five risk
 * boxes per risk, and that the affirmed, uncovered risk is highlighted while an unaffirmed one is
 * not. It then enters and saves a measure that covers the risk, and checks the stored fields, the
 * measure type, the appointments and a fresh matrix. Every Swing access is wrapped in
 * CareMasken.im, and the test uses the value that call returns.
 */
package dan.zippzapp.pflegeplanung;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.application.Application;
import dan.stammdaten.businessObjects.Anamnese_Stand;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Massnahme;
import dan.stammdaten.businessObjects.Massnahme_Feld;
import dan.stammdaten.businessObjects.MassnahmenTermin;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.util.AnamneseFeldTyp;
import dan.test.CareMasken;
import dan.util.AmpelForDatabase;
import dan.util.AnamneseTyp;
import dan.util.DanBit;
import dan.util.MassnahmeArt;
import dan.util.Uhr;
import dan.zippzapp.anamnese.sis.logik.SIS;

import de.danprodukte.amboff.sis.SIS_RisikoBitValue;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/**
 * Die Maske "Pflegeplanung" aus dem Hauptfenster: die SIS-Matrix einer neuen Massnahme zeigt die sechs Themenfelder und
 * die Risiken; ein Risiko, das die SIS bejaht und keine Massnahme abdeckt, ist hervorgehoben, bis eine Massnahme es abdeckt.
 */
class PflegeplanungMaskeTest {

	/**
	 * Looks a box up by its component name in the controller's basic panel. The cast throws
	 * ClassCastException if the name belongs to another kind of component.
	 */
	private static DanCheckboxUmsetzung box(PflegeplanungController pController, String pName) throws Exception {
		return CareMasken.im(() -> (DanCheckboxUmsetzung) CareMasken.finde(pController.getBasicPanel(), pName));
	}

	@Test
	void matrixZeigtThemenfelderUndRisikenDerSIS() throws Exception {
		// The mask must be open before the resident and SIS are created, because its controller is
		// reloaded for that resident further down.
		PflegeplanungController lController = CareMasken.oeffne("Pflegeplanung", PflegeplanungController.class);
		Bewohner lBewohner = CareMasken.bewohner("Planung", "Erna");
		// The assessment header the SIS is built on: SIS type, first stand and counter, green
		// traffic light, linked to the resident.
		Anamnese_Stand lStand = new Anamnese_Stand();
		lStand.setValue(Anamnese_Stand.ANST_PERSCLIENT_ID, lBewohner);
		lStand.setValue(Anamnese_Stand.ANST_ANAMNESE_TYP, AnamneseTyp.SIS);
		lStand.setValue(Anamnese_Stand.ANST_STAND, Long.valueOf(1));
		lStand.setValue(Anamnese_Stand.ANST_STAND_ZAEHLER, Long.valueOf(1));
		lStand.setValue(Anamnese_Stand.ANST_AMPEL, AmpelForDatabase.GREEN);
		SIS lSIS = new SIS(lStand, Application.getInstance().getDanConnection());
		// Sets the RISIKO_JA bit on a DanBit and stores it as the value of SIS_STURZ_2, so the SIS
		// affirms the fall risk in topic field 2 only.
		lSIS.setAnamneseFeldWert(AnamneseFeldTyp.SIS_STURZ_2, new DanBit(31).getDanBit(SIS_RisikoBitValue.RISIKO_JA.getNrBit(), true));
		// The SIS has to be saved before the reload below, otherwise the mask would build its
		// matrix without the affirmed risk.
		TransactionHandler.save(lSIS.getSaveBOList(Application.getInstance().getDanConnection()));
		// The reload must come before the click on MASSNAHME_NEU, since the new measure's matrix
		// is built from the data the reload loaded.
		CareMasken.im(() -> {
			lController.reloadAndRequeryMaske(lBewohner.getId());
			((AbstractButton) CareMasken.finde(lController.getBasicPanel(), "MASSNAHME_NEU")).doClick();
			return null;
		});
		// The names run SIS_THEMENFELD_1_KZ to SIS_THEMENFELD_6_KZ.
		for (int i = 1; i <= 6; i++) {
			assertNotNull(box(lController, "SIS_THEMENFELD_" + i + "_KZ"), "Themenfeld " + i);
		}
		// Five risks times five topic fields give 25 boxes, for example SIS_STURZ_2 or
		// SIS_ERNAEHRUNG_5.
		for (String lRisiko : new String[] { "DEKUBITUS", "STURZ", "INKONTINENZ", "SCHMERZ", "ERNAEHRUNG" }) {
			for (int i = 1; i <= 5; i++) {
				assertNotNull(box(lController, "SIS_" + lRisiko + "_" + i), lRisiko + " " + i);
			}
		}
		// isUmsetzung marks a risk that the SIS affirms and that no measure covers yet. Dekubitus
		// was never set, so its box must stay unmarked.
		assertTrue(box(lController, "SIS_STURZ_2").isUmsetzung());
		assertFalse(box(lController, "SIS_DEKUBITUS_2").isUmsetzung());

		// eine Massnahme zum Sturzrisiko in Themenfeld 2 deckt es ab
		CareMasken.im(() -> {
			((AbstractButton) CareMasken.finde(lController.getBasicPanel(), "SIS_THEMENFELD_2_KZ")).doClick();
			((AbstractButton) CareMasken.finde(lController.getBasicPanel(), "SIS_STURZ_2")).doClick();
			((JTextComponent) CareMasken.finde(lController.getBasicPanel(), "MASSNAHME_TEXT")).setText("Gehtraining mit Rollator");
			((JComboBox<?>) CareMasken.finde(lController.getBasicPanel(), "MASSNAHME_ART")).setSelectedItem(MassnahmeArt.T_PROPHYLAXEN);
			((JTextComponent) CareMasken.finde(lController.getBasicPanel(), "MASSNAHME_UHRZEITEN")).setText("08:00 18:00");
			// The save button is found by its tooltip in the application frame, not in the panel.
			// Asserting it is enabled shows the edits above were registered before the click.
			AbstractButton lSpeichern = CareMasken.knopfMitTooltip(Application.getInstance().getApplicationFrame(), "Speichern");
			assertTrue(lSpeichern.isEnabled());
			lSpeichern.doClick();
			return null;
		});
		// The current measure fields of SIS_STURZ_2 must carry a value after saving. The text of
		// CareMasken.meldungen() becomes the failure message.
		assertTrue(Massnahme_Feld.isAnyValueOfFieldsSet(Massnahme_Feld.queryAktuelleMassnahmeFelder(Application.getInstance().getDanConnection(),
				lBewohner).get(AnamneseFeldTyp.SIS_STURZ_2), null), CareMasken.meldungen());
		// Takes the first measure running at the current time, which is the one just saved,
		// because the resident is new.
		Massnahme lGespeichert = Massnahme.queryLaufendeMassnahmen(lBewohner, Uhr.getTime()).get(0);
		assertEquals(MassnahmeArt.T_PROPHYLAXEN, lGespeichert.getMassnahmenArt());
		// One appointment per time entered, so "08:00 18:00" gives 2.
		assertEquals(2, MassnahmenTermin.queryTermineKomplett(lGespeichert).size());
		// Starting another new measure rebuilds the matrix from the saved state.
		CareMasken.im(() -> {
			((AbstractButton) CareMasken.finde(lController.getBasicPanel(), "MASSNAHME_NEU")).doClick();
			return null;
		});
		// The saved measure now covers the fall risk, so the box is no longer highlighted.
		assertFalse(box(lController, "SIS_STURZ_2").isUmsetzung());
		// The measure list shows exactly the one saved measure.
		assertEquals(1, CareMasken.im(() -> ((javax.swing.JList<?>) CareMasken.finde(lController.getBasicPanel(), "MASSNAHMEN")).getModel().getSize()));
	}
}
