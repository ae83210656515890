/*
 * Declares PDF output for reports: whether a print job goes out as PDF or with an external
 * preview, and writing a Pageable to a named file, to a stream or to a byte array. It also
 * declares a variant that takes a job name, a print path tied to a DanRPrintPDFInterface, and
 * showing a preview of a list of DanRBook with untyped options.
 */
package dan.shared;

import dan.project.reporter.core.page.DanRBook;
import dan.project.reporter.core.util.DanRPrintPDFAsImage;

import java.awt.print.Pageable;
import java.io.OutputStream;
import java.util.ArrayList;

/** PDF-Ausgabe der Reports. */
public interface DanProgramPDFHandler
{
  boolean isPrintPDF(DanRPrintPDFInterface pInterface);

  boolean isPrintWithExternalPreview(Object pPreviewData);

  void createPDF(String pFileName, Pageable pPageable, DanRPrintPDFAsImage pImage);

  boolean createPdfFileChooser(Pageable pPageable, String pJobName, DanRPrintPDFAsImage pImage) throws Exception;

  void printPDF(Pageable pPageable, DanRPrintPDFAsImage pImage, DanRPrintPDFInterface pInterface) throws Exception;

  void createPDF(OutputStream pOut, Pageable pPageable, DanRPrintPDFAsImage pImage, boolean pWithProgress);

  byte[] createPDFToBytes(Pageable pPageable, DanRPrintPDFAsImage pImage) throws Exception;

  void showExternalPreview(ArrayList<DanRBook> pLBookList, Object pPdfOptions, boolean pSkipProgress) throws Exception;
}
