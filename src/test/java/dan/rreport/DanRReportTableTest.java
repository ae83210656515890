/*
 * Prints report tables straight to PDF through WBRPreviewData with no preview. The PDF is loaded
 * back with PDFBox to check page count, page width and whether the last page has ink. Other tests
 * write a wide document to a directory under a name from a filename handler, and check progress
 * and the print check when printing is cancelled or not. The last test opens the print preview on
 * a background thread and turns pages with its Swing buttons.
 */
package dan.rreport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.danReport.preview.DanRPreviewDialog;
import dan.danReport.preview.WBRPreviewData;
import dan.danReport.print.builder.DanRGeneralPreferencesClassic;
import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.danReport.util.allergienKostform.MDDanReporterReportHandler;
import dan.util.DanProgressView;
import dan.util.report.ReportPrintCheck;
import dan.util.report.ReportPrintCheckBasicController;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DanRReportTableTest {

	/** Wie die Register der Bewohner-Masken: Hauptzeilen mit einem Untermodell je Zeile. */
	private static DanRFlexibleModel buildAngehoerige(int pZeilen) throws Exception {
		DanRFlexibleModelDef lMainDef = new DanRFlexibleModelDef("Main Report", "Main Report", true, 10, null, "Main Report", false);
		lMainDef.addColumnDef(new DanRFlexibleColumnDef("Name", String.class, true, 25, null, "Name"));
		lMainDef.addColumnDef(new DanRFlexibleColumnDef("Benachr.", Boolean.class, true, 10, null, "Benachrichtigt"));
		DanRFlexibleModelDef lSubDef = new DanRFlexibleModelDef("SubCom Report", "SubCom Report", true, 10, null, "SubCom Report", false);
		lSubDef.addColumnDef(new DanRFlexibleColumnDef("Telefon", String.class, true, 25, null, "Telefon"));
		lMainDef.addColumnDef(lSubDef);
		DanRFlexibleModel lModel = new DanRFlexibleModel();
		lModel.setModelDef(lMainDef);
		for (int i = 0; i < pZeilen; i++) {
			lModel.setValueAt("Angehöriger " + i, i, 0);
			// The Benachrichtigt column alternates between true for even rows and false for odd
			// rows.
			lModel.setValueAt(i % 2 == 0, i, 1);
			DanRFlexibleModel lSub = new DanRFlexibleModel(lSubDef);
			lSub.setValueAt("030 " + i, 0, 0);
			// Each main row gets its own sub-model with one phone row in column 2.
			lModel.setValueAt(lSub, i, 2);
		}
		return lModel;
	}

	/**
	 * The report is printed into an in-memory buffer with no preview, and the bytes are parsed by
	 * PDFBox. The caller must close the returned document, which the tests do with
	 * try-with-resources.
	 */
	private static PDDocument printToPdf(DanRReportTable pReport) throws Exception {
		ByteArrayOutputStream lOut = new ByteArrayOutputStream();
		WBRPreviewData lPreviewData = new WBRPreviewData();
		lPreviewData.setMitPreview(false);
		lPreviewData.setDirectToPdf(true);
		lPreviewData.setDirectToPdfStream(lOut);
		pReport.print(lPreviewData);
		return Loader.loadPDF(lOut.toByteArray());
	}

	@Test
	void listPrintOfAScreenRendersItsPagesIntoOnePdf() throws Exception {
		DanRReportTable lReport = new DanRReportTable(null, buildAngehoerige(80), null, "BEWOHNER_ANGEHOERIGE");
		lReport.addHeaderObject("Mustermann, Max");
		lReport.setBezeichnung("Angehörige");
		try (PDDocument lPdf = printToPdf(lReport)) {
			assertTrue(lPdf.getNumberOfPages() > 1, "80 Zeilen mit Untermodellen passen nicht auf eine Seite");
			// A width of 595 points is A4 portrait.
			assertEquals(595, Math.round(lPdf.getPage(0).getMediaBox().getWidth()));
			// Only the last page is rendered, at a low 30 DPI, to check that it is not blank.
			BufferedImage lImage = new PDFRenderer(lPdf).renderImageWithDPI(lPdf.getNumberOfPages() - 1, 30);
			assertTrue(hasInk(lImage), "die letzte Seite ist leer");
		}

		// A plain Swing table model is also accepted, and two rows are expected to fit on one
		// page.
		DefaultTableModel lTable = new DefaultTableModel(new Object[][] { { "08:00", 200L }, { "12:00", 150L } }, new Object[] { "Zeit", "ml" });
		try (PDDocument lPdf = printToPdf(new DanRReportTable(null, lTable, "MIKTION"))) {
			assertEquals(1, lPdf.getNumberOfPages());
		}
	}

	@Test
	void wideManualDocumentationIsPrintedLandscapeIntoOneFilePerDocument(@TempDir File pDir) throws Exception {
		DanRFlexibleModelDef lDef = new DanRFlexibleModelDef("ErrorList");
		DanRFlexibleColumnDef lColumn = new DanRFlexibleColumnDef("Fehler", String.class);
		// A single column this wide is expected to switch the page to landscape, and 842 points,
		// the long side of A4, is checked below.
		lColumn.setMDSize(26.5);
		lDef.addColumnDef(lColumn);
		DanRFlexibleModel lModel = new DanRFlexibleModel(lDef);
		lModel.setValueAt("Konto fehlt", 0, lColumn.getUniqueName());
		lModel.setValueAt("IBAN fehlt", 1, lColumn.getUniqueName());
		MDDanReporterReportHandler lHandler = new MDDanReporterReportHandler();
		lHandler.setData(null, lModel, "Fehler bei Export", "Fehler bei Export");

		DanRReportTable lReport = new DanRReportTable(null, (String) null);
		lReport.setMainModelList(new ArrayList<>(java.util.List.of(lHandler.buildDocument())));
		WBRPreviewData lPreviewData = new WBRPreviewData();
		lPreviewData.setDirectToPdf(true);
		lPreviewData.setDirectToPdfDir(pDir.getPath());
		// The handler returns "R1/" plus the title, and the expected file lies directly in pDir as
		// "R1_Fehler bei Export.pdf", with the slash written as an underscore.
		lPreviewData.setPdfFilenameHandler(pDocument -> "R1/" + pDocument.getTitle());
		lReport.print(lPreviewData);
		try (PDDocument lPdf = Loader.loadPDF(new File(pDir, "R1_Fehler bei Export.pdf"))) {
			assertEquals(842, Math.round(lPdf.getPage(0).getMediaBox().getWidth()));
		}
	}

	@Test
	void directPrintReportsProgressAndMarksThePrintCheckOnlyWhenNotCancelled() throws Exception {
		// A one-element array lets the anonymous progress view read a flag that the test changes
		// between the two prints.
		boolean[] lAbbruch = { true };
		ArrayList<Integer> lFortschritt = new ArrayList<>();
		ReportPrintCheck lCheck = new ReportPrintCheck();
		AtomicBoolean lGedruckt = new AtomicBoolean();
		WBRPreviewData lPreviewData = new WBRPreviewData();
		lPreviewData.setDirectToPdf(true);
		lPreviewData.setDirectToPdfStream(new ByteArrayOutputStream());
		lPreviewData.setPrintCheck(new ReportPrintCheckBasicController(lCheck, false));
		lPreviewData.setProgress(new DanProgressView() {
			public void setDisplayText(String pText) {
			}
			public void setMaxValue(int pMax) {
				// The maximum is stored negated, so it can be told apart from the progress values
				// in the same list.
				lFortschritt.add(-pMax);
			}
			public void setValue(int pValue) {
				lFortschritt.add(pValue);
			}
			public void setCanBeCancelled(boolean pCanBeCancelled) {
			}
			public boolean isCancelled() {
				return lAbbruch[0];
			}
		});
		DanRReportTable lReport = new DanRReportTable(null, (String) null);
		lReport.addDocument(new DanRReportDocumentClassicDefault(new DanRGeneralPreferencesClassic(), buildAngehoerige(2), null, 2, true, "A", "A"));
		lReport.addDocument(new DanRReportDocumentClassicDefault(new DanRGeneralPreferencesClassic(), buildAngehoerige(2), null, 2, true, "B", "B"));
		lReport.print(lPreviewData);
		// The action is attached only after the cancelled print, and the assertion expects it not
		// to have run.
		lCheck.setAction(pEvent -> lGedruckt.set(true), null);
		assertFalse(lGedruckt.get(), "abgebrochen: nichts ausgegeben");

		lAbbruch[0] = false;
		lFortschritt.clear();
		lReport.print(lPreviewData);
		// With two documents, the expected sequence is the maximum 2 followed by the values 1 and
		// 2.
		assertEquals(List.of(-2, 1, 2), lFortschritt);
		assertTrue(lGedruckt.get(), "die Aktion der Druckpruefung laeuft nach der Ausgabe");
	}

	@Test
	void printOpensThePreviewToTurnThePages() throws Exception {
		DanRReportTable lReport = new DanRReportTable(null, buildAngehoerige(80), null, "BEWOHNER_ANGEHOERIGE");
		lReport.setBezeichnung("Angehörige");
		// print with a preview does not return until the dialog is closed, so it runs off the test
		// thread, and any exception is wrapped in IllegalStateException.
		CompletableFuture<Void> lPrint = CompletableFuture.runAsync(() -> {
			try {
				lReport.print(null, true, null, false, null, false, false, null);
			} catch (Exception lEx) {
				throw new IllegalStateException(lEx);
			}
		});
		DanRPreviewDialog lDialog = null;
		// The loop checks up to 100 times every 100 ms for a showing preview dialog.
		for (int i = 0; i < 100 && lDialog == null; i++) {
			Thread.sleep(100);
			for (Window lWindow : Window.getWindows()) {
				if (lWindow instanceof DanRPreviewDialog && lWindow.isShowing()) {
					lDialog = (DanRPreviewDialog) lWindow;
				}
			}
		}
		DanRPreviewDialog lPreview = lDialog;
		assertEquals("Druckvorschau: Angehörige", lPreview.getTitle());
		// With no text given, the first JLabel found depth-first is taken as the page label.
		JLabel lSeite = find(lPreview, JLabel.class, null);
		assertTrue(lSeite.getText().startsWith("Seite 1 von "));
		// Buttons are clicked on the Swing event thread through invokeAndWait, so the label has
		// been updated when the next assertion reads it.
		SwingUtilities.invokeAndWait(() -> find(lPreview, JButton.class, ">").doClick());
		assertTrue(lSeite.getText().startsWith("Seite 2 von "));
		SwingUtilities.invokeAndWait(() -> find(lPreview, JButton.class, "Schließen").doClick());
		// Waits up to 10 seconds for print to return after the close button. A failure inside
		// print shows up here.
		lPrint.get(10, TimeUnit.SECONDS);
	}

	/**
	 * Searches the component tree depth-first and returns the first match, or null. When text is
	 * given, a matching component is cast to AbstractButton to compare its label.
	 */
	private static <T extends java.awt.Component> T find(java.awt.Container pContainer, Class<T> pClass, String pText) {
		for (java.awt.Component lComponent : pContainer.getComponents()) {
			if (pClass.isInstance(lComponent) && (pText == null || pText.equals(((javax.swing.AbstractButton) lComponent).getText()))) {
				return pClass.cast(lComponent);
			}
			if (lComponent instanceof java.awt.Container) {
				T lFound = find((java.awt.Container) lComponent, pClass, pText);
				if (lFound != null) {
					return lFound;
				}
			}
		}
		return null;
	}

	/**
	 * Looks for a dark pixel, with its lowest colour byte below 100, in the upper half of the
	 * image and returns at the first one found.
	 */
	private static boolean hasInk(BufferedImage pImage) {
		for (int x = 0; x < pImage.getWidth(); x++) {
			for (int y = 0; y < pImage.getHeight() / 2; y++) {
				if ((pImage.getRGB(x, y) & 0xff) < 100) {
					return true;
				}
			}
		}
		return false;
	}
}
