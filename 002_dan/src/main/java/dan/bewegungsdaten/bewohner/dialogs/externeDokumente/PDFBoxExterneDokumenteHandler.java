package dan.bewegungsdaten.bewohner.dialogs.externeDokumente;

import java.awt.print.Printable;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.printing.PDFPageable;

import dan.danReport.print.builder.DanRGeneralPreferencesClassic;
import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.project.reporter.core.data.DanRDocumentData;
import dan.project.reporter.core.definition.DanRDocumentDef;
import dan.project.reporter.core.page.DanRBook;

/** Macht ein externes PDF-Dokument (mit PDFBox) zu einem Report-Dokument, das mitgedruckt werden kann. */
public class PDFBoxExterneDokumenteHandler {

	/** Ein Report-Dokument mit den Seiten des PDFs pPDF */
	public DanRReportDocumentClassicDefault buildBinaerDocument(byte[] pPDF, String pName) {
		return new DanRReportDocumentClassicDefault(new DanRGeneralPreferencesClassic(), null, null, 2, true, pName, pName) {
			@Override
			public DanRBook buildBook() throws Exception {
				// The PDF is parsed again from the bytes each time the book is built.
				PDFPageable lPageable = new PDFPageable(Loader.loadPDF(pPDF));
				DanRDocumentData lData = new DanRDocumentData(new DanRDocumentDef(pName, null));
				DanRBook lBook = new DanRBook();
				for (int i = 0; i < lPageable.getNumberOfPages(); i++) {
					// Effectively final copy of the loop index, for the lambda below. The PDF page
					// is addressed by this index, not by the book's pIndex.
					int lSeite = i;
					Printable lPrintable = lPageable.getPrintable(i);
					// das Buch zaehlt seine Seiten durch, das PDF hat eigene Seitennummern
					lBook.addPage(lPageable.getPageFormat(i), (pGraphics, pFormat, pIndex) -> lPrintable.print(pGraphics, pFormat, lSeite), lData);
				}
				return lBook;
			}
		};
	}
}
