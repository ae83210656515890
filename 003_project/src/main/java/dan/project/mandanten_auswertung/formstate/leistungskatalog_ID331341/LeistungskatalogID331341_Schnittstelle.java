/*
 * LeistungskatalogID331341_Schnittstelle.doWork checks the -Dpath system property before anything
 * runs: when it is empty or not an existing directory, an error is logged and doWork returns.
 * Otherwise it passes an anonymous worker to SchnittstelleUtil.doWork, which calls it with a
 * connection holding the current Mandant. The worker renders the Leistungskatalog report into
 * memory through buildCsv and writes it to a file named after the Mandant. buildCsv wraps either
 * the bytes or the caught exception in a ReportDataID331341, which decides the file extension and
 * content. A missing-data cause yields an empty ".csv" file, and any other failure yields the
 * cause's stack trace in a ".csv.error.txt" file.
 */
package dan.project.mandanten_auswertung.formstate.leistungskatalog_ID331341;

import dan.database.DanConnection;
import dan.exceptionHandling.DanNoElementFound;
import dan.project.reporter.export.ExcelExportContainer;
import dan.stammdaten.businessObjects.Mandant;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.logging.DanLogger;
import dan.util.schnittstelle.SchnittstelleDefault;
import dan.util.schnittstelle.SchnittstelleUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Erzeugt für jeden Mandant im übergebenen -Dpath=...<br>
 * einen Leistungskatalog als CSV
 */
public class LeistungskatalogID331341_Schnittstelle extends SchnittstelleDefault
{
    public static void main(String[] args)
    {
        SchnittstelleUtil.startUtilityTouchPflege(new LeistungskatalogID331341_Schnittstelle());
    }

    @Override
    public void doWork() throws Exception
    {
        // lPath is final because the anonymous worker below captures it to build each file path.
        final String lPath = System.getProperties().getProperty("path");

        if(DanUtil.isEmpty(lPath))
        {
            DanLogger.getLogger().error("Keine Verzeichnis (mit parameter \"-Dpath=...\") eingegeben");
            return;
        }

        if(!(new File(lPath).isDirectory()))
        {
            DanLogger.getLogger().error("Verzeichnis nicht gefunden: \"" + lPath + "\"");
            return;
        }

        SchnittstelleUtil.doWork(iDanConnection, new SchnittstelleUtil.SchnittstelleWorkerMandant()
        {
            // init and finish do nothing, and getVon and getBis return null, so the worker
            // declares no date range.
            @Override
            public void init()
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

            @Override
            public void doWork(DanConnection pDanConnection) throws Exception
            {
                Mandant lMandant = pDanConnection.getCurrentMandant();

                // buildCsv does not rethrow the exceptions it catches, so a report failure still
                // produces a file here rather than stopping the run.
                ReportDataID331341 lBuildCsv = buildCsv();

                String lFilename = "Leistungskatalog_" + lMandant.getBezeichnung();

                // Characters the filename check rejects are replaced by "-" before the extension
                // is appended. Example: a Mandant named X with a failed report gives
                // "Leistungskatalog_X.csv.error.txt" inside lPath.
                String lFilenameComplete = DanUtil.addFilenames(lPath, //
                                                                DanUtil.replaceFalseFileNameCharactersWith(lFilename,
                                                                                                           "-")
                                                                        + lBuildCsv.getExtension());

                DanUtil.writeStringToFile(lFilenameComplete, lBuildCsv.getData());
            }
        });
    }

    /**
     * Holds either report bytes (first constructor) or a failure (second constructor); iData or
     * iEx stays null depending on which one was used.
     */
    private class ReportDataID331341
    {
        private byte[] iData;
        private Throwable iEx;
        private Throwable iExceptionCause;
        private String iExtension;

        public ReportDataID331341(String pExtension, byte[] pData)
        {
            iExtension = pExtension;
            iData = pData;
        }

        public ReportDataID331341(String pExtension, Throwable pEx)
        {
            iExtension = pExtension;
            iEx = pEx;
            // The root cause is kept separately, because both the no-data check and the
            // stack-trace output use it rather than the outer exception.
            iExceptionCause = DanUtil.getExceptionCause(pEx);
        }

        private boolean isKeineDaten()
        {
            return iExceptionCause instanceof DanNoElementFound;
        }

        private boolean isError()
        {
            // True only for the exception constructor, and only when the cause is not
            // DanNoElementFound; with the data constructor iEx is null, so this is false.
            return iEx != null && !isKeineDaten();
        }

        /**
         * Example: with ".csv", a DanNoElementFound cause gives ".csv", another exception gives
         * ".csv.error.txt", and successful data gives ".csv".
         */
        public String getExtension()
        {
            if(isKeineDaten())
            {
                return iExtension;
            }

            if(isError())
            {
                return iExtension + ".error.txt";
            }

            return iExtension;
        }

        public byte[] getData()
        {
            if(isKeineDaten())
            {
                // An empty array still lets the caller write a file for a Mandant whose report has
                // no data.
                return "".getBytes();
            }

            if(isError())
            {
                ByteArrayOutputStream lOut = new ByteArrayOutputStream();
                PrintStream lOutPrint = new PrintStream(lOut);
                iExceptionCause.printStackTrace(lOutPrint);
                try
                {
                    // Flushing before toByteArray makes sure everything printed through the
                    // PrintStream has reached lOut; the catch is needed only because flush
                    // declares IOException.
                    lOutPrint.flush();
                    lOut.flush();
                }
                catch(IOException e)
                {
                }

                return lOut.toByteArray();
            }

            return iData;
        }
    }

    /**
     * Renders the report into an in-memory buffer with ";" as the separator. Any Exception thrown
     * by the export is converted into an error ReportDataID331341 instead of propagating.
     */
    private ReportDataID331341 buildCsv() throws Exception
    {
        try
        {
            ByteArrayOutputStream lOut = new ByteArrayOutputStream();
            ExcelExportContainer lExportContainer = new ExcelExportContainer(lOut, ";", ".");

            LeistungskatalogID331341ReportHandler.exportCSV(lExportContainer);

            lOut.flush();

            return new ReportDataID331341(".csv", lOut.toByteArray());
        }
        catch(Exception pEx)
        {
            return new ReportDataID331341(".csv", pEx);
        }
    }

}
