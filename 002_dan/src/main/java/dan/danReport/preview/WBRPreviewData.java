package dan.danReport.preview;

import dan.gui.DanButton;
import dan.gui.comboBox.DanComboBox2;
import dan.project.reporter.core.data.DanRDocumentData;
import dan.project.reporter.core.util.DanRPrintPDFAsImage;
import dan.project.reporter.core.util.DanRReportDocument;
import dan.shared.DanProgramGarbageCollectHandler;
import dan.util.DanProgressView;
import dan.util.report.ReportPrintCheckBasicController;

import java.awt.print.PrinterJob;
import java.io.OutputStream;

/**
 * Wie ein Report ausgegeben wird: in die Vorschau (Standard), direkt an den Drucker oder direkt
 * als PDF in einen Stream oder je Dokument als Datei in ein Verzeichnis.
 */
public class WBRPreviewData {

	/** Liefert den Dateinamen (ohne ".pdf") eines Dokuments bei der Ausgabe in ein Verzeichnis. */
	public interface PdfFilenameHandler {
		String getPdfFilename(DanRReportDocument pDocument);
	}

	/** Stellt Knopf und Versionsauswahl der XRechnung fuer das angezeigte Dokument der Vorschau ein. */
	public interface XRechnungButtonHandler {
		void handle(DanButton pButton, DanComboBox2 pCbxVersion, DanRDocumentData pDokData, DanRPreviewController pController);
	}

	/**
	 * By default the report goes to the preview.
	 */
	private boolean iMitPreview = true;
	/**
	 * This class does not check that a directory or stream goes with this flag.
	 */
	private boolean iDirectToPdf;
	private String iDirectToPdfDir;
	private OutputStream iDirectToPdfStream;
	private boolean iDirectWithProgress = true;
	private boolean iSkipProgress;
	private PrinterJob iPreviewPrinterJob;
	/**
	 * This field is final, so callers change the PDF options on the returned object rather than
	 * replacing it.
	 */
	private final DanRPrintPDFAsImage iPdfOptions = new DanRPrintPDFAsImage();
	private PdfFilenameHandler iPdfFilenameHandler;
	private DanProgramGarbageCollectHandler.TYPE iMemoryCheckType;
	private DanProgressView iProgress;
	private XRechnungButtonHandler iXRechnungButtonHandler;
	private ReportPrintCheckBasicController iPrintCheck;

	public boolean isMitPreview() {
		return iMitPreview;
	}

	public void setMitPreview(boolean pMitPreview) {
		iMitPreview = pMitPreview;
	}

	public boolean isDirectToPdf() {
		return iDirectToPdf;
	}

	public void setDirectToPdf(boolean pDirectToPdf) {
		iDirectToPdf = pDirectToPdf;
	}

	public String getDirectToPdfDir() {
		return iDirectToPdfDir;
	}

	public void setDirectToPdfDir(String pDirectToPdfDir) {
		iDirectToPdfDir = pDirectToPdfDir;
	}

	public OutputStream getDirectToPdfStream() {
		return iDirectToPdfStream;
	}

	public void setDirectToPdfStream(OutputStream pDirectToPdfStream) {
		iDirectToPdfStream = pDirectToPdfStream;
	}

	/** Ob waehrend des Aufbaus der Seiten der Warte-Cursor gezeigt wird. */
	public boolean isWithProgress() {
		// The wait cursor shows only when direct progress is on and progress is not skipped;
		// either flag alone switches it off.
		return iDirectWithProgress && !iSkipProgress;
	}

	public void setDirectWithProgress(boolean pDirectWithProgress) {
		iDirectWithProgress = pDirectWithProgress;
	}

	public void setSkipProgress(boolean pSkipProgress) {
		iSkipProgress = pSkipProgress;
	}

	/** Der schon gewaehlte Drucker; null: der Druckdialog fragt. */
	public PrinterJob getPreviewPrinterJob() {
		return iPreviewPrinterJob;
	}

	public void setPreviewPrinterJob(PrinterJob pPreviewPrinterJob) {
		iPreviewPrinterJob = pPreviewPrinterJob;
	}

	public DanRPrintPDFAsImage getPdfOptions() {
		return iPdfOptions;
	}

	public PdfFilenameHandler getPdfFilenameHandler() {
		return iPdfFilenameHandler;
	}

	public void setPdfFilenameHandler(PdfFilenameHandler pPdfFilenameHandler) {
		iPdfFilenameHandler = pPdfFilenameHandler;
	}

	/** Art der Speicherpruefung vor jedem Dokument; null: keine. */
	public DanProgramGarbageCollectHandler.TYPE getMemoryCheckType() {
		return iMemoryCheckType;
	}

	public void setMemoryCheckType(DanProgramGarbageCollectHandler.TYPE pMemoryCheckType) {
		iMemoryCheckType = pMemoryCheckType;
	}

	/** Zeigt je aufgebautem Dokument den Fortschritt; null: keine Anzeige. */
	public DanProgressView getProgress() {
		return iProgress;
	}

	public void setProgress(DanProgressView pProgress) {
		iProgress = pProgress;
	}

	public XRechnungButtonHandler getXRechnungButtonHandler() {
		return iXRechnungButtonHandler;
	}

	public void setXRechnungButtonHandler(XRechnungButtonHandler pXRechnungButtonHandler) {
		iXRechnungButtonHandler = pXRechnungButtonHandler;
	}

	/** Erfaehrt, wenn der Report gedruckt oder als PDF ausgegeben wurde; null: keine Druckpruefung. */
	public ReportPrintCheckBasicController getPrintCheck() {
		return iPrintCheck;
	}

	public void setPrintCheck(ReportPrintCheckBasicController pPrintCheck) {
		iPrintCheck = pPrintCheck;
	}
}
