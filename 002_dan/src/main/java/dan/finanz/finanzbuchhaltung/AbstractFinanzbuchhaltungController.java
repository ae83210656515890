/*
 * Base controller for the financial accounting export screens. It checks the export path and the
 * account mappings, asks the user to confirm, runs the subclass's doFibuAction, and then
 * optionally writes a PDF booking journal and zips the export directory into the client's archive
 * together with HTML summaries of the settings and the errors. The export itself runs in the inner
 * runners SaveExportThread and RecreateExportThread. Each takes a database lock, exports the
 * objects of the current handover type (R, Z, V, K or F) through the shared static fibuInterface,
 * finishes the interface and releases the lock, and cleans up its files on failure. Export state
 * such as the export date, file name and handover objects lives in static fields of
 * AbstractFinanzbuchhaltungModel, reached through the static wrappers here. dispatchFibuAction
 * must assign fibuInterface before the runners, buildPdfExportFile or getErrorsAsHTML can use it.
 */
package dan.finanz.finanzbuchhaltung;

import dan.application.Application;
import dan.controlling.AbstractController;
import dan.controlling.DanFactory;
import dan.controlling.DanFactoryFibu;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.dialog.BasicInputDialog;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.controlling.systemproperties.customids.CustomID260235;
import dan.controlling.systemproperties.customids.CustomID272910;
import dan.controlling.systemproperties.customids.CustomID327945;
import dan.controlling.systemproperties.customids.CustomID89743;
import dan.danReport.preview.WBRPreviewData;
import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.database.DanAbbruchException;
import dan.exceptionHandling.database.DanAbortException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.finanz.finanzbuchhaltung.neuanlage.FinanzbuchhaltungNeuanlageController;
import dan.finanz.finanzbuchhaltung.neuanlage.FinanzbuchhaltungNeuanlageModel;
import dan.finanz.finanzbuchhaltung.neuanlage.FinanzbuchhaltungNeuanlagePanel;
import dan.finanz.finanzbuchhaltung.neuanlage.FinanzbuchhaltungNeuanlageSchnittstelleController;
import dan.finanz.finanzbuchhaltung.uebersicht.FinanzbuchhaltungUebersichtController;
import dan.finanz.finanzbuchhaltung.uebersicht.FinanzbuchhaltungUebersichtModel;
import dan.finanz.finanzbuchhaltung.uebersicht.FinanzbuchhaltungUebersichtPanel;
import dan.finanz.finanzbuchhaltung.uebersicht.OnlineFactoringUebersichtController;
import dan.finanz.finanzbuchhaltung.uebersicht.OnlineFactoringUebersichtModel;
import dan.finanz.interfaces.AbstractFibuInterface;
import dan.finanz.interfaces.FibuParameter;
import dan.finanz.interfaces.FibuQueryCache;
import dan.finanz.interfaces.OnlineFactoring.OnlineFactoringFibu;
import dan.finanz.interfaces.WilkenEntire.WilkenEntireFibu;
import dan.finanz.interfaces.datev.DatevFibu;
import dan.finanz.interfaces.datevCSV.DatevCSVFibu;
import dan.finanz.interfaces.drk_brk.DRK_BRK_Fibu;
import dan.finanz.interfaces.eunds.EundSFibu;
import dan.finanz.interfaces.gdi.GDIFibu;
import dan.finanz.interfaces.kisfib.KISFibu;
import dan.finanz.interfaces.metadata.FibuMetadata;
import dan.finanz.interfaces.nexus.NexusFibu;
import dan.finanz.interfaces.sap_Alloheim.SAP_AlloheimFibu;
import dan.finanz.interfaces.sap_HSDomizile.SAP_HSDomizileFibu;
import dan.finanz.interfaces.sap_ecc60.SAP_ECC60_Fibu;
import dan.finanz.interfaces.sap_r3.SAP_R3_Fibu;
import dan.finanz.interfaces.util.FibuInterfacesUtils;
import dan.finanz.util.ExportErrorsDialog;
import dan.finanz.util.FinanzUtils;
import dan.framework.DanNewFrameworkReference;
import dan.gui.progressbar.DanProgressRunner;
import dan.project.ambulant.DanAmbulant;
import dan.rreport.fibujournal.report.MDFibuJournalID89743;
import dan.shared.DanProgram;
import dan.shared.DanUserAuthorization;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.DatenbankSperre;
import dan.stammdaten.businessObjects.Ebs_Input;
import dan.stammdaten.businessObjects.FibuKonto;
import dan.stammdaten.businessObjects.FibuUebergabe;
import dan.stammdaten.businessObjects.KassenbuchPosition;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.Termdas;
import dan.stammdaten.businessObjects.TransactionIdentification;
import dan.stammdaten.businessObjects.VerwahrgeldkassePosition;
import dan.stammdaten.mandant.dialogs.MandantFibuKontenZuordnungPanel;
import dan.stammdaten.mandant.dialogs.MandantFibuLeistungenZuordnungPanel;
import dan.util.DanDate;
import dan.util.DanFibuExportHTMLFile;
import dan.util.DanFile;
import dan.util.DanFile2;
import dan.util.DanFilePath;
import dan.util.DanString;
import dan.util.DanUtil;
import dan.util.Monat;
import dan.util.Uhr;
import dan.util.comparator.BusinessObjectFieldsComparator;
import dan.util.comparator.BusinessObjectFieldsDefinition;
import dan.util.thread.DanSwingInvoker;
import dan.zippzapp.manuelleDok.util.MDReportHandler;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.ResourceBundle;

public abstract class AbstractFinanzbuchhaltungController extends BasicController {

    /**
     * Action codes for dispatchFibuAction. Only FIBU_ACTION_RECREATE is tested, for an extra
     * Yes/No confirmation, so any other non-null value takes the same path as SAVE.
     */
    public static final String FIBU_ACTION_SAVE = "SAVE";
    public static final String FIBU_ACTION_RECREATE = "RECREATE";

    /**
     * Das statische FibuInterface.
     */
    protected static AbstractFibuInterface fibuInterface = null;

    /**
     * True, wenn der Export vom Benutzer abgebrochen wurde.
     */
    private boolean iCancelExport = false;
    /**
     * Sperre für FibuExport (Fibu-Dtaus sperre).
     */
    private Long iSperreId = null;
    /**
     * Übergabetyp.
     */
    private String iUebergabeTyp = null;

    /**
     * Set when actions come from the overview panel. When non-null, buildFibuJournalDataHandler
     * reads the current handover from this controller's model instead of this controller's own
     * model.
     */
    private FinanzbuchhaltungUebersichtController iFinanzbuchhaltungUebersichtController;
    private FibuJournalDataHandler iFibuJournalDataHandler;

    /**
     * Erzeugt neuen AbstractFinanzbuchhaltungController.
     */
    public AbstractFinanzbuchhaltungController() {
        // The "dan.resources.finanzbuchhaltung" bundle becomes `resources`, which supplies every
        // message text shown by this class.
        super(DanProgram.getActivatedProgram().getResourceHandler().getResource("dan.resources.finanzbuchhaltung"));
        // Switches the toolbar's delete button into its storno mode.
        iToolbarStatus.setDeleteButtonStorno(true);
        // Guards the whole module with the single right that getRecht returns.
        setBasicRecht(getRecht());
    }

    /**
     * Liefert die benötigten Rechte.
     *
     * @return Liste der Rechte.
     */
    public static ArrayList getRechte() {
        // One-element list holding the right from getRecht.
        ArrayList lList = new ArrayList();
        lList.add(getRecht());
        return lList;
    }

    /**
     * Liefert das Recht für die Finanzbuchhaltung.
     *
     * @return Das Recht.
     */
    public static DanUserAuthorization getRecht() {
        return StatPflegeRechte.EXEC_FINANZBUCHHALTUNG;
    }

    /**
     * Aktiviert den AbstractFinanzbuchhaltungController, zurücksetzen des Fibu-Interfaces.
     * 
     * @see dan.controlling.basic.BasicController#displayActivate()
     */
    @Override
    public void displayActivate() {
        // The superclass activation runs first; after it the shared interface is discarded.
        super.displayActivate();

        // Because fibuInterface is static, clearing it here forces the next dispatchFibuAction to
        // build a new interface for the current handover type. Until then getErrorsAsHTML produces
        // no error table.
        fibuInterface = null;
    }

    /**
     * Stoppt den AbstractFinanzbuchhaltungController.
     * 
     * @throws DanAbbruchException DanAbbruchException.
     * @see dan.controlling.basic.BasicController#displayClose()
     */
    @Override
    public void displayClose() throws DanAbbruchException {
        super.displayClose();
    }

    /**
     * Erzeugt das AbstractFibuInterface für den aktuellen Übergabetyp.
     * 
     * @return Das AbstractFibuInterface.
     * @throws Exception DanException.
     */
    protected AbstractFibuInterface getFibuInterface() throws Exception {
        // The factory chooses the implementation from the database connection and the handover
        // type, so setUebergabeTyp must be called before this.
        return DanFactoryFibu.getFibuInterface(Application.getInstance().getDanConnection(), getUebergabeTyp());
    }

    /**
     * Überträgt die Daten per AbstractFibuInterface an die Schnittstelle.
     * 
     * @param pAction FIBU_ACTION_SAVE oder FIBU_ACTION_RECREATE.
     * @return true für Erfolg, sonst false.
     * @throws Exception DanException.
     */
    public boolean dispatchFibuAction(String pAction) throws Exception {
        // Runs the whole interactive export: build the interface, check the path, resolve missing
        // mappings, confirm, export, then write the PDF and the archive. Returns false at the
        // first refusal or error, the result of doFibuAction after a confirmed export, and true
        // for a null action without doing anything.
        String lCurrentFilePfad;
        String pfad;
        File tulipanFile;

        // A null action skips everything and falls through to the final true.
        if (pAction != null) {
            try {
                // Das FibuInterface wird erzeugt.
                fibuInterface = getFibuInterface();
            } catch (Exception ex) {
                // If creation fails, fibuInterface keeps its previous value; the error is shown
                // and nothing is exported.
                findAndShowErrorMessage(ex);
                return false;
            }

            // Der Name der Exportdatei wird ermittelt.
            lCurrentFilePfad = fibuInterface.getNameOfExportFile();

            // lCurrentFilePfad keeps the full file path for the settings HTML and for archiving,
            // while pfad is cut down to its directory below.
            pfad = lCurrentFilePfad;

            // Neither of these two interface types gets a single file name. The model receives a
            // fixed descriptive label instead, and any other type gets the bare file name.
            if ((fibuInterface instanceof DatevFibu) || (fibuInterface instanceof DatevCSVFibu)) {
                AbstractFinanzbuchhaltungModel.setExportDateiname("DATEV-Export-Dateien");
            } else {
                // Only the part after the last File.separator is kept, for example
                // "/fibu/export.txt" gives "export.txt" ("C:\\fibu\\export.txt" under Windows).
                AbstractFinanzbuchhaltungModel.setExportDateiname(pfad.substring(pfad.lastIndexOf(File.separator) + 1, pfad.length()));
            }

            int lLastIndex = pfad.lastIndexOf(File.separator);
            // A path with no separator has no directory part, so the user gets the path shown and
            // the export stops.
            if (lLastIndex == -1) {
                showInformationBox(pfad);

                return false;
            }

            // Keeps only the directory, for example "/fibu/export.txt" gives "/fibu".
            pfad = pfad.substring(0, lLastIndex);

            // Wenn das Verzeichnis korrekt war, wird die Datei tulipan/danLauncher.jar nicht vorhanden sein.
            tulipanFile = new DanFile(new DanFilePath(pfad + File.separator + Application.APPLICATION_DANLAUNCHER_FILE_NAME));
            // A launcher file in this directory means the export points into the program's own
            // directory. The export is refused there because the following confirmation offers to
            // clear that directory.
            if (tulipanFile.isFile()) {
                showWrongPathWarning();
                return false;
            }

            // Only the new-creation controller checks the selection. getNeuAnlageExportObjects
            // returns null for every other subclass, so the instanceof test also avoids calling
            // size() on null.
            if (this instanceof FinanzbuchhaltungNeuanlageController) {
                if (getNeuAnlageExportObjects().size() < 1) {
                    showNoRechnungSelectedWarning();
                    return false;
                }
            }

            try {
                // For this interface type, every unassigned service must be mapped before
                // exporting. The mapping dialog reopens until the query finds none left, and the
                // method returns false once setCancelExport(true) has been called.
                if (fibuInterface instanceof DRK_BRK_Fibu) {
                    while (Leistung.queryExistierenNichtZugeordneteLeistungen()) {
                        BasicInputDialog.start(this, resources, MandantFibuLeistungenZuordnungPanel.class, getCurrentMandant(), null, null, null);
                        if (iCancelExport) {
                            return false;
                        }
                    }
                }

                // When personal accounts are exported through one of the listed interface types,
                // each round with unmapped accounts asks OK/Cancel. Cancel stops with false; OK
                // opens the account mapping dialog without refreshing on close, and the check runs
                // again.
                if (getCurrentMandant().getPersonenkontenExportieren() && ((fibuInterface instanceof EundSFibu) || (fibuInterface instanceof SAP_R3_Fibu) || (fibuInterface instanceof SAP_ECC60_Fibu) || (fibuInterface instanceof GDIFibu) || (fibuInterface instanceof KISFibu) || (fibuInterface instanceof NexusFibu) || (fibuInterface instanceof WilkenEntireFibu))) {
                    while (FibuKonto.queryExistierenNichtZugeordneteFibuKonten(fibuInterface)) {
                        String choice = AbstractController.showOkCancelMessageBox(resources.getString("finanzbuchhaltung.konten.zuordnung.warnung"), getOwner());
                        if (AbstractController.CANCEL_OPTION.equals(choice)) {
                            return false;
                        } else {
                            BasicInputDialog.start(this, resources, MandantFibuKontenZuordnungPanel.class, getCurrentMandant(), null, DIALOG_CLOSE_REFRESH_NEVER, null);
                        }
                    }
                }
            } catch (Exception ex) {
                // A failing query or dialog is shown and ends the export with false, before
                // anything is written.
                findAndShowErrorMessage(ex);
                return false;
            }

            // A re-export of an existing handover needs an explicit Yes; any other answer stops
            // here.
            if (pAction.equals(FIBU_ACTION_RECREATE)) {
                if (!YES_OPTION.equals(showRecreateWarning())) {
                    return false;
                }
            }

            // The keep-files parameter is read only when the client's fibu program metadata allows
            // it and the interface is not online factoring (see isFibuExportDateiNichtLoeschen).
            String lFibuParameter = null;
            if (isFibuExportDateiNichtLoeschen(FibuMetadata.getFibuMetadata(getCurrentMandant().getFibuProgramm()))) {
                lFibuParameter = fibuInterface.getFiBuParameterValue("MANDANT_FIBU_DATEI_LOESCHEN");
            }

            // && binds tighter than ||, so a parameter value of "1" skips the delete/keep prompt
            // entirely. Otherwise showDeleteWarning must return OK_OPTION, and for the online
            // database types it may also set the online and delete-before-export flags on the
            // interface.
            if (lFibuParameter != null && "1".equals(lFibuParameter) || showDeleteWarning(fibuInterface).equals(AbstractController.OK_OPTION)) {
                // The subclass export result is what this method returns. PDF and archive failures
                // after this point are only shown and never change it.
                boolean lExportErfolgreich = doFibuAction();

                // Called even when the export failed; buildPdfExportFile then stops by itself
                // because the runners reset the export date to null on failure.
                buildPdfExportFile(fibuInterface.getNameOfExportFile());

                // Einlesen der Settings und der Export Exceptions für HTML Datei
                StringBuffer lSettingsHTML = getSettingsAsHTML(lCurrentFilePfad);
                StringBuffer lErrorsHTML = getErrorsAsHTML();
                // Alle Dateien im Fibu Verzeichnis werden als ZIP im Archiv gespeichert
                try {
                    DanFile lArchivFile = getCurrentMandant().getArchivDirectory();
                    // Archiving needs an archive directory on the client, and it is skipped when
                    // showMessageBoxForOnlineExport marked the run as an online database export,
                    // because then there are no export files to zip.
                    if (lArchivFile != null && !fibuInterface.isFibuOnlineExportInDatenbank()) {
                        // Bei einem Online-Export in die Datenbank wird keine ZIP Datei erstellt.
                        File lExportDirectory = new File(lCurrentFilePfad);
                        // The prefix can be overridden by subclasses. The name list comes from
                        // getFibuPrefixName and is empty unless MANDANT_FIBU_DATEI_LOESCHEN is
                        // "1".
                        String lPrefix = getArchiveNamePrefix();
                        ArrayList<String> lFileContains = getFibuPrefixName();

                        // The parent directory of the full export file path is zipped together
                        // with both HTML texts, with null buffers passed as empty strings. Errors
                        // from single files go to showErrorZipping through the callback, while an
                        // overall false return shows the general zipping message.
                        if (!FinanzUtils.zipExportVerzeichnisUndEinstellungen(lExportDirectory.getParentFile().toString(), DanString.getEmptyStringForNull(lSettingsHTML), DanString.getEmptyStringForNull(lErrorsHTML), lArchivFile, lPrefix, lFileContains, e -> showErrorZipping(e))) {
                            showZippingError();
                        }
                    }
                } catch (Exception e) {
                    findAndShowErrorMessage(e);
                }

                return lExportErfolgreich;
            }

            // Reached when the delete/keep prompt was not answered with OK: nothing was exported.
            return false;
        }

        return true;
    }

    /**
     * Liefert bei der Neuanlage alle für den Export gewählten Objekte, sonst null.
     *
     * @return alle für den Export gewählten Objekte.
     * @throws Exception DanException
     */
    protected ArrayList getNeuAnlageExportObjects() throws Exception {
        // Every subclass other than the new-creation controller gets null, so callers must test
        // the type first, as dispatchFibuAction does.
        if (!(this instanceof FinanzbuchhaltungNeuanlageController)) {
            return null;
        }
        return ((FinanzbuchhaltungNeuanlagePanel) getBasicPanel()).getSelectedExportObjects();
    }

    /**
     * Wraps the zipping failure in a DanException so that the generic error handling shows it
     * against the application owner window, without ending the archive step.
     */
    protected void showErrorZipping(Exception pEx) {
        // Wenn die Dateien nicht gezippt werden konnten, dann
        // als reine DanException dieses melden
        ErrorHandling.showErrorMessage(new DanException(pEx), Application.getInstance().getOwner());
    }

    /**
     * Zeigt die InformationMessageBox an.
     * 
     * @param pfad Der fehlerhafte Pfad.
     */
    protected void showInformationBox(String pfad) {
        // The invalid path is placed between the two parts of the resource message.
        AbstractController.showInformationMessageBox(resources.getString("messagebox.error.FIBU_DIRTECTORY_NOT_CORRECT.1") + pfad + resources.getString("messagebox.error.FIBU_DIRTECTORY_NOT_CORRECT.2"), getBasicWindow());
    }

    /**
     * Writes the booking journal of the current handover as a PDF next to the export file, only
     * when one of the two customizing IDs is active. For example "/fibu/export.txt" becomes
     * "/fibu/export.pdf", and with CustomID260235 it becomes "/fibu/Buchungsjournal_export.pdf".
     * Every failure is shown here, so dispatchFibuAction goes on to archiving.
     */
    protected void buildPdfExportFile(String pExportFile) {
        if (CustomID89743.isAktive() || CustomID260235.isAktive()) {
            try {
                // Both runners set the export date only after a successful export and reset it to
                // null on failure, so null here means there is nothing to document.
                if (AbstractFinanzbuchhaltungModel.getExportDatum() == null) {
                    // Fehler muss im weiteren Verlauf des Exports bereits gemeldet sein
                    return;
                }

                FibuJournalDataHandler lFibuJournalDataHandler = buildFibuJournalDataHandler();

                if (lFibuJournalDataHandler.getFibuUebergabeObject() == null) {
                    // Fehler muss im weiteren Verlauf des Exports bereits gemeldet sein
                    return;
                }

                // Only the handover type "R" can be turned into a journal. Under CustomID260235
                // other types are skipped silently; otherwise a DanException is raised and shown
                // by the catch below.
                if (!"R".equals(lFibuJournalDataHandler.getFibuUebergabeObject().getUebergabeTyp())) {
                    if (CustomID260235.isAktive()) {
                        // Bei dieser CustomID wird für andere Übergabetypen kein Buchungsjournal als PDF gespeichert
                        return;
                    } else {
                        throw new DanException("Problem beim automatischen anlegen des Buchungsjournals als PDF (Typ \"" + lFibuJournalDataHandler.getFibuUebergabeObject().getUebergabeTyp() + "\" nicht unterstützt).");
                    }
                }

                String lFilename = pExportFile;

                // Only a ".txt" extension is removed, so "export.csv" becomes "export.csv.pdf".
                if (lFilename.endsWith(".txt")) {
                    lFilename = lFilename.substring(0, lFilename.length() - 4);
                }

                // From here on lFilename always contains a dot, so indexOf(".") below never
                // returns -1.
                lFilename = lFilename + ".pdf";

                if (CustomID260235.isAktive()) {
                    int lIndex = lFilename.lastIndexOf(File.separator);

                    if (lIndex != -1) {
                        String lPfad = lFilename.substring(0, lIndex) + File.separator;

                        String lDateiname = lFilename.substring(lIndex + 1, lFilename.length());
                        // Cuts at the first dot, so "export.a.pdf" leaves "export" and the journal
                        // is named "Buchungsjournal_export.pdf".
                        lDateiname = lDateiname.substring(0, lDateiname.indexOf("."));

                        lFilename = lPfad + "Buchungsjournal_" + lDateiname + ".pdf";
                    }
                }

                // The runner builds the report and writes it to lFilename while showing progress.
                DanProgressRunner lProgress = new PdfExportProgressRunner(this, getOwner(), lFibuJournalDataHandler, lFilename);
                lProgress.startProgress();

                // After the PDF, this interface type gets its post-processing hook. The flag is
                // true unless the controller is the interface-specific new-creation subclass.
                if (fibuInterface instanceof SAP_AlloheimFibu) {
                    ((SAP_AlloheimFibu) fibuInterface).doAfterPdfExport(!(this instanceof FinanzbuchhaltungNeuanlageSchnittstelleController));
                }
            } catch (Exception pEx) {
                findAndShowErrorMessage(pEx);
            }
        }
    }

    /**
     * Progress runner that builds the booking journal report from a prepared data handler and
     * prints it directly into a PDF file.
     */
    private class PdfExportProgressRunner extends DanProgressRunner {
        private final FibuJournalDataHandler iFibuJournalDataHandler;
        private final String iFilename;

        protected PdfExportProgressRunner(BasicController pController, Window pWindow, FibuJournalDataHandler pFibuJournalDataHandler, String pFilename) {
            super(pController, pWindow);
            iFibuJournalDataHandler = pFibuJournalDataHandler;
            iFilename = pFilename;
        }

        @Override
        public void construct() throws Exception {
            try {
                DanFile lFile;

                setDisplayText("Aufbau für PDF Export");
                setMaxValue(-1);

                // The file is opened before the report is built. If building or printing fails,
                // the file opened here is still flushed and closed by the finally below.
                lFile = new DanFile2(new DanFilePath(iFilename));

                FileOutputStream lOut = new FileOutputStream(lFile);
                try {
                    DanRReportDocumentClassicDefault lDocument;
                    WBRPreviewData lPreviewData;

                    // The wait cursor covers only building the document and is stopped before
                    // printing starts.
                    Application.startWaitCursor();
                    try {
                        MDFibuJournalID89743 lHandler;

                        lHandler = new MDFibuJournalID89743(this);

                        lHandler.setData(iFibuJournalDataHandler);
                        lDocument = lHandler.buildDocument();
                        lPreviewData = new WBRPreviewData();
                        // No preview and no separate progress: the report goes straight into the
                        // open stream.
                        lPreviewData.setMitPreview(false);
                        lPreviewData.setDirectToPdf(true); // File
                        lPreviewData.setDirectToPdfStream(lOut); // FileOutputStream
                        lPreviewData.setDirectWithProgress(false);

                    } finally {
                        Application.stopWaitCursor();
                    }

                    // The report handler is created without a resident because the journal belongs
                    // to the handover, not to one person.
                    MDReportHandler lMdReportHandler = new MDReportHandler((Bewohner) null);

                    lMdReportHandler.print(lDocument, lPreviewData);
                } finally {
                    // The nested finally makes sure close() runs even when flush() throws.
                    try {
                        lOut.flush();
                    } finally {
                        lOut.close();
                    }
                }

            } catch (IOException pEx) {
                // Only IOExceptions are converted into a DanException carrying the file name;
                // other exceptions pass through unchanged.
                throw new DanException(pEx.getMessage() + " (IOException: Problemen mit Schreiben von Fibu Datei '" + iFilename + "'?)");
            }
        }
    }

    /**
     * Picks the current handover from the overview controller's model when one is set, otherwise
     * from this controller's own model. In both cases the current business object must be a
     * FibuUebergabe, or the cast fails.
     */
    protected FibuJournalDataHandler buildFibuJournalDataHandler() {
        FibuUebergabe lFibuUebergabeObject;

        if (getFinanzbuchhaltungUebersichtController() != null) {
            lFibuUebergabeObject = (FibuUebergabe) (getFinanzbuchhaltungUebersichtController().iBasicModel).getCurrentBusinessObject();
        } else {
            lFibuUebergabeObject = (FibuUebergabe) iBasicModel.getCurrentBusinessObject();
        }

        return AbstractFinanzbuchhaltungModel.getFibuJournalDataHandler(lFibuUebergabeObject);
    }

    /**
     * Wenn es sich bei dem Fibu -Export um einen Textdatei-Export handelt, dann zeichnet dieses Methode die Exporttextdateinamen auf und liefert diese als Liste zurück.
     *
     * @return Liste der Dateinamen
     * @throws Exception DanException
     */
    private ArrayList<String> getFibuPrefixName() throws Exception {
        // Collects the names of the files this export wrote; they are used both for archiving and
        // for the deletion after a failed run. The list stays empty unless
        // MANDANT_FIBU_DATEI_LOESCHEN is "1", and with an empty list
        // ggfLoescheDateienWennException deletes nothing.
        ArrayList<String> lFileContains = new ArrayList<>(0);

        String lFibuParameter = null;
        FibuMetadata lMetadata = FibuMetadata.getFibuMetadata(getCurrentMandant().getFibuProgramm());
        if (isFibuExportDateiNichtLoeschen(lMetadata)) {
            lFibuParameter = fibuInterface.getFiBuParameterValue("MANDANT_FIBU_DATEI_LOESCHEN");
        }
        if (lFibuParameter != null && "1".equals(lFibuParameter)) {
            // The first two branches take bare file names from the interface's own export paths.
            // The third takes the model's stored name with every occurrence of the export
            // directory's name removed, for example "fibu_export.txt" with directory "fibu" gives
            // "_export.txt".
            if (fibuInterface instanceof SAP_HSDomizileFibu) {
                String lExportName = ((SAP_HSDomizileFibu) fibuInterface).getNameOfExportFile();
                if (lExportName != null) {
                    lFileContains.add(new DanFile(new DanFilePath(lExportName)).getName());
                }
            } else if (fibuInterface instanceof DatevCSVFibu) {
                ArrayList<String> lExportNameList = ((DatevCSVFibu) fibuInterface).getExportFileNameList();

                if (lExportNameList != null) {
                    for (String lFileName : lExportNameList) {
                        lFileContains.add(new DanFile(new DanFilePath(lFileName)).getName());
                    }
                }

            } else if (AbstractFinanzbuchhaltungModel.getExportDateiname() != null) {
                lFileContains.add(AbstractFinanzbuchhaltungModel.getExportDateiname().replace(getCurrentMandant().getFIBUExportDirectory().getName(), ""));
            }

            // The personal-account file, if the interface produced one, is added in all three
            // branches.
            String lPersKontoExportFile = fibuInterface.getNameOfPersKontoExportFile();
            if (lPersKontoExportFile != null) {
                lFileContains.add(new DanFile(new DanFilePath(lPersKontoExportFile)).getName());
            }
        }

        return lFileContains;
    }

    private boolean isFibuExportDateiNichtLoeschen(FibuMetadata pMetadata) {
        // False for online factoring and for clients without metadata, so in those cases the
        // keep-files parameter is never read.
        return !(this.fibuInterface instanceof OnlineFactoringFibu) && pMetadata != null && pMetadata.isExportDateiNichtLoeschen();
    }

    protected File getFibuExportDirectory() {
        return getCurrentMandant().getFIBUExportDirectory();
    }

    /**
     * Prefix for the archive zip name; subclasses can override it to tell their archives apart.
     */
    protected String getArchiveNamePrefix() {
        return "DanFibuExp";
    }

    /**
     * Führt den Fibu-Abwicklungs ablauf durch.
     * 
     * @return true für Erfolg
     */
    protected abstract boolean doFibuAction();

    /**
     * Erstellt für das Archiv den HTML-Inhalt mit den Einstellungen dieses Exports.
     * 
     * @param pCurrentExportFile Pfad der aktuellen Exportdatei
     * @return StringBuffer mit dem HTML-Inhalt
     */
    @SuppressWarnings({
        "unchecked", "rawtypes"
    })
    public StringBuffer getSettingsAsHTML(String pCurrentExportFile) {
        // Builds the HTML archive page: general data, the interface settings, the invoice
        // recipients, the booking texts, the unselected and selected objects, and any extra
        // section from a subclass. Any exception is shown and the content built so far is still
        // returned, so the archive always gets some settings page.
        ArrayList<SystemParameter> lParameterList;
        SystemParameter lParameter;

        DanFibuExportHTMLFile lSettings = new DanFibuExportHTMLFile();

        Mandant lMandant = getCurrentMandant();

        // Sprachdokument für Mandant
        ResourceBundle lResource = DanProgram.getActivatedProgram().getResourceHandler().getResource("dan.resources." + "mandantFibu");

        // The cast requires every subclass panel to be a FinanzbuchhaltungPanel.
        FinanzbuchhaltungPanel lPanel = (FinanzbuchhaltungPanel) getBasicPanel();

        try {
            // The heading carries the time at which the page was generated, not the export time.
            lSettings.addTableHeader("<h2>Einstellungen vom " + Uhr.getTime().toDateHourMinuteString() + "</h2>");
            lSettings.addTableHeader("Allgemein");

            lSettings.addColumnValuePair(ResourceBundle.getBundle("dan.resources.application").getString("info.label.version"), Application.getVersion().toString());

            lSettings.addColumnValuePair(resources.getString("finanzbuchhaltung.label.nummer"), getPanelUebergabeNummer(lPanel));
            lSettings.addColumnValuePair(resources.getString("finanzbuchhaltung.label.datum"), getPanelUebergabeDatumAndHdz(lPanel));
            lSettings.addColumnValuePair(resources.getString("finanzbuchhaltung.label.exportName"), getPanelUebergabeName(lPanel));

            // Online factoring lists its paths and the fixed parameter list from the factoring
            // metadata. Every other controller lists the client's program, file, year and account
            // settings followed by the stored MANDANT_FIBU_ system parameters.
            if (this instanceof OnlineFactoringUebersichtController) {
                lSettings.addColumnValuePair(lResource.getString("label.onlineF.OnlineFAuswahl"), lMandant.getOnlineFactoryPfad());
                lSettings.addColumnValuePair(lResource.getString("label.fibu.fibuDateiArchiv"), lMandant.getFibuArchivPfad());
                lSettings.addTableHeader("Parameter");
                FibuParameter[] lParameterList1 = FibuMetadata.ONLINE_FACT_FIBU.getParameterList();

                for (FibuParameter fibuParameter : lParameterList1) {
                    // wenn null dann leere value setzten
                    String lvalue = fibuParameter.getParameterValue();
                    // A null parameter value is written as an empty string.
                    if (fibuParameter.getParameterValue() == null) {
                        lvalue = "";
                    }
                    lSettings.addColumnValuePair(fibuParameter.getParameterLabel(), lvalue);
                }
            } else {
                lSettings.addColumnValuePair(lResource.getString("label.fibu.fibuAuswahl"), lMandant.getFibuProgramm());
                lSettings.addColumnValuePair(lResource.getString("label.fibu.fibuDateiName"), pCurrentExportFile);
                lSettings.addColumnValuePair(lResource.getString("label.fibu.fibuDateiArchiv"), lMandant.getFibuArchivPfad());
                lSettings.addColumnValuePair(lResource.getString("label.fibu.abgeschlossenesGJ"), DanString.getEmptyStringForNull(lMandant.getAbgeschlossenesGJ()));
                // The closed business month appears only under customizing 4299; its Long value is
                // narrowed to int to build the Monat.
                if (SystemPropertiesHandler.getInstance().getIsCustomizingId4299().isAktive()) {
                    Long lAbgeschlossenesGMLong = lMandant.getAbgeschlossenesGM();
                    Monat lAbgeschlossenesGM = null;
                    if (lAbgeschlossenesGMLong != null) {
                        lAbgeschlossenesGM = Monat.createMonat(lAbgeschlossenesGMLong.intValue());
                    }

                    lSettings.addColumnValuePair(lResource.getString("label.fibu.abgeschlossenesGM"), DanString.getEmptyStringForNull(lAbgeschlossenesGM));
                }
                lSettings.addColumnValuePair(lResource.getString("label.fibu.periodenfremdesKonto"), DanString.getEmptyStringForNull(lMandant.getPeriodenfremdesKonto()));

                if (CustomID272910.isAktive()) {
                    lSettings.addColumnValuePair(lResource.getString("label.fibu.periodenfremdesKontoGutschriften"), DanString.getEmptyStringForNull(lMandant.getPeriodenfremdesKontoGutschriften()));
                }

                // This flag is left out while the ambulant module is active.
                if (!DanAmbulant.isActive()) {
                    lSettings.addColumnValuePair(DanUtil.removeHTML(lResource.getString("label.fibu.ausserVerwahrgeld")), lMandant.isPeriodenfremdAusserVerwahrgeld());
                }
                lSettings.addColumnValuePair(lResource.getString("label.fibu.personenkonto"), lMandant.getPersonenkontenExportieren());
                DanDate lLastExport = lMandant.getLastFibuExport();

                // A client that has never exported gets an empty "last export" cell.
                if (lLastExport != null) {
                    lSettings.addColumnValuePair(lResource.getString("label.fibu.letzterExport"), lLastExport.toDateHourMinuteString());
                } else {
                    lSettings.addColumnValuePair(lResource.getString("label.fibu.letzterExport"), "");
                }

                lSettings.addTableHeader("Parameter");

                // Lists every system parameter of the current client whose name starts with
                // "MANDANT_FIBU_", each with its description and value.
                lParameterList = SystemParameter.queryParameterForCurrentMandWhichBeginWith("MANDANT_FIBU_");

                for (SystemParameter lParameter1 : lParameterList) {
                    lParameter = lParameter1;
                    lSettings.addColumnValuePair(lParameter.getBezeichnung(), lParameter.getWert());
                }

            }

            // Rechnungsempfänger des Mandanten
            lSettings.addTableHeader(lResource.getString("panel.fibu.buchungenAnRechnungsempfaenger"));
            // Self-payers are always listed as recipients; no client setting is read for them.
            lSettings.addColumnValuePair(lResource.getString("label.fibu.Selbstzahler"), Boolean.TRUE);

            // The remaining recipient flags are client settings, boxed for the HTML table.
            lSettings.addColumnValuePair(lResource.getString("label.fibu.angehoerigerRechnungsempfaenger"), new Boolean(lMandant.getAngehoerigerIsRechnungsempfaenger()));
            lSettings.addColumnValuePair(lResource.getString("label.fibu.betreuerRechnungsempfaenger"), new Boolean(lMandant.getBetreuerIsRechnungsempfaenger()));
            lSettings.addColumnValuePair(lResource.getString("label.fibu.krankenkasseRechnungsempfaenger"), new Boolean(lMandant.getKrankenkasseIsRechnungsempfaenger()));
            lSettings.addColumnValuePair(lResource.getString("label.fibu.pflegekasseRechnungsempfaenger"), new Boolean(lMandant.getPflegekasseIsRechnungsempfaenger()));
            lSettings.addColumnValuePair(lResource.getString("label.fibu.sozialaemterRechnungsempfaenger"), new Boolean(lMandant.getSozialamtIsRechnungsempfaenger()));
            lSettings.addColumnValuePair(lResource.getString("label.fibu.sonstigeRechnungsempfaenger"), new Boolean(lMandant.getSonstigesIsRechnungsempfaenger()));

            // Booking texts and the booking date are left out for online factoring.
            if (!(this instanceof OnlineFactoringUebersichtController)) {

                lSettings.addTableHeader(lResource.getString("panel.fibu.buchungstexte"));
                String lValue = DanString.getEmptyStringForNull(lMandant.getBuchungstextRechnung());

                // Angle brackets are escaped so that placeholders in the text show literally in
                // the HTML, for example "<X>" becomes "&lt;X&gt;".
                lValue = lValue.replaceAll("<", "&lt;");
                lValue = lValue.replaceAll(">", "&gt;");

                lSettings.addColumnValuePair(lResource.getString("label.fibu.rechnungsGutschriftText"), lValue);

                lValue = DanString.getEmptyStringForNull(lMandant.getBuchungstextPosition());

                lValue = lValue.replaceAll("<", "&lt;");
                lValue = lValue.replaceAll(">", "&gt;");

                lSettings.addColumnValuePair(lResource.getString("label.fibu.positionsText"), lValue);

                lSettings.addTableHeader(lResource.getString("panel.fibu.buchungsdatum"));
                lSettings.addColumnValuePair(lResource.getString("panel.fibu.buchungsdatum"), lMandant.getBuchungsdatum());
            }

            // In the overview every invoice in the table counts as selected, so the unselected
            // list is empty. The new-creation panel supplies both of its lists.
            if (lPanel instanceof FinanzbuchhaltungUebersichtPanel) {
                lSettings.addTableHeader(lPanel.getArchivExportHeader() + " - nicht selektiert");
                lSettings.addListContent(new ArrayList()); // In der Übersicht sind alle Rechnungen selektiert
                lSettings.addTableHeader(lPanel.getArchivExportHeader() + " - selektiert");
                lSettings.addListContent(((FinanzbuchhaltungUebersichtPanel) lPanel).getAllRechnungenInTable());
            } else if (lPanel instanceof FinanzbuchhaltungNeuanlagePanel) {
                lSettings.addTableHeader(lPanel.getArchivExportHeader() + " - nicht selektiert");
                lSettings.addListContent(((FinanzbuchhaltungNeuanlagePanel) lPanel).getNotSelectedExportObjects());
                lSettings.addTableHeader(lPanel.getArchivExportHeader() + " - selektiert");
                lSettings.addListContent(((FinanzbuchhaltungNeuanlagePanel) lPanel).getSelectedExportObjects());

            }

            // Hook for subclasses to add further sections before the HTML is produced.
            addExportetObjectsToSettingsSchnittstelle(lSettings);
        } catch (Exception de) {
            findAndShowErrorMessage(de);
        }

        return lSettings.getHTMLContent();
    }

    /**
     * The three panel reads are overridable so that subclasses can take these values from
     * somewhere else.
     */
    protected String getPanelUebergabeNummer(FinanzbuchhaltungPanel pPanel) {
        return pPanel.getUebergabeNummer();
    }

    protected String getPanelUebergabeDatumAndHdz(FinanzbuchhaltungPanel pPanel) {
        return pPanel.getUebergabeDatumAndHdz();
    }

    protected String getPanelUebergabeName(FinanzbuchhaltungPanel pPanel) {
        return pPanel.getUebergabeName();
    }

    /**
     * Empty by default.
     */
    protected void addExportetObjectsToSettingsSchnittstelle(DanFibuExportHTMLFile pSettings) {
        // Kann von Unterklassen überschrieben werden
    }

    /**
     * Builds the HTML error table for the archive. It stays empty when fibuInterface is null, for
     * example right after displayActivate.
     */
    public StringBuffer getErrorsAsHTML() {
        DanFibuExportHTMLFile lSettings = new DanFibuExportHTMLFile();
        if (fibuInterface != null) {
            lSettings.addTableHeader("<h2>Exportfehler vom " + Uhr.getTime().toDateHourMinuteString() + "</h2>");
            lSettings.addListContent(fibuInterface.getExportErrorMessages());
        }

        return lSettings.getHTMLContent();
    }

    /**
     * Lege fest, ob der Export durch den Benutzer abgebrochen wurde.
     * 
     * @param pCancel true wenn der Export abgebrochen wurde
     */
    public void setCancelExport(boolean pCancel) {
        // Read only by the service-mapping loop in dispatchFibuAction, which returns false once
        // this is true.
        iCancelExport = pCancel;
    }

    /**
     * Liefert den Übergabetyp zurück.
     * 
     * @return Übergabetyp.
     */
    public String getUebergabeTyp() {
        // Selects the interface in getFibuInterface and the export branch in both runners: R, Z,
        // V, K or F.
        return iUebergabeTyp;
    }

    /**
     * Setzt den Übergabetyp.
     * 
     * @param pTyp Der neue Übergabetyp.
     */
    public void setUebergabeTyp(String pTyp) {
        iUebergabeTyp = pTyp;
    }

    /**
     * Setzt bei {@link FinanzbuchhaltungUebersichtPanel} Actions den Controller.
     * 
     * @param pFinanzbuchhaltungUebersichtController
     */
    public void setFinanzbuchhaltungUebersichtController(FinanzbuchhaltungUebersichtController pFinanzbuchhaltungUebersichtController) {
        iFinanzbuchhaltungUebersichtController = pFinanzbuchhaltungUebersichtController;
    }

    /**
     * Liefert bei {@link FinanzbuchhaltungUebersichtPanel} Actions den Controller.
     * 
     * @return FinanzbuchhaltungUebersichtController
     */
    public FinanzbuchhaltungUebersichtController getFinanzbuchhaltungUebersichtController() {
        return iFinanzbuchhaltungUebersichtController;
    }

    /**
     * These static wrappers reach the export state held in static fields of
     * AbstractFinanzbuchhaltungModel, so every controller instance shares the same values.
     */
    public static ArrayList getCurrentExportedPositionInfos() {
        return AbstractFinanzbuchhaltungModel.getCurrentExportedPositionInfos();
    }

    public static void setCurrentExportedPositionInfos(ArrayList pCurrentExportedPositionInfos, FibuQueryCache pCache) {
        AbstractFinanzbuchhaltungModel.setCurrentExportedPositionInfos(pCurrentExportedPositionInfos, pCache);
    }

    public static boolean currentExportHasPositionInfos() {
        return AbstractFinanzbuchhaltungModel.currentExportHasPositionInfos();
    }

    public static FibuUebergabe getNewFibuUebergabe() {
        return AbstractFinanzbuchhaltungModel.getNewFibuUebergabe();
    }

    public static void setNewFibuUebergabe(FibuUebergabe pNewFibuUebergabe) {
        AbstractFinanzbuchhaltungModel.setNewFibuUebergabe(pNewFibuUebergabe);
    }

    public static boolean getHasNewUebergabe() {
        return AbstractFinanzbuchhaltungModel.getHasNewUebergabe();
    }

    public static void setHasNewUebergabe(boolean pHasNewUebergabe) {
        AbstractFinanzbuchhaltungModel.setHasNewUebergabe(pHasNewUebergabe);
    }

    public static ArrayList getCurrentUebergabeObjects() {
        return AbstractFinanzbuchhaltungModel.getCurrentUebergabeObjects();
    }

    public static void setCurrentUebergabeObjects(ArrayList pCurrentUebergabeObjects) {
        AbstractFinanzbuchhaltungModel.setCurrentUebergabeObjects(pCurrentUebergabeObjects);
    }

    public static void setExportDatum(DanDate pExportDatum) {
        AbstractFinanzbuchhaltungModel.setExportDatum(pExportDatum);
    }

    public static void setExportDateiname(String pExportDateiname) {
        AbstractFinanzbuchhaltungModel.setExportDateiname(pExportDateiname);
    }

    public static void setUebergabeTransactionIdentification(TransactionIdentification pTransactionIdentification) {
        AbstractFinanzbuchhaltungModel.setUebergabeTransactionIdentification(pTransactionIdentification);
    }

    /**
     * Setzt die gerade genutzten statischen Daten zurück. Sobald z.B. Informatioen von der
     * FinanzbuchhaltungsNeuanlage-Übersicht in die Übersicht übertragen werden, muss die Übersicht
     * {@link FinanzbuchhaltungUebersichtModel} die Varaiblen zurück setzen. Sonst werden bei einem erstem Öffnen der Übersicht die gleichen Daten wie eventuell bei
     * der Neuanlage angezeigt.
     */
    public static void clearCurrentFibuUebergabeData() {
        // Resets every piece of shared handover state, including the export date and file name
        // that buildPdfExportFile and getFibuPrefixName read.
        setCurrentExportedPositionInfos(null, null);
        setCurrentUebergabeObjects(null);
        setNewFibuUebergabe(null);
        setHasNewUebergabe(false);
        setExportDatum(null);
        setExportDateiname(null);
        setUebergabeTransactionIdentification(null);
    }

    /**
     * Setzt die Sperre für den FiBu-Export. Ist bereits eine andere Sperre vorhanden, wird die eigene wieder gelöscht und
     * eine DanRowValidationException mit Zeitpunkt und Benutzer der vorhandenen Sperre geworfen.
     */
    private void setzeFibuSperre() throws Exception {
        /* (Informations-)Sperre für FiBu-Dtaus setzen */
        iSperreId = DatenbankSperre.insertFiBuDtausSperre();
        // The own lock is inserted first, and the query is then given its id. Any lock returned
        // counts as a conflict.
        ArrayList sperren = DatenbankSperre.queryFiBuDtausSperren(iSperreId);

        // On conflict the own lock is removed again, and the first lock returned supplies the time
        // and the user for the message.
        if (!sperren.isEmpty()) {
            /* Sperr-Instanz löschen und Hinweis auf bereits vorhandene Sperre ausgeben */
            DatenbankSperre.deleteFiBuDtausSperre(iSperreId);

            String iMeldung = resources.getString("finanzbuchhaltung.sperre.body");
            DatenbankSperre iDBSperre = (DatenbankSperre) sperren.get(0);
            iMeldung = iMeldung.replace("<DATUM>", iDBSperre.getTimestamp().toDateHourMinuteString());
            iMeldung = iMeldung.replace("<HDZ>", iDBSperre.getLastUser());

            // Reason 55 is not the reason 3 that the showErrorMessage override below handles
            // specially, so if the exception reaches it, this message is shown as it stands with
            // the generic title.
            throw new DanRowValidationException(55, iMeldung);
        }
    }

    /**
     * Deckt doppelt verwendete Debitoren Nummern in den Übergabeobjekten der aktuellen Fibu-Übergabe auf.
     */
    public void detectAndShowDoppeltVerwendeteDebitorenNummern() {
        try {
            // Assumes the model is the overview model and queries the objects of the current
            // handover; failures are only shown.
            detectAndShowDoppeltVerwendeteDebitorenNummern(((FinanzbuchhaltungUebersichtModel) iBasicModel).queryUebergabeObjekteVonAktuellerFibuUebergabe());
        } catch (Exception e) {
            findAndShowErrorMessage(e);
        }
    }

    /**
     * Deckt doppelt verwendete Debitoren Nummern in den übergebenen Objekten auf.
     * 
     * @param pUebergabeObjekte Menge von Übergabeobjekten, die auf doppelt vergebene Debitorennummern geprüft werden sollen.
     */
    public void detectAndShowDoppeltVerwendeteDebitorenNummern(ArrayList pUebergabeObjekte) {
        // The check and the display are delegated to FibuInterfacesUtils, with this controller as
        // context.
        FibuInterfacesUtils.detectAndShowDoppeltVerwendeteDebitorenNummern(pUebergabeObjekte, this);
    }

    private String showRecreateWarning() {
        // Returns the Yes/No answer that dispatchFibuAction compares with YES_OPTION.
        return showWarningYesNoMessageBox(getErneutExportierenMessage());
    }

    /**
     * Overridable so that subclasses can show their own re-export warning.
     */
    protected String getErneutExportierenMessage() {
        return resources.getString("messageBox.warning.erneutExportieren");
    }

    private String showDeleteWarning(AbstractFibuInterface pFibuInterface) throws Exception {
        // Returns the answer to the delete/keep question: null if the export path has no directory
        // part, the answer of the online database dialog for the two database-capable types when
        // their output parameter is "1", or otherwise the OK/Cancel answer to the standard prompt
        // about clearing the directory.
        String pfad = pFibuInterface.getNameOfExportFile();

        int lLastIndex = pfad.lastIndexOf(File.separator);
        if (lLastIndex == -1) {
            showInformationBox(pfad);

            return null;
        }

        pfad = pfad.substring(0, pfad.lastIndexOf(File.separator));

        if (pFibuInterface instanceof EundSFibu) {
            if (isFibuOnlineExport("MANDANT_FIBU_E_UND_S_AUSGABE")) {
                // The prompt shows how many bookings are already in the target table, counted over
                // the interface's online connection.
                return showMessageBoxForOnlineExport(pFibuInterface, "eus.url", "eus.user", "eus.pwd", Termdas.getAnzahlBuchungenInTabelle(pFibuInterface.getFibuOracleOnlineConnection()), pfad, "TERMDAS");
            }
        } else if (pFibuInterface instanceof WilkenEntireFibu) {
            if (isFibuOnlineExport("MANDANT_FIBU_WILKEN_ENTIRE_AUSGABE")) {
                return showMessageBoxForOnlineExport(pFibuInterface, "wilkenEntire.url", "wilkenEntire.user", "wilkenEntire.pwd", Ebs_Input.getAnzahlBuchungenInTabelle(pFibuInterface.getFibuOracleOnlineConnection()), pfad, "EBS_INPUT");
            }
        }

        // Any other type, or a database-capable type whose output parameter is not "1", gets the
        // prompt about clearing the directory.
        return getResponseforShowDeleteWarning(pfad); // Standard Message
    }

    /***************************************************************************************************************************************************************
     * Ermittelt, ob es sich um einen Oracle-Export Online handelt
     **************************************************************************************************************************************************************/
    private boolean isFibuOnlineExport(String pParameter) {
        // A lookup error is shown and counts as "not online", so the file prompt is used instead.
        SystemParameter lParameter = null;
        try {
            lParameter = SystemParameter.getParameterForCurrentMand(pParameter);
        } catch (Exception e) {
            findAndShowErrorMessage(e);
        }

        if (lParameter != null && "1".equals(lParameter.getWert())) {
            return true;
        }

        return false;
    }

    /***************************************************************************************************************************************************************
     * Ermittelt durch MessageBoxen, ob die Daten gelöscht werden sollen
     **************************************************************************************************************************************************************/

    private String showMessageBoxForOnlineExport(AbstractFibuInterface pFibu, String pUrl, String pUser, String pPwd, Long pAnzahl, String pPfad, String pTabelle) {
        String lResponse = null;
        String[] lOptions;
        String body;
        String lTitle;
        String loeschen;
        String exportieren;

        // The online flag is set before any check, so it stays set even when this dialog returns
        // Cancel. It later decides the archiving and the handover saving in SaveExportThread.
        pFibu.setFibuOnlineExportInDatenbank(true); // und zwar IMMER

        // 1. Zuerst muss geprüft werden, ob die Verbindungsdaten vollständig vorhanden sind.
        try {
            // All three connection properties must be present; otherwise the user is told and the
            // export is cancelled. A lookup exception is only shown, and the count check still
            // runs.
            if (DanFactory.getSystemPropertyWithCheck(pUrl) == null || DanFactory.getSystemPropertyWithCheck(pUser) == null || DanFactory.getSystemPropertyWithCheck(pPwd) == null) {
                showInformationMessageBox(resources.getString("messageBox.information.unvollständigeVerbindungsdatenTitle"), resources.getString("messageBox.information.unvollständigeVerbindungsdatenBody"));
                return AbstractController.CANCEL_OPTION;
            }
        } catch (Exception e) {
            findAndShowErrorMessage(e);
        }

        // 2. Nun muss eine MessageBox geöffnet werden, die entscheidet, ob die Daten alle gelöscht werden sollen oder nicht.
        // 2.1 Zuerst die Anzahl der Datensätze prüfen
        if (pAnzahl == null) {
            // The table count could not be read, so the export is cancelled.
            return AbstractController.CANCEL_OPTION;
        } else if (pAnzahl == 0) {
            // An empty table needs no decision and returns OK at once; setDeleteBeforeExport is
            // not called, so the interface keeps whatever value it had.
            return AbstractController.OK_OPTION;
        } else {

            loeschen = resources.getString("messageBox.information.eus.tabelleLoeschen.loeschen");
            exportieren = resources.getString("messageBox.information.eus.tabelleLoeschen.exportieren");

            body = resources.getString("messageBox.information.eus.tabelleLoeschenBody");
            lTitle = resources.getString("messageBox.information.eus.tabelleLoeschenTitle").replace("<TABELLE>", pTabelle);

            // Three choices by default: delete then export, export only, or cancel.
            lOptions = new String[] {
                loeschen, exportieren, AbstractController.CANCEL_OPTION
            };
            // When deletion is forbidden only "export" and "cancel" remain, together with a body
            // text that offers no deletion.
            if (isTermdasTabelleLoeschenNichtErlaubt(pFibu)) {
                // Nur für Termdas Fibu, wenn der Parameter MANDANT_FIBU_E_UND_S_TERMDAS_LOESCHEN_KZ auf 1 gesetzt ist
                lOptions = new String[] {
                    exportieren, AbstractController.CANCEL_OPTION
                };
                body = resources.getString("messageBox.information.eus.tabelleNurExportBody");
            }

            // Both placeholders are filled in the chosen body, for example <ANZAHL> becomes "12"
            // when the table holds 12 rows.
            body = body.replace("<ANZAHL>", pAnzahl.toString());
            body = body.replace("<TABELLE>", pTabelle);

            // The last argument names the default button, which is the export-only choice.
            lResponse = showYesNoCancelWithUserButtonTextMessageBox(body, lTitle, getBasicWindow(), lOptions, resources.getString("messageBox.information.eus.tabelleLoeschen.exportieren"));

            // Both chosen actions map to OK_OPTION, with the delete flag set to match. Any other
            // answer is returned as it is and, not being OK_OPTION, stops dispatchFibuAction.
            if (loeschen.equals(lResponse)) {
                pFibu.setDeleteBeforeExport(true);
                return AbstractController.OK_OPTION;
            } else if (exportieren.equals(lResponse)) {
                pFibu.setDeleteBeforeExport(false);
                return AbstractController.OK_OPTION;
            }

            return lResponse;
        }
    }

    /**
     * Handelt es sich um eine Termdas-Tabelle bei der das Löschen von Dateien nicht erlaubt ist?
     * 
     * @return Handelt es sich um eine Termdas-Tabelle bei der das Löschen von Dateien nicht erlaubt ist?
     */
    private boolean isTermdasTabelleLoeschenNichtErlaubt(AbstractFibuInterface pFibu) {
        try {
            // Only the database interface whose delete-forbidden parameter is "1" forbids
            // deletion; a lookup error is shown and allows it.
            return pFibu instanceof EundSFibu && "1".equals(pFibu.getFiBuParameterValue("MANDANT_FIBU_E_UND_S_TERMDAS_LOESCHEN_KZ"));
        } catch (Exception e) {
            findAndShowErrorMessage(e);
        }

        return false;
    }

    private String getResponseforShowDeleteWarning(String pPfad) {
        // The directory path is quoted inside the two-part message.
        return showOkCancelMessageBox(resources.getString("messageBox.information.verzeichnisLoeschenBodyPart1") + " \"" + pPfad + "\" " + resources.getString("messageBox.information.verzeichnisLoeschenBodyPart2"), resources.getString("messageBox.information.verzeichnisLoeschenTitle"));
    }

    /**
     * Zeigt das WarningDialog für einen falschen FibuPfad an.
     */
    protected void showWrongPathWarning() {
        // Shown when dispatchFibuAction finds the launcher file in the export directory.
        showInformationMessageBox(resources.getString("messageBox.information.verzeichnisTulipanTitle"), resources.getString("messageBox.information.verzeichnisTulipanBodyPart1") + "\n" + resources.getString("messageBox.information.verzeichnisTulipanBodyPart2"));
    }

    protected void showNoRechnungSelectedWarning() {
        // Shown when the new-creation panel has nothing selected for export.
        showInformationMessageBox(resources.getString("messageBox.information.NoRechnungenGutschriftSelectedTitle"), resources.getString("messageBox.information.NoRechnungenGutschriftSelectedBody"));
    }

    protected void showZippingError() {
        // Shown when the archive zip could not be created as a whole.
        showInformationMessageBox(resources.getString("messageBox.warning.zipping.error.title"), resources.getString("messageBox.warning.zipping.error.body"));
    }

    @Override
    public void showErrorMessage(DanRowValidationException ex, Window owner) {
        // Replaces the generic error display for row validation errors. Reason 3, whose texts come
        // from the unique-key-violation resources, gets its own title and body and moves the focus
        // to the FIUE_NUMMER field. Every other reason shows the exception message under the
        // undefined-error title.
        String messageTitle = abstractResources.getString("messagebox.error.undefinedError.title");
        String messageBody = ex.getMessage();

        if (ex.getReason() == 3) {
            messageTitle = abstractResources.getString("messagebox.error.DanRowValidationException.UNIQUE_KEY_VIOLATED.title");
            messageBody = resources.getString("messagebox.error.UNIQUE_KEY_VIOLATED.body");

            requestFieldFocus(new DanFieldValidationException("FIUE_NUMMER", ex.getBusinessObject()));
        }

        showErrorMessage(messageBody, messageTitle, owner, ex);
    }

    /* ############################# */
    /* ## inner classes ## */
    /* ############################# */

    /**
     * Thread, der den Recreate-Export ausführt, d.h. die bereits vorhandenen Daten regeneriert, ohne einen neuen Eintrag in den Übergaben zu machen. Dieser Eintrag existiert schon beim erneuten Export.
     */
    protected class RecreateExportThread extends DanProgressRunner {
        /**
         * Re-exports the objects of an existing handover into new files without creating a new
         * handover entry, and takes the objects to export from the overview model rather than from
         * a selection.
         */
        public RecreateExportThread(AbstractFinanzbuchhaltungController pController, Window pWindow) {
            super(pController, pWindow);
        }

        /**
         * {@inheritDoc}
         * 
         * @see dan.gui.progressbar.DanProgressRunner#construct()
         */
        @Override
        public void construct() throws Exception {
            try {

                // The lock comes first so that no other export starts meanwhile. The catch below
                // releases it again on any failure.
                setzeFibuSperre();

                String lUebergabeTyp = ((AbstractFinanzbuchhaltungController) iController).getUebergabeTyp();
                doCheckIfAmbulant(lUebergabeTyp);
                // The existing handover is handed to the interface. The type "F" uses the online
                // factoring model instead of this overview model.
                FinanzbuchhaltungUebersichtModel lModel = (FinanzbuchhaltungUebersichtModel) iBasicModel;
                fibuInterface.setCurrentFibuUebergage(lModel.getFibuUebergabe());

                // Each run gets a new query cache, which is passed along with the position infos
                // and detached once the interface has finished.
                FibuQueryCache lQueryCache = new FibuQueryCache();
                fibuInterface.setQueryCache(lQueryCache);
                // Each type queries the objects of the current handover, exports them and then
                // resets the objects the interface did not export. "R" and "F" use the subclass
                // column from getColumnToSetNullIfDelete; "V" and "K" name the position class and
                // its handover foreign key.
                if ("R".equals(lUebergabeTyp)) {
                    setCurrentExportedPositionInfos(fibuInterface.exportiereRechnungen(lModel.queryUebergabeObjekteVonAktuellerFibuUebergabe()), lQueryCache);
                    FibuUebergabe.resetRechnungenForUebergabe(fibuInterface.getNotExportedObjects(), getColumnToSetNullIfDelete());
                } else if ("Z".equals(lUebergabeTyp)) {
                    setCurrentExportedPositionInfos(fibuInterface.exportiereZahlungen(lModel.queryUebergabeObjekteVonAktuellerFibuUebergabe()), lQueryCache);
                    FibuUebergabe.resetZahlungenForUebergabe(fibuInterface.getNotExportedObjects());
                } else if ("V".equals(lUebergabeTyp)) {
                    setCurrentExportedPositionInfos(fibuInterface.exportiereVerwahrgeldPositionen(lModel.queryUebergabeObjekteVonAktuellerFibuUebergabe()), lQueryCache);
                    FibuUebergabe.resetPositionenForUebergabe(VerwahrgeldkassePosition.class, "VWPO_FIUE_ID", fibuInterface.getNotExportedObjects());
                } else if ("K".equals(lUebergabeTyp)) {
                    setCurrentExportedPositionInfos(fibuInterface.exportiereKassenbuchpositionen(lModel.queryUebergabeObjekteVonAktuellerFibuUebergabe()), lQueryCache);
                    FibuUebergabe.resetPositionenForUebergabe(KassenbuchPosition.class, "KAPO_FIUE_ID", fibuInterface.getNotExportedObjects());
                } else if ("F".equals(lUebergabeTyp)) {
                    setCurrentExportedPositionInfos(fibuInterface.exportiereRechnungen(((OnlineFactoringUebersichtModel) iBasicModel).queryUebergabeObjekteVonAktuellerFibuUebergabe()), lQueryCache);
                    FibuUebergabe.resetRechnungenForUebergabe(fibuInterface.getNotExportedObjects(), getColumnToSetNullIfDelete());
                }

                // Personal accounts are written when the client wants them and the interface has
                // not written them yet, or whenever the interface always requires them.
                if ((getCurrentMandant().getPersonenkontenExportieren() && !fibuInterface.personenkontenExported) || fibuInterface.exportierePersonenKontenImmer()) {
                    fibuInterface.exportierePersonenkonten();
                }

                // The interface is finished before the lock is released, so the files or rows are
                // complete while the lock is still held.
                fibuInterface.finishInterfaceManually();

                fibuInterface.setQueryCache(null);

                // The lock is released before any dialog opens, so waiting on a dialog does not
                // block other exports.
                DatenbankSperre.deleteFiBuDtausSperre(iSperreId);

                /* Fehlermeldung wegen doppelter Debitorennummer ausgeben, falls notwendig */
                if (!"F".equals(lUebergabeTyp) && getCurrentMandant().getPersonenkontenExportieren()) {
                    // Skipped for online factoring and for clients that export no personal
                    // accounts.
                    FibuInterfacesUtils.showDoppeltVerwendeteDebitorenNummern(AbstractFinanzbuchhaltungController.this, fibuInterface.getVerwendeteFibuKonten(), true);
                }

                ArrayList exportErrors = fibuInterface.getExportErrorMessages();
                if (exportErrors != null && exportErrors.size() > 0) {
                    // Export errors are shown against the current business object of this
                    // controller.
                    ExportErrorsDialog iDialogExportErrors = new ExportErrorsDialog(getBasicWindow(), iController, ResourceBundle.getBundle("dan.resources.finanzUtils"), null);
                    iDialogExportErrors.addErrorMessages(exportErrors, getCurrentBusinessObject());
                    iDialogExportErrors.show();
                }

                // The export date is set only after success; buildPdfExportFile relies on it to
                // detect a completed export.
                AbstractFinanzbuchhaltungModel.setExportDatum(Uhr.getTime());

                // For an online database export the stored "file name" becomes the target table
                // name.
                if (fibuInterface.isFibuOnlineExportInDatenbank()) {
                    if (fibuInterface instanceof EundSFibu) {
                        AbstractFinanzbuchhaltungModel.setExportDateiname("TERMDAS");
                    } else if (fibuInterface instanceof WilkenEntireFibu) {
                        AbstractFinanzbuchhaltungModel.setExportDateiname("EBS_INPUT");
                    }
                }

                // The mask is refreshed before the optional invoice PDFs are written.
                updateMask();
                writeGgfRechnungenToPDF(iController, lUebergabeTyp);
            } catch (Exception e) {
                // On failure: release the lock, reset the default locale, delete the partial
                // files, clear the export date and name, empty the interface's base directory,
                // refresh, and rethrow so that the runner reports the error.
                DatenbankSperre.deleteFiBuDtausSperre(iSperreId);

                if (!Locale.getDefault().equals(Locale.GERMAN) || !Locale.getDefault().equals(Locale.GERMANY)) {
                    Locale.setDefault(Locale.GERMANY);
                }

                ggfLoescheDateienWennException();

                AbstractFinanzbuchhaltungModel.setExportDatum(null);
                AbstractFinanzbuchhaltungModel.setExportDateiname(null);
                fibuInterface.emptyBaseDirectory();
                iController.refreshBusinessObject();

                throw e;
            }
        }
    }

    /**
     * Thread, der den normalen Export ausführt.
     */
    protected class SaveExportThread extends DanProgressRunner {
        /**
         * Runs a new export for the selection in the new-creation panel and saves a new handover
         * entry, either before the export (online database) or after it (files).
         */
        public SaveExportThread(AbstractFinanzbuchhaltungController pController, Window pWindow) {
            super(pController, pWindow);
        }

        /**
         * {@inheritDoc}
         * 
         * @see dan.gui.progressbar.DanProgressRunner#construct()
         */
        @Override
        public void construct() throws Exception {
            try {

                setzeFibuSperre();

                String lUebergabeTyp = ((AbstractFinanzbuchhaltungController) iController).getUebergabeTyp();
                doCheckIfAmbulant(lUebergabeTyp);

                // The new handover comes from the panel and has not been saved yet.
                FibuUebergabe lFibuUebergabe = getFibuUebergabe();

                // An online database export saves the handover first, so that its transaction id
                // can be passed to the interface and written with the rows; the list of current
                // objects starts empty.
                if (fibuInterface.isFibuOnlineExportInDatenbank()) {
                    AbstractFinanzbuchhaltungModel.setCurrentUebergabeObjects(new ArrayList());
                    saveFibuUebergabe(lFibuUebergabe);
                    if (fibuInterface instanceof EundSFibu) {
                        ((EundSFibu) fibuInterface).setUebergabeId(AbstractFinanzbuchhaltungModel.getUebergabeTransactionIdentification());
                        AbstractFinanzbuchhaltungModel.setExportDateiname("TERMDAS");
                    } else if (fibuInterface instanceof WilkenEntireFibu) {
                        ((WilkenEntireFibu) fibuInterface).setUebergabeId(AbstractFinanzbuchhaltungModel.getUebergabeTransactionIdentification());
                        AbstractFinanzbuchhaltungModel.setExportDateiname("EBS_INPUT");
                    }
                }

                // The interface records the new handover it is exporting for.
                fibuInterface.setCurrentFibuUebergage(lFibuUebergabe);

                FibuQueryCache lQueryCache = new FibuQueryCache();
                fibuInterface.setQueryCache(lQueryCache);

                if ("R".equals(lUebergabeTyp)) {
                    // Each invoice is linked to the new handover before it is exported.
                    ArrayList<Rechnung> rechnungen = getSelectedExportObjects();

                    for (Rechnung rechnung : rechnungen) {
                        rechnung.setFibuUebergabe(lFibuUebergabe);
                    }
                    setCurrentExportedPositionInfos(fibuInterface.exportiereRechnungen(rechnungen), lQueryCache);
                } else if ("Z".equals(lUebergabeTyp)) {
                    setCurrentExportedPositionInfos(fibuInterface.exportiereZahlungen(getSelectedExportObjects()), lQueryCache);
                } else if ("V".equals(lUebergabeTyp)) {
                    setCurrentExportedPositionInfos(fibuInterface.exportiereVerwahrgeldPositionen(getSelectedExportObjects()), lQueryCache);
                } else if ("K".equals(lUebergabeTyp)) {
                    setCurrentExportedPositionInfos(fibuInterface.exportiereKassenbuchpositionen(getSelectedExportObjects()), lQueryCache);
                } else if ("F".equals(lUebergabeTyp)) {
                    // Online factoring exports invoices sorted by recipient id and then by invoice
                    // number.
                    ArrayList<Rechnung> rechnungen = getSelectedExportObjects();

                    BusinessObjectFieldsComparator lComparator = new BusinessObjectFieldsComparator();
                    lComparator.addColumn(new BusinessObjectFieldsDefinition("RECG_EMPFAENGER_ID"));
                    lComparator.addColumn(new BusinessObjectFieldsDefinition("RECG_NUMMER"));

                    Collections.sort(rechnungen, lComparator); // Sortierung nach Empfänger und Rechnungsnummer

                    setCurrentExportedPositionInfos(fibuInterface.exportiereRechnungen(rechnungen), lQueryCache);

                }

                // The objects actually exported, which may be fewer than the ones selected, become
                // the shared current handover objects.
                AbstractFinanzbuchhaltungModel.setCurrentUebergabeObjects(fibuInterface.getExportedObjects());

                if ((getCurrentMandant().getPersonenkontenExportieren() && !fibuInterface.personenkontenExported) || fibuInterface.exportierePersonenKontenImmer()) {
                    fibuInterface.exportierePersonenkonten();
                }

                fibuInterface.finishInterfaceManually();

                fibuInterface.setQueryCache(null);

                // A file export saves the handover only after finishing, and only when something
                // was exported, so an empty run leaves no handover entry.
                if (!fibuInterface.isFibuOnlineExportInDatenbank() && !fibuInterface.getExportedObjects().isEmpty()) {
                    saveFibuUebergabe(lFibuUebergabe);
                }

                // alle Sperren wieder lösen
                DatenbankSperre.deleteFiBuDtausSperre(iSperreId);

                // Fehlermeldung wegen doppelter Debitorennummer ausgeben, falls notwendig
                if (!"F".equals(lUebergabeTyp)) {
                    // Duplicate debtor numbers are not checked for online factoring.
                    showDoppelteDebitoren();
                }

                ArrayList exportErrors = fibuInterface.getExportErrorMessages();

                // With export errors the dialog is shown and the new-handover flag is left
                // unchanged; only an error-free run sets it to true.
                if (exportErrors != null && exportErrors.size() > 0) {
                    showExportErrors(exportErrors);
                } else {
                    AbstractFinanzbuchhaltungModel.setHasNewUebergabe(true);
                }

                // Marks the export as complete for buildPdfExportFile.
                AbstractFinanzbuchhaltungModel.setExportDatum(Uhr.getTime());

                writeGgfRechnungenToPDF(iController, lUebergabeTyp);
            } catch (Exception e) {
                // The files are closed and deleted first, then the lock is released and the shared
                // export date and name are cleared.
                ggfLoescheDateienWennException();

                DatenbankSperre.deleteFiBuDtausSperre(iSperreId);

                AbstractFinanzbuchhaltungModel.setExportDatum(null);
                AbstractFinanzbuchhaltungModel.setExportDateiname(null);
                fibuInterface.emptyBaseDirectory();

                // The business object is refreshed on the Swing thread, and the runner waits for
                // that before rethrowing.
                DanSwingInvoker lInvoker = new DanSwingInvoker() {
                    @Override
                    public void construct() {
                        iController.refreshBusinessObject();
                    }
                };
                lInvoker.invokeAndWait();

                throw e;
            }
        }

        /**
         * Assumes the model is the new-creation model; overridable for subclasses with another
         * model.
         */
        protected void saveFibuUebergabe(FibuUebergabe pFibuUebergabe) throws Exception {
            ((FinanzbuchhaltungNeuanlageModel) iBasicModel).save(pFibuUebergabe);
        }

        /**
         * The selection and the handover come from the new-creation panel; subclasses can supply
         * them from elsewhere.
         */
        protected ArrayList getSelectedExportObjects() {
            return ((FinanzbuchhaltungNeuanlagePanel) getBasicPanel()).getSelectedExportObjects();
        }

        protected FibuUebergabe getFibuUebergabe() throws Exception {
            return ((FinanzbuchhaltungNeuanlagePanel) getBasicPanel()).getFibuUebergabe();
        }

        /**
         * Export errors are attached to the shared new handover, not to the controller's current
         * object.
         */
        protected void showExportErrors(ArrayList exportErrors) {
            ExportErrorsDialog iDialogExportErrors = new ExportErrorsDialog(getBasicWindow(), iController, ResourceBundle.getBundle("dan.resources.finanzUtils"), null);
            iDialogExportErrors.addErrorMessages(exportErrors, getNewFibuUebergabe());
            iDialogExportErrors.show();
        }

        /**
         * Checks the accounts the interface used during this run for duplicate debtor numbers.
         */
        protected void showDoppelteDebitoren() {
            FibuInterfacesUtils.showDoppeltVerwendeteDebitorenNummern((AbstractFinanzbuchhaltungController) iController, fibuInterface.getVerwendeteFibuKonten(), true);
        }
    }

    /**
     * Under CustomID327945, after an "R" export that exported at least one invoice, writes the
     * exported invoices as PDFs to the configured path. One trailing separator is removed first,
     * for example "/pdf/" becomes "/pdf".
     */
    private void writeGgfRechnungenToPDF(BasicController pController, String pUebergabeTyp) throws Exception {
        if (CustomID327945.isAktive() && "R".equals(pUebergabeTyp)) {
            if (DanUtil.isNotEmpty(fibuInterface.getExportedObjects())) {
                String lExportPath = CustomID327945.getExportPath();
                if (lExportPath.endsWith(File.separator)) {
                    lExportPath = lExportPath.substring(0, lExportPath.length() - 1);
                }
                FinanzbuchhaltungUebersichtPanel.startPdfProgress(pController, fibuInterface.getExportedObjects(), null, lExportPath);
            }
        }
    }

    /**
     * Schließt die Exportdateien, löscht die bereits erzeugten Dateien nach einem Fehler und zeigt einen Hinweis an.
     *
     * @throws Exception DanException
     */
    private void ggfLoescheDateienWennException() throws Exception {
        // Closes the export files first so that they can be deleted.
        fibuInterface.closeAllFiles();
        // Empty unless MANDANT_FIBU_DATEI_LOESCHEN is "1", in which case nothing is deleted but
        // the message is still shown.
        ArrayList<String> lExportedFibuFileNames = getFibuPrefixName();
        if (!lExportedFibuFileNames.isEmpty()) {
            // listFiles returns null when the parent is not a readable directory; then nothing is
            // deleted.
            File[] lExportetFiles = new File(fibuInterface.getNameOfExportFile()).getParentFile().listFiles();
            if (lExportetFiles != null) {
                for (String lFileName : lExportedFibuFileNames) {
                    for (File lFile : lExportetFiles) {
                        // This is a substring match, so every file in the directory whose name
                        // contains a listed name is deleted, for example "old_export.txt" matches
                        // "export.txt".
                        if (lFile.getName().contains(lFileName)) {
                            if (lFile.exists()) {
                                lFile.delete();
                            }
                        }
                    }
                }
            }
        }

        showMeldungDieDateienWurdenNichtErstellt();
    }

    protected void showMeldungDieDateienWurdenNichtErstellt() {
        AbstractController.showInformationMessageBox(resources.getString("messagebox.information.exportDateienFehlen.body"), getBasicWindow());
    }

    /**
     * With a valid ambulant billing licence, and for every type except "F", unassigned ledger
     * accounts or cost units are listed in the error dialog and the export stops with
     * DanAbortException, which the runners' catch blocks then handle.
     */
    public void doCheckIfAmbulant(String pUebergabeTyp) throws Exception {

        // Ambulante Abrechnung: Prüfen, ob Sachkonten und Kostenträger vollständig zugeordnet sind
        if (DanAmbulant.isLicenceAmbulantAbrechnungValid() && !"F".equals(pUebergabeTyp)) {
            ArrayList<String> lCheckSachkontenUndKostentraeger = DanNewFrameworkReference.getInstance().getAmAbrBridge().checkSachkontenUndKostentraeger();
            if (!lCheckSachkontenUndKostentraeger.isEmpty()) {
                ExportErrorsDialog iDialogExportErrors = new ExportErrorsDialog(getBasicWindow(), this, ResourceBundle.getBundle("dan.resources.finanzUtils"), null);

                iDialogExportErrors.addErrorMessages(lCheckSachkontenUndKostentraeger, getNewFibuUebergabe());
                iDialogExportErrors.show();

                throw new DanAbortException();
            }
        }
    }

    /**
     * Column that resetRechnungenForUebergabe sets to null for invoices the re-export did not
     * export, used for the types "R" and "F".
     */
    protected abstract String getColumnToSetNullIfDelete();
}
