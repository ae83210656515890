/*
 * Runs the Fibu export for Alloheim Mandanten as a standalone utility: doWork checks and logs the
 * directory from the "path" system property, then hands a FibuExportWorker to
 * SchnittstelleUtil.doWork, which calls the worker with a connection whose current Mandant it
 * reads. The worker first resets the static export state held in AbstractFinanzbuchhaltungModel.
 * It then skips Mandanten without a profit center number, master Mandanten and those with the
 * training licence. Otherwise it asks a new FinanzbuchhaltungNeuanlageSchnittstelleController for
 * its export objects and dispatches "SAVE" when there are any.
 */
package dan.project.mandanten_auswertung.formstate.fibuExport294507;

import dan.database.DanConnection;
import dan.finanz.finanzbuchhaltung.AbstractFinanzbuchhaltungModel;
import dan.finanz.finanzbuchhaltung.neuanlage.FinanzbuchhaltungNeuanlageSchnittstelleController;
import dan.project.licence.WBModuleLicenceTypes;
import dan.shared.DanLicenceUtil;
import dan.stammdaten.businessObjects.Mandant;
import dan.util.DanUtil;
import dan.util.logging.DanLogger;
import dan.util.schnittstelle.Schnittstelle;
import dan.util.schnittstelle.SchnittstelleUtil;

public class FibuAlleMandantenAlloheimExport_Schnittstelle implements Schnittstelle
{
    /**
     * Set through setDanConnection before doWork runs, and passed on to SchnittstelleUtil.doWork.
     */
    private DanConnection iDanConnection;

    public static void main(String[] args)
    {
        SchnittstelleUtil.startUtilityTouchPflege(new FibuAlleMandantenAlloheimExport_Schnittstelle());
    }

    @Override
    public String getUtilityName()
    {
        return getClass().getName();
    }

    @Override
    public void setDanConnection(DanConnection pDanConnection)
    {
        iDanConnection = pDanConnection;
    }

    @Override
    public void doWork() throws Exception
    {
        // checkPath receives the raw property value and nulls for its other arguments; its result
        // is turned into a canonical path only for the log line below.
        String lPath = SchnittstelleUtil.checkPath(System.getProperty("path"), null, null).getCanonicalPath();

        DanLogger.getLogger().info("Prüfe Verzeichnis für Fehlerprotokolle: " + lPath);

        SchnittstelleUtil.doWork(iDanConnection, new FibuExportWorker());
    }

    private class FibuExportWorker extends SchnittstelleUtil.SchnittstelleWorkerMandantDefault
    {
        @Override
        public void doWork(DanConnection pDanConnection) throws Exception
        {
            // The model fields are static, so values left by an earlier run would reach the
            // controller created below; clearing must happen before that controller is built.
            clear();

            Mandant lMandant = pDanConnection.getCurrentMandant();

            DanLogger.getLogger().info(" - Mandant: " + lMandant);

            Integer lAlloheimProfitcenterNummer = lMandant.getAlloheimProfitcenterNummer();

            // A Mandant without a profit center number gets no export and no further log line.
            if(lAlloheimProfitcenterNummer == null)
            {
                return;
            }

            // Boolean.TRUE.equals treats a null master flag as false, so only an explicit true
            // excludes the Mandant; Mandanten with the training version licence are excluded as
            // well.
            if(Boolean.TRUE.equals(lMandant.getIstMastermandant()) //
               || DanLicenceUtil.getInstance().checkLicence(WBModuleLicenceTypes.LICENCE.SCHULUNGS_VERSION, lMandant)) //
            {
                return;
            }

            FinanzbuchhaltungNeuanlageSchnittstelleController lController = new FinanzbuchhaltungNeuanlageSchnittstelleController();

            // With no export objects the Mandant is only logged and "SAVE" is never dispatched.
            if(DanUtil.isEmpty(lController.getNeuAnlageExportObjects()))
            {
                DanLogger.getLogger().info(" -- Keine offenen Rechnungen für Export. ");
                return;
            }

            DanLogger.getLogger().info(" -- Offene Rechnungen für Export: " //
                                       + lController.getNeuAnlageExportObjects().size());

            // Dispatches the controller's "SAVE" action for the export objects counted in the log
            // line above.
            lController.dispatchFibuAction("SAVE");

        }

        /**
         * Sets every shared export field in AbstractFinanzbuchhaltungModel back to null, and the
         * new-Uebergabe flag to false.
         */
        private void clear()
        {
            AbstractFinanzbuchhaltungModel.iCurrentUebergabeObjects = null;
            AbstractFinanzbuchhaltungModel.iCurrentExportedPositionInfos = null;
            AbstractFinanzbuchhaltungModel.iQueryCache = null;
            AbstractFinanzbuchhaltungModel.iFibuJournalDataHandler = null;
            AbstractFinanzbuchhaltungModel.iNewFibuUebergabe = null;
            AbstractFinanzbuchhaltungModel.iExportDatum = null;
            AbstractFinanzbuchhaltungModel.iExportDateiname = null;
            AbstractFinanzbuchhaltungModel.iUebergabeTransactionIdentification = null;
            AbstractFinanzbuchhaltungModel.iHasNewUebergabe = false;
        }
    }
}
