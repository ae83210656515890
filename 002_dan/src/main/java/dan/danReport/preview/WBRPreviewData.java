package dan.danReport.preview;

import dan.project.reporter.core.util.DanRPrintPDFAsImage;
import dan.project.reporter.core.util.DanRReportDocument;
import dan.shared.DanProgramGarbageCollectHandler;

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

	private boolean iMitPreview = true;
	private boolean iDirectToPdf;
	private String iDirectToPdfDir;
	private OutputStream iDirectToPdfStream;
	private boolean iDirectWithProgress = true;
	private boolean iSkipProgress;
	private PrinterJob iPreviewPrinterJob;
	private final DanRPrintPDFAsImage iPdfOptions = new DanRPrintPDFAsImage();
	private PdfFilenameHandler iPdfFilenameHandler;
	private DanProgramGarbageCollectHandler.TYPE iMemoryCheckType;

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
}
