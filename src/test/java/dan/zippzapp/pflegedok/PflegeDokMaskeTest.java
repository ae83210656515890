package dan.zippzapp.pflegedok;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.dialog.BasicInputDialog;
import dan.danReport.preview.DanRPreviewDialog;
import dan.database.QueryDefinition;
import dan.gui.DanMultilineTextField;
import dan.stammdaten.businessObjects.Bericht;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.TrinkplanBilanzierung;
import dan.test.CareMasken;
import dan.util.Uhr;

import java.awt.EventQueue;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/**
 * Die Maske "Pflegedokumentation" aus dem Hauptfenster: das Register Berichte oeffnet den Berichte-Dialog, druckt und
 * storniert einen Eintrag; das Miktionsprotokoll zeigt die Eintraege des Zeitraums und druckt Uebersicht und Detail.
 */
class PflegeDokMaskeTest {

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

	private static ArrayList<Bericht> berichte(Bewohner pBewohner) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Bericht.class);
		lQuery.setWhereClause("BERI_PERSCLIENT_ID = ?", pBewohner);
		return lQuery.executeQuery();
	}

	@Test
	void berichtErfassenDruckenStornierenUndMiktionsprotokoll() throws Exception {
		PflegeDokController lController = CareMasken.oeffne("Pflegedokumentation", PflegeDokController.class);
		Bewohner lBewohner = CareMasken.bewohner("Doku", "Erna");
		TrinkplanBilanzierung lTrinken = new TrinkplanBilanzierung();
		lTrinken.setValue(TrinkplanBilanzierung.TRBI_PERSCLIENT_ID, lBewohner);
		lTrinken.setValue(TrinkplanBilanzierung.TRBI_DATUM, Uhr.getTime().getPreviousDay());
		lTrinken.setValue(TrinkplanBilanzierung.TRBI_EINFUHR, Long.valueOf(250));
		CareMasken.speichere(lTrinken);
		CareMasken.im(() -> {
			lController.reloadAndRequeryMaske(lBewohner.getId());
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
		EventQueue.invokeLater(() -> lController.deleteDetailData(lBericht));
		JDialog lStorno = CareMasken.warte(() -> CareMasken.dialog("Stornieren"));
		CareMasken.im(() -> {
			CareMasken.suche(lStorno, DanMultilineTextField.class).setText("Falscher Bewohner");
			CareMasken.knopf(lStorno, "Stornieren").doClick();
			return null;
		});
		assertTrue(CareMasken.warte(() -> {
			try {
				return berichte(lBewohner).get(0).getStorniert() ? Boolean.TRUE : null;
			} catch (Exception pEx) {
				throw new IllegalStateException(pEx);
			}
		}));

		// Miktionsprotokoll: die Einfuhr im Zeitraum, Druck von Uebersicht und Detail
		BasicPanel lMiktion = CareMasken.im(() -> {
			lController.getBasicPanel().setTabSelected("Ernährung/Ausscheidung");
			BasicPanel lAusscheidung = lController.getBasicPanel().getTabSelected();
			lAusscheidung.setTabSelected("Miktionsprotokoll");
			return lAusscheidung.getTabSelected();
		});
		assertTrue(CareMasken.im(() -> ((PflegeDokuMiktionsprotokollPanel) lMiktion).getMiktionTable().getRowCount()) >= 1);
		CareMasken.klickeSpaeter(CareMasken.im(() -> CareMasken.knopf(lMiktion, "Miktionsprotokoll")));
		vorschauSchliessen();
		CareMasken.klickeSpaeter(CareMasken.im(() -> CareMasken.knopf(lMiktion, "Miktionsprotokoll (Detail)")));
		vorschauSchliessen();
	}
}
