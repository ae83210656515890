package dan.rreport;

import dan.danReport.preview.DanRPreviewDialog;
import dan.danReport.preview.DanRPrintPDF;
import dan.danReport.preview.WBRPreviewData;
import dan.danReport.print.builder.DanRGeneralPreferencesClassic;
import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.core.model.DanRModelDef;
import dan.project.reporter.core.model.implementation.DanRColumnDefDefault;
import dan.project.reporter.core.model.implementation.DanRModelDefDefault;
import dan.project.reporter.core.page.DanRBook;
import dan.project.reporter.core.util.DanRReportDocument;
import dan.shared.DanProgram;
import dan.util.DanProgressView;

import java.awt.Cursor;
import java.awt.Window;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.swing.table.TableModel;

/**
 * Druckt Reports: die Liste einer Maske, ein Modell oder fertige Report-Dokumente, ueber die
 * Vorschau, direkt an den Drucker oder als PDF.
 */
public class DanRReportTable {

	private final Window iWindow;
	private final ArrayList<DanRReportDocument> iDocuments = new ArrayList<DanRReportDocument>();
	private final ArrayList<Object> iHeaderObjects = new ArrayList<Object>();
	private Object iBewohner;
	private String iBezeichnung;

	/** Fuer Dokumente, die spaeter mit addDocument oder setMainModelList kommen. */
	public DanRReportTable(Window pWindow, String pExternalReportPath) {
		iWindow = pWindow;
	}

	/** Ein Modell mit Kopfmodell nach der Vorlage pReportName. */
	public DanRReportTable(Window pWindow, DanRModel pMainModel, DanRModel pHeaderModel, String pReportName) {
		iWindow = pWindow;
		iDocuments.add(new DanRReportDocumentClassicDefault(new DanRGeneralPreferencesClassic(), pMainModel, pHeaderModel, 2, true, pReportName,
				null));
	}

	/** Die Zeilen und Spalten einer Tabelle einer Maske. */
	public DanRReportTable(Window pWindow, TableModel pTableModel, String pTableName) {
		// The column definitions are fixed here. Rows and values are read from pTableModel each
		// time they are asked for.
		this(pWindow, new TableModelRModel(pTableModel, pTableName), null, pTableName);
	}

	public void addDocument(DanRReportDocument pDocument) {
		iDocuments.add(pDocument);
	}

	public void setMainModelList(ArrayList<? extends DanRReportDocument> pDocuments) {
		iDocuments.clear();
		iDocuments.addAll(pDocuments);
	}

	/** Ein Objekt, dessen Text als Kopfzeile unter dem Titel steht, z.B. der Bewohner. */
	public void addHeaderObject(Object pObject) {
		iHeaderObjects.add(pObject);
	}

	/** Der Bewohner, fuer den gedruckt wird; er steht im Fuss jeder Seite. */
	public void setBewohner(Object pBewohner) {
		iBewohner = pBewohner;
	}

	/** Titel der Dokumente, die keinen eigenen haben, und der Vorschau. */
	public void setBezeichnung(String pBezeichnung) {
		iBezeichnung = pBezeichnung;
	}

	/**
	 * @param pTitle, pQuestion Frage beim Schliessen der Vorschau nach ungespeicherten Aenderungen; in der Vorschau laesst
	 *            sich nichts aendern, sie fragt daher nie und die Frage wird nicht ausgewertet
	 */
	public void setSaveQuestion(String pTitle, String pQuestion) {
	}

	/**
	 * @param pShowReportFrame mit Vorschau
	 * @param pShowPrintDialog ohne Vorschau: erst den Druckdialog zeigen
	 * @param pSender, pAction, pIsExcel, pExcelParam, pFlag, pParam werden von allen Aufrufern mit
	 *            null bzw. false belegt und nicht ausgewertet
	 */
	public void print(Object pSender, boolean pShowReportFrame, Object pAction, boolean pIsExcel, Object pExcelParam,
			boolean pShowPrintDialog, boolean pFlag, Object pParam) throws Exception {
		WBRPreviewData lPreviewData = new WBRPreviewData();
		lPreviewData.setMitPreview(pShowReportFrame);
		// Without preview and without a print dialog, a ready job makes the second print go
		// straight to the default printer. With a dialog the job stays null, so that print asks
		// first.
		if (!pShowReportFrame && !pShowPrintDialog) {
			lPreviewData.setPreviewPrinterJob(PrinterJob.getPrinterJob());
		}
		print(lPreviewData);
	}

	public void print(WBRPreviewData pPreviewData) throws Exception {
		// lBooks holds each document's own book, at the same index as iDocuments; the per-document
		// PDF files depend on that. lBook joins them all for the preview, the printer or a single
		// PDF stream.
		ArrayList<DanRBook> lBooks = new ArrayList<DanRBook>();
		DanRBook lBook = new DanRBook();
		// The wait cursor needs both a progress request and a window. The finally block resets it
		// even on cancel or on an exception.
		boolean lWaitCursor = pPreviewData.isWithProgress() && iWindow != null;
		if (lWaitCursor) {
			iWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		DanProgressView lProgress = pPreviewData.getProgress();
		if (lProgress != null) {
			// Progress counts documents; the value is the number of the document being built, 1 to
			// size.
			lProgress.setMaxValue(iDocuments.size());
		}
		try {
			for (DanRReportDocument lDocument : iDocuments) {
				if (lProgress != null) {
					if (lProgress.isCancelled()) {
						// A cancel returns before any output, and the print check does not run.
						return;
					}
					lProgress.setValue(lBooks.size() + 1);
				}
				if (pPreviewData.getMemoryCheckType() != null) {
					DanProgram.getActivatedProgram().getGarbageCollectHandler().memoryCheck(pPreviewData.getMemoryCheckType());
				}
				// Only documents without their own title get iBezeichnung.
				if (lDocument.getTitle() == null) {
					lDocument.setTitle(iBezeichnung);
				}
				if (iBewohner != null) {
					lDocument.setBewohner(iBewohner);
				}
				for (Object lHeaderObject : iHeaderObjects) {
					lDocument.addHeaderObject(lHeaderObject);
				}
				DanRBook lDocumentBook = lDocument.buildBook();
				lBooks.add(lDocumentBook);
				lBook.addBook(lDocumentBook);
			}
		} finally {
			if (lWaitCursor) {
				iWindow.setCursor(Cursor.getDefaultCursor());
			}
		}

		if (pPreviewData.isDirectToPdf()) {
			if (pPreviewData.getDirectToPdfStream() != null) {
				DanRPrintPDF.createPDF(lBook, pPreviewData.getDirectToPdfStream(), pPreviewData.getPdfOptions());
			} else {
				// One file per document, named by the filename handler or else by the title.
				for (int i = 0; i < iDocuments.size(); i++) {
					DanRReportDocument lDocument = iDocuments.get(i);
					String lName = (pPreviewData.getPdfFilenameHandler() != null)
							? pPreviewData.getPdfFilenameHandler().getPdfFilename(lDocument)
							: lDocument.getTitle();
					// Characters that are not allowed in Windows file names become "_". For
					// example "Rechnung 3/2" becomes "Rechnung 3_2.pdf".
					File lFile = new File(pPreviewData.getDirectToPdfDir(), lName.replaceAll("[\\\\/:*?\"<>|]", "_") + ".pdf");
					try (OutputStream lOut = new FileOutputStream(lFile)) {
						DanRPrintPDF.createPDF(lBooks.get(i), lOut, pPreviewData.getPdfOptions());
					}
				}
			}
		} else if (pPreviewData.isMitPreview()) {
			DanRPreviewDialog lDialog = new DanRPreviewDialog(iWindow, lBook, iBezeichnung, pPreviewData);
			lDialog.setVisible(true);
		} else {
			PrinterJob lJob = pPreviewData.getPreviewPrinterJob();
			if (lJob == null) {
				lJob = PrinterJob.getPrinterJob();
				// If the user cancels the print dialog, nothing is printed and the print check
				// does not run.
				if (!lJob.printDialog()) {
					return;
				}
			}
			lJob.setPageable(lBook);
			lJob.print();
		}
		// Printing to the printer or to PDF counts as printed. The preview alone does not;
		// printing from it is left to the dialog.
		if (!pPreviewData.isMitPreview() || pPreviewData.isDirectToPdf()) {
			if (pPreviewData.getPrintCheck() != null) {
				pPreviewData.getPrintCheck().gedruckt(iWindow);
			}
		}
	}

	/** Die Zeilen und Spalten eines TableModel als Report-Modell. */
	private static class TableModelRModel implements DanRModel {

		private final TableModel iTableModel;
		private final DanRModelDefDefault iModelDef;

		TableModelRModel(TableModel pTableModel, String pName) {
			iTableModel = pTableModel;
			iModelDef = new DanRModelDefDefault(pName);
			for (int i = 0; i < pTableModel.getColumnCount(); i++) {
				iModelDef.addColumnDef(new DanRColumnDefDefault(pTableModel.getColumnName(i), pTableModel.getColumnClass(i)));
			}
		}

		@Override
		public DanRModelDef getModelDef() {
			return iModelDef;
		}

		@Override
		public int getRowCount() {
			return iTableModel.getRowCount();
		}

		@Override
		public Object getValueAt(int pRowIndex, int pColumnIndex) {
			return iTableModel.getValueAt(pRowIndex, pColumnIndex);
		}

		@Override
		public void setValueAt(Object pValue, int pRowIndex, int pColumnIndex) {
			iTableModel.setValueAt(pValue, pRowIndex, pColumnIndex);
		}
	}
}
