package dan.util.schnittstelle;

import dan.application.Application;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.database.DanConnection;
import dan.database.DanConnectionInterface;
import dan.project.licence.WBModuleLicenceTypes;
import dan.project.reporter.export.ExcelExportContainer;
import dan.shared.DanLicenceUtil;
import dan.shared.DanProgram;
import dan.shared.DanProgramHandlerOldFramework;
import dan.stammdaten.businessObjects.Mandant;
import dan.util.DanDate;
import dan.util.DanProgramPflegeTouchBasis;
import dan.util.DanUtil;
import dan.util.logging.DanLogger;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Rahmen der Hilfsprogramme (Exporte) ohne Oberflaeche: Programm einrichten, als Eigentuemer
 * anmelden, Arbeit je Mandant, Pruefung des Zielverzeichnisses (-Dpath) und Export-Ziele (CSV mit
 * ";" und Dezimalkomma).
 */
public class SchnittstelleUtil
{
    /**
     * Semicolon between fields because the comma is already the decimal separator.
     */
    private static final String fFELDTRENNER = ";";
    private static final String fDEZIMALTRENNER = ",";

    /** Die Arbeit eines Hilfsprogramms fuer einen Mandanten; die Verbindung steht dabei auf ihm. */
    public interface SchnittstelleWorkerMandant
    {
        /**
         * Runs once before the first mandant is processed.
         */
        void init() throws Exception;

        /** Beginn des Auswertungszeitraums (nur fuers Protokoll), null ohne */
        DanDate getVon();

        /** Ende des Auswertungszeitraums (nur fuers Protokoll), null ohne */
        DanDate getBis();

        void doWork(DanConnection pDanConnection) throws Exception;

        /**
         * Runs only if every mandant finished without an exception; a failure skips it.
         */
        void finish() throws Exception;
    }

    /** Worker ohne Zeitraum und ohne Arbeit vor und nach den Mandanten */
    public abstract static class SchnittstelleWorkerMandantDefault implements SchnittstelleWorkerMandant
    {
        @Override
        public void init() throws Exception
        {
        }

        @Override
        public DanDate getVon()
        {
            return null;
        }

        @Override
        public DanDate getBis()
        {
            return null;
        }

        @Override
        public void finish() throws Exception
        {
        }
    }

    /**
     * Richtet DanProgram.Utility (TouchBasis-Pflege) ein, meldet sich als Eigentuemer an und fuehrt
     * pSchnittstelle.doWork() aus; Fehler werden protokolliert, die Verbindung immer getrennt.
     */
    public static void startUtilityTouchPflege(Schnittstelle pSchnittstelle)
    {
        try
        {
            DanProgram.Utility.setUp(pSchnittstelle.getUtilityName());
            new DanProgramHandlerOldFramework().installOldStyleFramework(DanProgram.Utility);
            // This Pflege allows TouchBasis for every connection it is asked about.
            DanProgram.Utility.setPflege(new DanProgramPflegeTouchBasis()
            {
                @Override
                public boolean isTouchBasisAllowed(DanConnectionInterface pDanConnection)
                {
                    return true;
                }
            });
            DanProgram.Utility.activate();

            DanConnection lDanConnection = DanConnection.getDanConnection();
            try
            {
                Application.getInstance(lDanConnection);
                lDanConnection.connectOwner();
                DanLogger.getLogger().info("Start " + pSchnittstelle.getUtilityName());
                // The connection is handed over before doWork so the utility can use it there.
                pSchnittstelle.setDanConnection(lDanConnection);
                pSchnittstelle.doWork();
                DanLogger.getLogger().info("Ende " + pSchnittstelle.getUtilityName());
            }
            finally
            {
                // Disconnects only an open connection; a failure here is only printed, so it never
                // replaces the exception from doWork.
                if(lDanConnection.isConnected())
                {
                    try
                    {
                        lDanConnection.disconnect();
                    }
                    catch(Exception pEx)
                    {
                        ErrorHandling.printStackTraceOfException(pEx);
                    }
                }
            }
        }
        catch(Exception pEx)
        {
            // Catches every failure, setup included, and only logs it; the caller never sees an
            // exception.
            DanLogger.getLogger().error("Fehler in Schnittstelle " + pSchnittstelle.getUtilityName() + ": " + pEx, pEx);
        }
    }

    /**
     * Fuehrt pWorker fuer jeden Mandanten aus (die Verbindung steht dabei auf ihm); Mandanten mit
     * Schulungslizenz werden uebersprungen. Danach steht die Verbindung wieder auf ihrem Mandanten.
     */
    public static void doWork(DanConnection pDanConnection, SchnittstelleWorkerMandant pWorker) throws Exception
    {
        // Logged only if at least one bound is set; a missing bound appears as null.
        if(pWorker.getVon() != null || pWorker.getBis() != null)
        {
            DanLogger.getLogger().info("Zeitraum: " + pWorker.getVon() + " - " + pWorker.getBis());
        }
        pWorker.init();
        // Remembered so the finally block can put the connection back on it.
        Mandant lMandantVorher = pDanConnection.getCurrentMandant();
        @SuppressWarnings("unchecked")
        ArrayList<Mandant> lMandanten = pDanConnection.getStammdatenQuery().queryBusinessObjects(Mandant.class);
        try
        {
            for(Mandant lMandant : lMandanten)
            {
                // The licence is checked for lMandant itself, before the connection switches to
                // it.
                if(DanLicenceUtil.getInstance().checkLicence(WBModuleLicenceTypes.LICENCE.SCHULUNGS_VERSION, lMandant))
                {
                    DanLogger.getLogger().info("Mandant mit Schulungslizenz übersprungen: " + lMandant.getBezeichnung());
                    continue;
                }
                pDanConnection.setCurrentMandant(lMandant);
                // Called after every switch, and again after the restore in finally.
                DanLicenceUtil.getInstance().rejectLicences();
                pWorker.doWork(pDanConnection);
            }
        }
        finally
        {
            // Restores the starting mandant even when a worker fails.
            pDanConnection.setCurrentMandant(lMandantVorher);
            DanLicenceUtil.getInstance().rejectLicences();
        }
        // Skipped if any mandant threw, because the exception leaves the method before this line.
        pWorker.finish();
    }

    /**
     * Das Verzeichnis pPath (leer: pDefaultPath) muss bestehen; mit pFilename die Datei darin, die es
     * noch nicht geben darf, sonst das Verzeichnis.
     */
    public static File checkPath(String pPath, String pDefaultPath, String pFilename) throws Exception
    {
        // A pPath that DanUtil.isEmpty reports as empty falls back to pDefaultPath.
        String lPath = DanUtil.isEmpty(pPath) ? pDefaultPath : pPath;
        if(DanUtil.isEmpty(lPath))
        {
            throw new Exception("Kein Verzeichnis (mit Parameter \"-Dpath=...\") angegeben");
        }
        File lDir = new File(lPath);
        if(!lDir.isDirectory())
        {
            throw new Exception("Verzeichnis nicht gefunden: \"" + lPath + "\"");
        }
        // Without a file name the checked directory itself is returned.
        if(pFilename == null)
        {
            return lDir;
        }
        // Example: directory D and pFilename Liste.csv give the file Liste.csv inside D.
        File lFile = new File(lDir, pFilename);
        // An existing file is refused, so an export never overwrites earlier output.
        if(lFile.exists())
        {
            throw new Exception("Datei besteht bereits: \"" + lFile.getCanonicalPath() + "\"");
        }
        return lFile;
    }

    /** Das Datum aus der Systemeigenschaft pProperty (TT.MM.JJJJ); ohne sie pDefault. */
    public static DanDate getDatum(String pProperty, DanDate pDefault) throws Exception
    {
        String lWert = System.getProperty(pProperty);
        if(DanUtil.isEmpty(lWert))
        {
            return pDefault;
        }
        // Surrounding blanks are removed before parsing with the pattern dd.MM.yyyy.
        return new DanDate(lWert.trim(), "dd.MM.yyyy");
    }

    /** Export in die neue Datei pFilename.csv im Verzeichnis -Dpath */
    public static ExcelExportContainer buildExcelExportContainer(String pFilename) throws Exception
    {
        // No default directory: without -Dpath this throws. The name gets .csv appended, so Liste
        // becomes Liste.csv.
        File lFile = checkPath(System.getProperty("path"), null, pFilename + ".csv");
        DanLogger.getLogger().info("Export nach " + lFile.getCanonicalPath());
        return new ExcelExportContainer(lFile, fFELDTRENNER, fDEZIMALTRENNER);
    }

    /** Export in den Stream pOut */
    public static ExcelExportContainer buildExcelExportContainer(OutputStream pOut)
    {
        // Same separators as the file export, so both give the same CSV layout.
        return new ExcelExportContainer(pOut, fFELDTRENNER, fDEZIMALTRENNER);
    }
}
