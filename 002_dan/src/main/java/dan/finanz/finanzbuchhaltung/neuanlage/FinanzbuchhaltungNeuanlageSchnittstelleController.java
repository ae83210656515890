/*
 * Creates a new invoice transfer ("R") in one pass and reports through the log instead of message
 * boxes. The constructor loads the invoices that have no export transfer yet, and that list is the
 * export set. doFibuAction runs the inherited export thread, whose subclass builds and saves the
 * transfer and writes export errors to a PDF file. Inherited message hooks become log entries,
 * stack traces or nothing. The transfer made during export is kept in iFibuUebergabe, which the
 * panel getters and buildFibuJournalDataHandler read.
 */
package dan.finanz.finanzbuchhaltung.neuanlage;

import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.danReport.util.allergienKostform.MDDanReporterReportHandler;
import dan.finanz.finanzbuchhaltung.AbstractFinanzbuchhaltungController;
import dan.finanz.finanzbuchhaltung.AbstractFinanzbuchhaltungModel;
import dan.finanz.finanzbuchhaltung.FibuJournalDataHandler;
import dan.finanz.finanzbuchhaltung.FinanzbuchhaltungPanel;
import dan.project.reporter.core.model.implementation.DanRModelDefault;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.FibuKonto;
import dan.stammdaten.businessObjects.FibuUebergabe;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.util.DanFibuExportHTMLFile;
import dan.util.DanUtil;
import dan.util.Uhr;
import dan.util.logging.DanLogger;
import dan.zippzapp.manuelleDok.util.MDReportHandler;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.stream.Collectors;

public class FinanzbuchhaltungNeuanlageSchnittstelleController extends FinanzbuchhaltungNeuanlageController {

    /**
     * Loaded once in the constructor. If that query throws, it stays null, and
     * getSelectedExportObjects and getNeuAnlageExportObjects then return null.
     */
    private ArrayList<Rechnung> iExportRechnungenList;
    /**
     * Null until the export thread calls getFibuUebergabe, which replaces it on every call.
     */
    private FibuUebergabe iFibuUebergabe;

    public FinanzbuchhaltungNeuanlageSchnittstelleController() {
        super();
        // The type is set before the query so the inherited export logic sees "R".
        setUebergabeTyp("R");

        try {
            iExportRechnungenList = Rechnung.queryRechnungenOhneExportUebergabe("RECG_FIUE_ID", getDanConnection(), null, null, Rechnung.RECHNUNG_FILTER.RECHNUNGSDATUM);
        } catch (Exception pEx) {
            DanLogger.getLogger().error(pEx);
        }
    }

    @Override
    protected boolean doFibuAction() {
        try {
            SaveExportThreadSchnittstelle saveExportThread = new SaveExportThreadSchnittstelle(this, getBasicWindow());
            saveExportThread.construct();
            DanLogger.getLogger().info(" -- Anzahl Exportierten Rechnungen: " + fibuInterface.getExportedObjects().size());
            return true;
        } catch (Exception pEx) {
            this.findAndShowErrorMessage(pEx);
        } // catch (Exception pEx)

        return false;
    }

    private class SaveExportThreadSchnittstelle extends AbstractFinanzbuchhaltungController.SaveExportThread {

        public SaveExportThreadSchnittstelle(AbstractFinanzbuchhaltungController pController, Window pWindow) {
            super(pController, pWindow);
        }

        @Override
        protected void showExportErrors(ArrayList pExportErrors) {

            if (DanUtil.isEmpty(pExportErrors)) {
                return;
            }
            try {
                DanRFlexibleModelDef lModelDef = new DanRFlexibleModelDef("ErrorList");
                DanRFlexibleColumnDef lColumnDef = new DanRFlexibleColumnDef("Fehler", String.class);
                lColumnDef.setMDSize(26.5);
                lModelDef.addColumnDef(lColumnDef);
                DanRModelDefault lModel = new DanRModelDefault(lModelDef);
                int lRowIndex = 0;
                // The loop casts each element to String. A non-String element throws
                // ClassCastException, which the catch below only prints.
                for (String lError : (ArrayList<String>) pExportErrors) {
                    lModel.setValueAt(lError, lRowIndex++, lColumnDef);
                }
                // The name is the profit centre number, an underscore and the time in
                // yyyy_MM_dd_HH_mm, so two exports within the same minute get the same file name.
                String lFile = File.separator + iController.getCurrentMandant().getAlloheimProfitcenterNummer() + "_" + Uhr.getTime().toFreeFormatString("yyyy_MM_dd_HH_mm");
                lFile += ".pdf";
                MDDanReporterReportHandler lMdDanReporterReportHandler = new MDDanReporterReportHandler();
                lMdDanReporterReportHandler.setData(null, lModel, "Fehler bei Export", "Fehler bei Export");
                MDReportHandler lHandler = new MDReportHandler((Bewohner) null);
                // The target directory comes from the system property "path".
                lHandler.setDirektToPdfOutputStream(DanUtil.addFilenames(System.getProperty("path"), lFile));
                lHandler.print(lMdDanReporterReportHandler.buildDocument());
            } catch (Exception pEx) {
                ErrorHandling.printStackTraceOfException(pEx);
            }
        }

        @Override
        protected void showDoppelteDebitoren() {
            ArrayList<FibuKonto> lVerwendeteFibuKonten = fibuInterface.getVerwendeteFibuKonten();
            if (DanUtil.isNotEmpty(lVerwendeteFibuKonten)) {
                String lKonten = lVerwendeteFibuKonten.stream().map(f -> f.getKontonummer() + ": " + f.getVerwendungString()).collect(Collectors.joining(", "));
                DanLogger.getLogger().error("Folgende Debitoren werden doppelt verwendet: " + lKonten);
            }
        }

        @Override
        protected FibuUebergabe getFibuUebergabe() throws Exception {
            String lUebergabeTyp = ((AbstractFinanzbuchhaltungController) iController).getUebergabeTyp();
            FinanzbuchhaltungNeuanlageSchnittstelleController.this.iFibuUebergabe = new FibuUebergabe();
            FinanzbuchhaltungNeuanlageSchnittstelleController.this.iFibuUebergabe.setErstelldatum(Uhr.getTime());
            FinanzbuchhaltungNeuanlageSchnittstelleController.this.iFibuUebergabe.setNummer(FibuUebergabe.queryNextUebergabeNr(lUebergabeTyp));
            FinanzbuchhaltungNeuanlageSchnittstelleController.this.iFibuUebergabe.setUebergabeTyp(lUebergabeTyp);
            FinanzbuchhaltungNeuanlageSchnittstelleController.this.iFibuUebergabe.setBezeichnung("Auto-Task um " + Uhr.getTime().toHourMinuteString());
            return FinanzbuchhaltungNeuanlageSchnittstelleController.this.iFibuUebergabe;
        }

        @Override
        protected ArrayList getSelectedExportObjects() {
            return FinanzbuchhaltungNeuanlageSchnittstelleController.this.iExportRechnungenList;
        }

        @Override
        protected void saveFibuUebergabe(FibuUebergabe pFibuUebergabe) throws Exception {
            TransactionHandler.save(pFibuUebergabe,
                    TransactionParameter.getInstance("FIBU_UEBERGABE_OBJEKTE", fibuInterface.getExportedObjects()));
        }

    }

    @Override
    public void findAndShowErrorMessage(Exception pEx, Window pOwner) {
        ErrorHandling.printStackTraceOfException(pEx);
    }

    @Override
    public void findAndShowErrorMessage(Exception pEx) {
        ErrorHandling.printStackTraceOfException(pEx);
    }

    @Override
    protected void showInformationBox(String pPfad) {
        DanLogger.getLogger().error("Bitte ggf. Export Pfad überprüfen: " + pPfad);
    }

    @Override
    protected void showWrongPathWarning() {
        DanLogger.getLogger().error(resources.getString("messageBox.information.verzeichnisTulipanBodyPart1"));
    }

    @Override
    protected void showNoRechnungSelectedWarning() {
    }

    @Override
    protected void showErrorZipping(Exception pEx) {
        DanLogger.getLogger().error("showErrorZipping, Fehler bei erstellen der Zip-Datei");
        ErrorHandling.printStackTraceOfException(pEx);
    }

    @Override
    protected void showZippingError() {
        DanLogger.getLogger().error("Fehler bei erstellen der Zip-DAtei " + resources.getString("messageBox.warning.zipping.error.body"));
    }

    @Override
    public ArrayList getNeuAnlageExportObjects() throws Exception {
        return iExportRechnungenList;
    }

    @Override
    protected String getPanelUebergabeNummer(FinanzbuchhaltungPanel pPanel) {
        return iFibuUebergabe == null ? "" : iFibuUebergabe.getNummer().toString();
    }

    @Override
    protected String getPanelUebergabeDatumAndHdz(FinanzbuchhaltungPanel pPanel) {
        return iFibuUebergabe == null ? "" : iFibuUebergabe.getErstelldatum().toString();
    }

    @Override
    protected String getPanelUebergabeName(FinanzbuchhaltungPanel pPanel) {
        return iFibuUebergabe == null ? "" : iFibuUebergabe.getBezeichnung();
    }

    @Override
    protected void addExportetObjectsToSettingsSchnittstelle(DanFibuExportHTMLFile pSettings) {
        pSettings.addTableHeader("Rechnungen exportiert");
        pSettings.addListContent(iExportRechnungenList);
    }

    @Override
    protected void showMeldungDieDateienWurdenNichtErstellt() {
        DanLogger.getLogger().error(resources.getString("messagebox.information.exportDateienFehlen.body"));
    }

    @Override
    protected FibuJournalDataHandler buildFibuJournalDataHandler() {
        return AbstractFinanzbuchhaltungModel.getFibuJournalDataHandler(iFibuUebergabe);
    }
}
