/*
 * Drives the "Pflegedokumentation" mask for one new resident who has two daily measures planned
 * from yesterday. It completes both in the execution table through double-click dialogs, checks
 * the planning tab's evaluation and history, enters two drink amounts, records, prints and cancels
 * a report, and finally checks and prints the micturition log. Dialogs are opened by clicks queued
 * with klickeSpaeter or EventQueue.invokeLater and then found by polling with CareMasken.warte,
 * which lets this thread keep working while they are open. The later row counts (2 in the history,
 * 3 in the fluid table, 6 in the micturition log) depend on the entries made in the earlier steps,
 * so the order of the steps matters.
 */
package dan.zippzapp.pflegedok;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.dialog.BasicInputDialog;
import dan.danReport.preview.DanRPreviewDialog;
import dan.database.QueryDefinition;
import dan.gui.DanMultilineTextField;
import dan.gui.DanTable;
import dan.stammdaten.businessObjects.Bericht;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Massnahme;
import dan.stammdaten.businessObjects.MassnahmenDurchfuehrung;
import dan.stammdaten.businessObjects.MassnahmenTermin;
import dan.stammdaten.businessObjects.TrinkplanBilanzierung;
import dan.test.CareMasken;
import dan.util.MassnahmeArt;
import dan.util.MiktionMenge;
import dan.util.MiktionVorlage;
import dan.util.Uhr;

import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/**
 * Die Maske "Pflegedokumentation" aus dem Hauptfenster: das Register Berichte oeffnet den Berichte-Dialog, druckt und
 * storniert einen Eintrag; das Miktionsprotokoll zeigt die Eintraege des Zeitraums und druckt Uebersicht und Detail;
 * ein erledigter Trinkplan mit Einfuhr und Ausfuhr steht in Trinkplan/Bilanzierung und im Miktionsprotokoll.
 */
class PflegeDokMaskeTest {

	/**
	 * Every print is followed by this call; a preview left open would be found at once by the next
	 * wait, before the new preview appears.
	 */
	private static void vorschauSchliessen() throws Exception {
		Window lVorschau = CareMasken.warte(() -> {
			for (Window lWindow : Window.getWindows()) {
				if (lWindow instanceof DanRPreviewDialog && lWindow.isShowing()) {
					return lWindow;
				}
			}
			return null;
		});
		CareMasken.im(() -> {
			lVorschau.dispose();
			return null;
		});
	}

	/**
	 * Selects all reports of the resident by BERI_PERSCLIENT_ID, cancelled ones included.
	 */
	private static ArrayList<Bericht> berichte(Bewohner pBewohner) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Bericht.class);
		lQuery.setWhereClause("BERI_PERSCLIENT_ID = ?", pBewohner);
		return lQuery.executeQuery();
	}

	/** Oeffnet mit pKnopf (spaeter geklickt) einen Dialog des Controllers; sein Panel */
	private static BasicInputDialog dialog(PflegeDokController pController, AbstractButton pKnopf) throws Exception {
		CareMasken.klickeSpaeter(pKnopf);
		// Polls until the controller's current dialog is a BasicInputDialog and returns it.
		return (BasicInputDialog) CareMasken.warte(() -> pController.getCurrentDialog() instanceof BasicInputDialog ? pController.getCurrentDialog() : null);
	}

	/** Doppelklick auf die Durchfuehrung der Massnahme pMassnahme; der Dialog zum Erledigen */
	private static BasicInputDialog erledigen(PflegeDokController pController, DanTable pDurchfuehrungen, String pMassnahme) throws Exception {
		// Finds the row whose column 3 holds the measure text and takes the rectangle of column 0
		// of that row as the click target.
		Rectangle lZelle = CareMasken.im(() -> {
			for (int i = 0; i < pDurchfuehrungen.getRowCount(); i++) {
				if (pMassnahme.equals(pDurchfuehrungen.getValueAt(i, 3))) {
					return pDurchfuehrungen.getCellRect(i, 0, true);
				}
			}
			// No matching row stops the test with an assertion error.
			throw new AssertionError("Keine Durchfuehrung " + pMassnahme);
		});
		// Posts a synthetic MOUSE_CLICKED with click count 2, 5 pixels inside the cell; it is
		// queued so that the dialog it opens does not hold up this thread.
		EventQueue.invokeLater(() -> pDurchfuehrungen.dispatchEvent(new MouseEvent(pDurchfuehrungen, MouseEvent.MOUSE_CLICKED, 0, 0, lZelle.x + 5,
				lZelle.y + 5, 2, false)));
		return (BasicInputDialog) CareMasken.warte(() -> pController.getCurrentDialog() instanceof BasicInputDialog ? pController.getCurrentDialog() : null);
	}

	/** Eine Massnahme der Art seit gestern, taeglich pMinute Minuten nach Mitternacht, mit ihrem Termin */
	private static BusinessObject[] geplant(Bewohner pBewohner, String pText, MassnahmeArt pArt, int pMinute) {
		Massnahme lMassnahme = new Massnahme();
		lMassnahme.setBewohner(pBewohner);
		lMassnahme.setPflegemassnahme(pText);
		lMassnahme.setMassnahmenArt(pArt);
		// Valid from the start of yesterday, so today's execution already lists it.
		lMassnahme.setGueltigVonMitZeit(Uhr.getTime().getDatumOhneZeit().getPreviousDay());
		MassnahmenTermin lTermin = new MassnahmenTermin();
		lTermin.setMassnahme(lMassnahme);
		lTermin.setGueltigVon(Uhr.getTime().getDatumOhneZeit().getPreviousDay());
		// The time of day is midnight plus pMinute minutes, for example 30 gives 00:30.
		lTermin.setValue(MassnahmenTermin.MSTE_UHRZEIT, Uhr.getTime().getStartOfDay().getNextMinute(pMinute));
		// The measure comes first and the appointment that refers to it second.
		return new BusinessObject[] { lMassnahme, lTermin };
	}

	@Test
	void berichtErfassenDruckenStornierenUndMiktionsprotokoll() throws Exception {
		PflegeDokController lController = CareMasken.oeffne("Pflegedokumentation", PflegeDokController.class);
		Bewohner lBewohner = CareMasken.bewohner("Doku", "Erna");
		// geplant seit gestern: Miktion taeglich um 00:30, Trinkplan um 00:45
		CareMasken.speichere(geplant(lBewohner, "Toilettengang begleiten", MassnahmeArt.MIKTION, 30));
		CareMasken.speichere(geplant(lBewohner, "Getraenke anbieten", MassnahmeArt.TRINKPLAN, 45));
		CareMasken.im(() -> {
			lController.reloadAndRequeryMaske(lBewohner.getId());
			return null;
		});

		// Durchfuehrung: die geplante Miktion wird mit Vorlage und Menge erledigt
		DanTable lDurchfuehrungen = CareMasken.im(() -> ((PflegeDokuTabellenPanel) lController.getBasicPanel().getTabSelected()).getDanTable());
		// One execution row for each of the two planned measures.
		assertEquals(2, CareMasken.im(lDurchfuehrungen::getRowCount));
		BasicInputDialog lErledigung = erledigen(lController, lDurchfuehrungen, "Toilettengang begleiten");
		CareMasken.im(() -> {
			((JComboBox<?>) CareMasken.finde(lErledigung.getDialog(), MassnahmenDurchfuehrung.MSDU_MIKT_VORLAGE)).setSelectedItem(MiktionVorlage.FEUCHT);
			((JComboBox<?>) CareMasken.finde(lErledigung.getDialog(), MassnahmenDurchfuehrung.MSDU_MIKT_MENGE)).setSelectedItem(MiktionMenge.MITTEL);
			CareMasken.knopf(lErledigung.getDialog(), "Speichern").doClick();
			CareMasken.knopf(lErledigung.getDialog(), "Schließen").doClick();
			return null;
		});

		// der Trinkplan: ohne Menge fehlt der Eintrag, mit Einfuhr und Ausfuhr (und zur Ausfuhr der Miktion) ist er erledigt
		BasicInputDialog lTrinken = erledigen(lController, lDurchfuehrungen, "Getraenke anbieten");
		CareMasken.im(() -> {
			// Saving without amounts is expected to fail with a field error, which the wait below
			// collects.
			CareMasken.knopf(lTrinken.getDialog(), "Speichern").doClick();
			return null;
		});
		// Polls until a message has arrived and returns its text.
		String lFehler = CareMasken.warte(() -> {
			String lMeldungen = CareMasken.meldungen();
			return lMeldungen.isEmpty() ? null : lMeldungen;
		});
		assertTrue(lFehler.contains("Fehler im Feld \"Einfuhr/Ausfuhr\""), lFehler);
		CareMasken.im(() -> {
			((JTextComponent) CareMasken.finde(lTrinken.getDialog(), TrinkplanBilanzierung.TRBI_EINFUHR)).setText("250");
			((JTextComponent) CareMasken.finde(lTrinken.getDialog(), TrinkplanBilanzierung.TRBI_AUSFUHR)).setText("100");
			((JComboBox<?>) CareMasken.finde(lTrinken.getDialog(), MassnahmenDurchfuehrung.MSDU_MIKT_VORLAGE)).setSelectedItem(MiktionVorlage.FEUCHT);
			((JComboBox<?>) CareMasken.finde(lTrinken.getDialog(), MassnahmenDurchfuehrung.MSDU_MIKT_MENGE)).setSelectedItem(MiktionMenge.WENIG);
			CareMasken.knopf(lTrinken.getDialog(), "Speichern").doClick();
			CareMasken.knopf(lTrinken.getDialog(), "Schließen").doClick();
			return null;
		});
		// Column 4 holds the status of each row; the two values are joined so that a single
		// assertion checks both.
		assertEquals("ERLEDIGTERLEDIGT", CareMasken.im(() -> String.valueOf(lDurchfuehrungen.getValueAt(0, 4)) + lDurchfuehrungen.getValueAt(1, 4)),
				CareMasken.meldungen());

		// Pflegeplanung: die Evaluierung vermerkt die Aktualitaet der Massnahmen, die Historie des Monats zeigt den Vermerk je Massnahme
		BasicPanel lPlanung = CareMasken.im(() -> {
			lController.getBasicPanel().setTabSelected("Pflegeplanung");
			return lController.getBasicPanel().getTabSelected();
		});
		// die Tabelle zeigt, was die Massnahmenliste der Maske "Pflegeplanung" zeigt: den Text der Massnahme
		assertEquals("Maßnahme: Toilettengang begleiten", CareMasken.im(() -> {
			DanTable lMassnahmen = ((PflegeDokuTabellenPanel) lPlanung).getDanTable();
			// When the table does not have exactly one column, the column count is returned
			// instead, so the failing assertion shows it.
			return lMassnahmen.getColumnCount() == 1 ? lMassnahmen.getColumnName(0) + ": " + lMassnahmen.getValueAt(0, 0) : lMassnahmen.getColumnCount() + " Spalten";
		}));
		CareMasken.klickeSpaeter(CareMasken.im(() -> CareMasken.knopf(lPlanung, "Evaluierung")));
		// Waits until the evaluation has reported the currency of the measures.
		CareMasken.warte(() -> CareMasken.meldungen().contains("Aktualität") ? Boolean.TRUE : null);
		CareMasken.klickeSpaeter(CareMasken.im(() -> CareMasken.knopf(lPlanung, "Historie")));
		JDialog lHistorie = CareMasken.warte(() -> CareMasken.dialog("Maßnahmenhistorie"));
		// One history row for each measure.
		assertEquals(2, CareMasken.im(() -> CareMasken.suche(lHistorie, DanTable.class).getRowCount()), CareMasken.meldungen());
		CareMasken.im(() -> {
			CareMasken.knopf(lHistorie, "Schließen").doClick();
			return null;
		});

		// Trinkmenge: jedes Speichern im Dialog ist ein neuer Eintrag; die Tabelle zeigt beide (und den Eintrag des Trinkplans) nach dem Schliessen
		BasicPanel lTrinkplan = CareMasken.im(() -> {
			lController.getBasicPanel().setTabSelected("Ernährung/Ausscheidung");
			// Selecting the outer tab and then taking its selected inner tab yields the fluid tab.
			return lController.getBasicPanel().getTabSelected().getTabSelected();
		});
		BasicInputDialog lTrinkmenge = dialog(lController, CareMasken.im(() -> CareMasken.knopf(lTrinkplan, "Trinkmenge")));
		CareMasken.im(() -> {
			// Each save in the same dialog creates a separate entry, one for 200 and one for 150.
			for (String lMenge : new String[] { "200", "150" }) {
				((JTextComponent) lTrinkmenge.getPanel().getBasicField(TrinkplanBilanzierung.TRBI_EINFUHR).getComponent()).setText(lMenge);
				CareMasken.knopf(lTrinkmenge.getDialog(), "Speichern").doClick();
			}
			CareMasken.knopf(lTrinkmenge.getDialog(), "Schließen").doClick();
			return null;
		});
		// Three rows: 200, 150 and the 250 from the completed fluid plan.
		assertEquals(3, CareMasken.im(() -> ((PflegeDokuTabellenPanel) lTrinkplan).getDanTable().getRowCount()), CareMasken.meldungen());
		CareMasken.im(() -> {
			// Switching back to "Berichte" makes the report button and printing apply to that tab.
			lController.getBasicPanel().setTabSelected("Berichte");
			return null;
		});

		// Berichte: der Dialog erfasst einen Bericht
		CareMasken.klickeSpaeter(CareMasken.im(() -> CareMasken.knopf(lController.getBasicPanel(), "Neuer Bericht")));
		BasicInputDialog lDialog = (BasicInputDialog) CareMasken.warte(() -> lController.getCurrentDialog() instanceof BasicInputDialog
				? lController.getCurrentDialog() : null);
		CareMasken.im(() -> {
			((JTextComponent) lDialog.getPanel().getBasicField("BERI_EINTRAGUNG").getComponent()).setText("Bewohnerin hat gut geschlafen.");
			CareMasken.knopf(lDialog.getDialog(), "Speichern").doClick();
			CareMasken.knopf(lDialog.getDialog(), "Schließen").doClick();
			return null;
		});
		assertEquals(1, berichte(lBewohner).size(), CareMasken.meldungen());

		// das gewaehlte Register drucken
		EventQueue.invokeLater(lController::printDetailData);
		vorschauSchliessen();

		// einen Eintrag stornieren (mit Grund)
		Bericht lBericht = berichte(lBewohner).get(0);
		// Cancelling asks for a reason in a "Stornieren" dialog, so it is queued while this thread
		// waits for that dialog.
		EventQueue.invokeLater(() -> lController.deleteDetailData(lBericht));
		JDialog lStorno = CareMasken.warte(() -> CareMasken.dialog("Stornieren"));
		CareMasken.im(() -> {
			CareMasken.suche(lStorno, DanMultilineTextField.class).setText("Falscher Bewohner");
			CareMasken.knopf(lStorno, "Stornieren").doClick();
			return null;
		});
		assertTrue(CareMasken.warte(() -> {
			try {
				// Polls until the stored report is marked as cancelled; a query error is rethrown
				// as IllegalStateException.
				return berichte(lBewohner).get(0).getStorniert() ? Boolean.TRUE : null;
			} catch (Exception pEx) {
				throw new IllegalStateException(pEx);
			}
		}));

		// Miktionsprotokoll: die Einfuhr im Zeitraum, Druck von Uebersicht und Detail
		BasicPanel lMiktionsprotokoll = CareMasken.im(() -> {
			lController.getBasicPanel().setTabSelected("Ernährung/Ausscheidung");
			BasicPanel lAusscheidung = lController.getBasicPanel().getTabSelected();
			lAusscheidung.setTabSelected("Miktionsprotokoll");
			return lAusscheidung.getTabSelected();
		});
		// die drei Einfuhren, die zwei Miktionen und die Tagessumme
		assertEquals(6, CareMasken.im(() -> ((PflegeDokuMiktionsprotokollPanel) lMiktionsprotokoll).getMiktionTable().getRowCount()));
		CareMasken.klickeSpaeter(CareMasken.im(() -> CareMasken.knopf(lMiktionsprotokoll, "Miktionsprotokoll")));
		vorschauSchliessen();
		// Both the overview and the detail print open a preview, and each one is closed before the
		// next step.
		CareMasken.klickeSpaeter(CareMasken.im(() -> CareMasken.knopf(lMiktionsprotokoll, "Miktionsprotokoll (Detail)")));
		vorschauSchliessen();
	}
}
