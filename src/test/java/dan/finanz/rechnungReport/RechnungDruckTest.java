package dan.finanz.rechnungReport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dan.controlling.basic.dialog.BasicDialog;
import dan.danReport.preview.DanRPreviewController;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.finanz.FinanzTestDaten;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.Sozialamt;
import dan.stammdaten.businessObjects.SozialamtBeziehung;
import dan.util.DanDate;
import dan.util.KostentraegerArt;

/** Rechnungsdruck wie aus den Masken: direkt als PDF (Dateiname nach den Titelregeln) mit Druckpruefung, die die Rechnungen als gedruckt markiert */
class RechnungDruckTest {

	@TempDir
	static Path sTemp;

	private static DanRPreviewController sController;
	private static Leistung sPflege;

	@BeforeAll
	static void verbinden() throws Exception {
		FinanzTestDaten.connect();
		sController = new DanRPreviewController(ResourceBundle.getBundle("dan.resources.danReport"));
		sPflege = FinanzTestDaten.leistung("P01", "Pflegeleistung", FinanzTestDaten.sachkonto(8400));
	}

	/** Eine Rechnung an das Sozialamt (Aktenzeichen AZ-<Nachname>) fuer den Bewohner pNachname */
	static Rechnung sozialamtRechnung(String pNachname) throws Exception {
		Bewohner lBewohner = FinanzTestDaten.bewohner(pNachname, 20000L);
		Sozialamt lAmt = FinanzTestDaten.kostentraeger(new Sozialamt(), "Sozialamt " + pNachname, 20001L, new SozialamtBeziehung(),
				KostentraegerArt.createSozialhilfeKostentraegerArt(), lBewohner, "AZ-" + pNachname);
		return FinanzTestDaten.rechnung(lBewohner, lAmt, KostentraegerArt.createSozialhilfeKostentraegerArt(), new DanDate(31, 1, 2024), "50.00", sPflege);
	}

	/** Klickt im naechsten sichtbaren Dialog, der pDialog erfuellt, den Knopf mit dem Text pKnopf (in einem eigenen Thread) */
	static Thread klicke(Predicate<JDialog> pDialog, String pKnopf) {
		Thread lThread = new Thread(() -> {
			try {
				for (int i = 0; i < 600; i++) {
					for (Window lWindow : Window.getWindows()) {
						if (lWindow instanceof JDialog && lWindow.isShowing() && pDialog.test((JDialog) lWindow)) {
							AbstractButton lKnopf = knopf((JDialog) lWindow, pKnopf);
							if (lKnopf != null) {
								SwingUtilities.invokeAndWait(lKnopf::doClick);
								return;
							}
						}
					}
					Thread.sleep(100);
				}
			} catch (Exception pEx) {
				throw new IllegalStateException(pEx);
			}
		});
		lThread.start();
		return lThread;
	}

	static AbstractButton knopf(Container pContainer, String pText) {
		for (Component lComponent : pContainer.getComponents()) {
			if (lComponent instanceof AbstractButton && pText.equals(((AbstractButton) lComponent).getText())) {
				return (AbstractButton) lComponent;
			}
			if (lComponent instanceof Container) {
				AbstractButton lKnopf = knopf((Container) lComponent, pText);
				if (lKnopf != null) {
					return lKnopf;
				}
			}
		}
		return null;
	}

	/** Der Dialog, aus dem gedruckt wird: er wird nach dem Markieren neu angezeigt */
	private static class Dialog extends BasicDialog {
		int iAktualisiert;

		Dialog() {
			super(null, sController, "Rechnungen");
		}

		@Override
		public BusinessObject getCurrentBusinessObject() {
			return null;
		}

		@Override
		public BusinessObject getSaveBusinessObject() {
			return null;
		}

		@Override
		public ArrayList<? extends BusinessObject> getSaveDetailDataList() {
			return null;
		}

		@Override
		public void updatePanelData() {
			iAktualisiert++;
		}

		@Override
		public String requestFieldFocus(DanFieldValidationException pEx) {
			return null;
		}
	}

	@Test
	void direktAlsPdfUndAlsGedrucktMarkiert() throws Exception {
		Rechnung lRechnung = sozialamtRechnung("Pdfdruck");
		File lVerzeichnis = sTemp.toFile();
		Dialog lDialog = new Dialog();
		Thread lFrage = klicke(pDialog -> "Druckprüfung".equals(pDialog.getTitle()), UIManager.getString("OptionPane.yesButtonText"));

		RechnungReport2.printRechnungen(sController, lDialog, new ArrayList<>(List.of(lRechnung)), false, null, null, false, false, true,
				lVerzeichnis.getPath(), null, false, null, null, true);
		lFrage.join();

		assertEquals(List.of("R" + lRechnung.getNummer() + "_Pdfdruck_Erna.pdf"), List.of(lVerzeichnis.list()));
		assertNotNull(((Rechnung) BusinessObjectUtil.getBusinessObject(lRechnung.getId(), Rechnung.class)).getGedrucktAm());
		assertEquals(1, lDialog.iAktualisiert);
	}
}
