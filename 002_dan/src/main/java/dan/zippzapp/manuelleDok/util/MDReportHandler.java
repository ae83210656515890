package dan.zippzapp.manuelleDok.util;

import java.io.FileOutputStream;
import java.io.OutputStream;

import dan.application.Application;
import dan.danReport.preview.WBRPreviewData;
import dan.project.reporter.core.util.DanRReportDocument;
import dan.rreport.DanRReportTable;
import dan.stammdaten.businessObjects.Bewohner;

/**
 * Druckt ein Dokument der manuellen Dokumentation fuer einen Bewohner (oder ohne): in der Vorschau,
 * nach den Vorgaben des Aufrufers (WBRPreviewData) oder direkt in eine PDF-Datei.
 */
public class MDReportHandler {

	private final Bewohner iBewohner;
	private String iPdfDatei;

	public MDReportHandler(Bewohner pBewohner) {
		iBewohner = pBewohner;
	}

	/** Drucke ohne Vorschau in diese PDF-Datei */
	public void setDirektToPdfOutputStream(String pPdfDatei) {
		iPdfDatei = pPdfDatei;
	}

	/**
	 * Without a PDF file the document opens in the preview. With one, there is no preview and the
	 * output goes to that file, which try-with-resources closes after printing, even when print
	 * throws.
	 */
	public void print(DanRReportDocument pDocument) throws Exception {
		WBRPreviewData lPreviewData = new WBRPreviewData();
		if (iPdfDatei == null) {
			lPreviewData.setMitPreview(true);
			print(pDocument, lPreviewData);
			return;
		}
		try (OutputStream lOut = new FileOutputStream(iPdfDatei)) {
			lPreviewData.setMitPreview(false);
			lPreviewData.setDirectToPdf(true);
			lPreviewData.setDirectToPdfStream(lOut);
			print(pDocument, lPreviewData);
		}
	}

	public void print(DanRReportDocument pDocument, WBRPreviewData pPreviewData) throws Exception {
		// Without a running Application the report is built with a null owner.
		DanRReportTable lReport = new DanRReportTable(Application.isInstance() ? Application.getInstance().getOwner() : null, (String) null);
		lReport.addDocument(pDocument);
		// The report gets a Bewohner only when one was given. The document is also printed without
		// one.
		if (iBewohner != null) {
			lReport.setBewohner(iBewohner);
		}
		lReport.setBezeichnung(pDocument.getTitle());
		lReport.print(pPreviewData);
	}
}
