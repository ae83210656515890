/*
 * Prints a batch of invoices as a progress task. construct() builds report models through
 * RechnungReport2 and, for direct printing, may ask for a printer first. It then passes the model
 * list and the output options in WBRPreviewData to DanRReportTable. When the XRECHNUNG_NUTZEN
 * parameter is true, the preview gets a handler that wires an XML export button to each invoice
 * document. More than eight documents are regenerated through a book generator factory that moves
 * the progress bar. Invoices that have an id and no print date go to a print check whose action is
 * KorrektGedruckt, and setPdfFilenameHandler must be called before construct() for its handler to
 * be used.
 */
package dan.finanz.rechnungReport;

import dan.application.Application;
import dan.controlling.AbstractController;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.dialog.BasicDialog;
import dan.controlling.systemproperties.customids.CustomID101622;
import dan.controlling.systemproperties.customids.CustomID172189;
import dan.controlling.systemproperties.customids.CustomID327945;
import dan.danReport.preview.DanRPrintPDF;
import dan.danReport.preview.WBRPreviewData;
import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.database.batch.abrechnung.Abrechnung;
import dan.exceptionHandling.DanException;
import dan.finanz.finanzbuchhaltung.neuanlage.FinanzbuchhaltungNeuanlageController;
import dan.finanz.rechnungReport.xRechnung.XRechnungHandler;
import dan.finanz.rechnungReport.xRechnung.XRechnungProgressRunner;
import dan.finanz.rechnungReport.xRechnung.XRechnungVersion;
import dan.gui.DanButton;
import dan.gui.DanFileChooser;
import dan.gui.DanFileChooserUtil;
import dan.gui.GUIFactory;
import dan.gui.comboBox.DanComboBox2;
import dan.gui.progressbar.DanProgressRunner;
import dan.project.ambulant.DanAmbulant;
import dan.project.reporter.core.data.DanRAreaData;
import dan.project.reporter.core.data.DanRDocumentData;
import dan.rreport.DanRBookGeneratorFactory;
import dan.rreport.DanRReportTable;
import dan.rreport.DanReport;
import dan.shared.DanProgramGarbageCollectHandler;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.businessObjects.LeistungsnachweisReporter;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.util.DanFile;
import dan.util.DanFileFilter;
import dan.util.DanFilePath;
import dan.util.DanRootDir;
import dan.util.DanUtil;
import dan.util.KostentraegerArt;
import dan.util.report.ReportPrintCheck;
import dan.util.report.ReportPrintCheckBasicController;

import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFileChooser;

class PrintRechnungenThread extends DanProgressRunner {
  /**
   * Document count above which largePrintJobAdjustment regenerates the list: 8 documents stay as
   * they are, 9 or more go through the factory.
   */
  private final int RECHNUG_SPEICHER_SPAR_MODUS_AB_DOK_NR = 8;

  /**
   * Client property key that stores the export listener currently on the XRechnung button, so the
   * next call can find it and remove it.
   */
  private static final String XRECHNUNG_LISTENER_KEY = "xRechnungExportListener";

  /**
   * Raw lists whose elements are cast to Rechnung in filterRechnungen and isRechnungMitNummer.
   */
  private final ArrayList iRechnungen;
  private final boolean isBewerber;
  private final BasicDialog iDialog;
  private final ArrayList iPrintLeistungsnachweise;
  private final boolean iOffenePostenDrucken;
  private final boolean iDirektAufDrucker;
  private final boolean iDirektZuPdf;
  private final String iPdfDir;
  private final boolean iSummenblattDrucken;
  /**
   * Passed unchanged to createModels.
   */
  private final ArrayList iFehlermeldungen;
  private final Abrechnung iAbrechnung;
  private final boolean iSkipProgress;
  /**
   * Not final and set only through setPdfFilenameHandler, so it stays null unless that setter runs
   * before construct().
   */
  private WBRPreviewData.PdfFilenameHandler iPdfFilenameHandler;

  /**
   * Only stores the arguments; all work happens in construct().
   */
  public PrintRechnungenThread(BasicController pController, BasicDialog pDialog,
      ArrayList pRechnungen, boolean pBewerber, Window pWindow,
      ArrayList printLeistungsnachweise, boolean pOffenePostenDrucken, boolean pDirektAufDrucker,
      boolean pDirektZuPdf, String pPdfDir, boolean pSummenblattDrucken,
      ArrayList pFehlermeldungen, Abrechnung pAbrechnung, boolean pSkipProgress) {
    super(pController, pWindow);
    iRechnungen = pRechnungen;
    isBewerber = pBewerber;
    iDialog = pDialog;
    iPrintLeistungsnachweise = printLeistungsnachweise;
    iOffenePostenDrucken = pOffenePostenDrucken;
    iDirektAufDrucker = pDirektAufDrucker;
    iDirektZuPdf = pDirektZuPdf;
    iPdfDir = pPdfDir;
    iSummenblattDrucken = pSummenblattDrucken;
    iFehlermeldungen = pFehlermeldungen;
    iAbrechnung = pAbrechnung;
    iSkipProgress = pSkipProgress;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void construct() throws Exception {
    // The same cache is passed to both the no-print message and createModels.
    RechnungQueryCache lCache = new RechnungQueryCache(iAbrechnung);
    PrinterJob printerJob = null;

    // Nur wenn Druck direkt an den Drucker geht
    if (isDirektAufDrucker()) {
      // A non-null message is only shown as information; printing still goes ahead.
      String lMeldungKeinAusdruck = RechnungReport2.buildMeldungKeinAusdruckFromRechnungen(
          iRechnungen, lCache, false);
      if (lMeldungKeinAusdruck != null) {
        AbstractController.showInformationMessageBox(lMeldungKeinAusdruck, Application.getBasicOwner());
      }
      // Nur wenn manuell ueber Druckerauswahl dialog entschieden werden soll
      if (!DanRPrintPDF.isPDFPrint()) {
        // When the user cancels the printer dialog, the method returns before any model is built,
        // so nothing is printed and no invoice is marked.
        printerJob = PrinterJob.getPrinterJob();
        if (!printerJob.printDialog()) {
          return; // Job nicht anlegen.
        }
      }
    }

    String path = DanReport.getExternalReportPath();
    RechnungReport2 rechReport = new RechnungReport2(this);
    // Title strategy applies only for direct PDF output; 327945 takes precedence over 172189 if
    // both are active, and otherwise the 3984 title is used.
    if (iDirektZuPdf) {
      if (CustomID327945.isAktive()) {
        rechReport.setWBRechnungReportDocumentTitle(new WBRechnungReportDocumentTitleCustomized327945());
      } else if (CustomID172189.isAktive()) {
        rechReport.setWBRechnungReportDocumentTitle(new WBRechnungReportDocumentTitleCustomized172189());
      } else {
        rechReport.setWBRechnungReportDocumentTitle(new WBRechnungReportDocumentTitleCustomized3984());
      }
    }

    // Archive mode is true only when the calling controller is a
    // FinanzbuchhaltungNeuanlageController.
    boolean lArchivModus = false;
    if (iController instanceof FinanzbuchhaltungNeuanlageController) {
      lArchivModus = true;
    }

    ArrayList<DanRReportDocumentClassicDefault> lTableDocDef = rechReport.createModels(iRechnungen,
        isBewerber, iOffenePostenDrucken, iSummenblattDrucken, iFehlermeldungen, lCache,
        isDirektAufDrucker(), lArchivModus, false);
    // An empty model list stops the task with an exception before the report table is created.
    if (lTableDocDef.isEmpty()) {
      throw new DanException("Keine Rechnung und keine Fehlermeldungen");
    }

    setDisplayText(RechnungReport2.iResources.getString("progress.druck.layout"));
    // Service records are printed separately, before the invoice report and only when the list is
    // non-empty.
    if (iPrintLeistungsnachweise != null && iPrintLeistungsnachweise.size() > 0) {
      new LeistungsnachweisReporter().printAbrechnung(iWindow, iPrintLeistungsnachweise);
    }
    // For large jobs the list is replaced by the factory's output, so the report table only sees
    // the adjusted list.
    lTableDocDef = largePrintJobAdjustment(lTableDocDef, path);

    DanRReportTable lReport = new DanRReportTable(iWindow, path);
    lReport
        .setSaveQuestion(GUIFactory.getResourceString("rechnung.save.question.title"),
            GUIFactory.getResourceString("rechnung.save.question.body"));
    lReport.setMainModelList(lTableDocDef);
    lReport.setBezeichnung("Rechnungen");

    // The print check is only created when at least one invoice has an id and no print date; a
    // null or empty filter result leaves both check objects null.
    ArrayList lFilteredRechnungen = filterRechnungen(iRechnungen);
    ReportPrintCheck lCheckReport = null;
    ReportPrintCheckBasicController printCheckController = null;
    if (lFilteredRechnungen != null && !lFilteredRechnungen.isEmpty()) {
      lCheckReport = new ReportPrintCheck();
      printCheckController = new ReportPrintCheckBasicController(lCheckReport, true);
    }

    WBRPreviewData lPreviewData = new WBRPreviewData();
    SystemParameter lParameterXRechnung = SystemParameter
        .getParameterForCurrentMand("XRECHNUNG_NUTZEN");
    // A missing parameter or a false value sets no handler, so the preview gets no export
    // behaviour.
    if ((lParameterXRechnung != null) && (lParameterXRechnung.getWertBoolean()) ) {
      lPreviewData.setXRechnungButtonHandler((pButton, pCbx, pDokData, pController) ->
              handleXRechnungButton(pButton, pCbx, pDokData, pController));
    }

    lPreviewData.setProgress(this);
    lPreviewData.setPreviewPrinterJob(printerJob);
    lPreviewData.setPrintCheck(printCheckController);
    lPreviewData.setMemoryCheckType(DanProgramGarbageCollectHandler.TYPE.ABRECHNUNG_DRUCKEN);
    // Direct PDF takes precedence over direct printing, and the preview is shown only when neither
    // is chosen.
    if (iDirektZuPdf) {
      lPreviewData.setDirectToPdf(true);
      lPreviewData.setDirectToPdfDir(iPdfDir);
    } else if (isDirektAufDrucker()) {
      lPreviewData.setMitPreview(false);
    } else {
      lPreviewData.setMitPreview(true);
    }
    lPreviewData.getPdfOptions().setJPegQuality(CustomID101622.getJPegQuality());
    lPreviewData.setSkipProgress(iSkipProgress);
    // May be null when the setter was never called.
    lPreviewData.setPdfFilenameHandler(iPdfFilenameHandler);
    lReport.print(lPreviewData);

    // Die Rechnungen als gedruckt markieren.
    // Nur wenn Ambulant nicht aktiv oder bereits eine Nummer vorhanden.
    if (iDialog != null) {
      if (lCheckReport != null) {
        if (!DanAmbulant.isLicenceAmbulantAbrechnungValid() || isRechnungMitNummer(lFilteredRechnungen)) {
          lCheckReport.setAction(new KorrektGedruckt(iController, iDialog, lFilteredRechnungen, iWindow), null);
        }
      }
    }
  }

  /**
   * Must be called before construct() runs, because construct() copies the handler into the
   * preview data.
   */
  public void setPdfFilenameHandler(WBRPreviewData.PdfFilenameHandler pPdfFilenameHandler) {
    iPdfFilenameHandler = pPdfFilenameHandler;
  }

  /**
   * Runs through the preview handler with a document's data. Both controls are shown but disabled,
   * and they are enabled only when an invoice model is found whose invoice has a number, whose
   * Kostentraeger type is Sozialhilfe or Sonstige, and whose recipient is a Kostentraeger.
   */
  private void handleXRechnungButton(DanButton pButton, DanComboBox2 pCbxXRechnungenVersion,
          DanRDocumentData pDokData, BasicController pController) {
    // Removing the earlier listener first stops repeated calls from stacking listeners, which
    // would otherwise also export invoices from earlier documents.
    Object lAlterListener = pButton.getClientProperty(XRECHNUNG_LISTENER_KEY);
    if (lAlterListener instanceof ActionListener) {
      pButton.removeActionListener((ActionListener) lAlterListener);
      pButton.putClientProperty(XRECHNUNG_LISTENER_KEY, null);
    }
    pButton.setVisible(true);
    pCbxXRechnungenVersion.setVisible(true);
    pButton.setEnabled(false);  // per default deaktivieren
    pCbxXRechnungenVersion.setEnabled(false); // per default deaktivieren
    // With null document data both controls stay visible but disabled.
    if (pDokData != null) {
      RechnungRModel lRechnungModel = findRechnung(pDokData);
      // xml export nur fuer Kostentraeger unterstuetzt.
      if ((lRechnungModel != null) && (lRechnungModel.getRechnung().getNummer() != null) &&
              (KostentraegerArt.createSozialhilfeKostentraegerArt()
                  .equals(lRechnungModel.getRechnung().getKostentraegerArt())
              || KostentraegerArt.createSonstigeKostentraegerArt()
                  .equals(lRechnungModel.getRechnung().getKostentraegerArt())) &&
          lRechnungModel.getEmpfaenger() instanceof Kostentraeger) {
        pButton.setEnabled(true);
        // The listener of the previous document is replaced, so the button holds one export
        // listener.
        ActionListener lListener = (ae) -> doXRechnungExport(lRechnungModel, pController);
        // The listener closes over this document's model, so a click exports exactly this invoice.
        pButton.addActionListener(lListener);
        pButton.putClientProperty(XRECHNUNG_LISTENER_KEY, lListener);
        pCbxXRechnungenVersion.setEnabled(true);
      }
    }
  }

  /**
   * Ermittelt RechnungRModel aus dem uebergebenen DanRDocumentData.
   * @param pDokData .
   * @return RechnungRModel.
   */
  private RechnungRModel findRechnung(DanRDocumentData pDokData) {
    // Bei 1-seitigen Rechnungen enthaelt DanRDocumentData in iDocumentDef das RechnungRModel,
    // iDocumentDef bei m-seitigen jedoch null. Dort stammt das RechnungRModel aus einem der pARData in
    // pDokData
    if ((pDokData.getDocumentDef() != null) && (pDokData.getDocumentDef().getBookGenerator() != null) &&
        (pDokData.getDocumentDef().getBookGenerator().getDocument() != null) &&
        (pDokData.getDocumentDef().getBookGenerator().getDocument().getMainModel() instanceof RechnungRModel)) {
      return (RechnungRModel) pDokData.getDocumentDef().getBookGenerator().getDocument()
          .getMainModel();
    }
    // Fallback for multi-page invoices: the first area whose model is a RechnungRModel wins, and
    // null is returned if there is none.
    for (DanRAreaData lArea : pDokData.getAreaDataIterator()) {
      if ((lArea.getDanRPropDanRModel() != null) &&
          (lArea.getDanRPropDanRModel() instanceof RechnungRModel)) {
        return (RechnungRModel) lArea.getDanRPropDanRModel();
      }
    }
    return null;
  }

  /**
   * Asks for a target file and starts the XRechnung export in its own progress runner. Any
   * exception, including one from the file chooser, is shown through the controller instead of
   * being thrown.
   */
  private void doXRechnungExport(RechnungRModel pRechnungModel, BasicController pController) {
    try {
      DanFileChooser lFileChooser = new DanFileChooserUtil().buildFileChooser();
      lFileChooser.setMultiSelectionEnabled(false);

      String lDefaultDir = null;

      SystemParameter lXRechungPathParameter = SystemParameter.getParameterForCurrentMand("XRECHNUNG_PATH",
              pController.getDanConnection());

      if (lXRechungPathParameter != null) {
        lDefaultDir = lXRechungPathParameter.getWert();
      }
      // The XRECHNUNG_PATH value is used only if it is non-empty and exists; otherwise the
      // program's main directory is the start folder.
      if ((DanUtil.isEmpty(lDefaultDir)) || (!new File(lDefaultDir).exists())) {
        lDefaultDir = DanRootDir.getInstance().getMainDirFull();
      }

      // Datei_selector öffnen :
      lFileChooser.setCurrentDirectory(new File(lDefaultDir));

      Rechnung lRechnung = pRechnungModel.getRechnung();
      // Proposed name is Art, number and recipient surname, then the resident's surname and first
      // name if it is not a Sammelrechnung, with invalid file characters removed. For example,
      // number 42, recipient Meier and resident Anna Huber give a name ending in
      // 42_Meier_Huber_Anna.xml.
      lFileChooser.setSelectedFile(
          new DanFile(new DanFilePath(lDefaultDir + File.separator +
              DanUtil.replaceFalseFileNameCharactersWith(
                  lRechnung.getArt() + lRechnung.getNummer() + "_" +
                  lRechnung.getEmpfaenger().getNachname() +
                  (lRechnung.isSammelrechnung() ? "" :
                      ("_" + lRechnung.getBewohnerNICHTSammelrechnung().getNachname() +
                          (DanUtil.isEmpty(lRechnung.getBewohnerNICHTSammelrechnung().getVorname()) ? "" :
                              ("_" + lRechnung.getBewohnerNICHTSammelrechnung().getVorname())))) +
                  ".xml", "")
          )));
      lFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

      DanFileFilter lFilter = new DanFileFilter("*.xml");
      lFilter.addExtension(".xml");
      lFileChooser.setFileFilter(lFilter);

      // Only an approved dialog starts the export; cancelling does nothing.
      if (lFileChooser.showSaveDialog(Application.getInstance().getApplicationFrame()) == JFileChooser.APPROVE_OPTION) {
        String lFileName = lFileChooser.getSelectedFile().getCanonicalPath();
        // The extension check ignores case: "export" becomes "export.xml", while "A.XML" is kept
        // as it is.
        if (!lFileName.toLowerCase().endsWith(".xml")) {
          lFileName += ".xml";
        }
        // The version comes from the static XRechnungHandler.gXrechnungVersion, not from the
        // version combo box passed to handleXRechnungButton.
        XRechnungVersion lVersion = XRechnungHandler.gXrechnungVersion;
        XRechnungHandler lXRechnungHandler = new XRechnungHandler(pController, lVersion, lXRechungPathParameter,
            pRechnungModel, lFileName);
        new XRechnungProgressRunner(pController, lXRechnungHandler).startProgress();
      }
    } catch (Exception pEx) {
      pController.findAndShowErrorMessage(pEx);
    }
  }

  /**
   * Returns the list unchanged up to the threshold; above it, the list built by the factory takes
   * its place.
   */
  private ArrayList<DanRReportDocumentClassicDefault> largePrintJobAdjustment(
      ArrayList<DanRReportDocumentClassicDefault> pTableDocDef, String path) {
    if (pTableDocDef.size() > RECHNUG_SPEICHER_SPAR_MODUS_AB_DOK_NR) {
      DanRBookGeneratorFactory lBookFactory = new DanRBookGeneratorFactoryRechnungReport(this,
          pTableDocDef, path);
      return lBookFactory.generateDocList();
    }
    return pTableDocDef;
  }

  /**
   * Book generator factory that reports progress for each generated document on the given progress
   * runner.
   */
  private static class DanRBookGeneratorFactoryRechnungReport extends DanRBookGeneratorFactory {
    private DanProgressRunner iProgressView;
    /**
     * Counts generated documents; it is compared with the list size taken in the constructor.
     */
    private AtomicInteger iCurrent = new AtomicInteger();
    private final int iMaxValue;

    public DanRBookGeneratorFactoryRechnungReport(DanProgressRunner pProgressView,
        ArrayList<DanRReportDocumentClassicDefault> pDocumentList, String pExtraPath) {
      super(pDocumentList, pExtraPath);
      iProgressView = pProgressView;
      iMaxValue = pDocumentList.size();
    }

    /**
     * Progress is updated only while the progress window exists and is visible. The maximum is set
     * on the first document, and only counts below the total are written. With 10 documents,
     * values 1 to 9 are set. Generation itself is always delegated to the superclass.
     */
    @Override
    protected GeneratedReportData retrieveGeneratedReportData(
        DanRReportDocumentClassicDefault pOrgDoc) throws Exception {
      // Fortschritt je generiertem Dokument aktualisieren.
      if (iProgressView != null && iProgressView.getWindow() != null
          && iProgressView.getWindow().isVisible()) {
        if (iProgressView.getWindow() != null && iProgressView.getWindow().isVisible()) {
          int lCurrent = iCurrent.incrementAndGet();
          if (lCurrent < iMaxValue) {
            if (lCurrent == 1) {
              iProgressView.setMaxValue(iMaxValue);
            }
            iProgressView.setValue(lCurrent);
          }
        } else {
          iProgressView = null;
        }
      }
      return super.retrieveGeneratedReportData(pOrgDoc);
    }
  }

  /**
   * True as soon as one invoice has a non-null number; a null or empty list gives false.
   */
  private boolean isRechnungMitNummer(ArrayList pRechnungen) {
    if (pRechnungen == null) {
      return false;
    }

    for (int i = 0; i < pRechnungen.size(); i++) {
      Rechnung lRechnung = (Rechnung) pRechnungen.get(i);
      if (lRechnung.getNummer() != null) {
        return true;
      }
    }
    return false;
  }

  /**
   * Keeps only invoices that have an id and no print date, in their original order. A null input
   * returns null, which construct() treats as having no invoices to check.
   */
  private ArrayList filterRechnungen(ArrayList pRechnungen) {
    if (pRechnungen == null) {
      return null;
    }

    ArrayList lRechnungen = new ArrayList();
    for (int i = 0; i < pRechnungen.size(); i++) {
      Rechnung lRechnung = (Rechnung) pRechnungen.get(i);
      // Nur nicht gedruckte Rechnungen
      if (lRechnung.getId() != null && lRechnung.getGedrucktAm() == null) {
        lRechnungen.add(lRechnung);
      }
    }
    return lRechnungen;
  }
  
  private boolean isDirektAufDrucker() {
    return iDirektAufDrucker;
  }
}
