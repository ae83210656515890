/*
 * Turns each page of a Pageable into a white RGB image at 150 dpi and places that image on a
 * PDFBox page of the same size in points, so the PDF holds pictures of the pages rather than text.
 * The options choose JPEG at a given quality or lossless encoding. The finished document is
 * written to the caller's stream, which is left open.
 */
package dan.danReport.preview;

import dan.project.reporter.core.util.DanRPrintPDFAsImage;
import dan.shared.DanProgram;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.io.OutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/** Schreibt gedruckte Seiten als PDF: jede Seite als Bild in Druckaufloesung. */
public class DanRPrintPDF {

	private static final double fDPI = 150;

	/** Ob das Programm Druckauftraege als PDF ausgibt; dann entfaellt die Druckerauswahl. */
	public static boolean isPDFPrint() {
		return DanProgram.getActivatedProgram().getReportSettings().isPrintPDF();
	}

	public static void createPDF(Pageable pPages, OutputStream pOut, DanRPrintPDFAsImage pOptions) throws Exception {
		try (PDDocument lDocument = new PDDocument()) {
			// Page formats are in points, 72 per inch; for an A4 width of 595 points this gives
			// ceil(595 * 150 / 72) = 1240 pixels.
			double lScale = fDPI / 72d;
			for (int i = 0; i < pPages.getNumberOfPages(); i++) {
				PageFormat lFormat = pPages.getPageFormat(i);
				BufferedImage lImage = new BufferedImage((int) Math.ceil(lFormat.getWidth() * lScale), (int) Math.ceil(lFormat.getHeight() * lScale),
						BufferedImage.TYPE_INT_RGB);
				Graphics2D lGraphics = lImage.createGraphics();
				// The fill happens before scaling, in pixel coordinates, so the whole image is
				// white under the printed content.
				lGraphics.setColor(Color.WHITE);
				lGraphics.fillRect(0, 0, lImage.getWidth(), lImage.getHeight());
				lGraphics.scale(lScale, lScale);
				pPages.getPrintable(i).print(lGraphics, lFormat, i);
				lGraphics.dispose();

				// The PDF page takes the format's size in points, and the image is stretched to
				// cover it exactly.
				PDPage lPage = new PDPage(new PDRectangle((float) lFormat.getWidth(), (float) lFormat.getHeight()));
				lDocument.addPage(lPage);
				// A null options object or a null JPEG quality gives lossless encoding.
				PDImageXObject lPageImage = (pOptions != null && pOptions.getJPegQuality() != null)
						? JPEGFactory.createFromImage(lDocument, lImage, pOptions.getJPegQuality())
						: LosslessFactory.createFromImage(lDocument, lImage);
				try (PDPageContentStream lContent = new PDPageContentStream(lDocument, lPage)) {
					lContent.drawImage(lPageImage, 0, 0, (float) lFormat.getWidth(), (float) lFormat.getHeight());
				}
			}
			// With zero pages the loop never runs, and a document with no pages is saved.
			lDocument.save(pOut);
		}
	}
}
