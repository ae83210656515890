/*
 * Drives invoice printing the way the screens do. It prints directly to PDF, builds a customized
 * document title, runs the preview's XRechnung export from the invoice history, and checks how
 * reversals are matched in a collective invoice. The printing calls open modal dialogs that block
 * the calling thread. Each test therefore starts a helper thread (benutzer) that polls for the
 * expected dialog (warte), locates components by depth-first search (finde) and clicks them on the
 * event thread (klicke). Any failure on that helper thread is stored in an array, which the test
 * asserts to be null after joining.
 */
package dan.finanz.rechnungReport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dan.controlling.basic.dialog.BasicDialog;
import dan.danReport.preview.DanRPreviewController;
import dan.danReport.preview.DanRPreviewDialog;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.finanz.FinanzTestDaten;
import dan.finanz.abrechnung.dialogs.AbrechnungHistorieDialog;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.Sozialamt;
import dan.stammdaten.businessObjects.SozialamtBeziehung;
import dan.util.DanDate;
import dan.util.KostentraegerArt;

/** Rechnungsdruck wie aus den Masken: direkt als PDF (Dateiname nach den Titelregeln) mit Druckpruefung, die die Rechnungen als gedruckt markiert */
class RechnungDruckTest {

	/**
	 * Static temp directory shared by all tests in the class; each test uses its own file names or
	 * subdirectory within it.
	 */
	@TempDir
	static Path sTemp;

	private static DanRPreviewController sController;
	private static Leistung sPflege;

	@BeforeAll
	static void verbinden() throws Exception {
		FinanzTestDaten.connect();
		// A single preview controller, created once from the report resource bundle, serves the
		// print dialog and the PDF printing.
		sController = new DanRPreviewController(ResourceBundle.getBundle("dan.resources.danReport"));
		sPflege = FinanzTestDaten.leistung("P01", "Pflegeleistung", FinanzTestDaten.sachkonto(8400));
	}

	/** Eine Rechnung an das Sozialamt (Aktenzeichen AZ-<Nachname>) fuer den Bewohner pNachname */
	static Rechnung sozialamtRechnung(String pNachname) throws Exception {
		// Debtor numbers are fixed, so every call uses 20000 for the resident and 20001 for the
		// welfare office, whatever the surname.
		Bewohner lBewohner = FinanzTestDaten.bewohner(pNachname, 20000L);
		Sozialamt lAmt = FinanzTestDaten.kostentraeger(new Sozialamt(), "Sozialamt " + pNachname, 20001L, new SozialamtBeziehung(),
				KostentraegerArt.createSozialhilfeKostentraegerArt(), lBewohner, "AZ-" + pNachname);
		return FinanzTestDaten.rechnung(lBewohner, lAmt, KostentraegerArt.createSozialhilfeKostentraegerArt(), new DanDate(31, 1, 2024), "50.00", sPflege);
	}

	/** Der naechste sichtbare Dialog, der pDialog erfuellt (bis 60 s) */
	static JDialog warte(Predicate<JDialog> pDialog) throws InterruptedException {
		// Polls 600 times with 100 ms sleeps, about 60 s, scanning all windows each round and
		// returning the first showing JDialog that passes the predicate.
		for (int i = 0; i < 600; i++) {
			for (Window lWindow : Window.getWindows()) {
				if (lWindow instanceof JDialog && lWindow.isShowing() && pDialog.test((JDialog) lWindow)) {
					return (JDialog) lWindow;
				}
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("Kein Dialog erschienen");
	}

	/** Klickt (auf dem EDT, ohne zu warten) den Knopf mit dem Text pText im Dialog */
	static void klicke(JDialog pDialog, String pText) {
		// If no button carries that text, finde returns null and the method reference below
		// throws, which then lands in the helper thread's error slot.
		AbstractButton lKnopf = finde(pDialog, AbstractButton.class, pKnopf -> pText.equals(pKnopf.getText()));
		// invokeLater keeps the helper thread from blocking when the click itself opens another
		// modal dialog.
		SwingUtilities.invokeLater(lKnopf::doClick);
	}

	/** Ein Thread, der die Benutzerschritte ausfuehrt (die Dialoge sind modal); ein Fehler steht danach in pFehler */
	static Thread benutzer(Schritte pSchritte, Throwable[] pFehler) {
		// The steps run off the calling thread because printing and preview block it while their
		// modal dialogs are open. A Throwable is caught into pFehler[0] because the lambda cannot
		// rethrow it to the test.
		Thread lThread = new Thread(() -> {
			try {
				pSchritte.run();
			} catch (Throwable pEx) {
				pFehler[0] = pEx;
			}
		});
		lThread.start();
		return lThread;
	}

	interface Schritte {
		void run() throws Exception;
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T finde(Container pContainer, Class<T> pKlasse, Predicate<T> pPasst) {
		// Each component is tested before its children are searched, so the first match in
		// depth-first order wins, and null means none was found.
		for (Component lComponent : pContainer.getComponents()) {
			if (pKlasse.isInstance(lComponent) && pPasst.test((T) lComponent)) {
				return (T) lComponent;
			}
			if (lComponent instanceof Container) {
				T lGefunden = finde((Container) lComponent, pKlasse, pPasst);
				if (lGefunden != null) {
					return lGefunden;
				}
			}
		}
		return null;
	}

	/** Der Dialog, aus dem gedruckt wird: er wird nach dem Markieren neu angezeigt */
	private static class Dialog extends BasicDialog {
		/**
		 * Counts calls to updatePanelData, so the test can check that marking invoices as printed
		 * refreshes the dialog exactly once.
		 */
		int iAktualisiert;

		Dialog() {
			// The dialog has no owner window and uses the shared preview controller.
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
		Throwable[] lFehler = new Throwable[1];
		// The helper thread waits for the print-check dialog and answers with the look-and-feel's
		// localized Yes text, so the match does not depend on the UI language.
		Thread lBenutzer = benutzer(() -> klicke(warte(pDialog -> "Druckprüfung".equals(pDialog.getTitle())), UIManager.getString("OptionPane.yesButtonText")),
				lFehler);

		// Prints the single invoice straight to PDF in the temp directory. This call returns only
		// after the print-check dialog has been answered.
		RechnungReport2.printRechnungen(sController, lDialog, new ArrayList<>(List.of(lRechnung)), false, null, null, false, false, true,
				lVerzeichnis.getPath(), null, false, null, null, true);
		// The helper thread is joined before its error slot is read, so an exception thrown there
		// is not missed.
		lBenutzer.join();
		assertEquals(null, lFehler[0]);

		// Exactly one file is expected in the directory, named after the rule for direct PDF
		// printing.
		assertEquals(List.of("R" + lRechnung.getNummer() + "_Pdfdruck_Erna.pdf"), List.of(lVerzeichnis.list()));
		assertNotNull(((Rechnung) BusinessObjectUtil.getBusinessObject(lRechnung.getId(), Rechnung.class)).getGedrucktAm());
		assertEquals(1, lDialog.iAktualisiert);
	}

	/** Die Titelregel des Kunden 172189 (Dateiname beim Druck direkt als PDF): Nummer auf 15 Stellen, Bewohner mit Geburtsdatum, ID der Rechnung */
	@Test
	void titelregel172189() throws Exception {
		Rechnung lRechnung = sozialamtRechnung("Titel");
		// The positions are loaded before the model is built, so the title rule works on a fully
		// loaded invoice.
		lRechnung.setRechnungsPositionen(RechnungsPosition.queryPositionenFuerRechnungsReport(lRechnung.getId()));
		RechnungRModel lModel = new RechnungRModel(RechnungRModel.getModelDefinition(), lRechnung, false, false, new RechnungQueryCache(null));

		// %015d pads the invoice number to 15 digits (42 becomes 000000000000042), and the invoice
		// ID is appended at the end.
		assertEquals(String.format("RE_%015d_Rechnung_Titel_Erna_03041935_%d", lRechnung.getNummer(), lRechnung.getId()),
				new WBRechnungReportDocumentTitleCustomized172189().getTitle(lModel, null));
	}

	/**
	 * Vorschau einer Sozialamt-Rechnung (aus der Rechnungshistorie) mit XRECHNUNG_NUTZEN: der Knopf XRechnung schreibt die XML-Datei (benannt nach
	 * Empfaenger und Bewohner) in das Verzeichnis XRECHNUNG_PATH, Kaeuferreferenz ist das Aktenzeichen, die Menge in der Einheit der Leistung, der
	 * Verkaeufer mit Kennung, Anschrift und Kontakt aus der Adresse des Mandanten, Zahlung auf seine IBAN; Schliessen fragt nichts
	 */
	@Test
	void vorschauMitXRechnung() throws Exception {
		// Both parameters are set before the invoice exists and the preview opens, so the
		// XRechnung button is enabled and the file goes to this directory.
		FinanzTestDaten.parameter("XRECHNUNG_NUTZEN", "1");
		File lVerzeichnis = sTemp.resolve("xrechnung").toFile();
		lVerzeichnis.mkdirs();
		FinanzTestDaten.parameter("XRECHNUNG_PATH", lVerzeichnis.getPath());
		FinanzTestDaten.mandantAdresse(null);
		Rechnung lRechnung = sozialamtRechnung("Xrechnung");
		Throwable[] lFehler = new Throwable[1];
		Thread lBenutzer = benutzer(() -> {
			JDialog lVorschau = warte(pDialog -> pDialog instanceof DanRPreviewDialog);
			assertTrue(finde(lVorschau, AbstractButton.class, pKnopf -> "XRechnung".equals(pKnopf.getText())).isEnabled());
			klicke(lVorschau, "XRechnung");
			// Waits for any dialog that contains a JFileChooser and approves it unchanged, taking
			// the suggested file name and directory.
			JFileChooser lAuswahl = finde(warte(pDialog -> finde(pDialog, JFileChooser.class, pChooser -> true) != null), JFileChooser.class, pChooser -> true);
			SwingUtilities.invokeLater(lAuswahl::approveSelection);
			// Confirms the saved-message dialog, found by its label text, with the localized OK
			// text.
			klicke(warte(pDialog -> finde(pDialog, JLabel.class, pText -> String.valueOf(pText.getText()).startsWith("Die XRechnung wurde gespeichert")) != null),
					UIManager.getString("OptionPane.okButtonText"));
			klicke(lVorschau, "Schließen");
			// Closing must not ask anything, so after a short pause the preview is expected to be
			// gone.
			Thread.sleep(2000);
			assertFalse(lVorschau.isShowing());
		}, lFehler);

		// aus der Rechnungshistorie des Bewohners: Rechnung markieren, "Drucken"
		AbrechnungHistorieDialog lHistorie = new AbrechnungHistorieDialog(new DanRPreviewController(ResourceBundle.getBundle("dan.resources.danReport")) {
			@Override
			public BusinessObject getCurrentBusinessObject() {
				return lRechnung.getBewohnerNICHTSammelrechnung();
			}
		});
		// Loading the history and selecting the first row happen on the event thread, as Swing
		// requires.
		SwingUtilities.invokeAndWait(() -> {
			lHistorie.updatePanelData();
			finde(lHistorie.getDialog(), JTable.class, pTabelle -> true).setRowSelectionInterval(0, 0);
		});
		// The click is queued, so this thread goes on to join while the helper thread handles the
		// preview and its dialogs.
		klicke(lHistorie.getDialog(), "Drucken");
		lBenutzer.join();
		assertEquals(null, lFehler[0]);

		File[] lXml = lVerzeichnis.listFiles();
		assertEquals(List.of("R" + lRechnung.getNummer() + "_Sozialamt Xrechnung_Xrechnung_Erna.xml"), List.of(lVerzeichnis.list()));
		String lInhalt = new String(java.nio.file.Files.readAllBytes(lXml[0].toPath()), java.nio.charset.StandardCharsets.UTF_8);
		// The document ID is the invoice type followed directly by its number.
		assertTrue(lInhalt.contains("<cbc:ID>" + lRechnung.getArt() + lRechnung.getNummer() + "</cbc:ID>"), lInhalt);
		assertTrue(lInhalt.contains("<cbc:BuyerReference>AZ-Xrechnung</cbc:BuyerReference>"), lInhalt);
		assertTrue(lInhalt.contains("<cbc:PayableAmount currencyID=\"EUR\">1500.00</cbc:PayableAmount>"), lInhalt);
		// A quantity of 30 with unit code DAY fits the payable 1500.00 at 50.00 per day.
		assertTrue(lInhalt.contains("<cbc:InvoicedQuantity unitCode=\"DAY\">30</cbc:InvoicedQuantity>"), lInhalt);
		// The supplier part is cut between the supplier and customer party tags. Whitespace
		// between tags is removed so the check ignores XML indentation.
		String lVerkaeufer = lInhalt.substring(lInhalt.indexOf("<cac:AccountingSupplierParty>"), lInhalt.indexOf("<cac:AccountingCustomerParty>")).replaceAll(">\\s+<", "><");
		assertTrue(lVerkaeufer.contains("<cac:PartyIdentification><cbc:ID>260512345</cbc:ID></cac:PartyIdentification><cac:PostalAddress><cbc:StreetName>Lindenweg 3"
				+ "</cbc:StreetName><cbc:CityName>Dortmund</cbc:CityName><cbc:PostalZone>44269</cbc:PostalZone>"), lVerkaeufer);
		assertTrue(lVerkaeufer.contains("<cac:Contact><cbc:Name>Mandant 1</cbc:Name><cbc:Telephone>0231 123450</cbc:Telephone>"
				+ "<cbc:ElectronicMail>verwaltung@sonnenblick.de</cbc:ElectronicMail></cac:Contact>"), lVerkaeufer);
		String lZahlung = lInhalt.substring(lInhalt.indexOf("<cac:PaymentMeans>"), lInhalt.indexOf("<cac:TaxTotal>")).replaceAll(">\\s+<", "><");
		// Payment means code 58 is the UN/CEFACT code for a SEPA credit transfer; payment terms
		// must follow directly after it.
		assertEquals("<cac:PaymentMeans><cbc:PaymentMeansCode>58</cbc:PaymentMeansCode><cac:PayeeFinancialAccount><cbc:ID>DE02120300000000202051</cbc:ID>"
				+ "</cac:PayeeFinancialAccount></cac:PaymentMeans><cac:PaymentTerms><cbc:Note>Zahlbar sofort</cbc:Note></cac:PaymentTerms>", lZahlung.trim());
	}

	/** Sammelrechnung (CustomID5182): zum Storno einer Position passen nur Positionen desselben Bewohners, nicht die gleiche Leistung eines anderen */
	@Test
	void stornoNurGegenPositionDesselbenBewohners() {
		// A and B share the same service and amount but belong to different residents; only the
		// reversal of A is tested.
		RechnungsPosition lPositionA = position(new Bewohner(1L), "100.00", null);
		RechnungsPosition lPositionB = position(new Bewohner(2L), "100.00", null);
		RechnungsPosition lStornoA = position(lPositionA.getBewohner(), "-100.00", lPositionA);

		// Only A may match: B has the same service but another resident, and the reversal itself
		// is not returned.
		assertEquals(List.of(lPositionA), RechnungRModel.findeUebereinstimmendePositionen(List.of(lPositionB, lPositionA, lStornoA), lStornoA));
	}

	/** Eine Position (nicht gespeichert) der Leistung sPflege im Januar 2024 fuer pBewohner, die (ohne null) pStornoVon storniert */
	static RechnungsPosition position(Bewohner pBewohner, String pBetrag, RechnungsPosition pStornoVon) {
		// The position is never saved, so this test needs no database rows, only sPflege from the
		// setup.
		RechnungsPosition lPosition = new RechnungsPosition();
		lPosition.setValue(RechnungsPosition.REPO_PERSCLIENT_ID, pBewohner);
		lPosition.setValue(RechnungsPosition.REPO_LEIS_ID, sPflege);
		// null means the position reverses nothing.
		lPosition.setValue(RechnungsPosition.REPO_STORNO_VON_ID, pStornoVon);
		lPosition.setGueltigVon(new DanDate(1, 1, 2024));
		lPosition.setGesamtSumme(FinanzTestDaten.euro(pBetrag));
		return lPosition;
	}
}
